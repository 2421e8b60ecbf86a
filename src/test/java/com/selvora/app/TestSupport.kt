package com.selvora.app

import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.selvora.app.data.AppDatabase
import org.junit.rules.ExternalResource

/**
 * Each test gets a new database: Robolectric gives each test a new application and data folder,
 * but AppDatabase's singleton, the view model factory that keeps the first application and
 * FileProvider's cached folders would outlive them. Put it before the compose rule:
 * `@get:Rule(order = 0) val fresh = FreshDatabase()`.
 */
class FreshDatabase : ExternalResource() {
    override fun before() {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}

/** The text of every node on screen, dialogs and sheets included. */
fun ComposeTestRule.screenText(): String =
    onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE)

fun ComposeTestRule.nodesWithText(text: String, substring: Boolean = false): SemanticsNodeInteractionCollection =
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true)

/** Waits until [text] shows somewhere on screen. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 30_000) =
    waitUntil(timeoutMs) { nodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits for the app shell after the splash, and for the seeded totes on Home. */
fun ComposeTestRule.waitForHome() {
    waitForText("Activity")
    waitForText("TOTES", substring = true)
}
