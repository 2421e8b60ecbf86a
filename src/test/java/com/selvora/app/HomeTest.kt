/*
 * Drives MainActivity's home screen with Compose tests on the seeded data: the tote cards, the New
 * tote dialog, a card's rename and delete menu, the Needs attention card and its over-14-days
 * rule, the free-tier counter and the empty-state onboarding card. FreshDatabase has order 0, so
 * it wraps the activity rule and runs before the activity starts. vm looks up the activity's
 * AppViewModel on each use, so assertions read the same state the screen shows. UI steps tap by
 * text and then wait for text, while data checks poll the view model's StateFlows with waitUntil.
 */
package com.selvora.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.selvora.app.data.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * ViewModelProvider returns the activity's existing instance, so every lookup sees the same
     * view model.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    /**
     * Taps the first node with this text, scrolling it into view first when needed.
     */
    private fun tap(text: String) = rule.nodesWithText(text)[0].click()
    // Cards below the fold have empty bounds until scrolled to.
    private fun SemanticsNodeInteraction.click() =
        apply { if (fetchSemanticsNode().boundsInRoot.isEmpty) performScrollTo() }.performClick()
    /**
     * Matches only the Add button inside a dialog, not other Add text on the screen behind it.
     */
    private val addButton = hasText("Add") and hasAnyAncestor(isDialog())
    /**
     * Checks the current tree once and does not wait.
     */
    private fun shows(text: String) = rule.nodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun toteCardsShowTheirOwnItemsAndLocationAndSeeAllOpensAllTotes() {
        rule.waitForHome()
        // Each matcher needs a single node whose text includes the title, the count and the
        // location, so a count or location from another card cannot satisfy it.
        rule.onNode(hasText("Camping Gear") and hasText("4 items") and hasText("🚗 Garage")).assertExists()
        rule.onNode(hasText("Holiday Decorations") and hasText("3 items") and hasText("🏠 Attic")).assertExists()
        // Camping Gear opens the tote detail headed TOTE 3.
        tap("Camping Gear"); rule.waitForText("TOTE 3")
        rule.onNodeWithContentDescription("Back").performClick(); rule.waitForHome()
        tap("See all"); rule.waitForText("All Totes")
    }

    @Test fun newOpensTheToteDialogAndSavesWithAnExistingLocation() {
        rule.waitForHome()
        tap("New"); rule.waitForText("Add Tote")
        // Add starts disabled and is enabled once a label is typed and a location is chosen.
        rule.onNode(addButton).assertIsNotEnabled()
        rule.onNodeWithText("Label (e.g. \"Winter Gear\")").performTextInput("Garden Tools")
        tap("📦 Basement")
        rule.onNode(addButton).assertIsEnabled().click()
        rule.waitUntil(10_000) { vm.totes.value.any { it.label == "Garden Tools" } }
        val tote = vm.totes.value.single { it.label == "Garden Tools" }
        // The new tote is numbered 7 after the six seeded ones and uses Basement, location 3;
        // choosing an existing location adds none, so there are still 4.
        assertEquals(7 to 3, tote.number to tote.locationId)
        assertEquals(4, vm.locations.value.size)
    }

    @Test fun toteCardRenamesAndDeletesItsTote() {
        rule.waitForHome()
        rule.onNodeWithContentDescription("Holiday Decorations options").click()
        tap("Rename")
        // The name is typed with spaces around it and must be saved trimmed, as Xmas, on tote 1.
        rule.onNode(hasSetTextAction()).performTextReplacement("  Xmas  ")
        tap("Save")
        rule.waitUntil(10_000) { vm.totes.value.any { it.id == 1 && it.label == "Xmas" } }
        rule.waitForText("Xmas")
        rule.onNodeWithContentDescription("Xmas options").click()
        tap("Delete"); rule.waitForText("Delete tote?")
        // Cancel must leave tote 1 in place.
        tap("Cancel"); rule.waitForIdle()
        assertTrue(vm.totes.value.any { it.id == 1 })
        rule.onNodeWithContentDescription("Xmas options").click()
        tap("Delete"); rule.waitForText("Delete tote?")
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).click()
        // A confirmed delete removes the tote and every item it held.
        rule.waitUntil(10_000) { vm.totes.value.none { it.id == 1 } && vm.items.value.none { it.toteId == 1 } }
    }

    @Test fun attentionCardListsTheLongCheckoutAndTheMissingItemAndOpensThem() {
        rule.waitForHome()
        // The seed has one item out longer than 14 days and one missing; the card starts
        // collapsed, so their names stay hidden until it is tapped.
        rule.waitForText("1 out over 14 days · 1 missing")
        assertFalse(shows("Down winter jacket"))
        tap("Needs attention"); rule.waitForText("Down winter jacket")
        assertTrue(shows("Out 23 days") && shows("Camp stove (propane)"))
        // Stud finder is checked out, but not for more than 14 days, so it is not listed.
        assertFalse(shows("Stud finder"))
        tap("Camp stove (propane)"); rule.waitForText("Found it")
    }

    @Test fun rules_attentionIsOverFourteenDaysOut() {
        rule.waitForHome()
        val dao = AppDatabase.getDatabase(rule.activity).itemDao()
        // Moves item 12's checkout back by whole days plus one hour, so checkedOutDays lands
        // exactly on the day count: 14 days is 1,209,600,000 ms, plus 3,600,000.
        fun stud(daysBack: Int) = runBlocking {
            val e = dao.byId(12)!!
            dao.update(e.copy(checkedOutTimestampMs = System.currentTimeMillis() - daysBack * 86_400_000L - 3_600_000L))
        }
        stud(14)
        rule.waitUntil(10_000) { vm.items.value.single { it.id == 12 }.checkedOutDays == 14 }
        // At exactly 14 days item 12 stays off the attention list, which holds only items 6 and 9;
        // at 15 it joins and the count becomes 2.
        assertEquals(listOf(6, 9), vm.attentionItems.value.map { it.id }.sorted())
        stud(15)
        rule.waitForText("2 out over 14 days · 1 missing")
    }

    @Test fun rules_theFreeCounterShowsForFreeUsersOnly() {
        rule.waitForHome()
        // A free user sees 6 of 10 totes used; turning pro on hides the counter.
        rule.waitForText("6 / 10")
        vm.freemiumManager.setPro(true)
        rule.waitUntil(5_000) { !shows("6 / 10") }
    }

    @Test fun withNoTotesTheOnboardingCardOpensTheToteDialog() {
        rule.waitForHome()
        // Deleting every tote through the view model empties home, which then shows the onboarding
        // card.
        runBlocking { vm.totes.value.forEach { vm.deleteTote(it.id).join() } }
        rule.waitForText("Start with your first tote")
        tap("Create a tote"); rule.waitForText("Add Tote")
    }

    @Test fun headerButtonOpensAdd() {
        rule.waitForHome()
        tap("Scan or add items"); rule.waitForText("Add items")
    }
}
