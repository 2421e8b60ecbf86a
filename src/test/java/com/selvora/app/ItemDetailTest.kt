/*
 * Covers the item detail screen, reached from Search's live results or from a tote: the tote and
 * location line, check out, return, mark missing, rename and delete, each judged by the text the
 * screen shows afterwards and, for movements, on Home's Activity tab or attention card.
 * openFromSearch is the shared way in; it waits for the HISTORY heading, which shows the detail
 * screen has loaded. gone polls until no node carries the text, so closing dialogs and replaced
 * placeholders are waited for rather than assumed.
 */
package com.selvora.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemDetailTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    // Cards below the fold have empty bounds until scrolled to.
    private fun tap(text: String) = rule.nodesWithText(text)[0]
        .apply { if (fetchSemanticsNode().boundsInRoot.isEmpty) performScrollTo() }.performClick()
    /**
     * Fails after 15 seconds if the text is still present.
     */
    private fun gone(text: String) = rule.waitUntil(15_000) { rule.nodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Opens an item from Search's live results. */
    private fun openFromSearch(query: String, name: String) {
        rule.waitForHome()
        tap("Search")
        rule.onNode(hasSetTextAction()).performTextInput(query)
        rule.waitForText(name); tap(name)
        rule.waitForText("HISTORY")
    }

    @Test fun opensFromSearchAndFromATote() {
        openFromSearch("cordless", "Cordless drill")
        // Cordless drill sits in tote 4, Power Tools, in the Garage.
        rule.waitForText("Tote 4 · Power Tools · 🚗 Garage")
        assertTrue(rule.nodesWithText("In storage").fetchSemanticsNodes().isNotEmpty())
        // A seeded item with no movements shows this placeholder.
        rule.waitForText("No movements yet")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForHome()
        tap("Power Tools"); rule.waitForText("TOTE 4")
        tap("Drill bit set")
        rule.waitForText("HISTORY")
        rule.waitForText("Tote 4 · Power Tools · 🚗 Garage")
    }

    @Test fun checkOutRecordsAMovementShownHereAndOnActivity() {
        openFromSearch("cordless", "Cordless drill")
        tap("Check out")
        // Both the state badge and the movement row's lowercase detail appear, and the placeholder
        // goes once the first movement is recorded.
        rule.waitForText("Checked out")
        rule.waitForText("checked out")
        gone("No movements yet")
        // Once the item is out, the action button becomes Return.
        rule.waitForText("Return")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForHome(); tap("Activity")
        // An Activity row joins the event type and its detail text.
        rule.waitForText("Checked out · checked out")
        assertTrue(rule.nodesWithText("Cordless drill").fetchSemanticsNodes().isNotEmpty())
    }

    @Test fun returnPutsACheckedOutItemBackInItsTote() {
        // Stud finder is seeded as checked out, so Return is offered.
        openFromSearch("stud", "Stud finder")
        tap("Return")
        rule.waitForText("In storage")
        rule.waitForText("returned to tote")
        rule.waitForText("Check out")
    }

    @Test fun markMissingPutsTheItemInHomesAttentionCard() {
        openFromSearch("cordless", "Cordless drill")
        tap("Mark missing")
        rule.waitForText("Missing")
        rule.waitForText("Found it")
        rule.onNodeWithContentDescription("Back").performClick()
        // Home's count goes from one missing to two, and the card is expanded to list the drill.
        rule.waitForText("1 out over 14 days · 2 missing")
        rule.onNodeWithContentDescription("Expand").performClick()
        rule.waitForText("Cordless drill")
    }

    @Test fun renameSavesANonBlankName() {
        openFromSearch("cordless", "Cordless drill")
        rule.onNodeWithContentDescription("Rename item").performClick()
        rule.waitForText("Rename item")
        rule.onNode(hasSetTextAction()).performTextClearance()
        // Save stays disabled while the name is empty.
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("Hammer drill")
        rule.onNodeWithText("Save").assertIsEnabled().performClick()
        gone("Rename item")
        rule.waitForText("Hammer drill")
    }

    @Test fun deleteAfterConfirmingGoesHome() {
        openFromSearch("cordless", "Cordless drill")
        rule.onNodeWithContentDescription("Delete item").performClick()
        // Delete first asks for confirmation with the item's name; Cancel closes the dialog and
        // keeps the item.
        rule.waitForText("Delete \"Cordless drill\"? This can't be undone.")
        tap("Cancel")
        gone("Delete item?")
        rule.onNodeWithContentDescription("Delete item").performClick()
        tap("Delete")
        rule.waitForHome()
        tap("Search")
        rule.onNode(hasSetTextAction()).performTextInput("dri")
        rule.waitForText("Drill bit set")
        // A search for dri still finds the other drill item but no longer the deleted one.
        assertTrue(rule.nodesWithText("Cordless drill").fetchSemanticsNodes().isEmpty())
    }
}
