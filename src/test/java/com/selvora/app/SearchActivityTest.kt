/*
 * Drives the Search and Activity tabs on a tall screen: live results as the query grows past one
 * letter, saved search history and its found-it answers, the free tier's week of history and feed
 * with their paywall entries, and the export, import and share actions. File actions go through
 * the shadow content resolver: a test registers a stream for a content Uri, taps the button, and
 * answerPicker checks the started intent's action and answers with that Uri. Expected export
 * output comes from a separate Repository over the same database, and exportedMs is removed from
 * both sides before they are compared.
 */
package com.selvora.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.selvora.app.data.AppDatabase
import com.selvora.app.data.Repository
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so the whole Activity feed and its buttons are composed without scrolling.
@Config(qualifiers = "w411dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val db get() = AppDatabase.getDatabase(rule.activity)
    private fun tap(text: String) = rule.nodesWithText(text)[0].performClick()
    private fun shown(text: String) = rule.nodesWithText(text).fetchSemanticsNodes().size
    private fun gone(text: String) = rule.waitUntil(15_000) { shown(text) == 0 }
    /**
     * Top edge in root coordinates, used to check that one row is listed above another.
     */
    private fun top(text: String) = rule.nodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.top
    private fun field() = rule.onNode(hasSetTextAction())
    /**
     * Turns pro on through the activity's view model, which lifts the free tier's history window.
     */
    private fun setPro() = ViewModelProvider(rule.activity)[AppViewModel::class.java].freemiumManager.setPro(true)

    private fun open(tab: String, waitFor: String) { rule.waitForHome(); tap(tab); rule.waitForText(waitFor) }

    /** Answers the document picker the screen started with [uri]. */
    private fun answerPicker(action: String, uri: Uri) {
        // Idles first so the tap's startActivityForResult has been recorded before it is read.
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        val started = shadow.nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // Delivers the result on the UI thread, where activity result callbacks run.
        rule.runOnUiThread { shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    private fun importFile(text: String) {
        val uri = Uri.parse("content://documents/import.json")
        // The shadow resolver hands back this stream when the screen opens the Uri.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, text.byteInputStream())
        tap("Import")
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, uri)
        rule.waitForText("Replace all data?")
        // With the dialog up, more than one node reads Import; the last one is clicked to confirm.
        rule.nodesWithText("Import").onLast().performClick()
        gone("Replace all data?")
    }

    @Test fun liveResultsFromTwoLettersWithToteAndLocation() {
        open("Search", "SEARCH HISTORY")
        field().performTextInput("dri")
        rule.waitForText("RESULTS")
        assertEquals(1, shown("Cordless drill")); assertEquals(1, shown("Drill bit set"))
        // Two letters bring up results, and each result shows its location and tote, so both drill
        // items read Garage · Power Tools; a single letter falls back to history.
        assertEquals(2, shown("Garage · Power Tools"))
        field().performTextClearance(); field().performTextInput("d")
        rule.waitForText("SEARCH HISTORY")
        assertEquals(0, shown("RESULTS") + shown("Cordless drill"))
    }

    @Test fun searchActionSavesAHistoryRowWithItsFoundItem() {
        open("Search", "SEARCH HISTORY")
        field().performTextInput("cordless")
        rule.waitForText("Cordless drill")
        // The IME action saves the query as a history row; after the field is cleared, that row is
        // listed above the older seeded one, together with its found item.
        field().performImeAction()
        field().performTextClearance()
        rule.waitForText("\"cordless\"")
        rule.waitForText("Cordless drill")
        assertTrue(top("\"cordless\"") < top("\"brown crocs\""))
    }

    @Test fun answeringAHistoryRowShowsItsBadge() {
        open("Search", "\"brown crocs\"")
        // The seeded brown crocs row starts marked missing; answering yes replaces the question
        // with the found badge.
        assertEquals(1, shown("Marked missing"))
        tap("Yes, found it")
        rule.waitForText("You found it")
        gone("Still missing")
        field().performTextInput("cordless"); rule.waitForText("Cordless drill")
        field().performImeAction(); field().performTextClearance()
        rule.waitForText("\"cordless\"")
        // The new cordless row is unanswered, so Still missing can be tapped and adds a second
        // Marked missing badge.
        tap("Still missing")
        rule.waitUntil(15_000) { shown("Marked missing") == 2 }
    }

    @Test fun tappingAHistoryRowRunsItAgain() {
        open("Search", "\"brown crocs\"")
        tap("\"brown crocs\"")
        rule.waitForText("RESULTS")
        rule.waitForText("Brown crocs (size 10)")
    }

    @Test fun searchHistoryIsAWeekOnTheFreeTierAndOpensThePaywall() {
        open("Search", "\"camp stove\"")
        // Ski boots is a history row older than a week, hidden on the free tier; the 2 months
        // entry opens the paywall, and with pro on the row shows and the entry goes.
        assertEquals(0, shown("\"ski boots\""))
        tap("2 months")
        rule.waitForText("Not now"); tap("Not now")
        setPro()
        rule.waitForText("\"ski boots\"")
        gone("2 months")
    }

    @Test fun activityListsTheLastWeekNewestFirstAndTheBannerOpensThePaywall() {
        open("Activity", "Stud finder")
        // The feed mixes movements and searches, newest first; Wedding photo album and the
        // empty-feed hint must not show on the free tier.
        assertEquals(1, shown("23 days out"))
        assertTrue(top("\"brown crocs\"") < top("Stud finder"))
        assertTrue(top("Stud finder") < top("\"camp stove\""))
        assertEquals(0, shown("Wedding photo album") + shown("Check an item out or back in and it shows up here, newest first."))
        tap("Upgrade")
        rule.waitForText("7 days of history", substring = true); tap("Not now")
        setPro()
        rule.waitForText("Wedding photo album")
        gone("Upgrade")
    }

    @Test fun exportWritesTheRepositoryJsonToTheChosenDocument() {
        open("Activity", "Export")
        val uri = Uri.parse("content://documents/export.json")
        val out = ByteArrayOutputStream().also { shadowOf(rule.activity.contentResolver).registerOutputStream(uri, it) }
        tap("Export")
        answerPicker(Intent.ACTION_CREATE_DOCUMENT, uri)
        rule.waitForText("Exported successfully")
        // Expected output comes from the Repository over the same database, compared as
        // re-serialized JSON without exportedMs.
        val expected = JSONObject(runBlocking { Repository(db).exportJson() }).apply { remove("exportedMs") }
        val written = JSONObject(out.toString()).apply { remove("exportedMs") }
        assertEquals(expected.toString(), written.toString())
    }

    @Test fun importAfterConfirmingRestoresTheFile() {
        open("Activity", "Import")
        val json = runBlocking { Repository(db).exportJson() }
        // Changes two items after exporting, so a successful import has to undo both.
        runBlocking { db.itemDao().rename(10, "Changed"); db.itemDao().deleteById(11) }
        importFile(json)
        rule.waitUntil(15_000) { runBlocking { db.itemDao().allNow().size == 15 && db.itemDao().byId(10)?.name == "Cordless drill" } }
    }

    @Test fun importOfANonJsonFileChangesNothing() {
        open("Activity", "Import")
        val before = runBlocking { Repository(db).exportJson() }
        importFile("name,tote\ndrill,4")
        // A failed import leaves nothing to wait for on screen, so the test pauses before
        // comparing the data.
        Thread.sleep(1_000); rule.waitForIdle()
        assertEquals(JSONObject(before).apply { remove("exportedMs") }.toString(),
            JSONObject(runBlocking { Repository(db).exportJson() }).apply { remove("exportedMs") }.toString())
    }

    @Test fun shareSendsTheTextInventory() {
        open("Activity", "Share")
        tap("Share")
        val shadow = shadowOf(rule.activity)
        rule.waitUntil(15_000) { shadow.peekNextStartedActivity() != null }
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("SelvoRa Inventory") && "• Cordless drill" in text)
    }
}
