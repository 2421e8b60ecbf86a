/*
 * Robolectric tests of MainActivity's shell: reaching the seeded home after launch, the tab bar, a
 * screen surviving recreation, the dark-theme preference across launches, tote deep links, the
 * saver for Screen values and the test_image_path launch extra. The empty compose rule starts no
 * activity of its own, so each test launches MainActivity through ActivityScenario or a
 * Robolectric controller, and the rule finds whichever one is running.
 */
package com.selvora.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val context: Context get() = InstrumentationRegistry.getInstrumentation().targetContext
    private fun start(intent: Intent = Intent(context, MainActivity::class.java)) = ActivityScenario.launch<MainActivity>(intent)
    private fun link(id: Int) = Intent(Intent.ACTION_VIEW, Uri.parse("selvora://tote/$id")).setClass(context, MainActivity::class.java)
    private fun tap(text: String) = rule.nodesWithText(text)[0].performClick()

    @Test fun splashThenShellWithTheSeededHome() = start().use {
        rule.waitForHome()
        // Each tab name is used as the assertion message, so a failure names the missing tab.
        for (tab in listOf("Home", "Search", "Add", "Activity")) assertTrue(tab, rule.nodesWithText(tab).fetchSemanticsNodes().isNotEmpty())
        rule.waitForText("Holiday Decorations")
    }

    @Test fun eachTabOpensItsScreenAndTheScreenSurvivesRecreation() = start().use { scenario ->
        rule.waitForHome()
        tap("Activity"); rule.waitForText("Every move and search, in order.")
        tap("Add"); rule.waitForText("Add items")
        rule.onNodeWithContentDescription("Back").performClick(); rule.waitForHome()
        tap("Search"); rule.waitForText("Search item or tote...")
        // Recreating the activity checks that the current screen is saved and restored, not reset
        // to Home.
        scenario.recreate()
        rule.waitForText("Search item or tote...")
    }

    /**
     * There are two separate launches. The first toggle writes dark_theme = true. The second
     * launch toggles again and the value becomes false, which shows the stored value was read back
     * at start.
     */
    @Test fun themeToggleIsKeptAcrossARestart() {
        val prefs = context.getSharedPreferences("selvora_prefs", Context.MODE_PRIVATE)
        start().use {
            rule.waitForHome()
            rule.onNodeWithContentDescription("Toggle theme").performClick()
            rule.waitForIdle()
            assertTrue(prefs.getBoolean("dark_theme", false))
        }
        start().use { scenario ->
            rule.waitForHome()
            rule.onNodeWithContentDescription("Toggle theme").performClick()
            rule.waitForIdle()
            assertFalse(prefs.getBoolean("dark_theme", true))
        }
    }

    @Test fun deepLinkOpensTheToteAtStartAndWhileRunning() {
        // A link given at launch opens tote 2 directly.
        start(link(2)).use { rule.waitForText("TOTE 2"); rule.waitForText("Winter Clothes") }
        // Robolectric's controller delivers a new intent the way the system does: pause, new intent, resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java, link(99)).setup()
        rule.waitForHome()
        // Tote 99 does not exist in the seed, so the link falls back to Home and no TOTE 99 header
        // appears.
        assertTrue(rule.nodesWithText("TOTE 99").fetchSemanticsNodes().isEmpty())
        // A link sent to the running activity opens tote 3 without a restart.
        controller.newIntent(link(3))
        rule.waitForText("TOTE 3")
        // The controller is outside any use block, so the test tears it down by hand.
        controller.pause().stop().destroy()
    }

    @Test fun theSaverRestoresEveryScreen() {
        // A SaverScope that accepts every value lets each Screen go through save and restore.
        // Add(4) and Add(null) are both checked, so a null tote survives the round trip.
        val scope = SaverScope { true }
        for (s in listOf(Screen.Home, Screen.ToteList, Screen.Search, Screen.Activity, Screen.Add(4), Screen.Add(null),
                Screen.ToteDetail(2), Screen.ItemDetail(7))) {
            assertEquals(s, ScreenSaverRestore(ScreenSaverSaveList(scope, s)))
        }
    }

    @Test fun testImagePathLogsWhatTheDetectorFinds() {
        val file = File(context.cacheDir, "two_shapes.png")
        val bmp = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply {
            drawColor(Color.WHITE)
            drawRect(10f, 10f, 70f, 90f, Paint().apply { color = Color.RED })
            drawRect(120f, 30f, 190f, 110f, Paint().apply { color = Color.BLUE })
        }
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        start(Intent(context, MainActivity::class.java).putExtra("test_image_path", file.path)).use {
            // The main looper must run: the detector's task listeners are called there.
            val deadline = System.currentTimeMillis() + 30_000
            // The loop runs the main looper in 50ms steps for up to 30 seconds, until the detector
            // logs its total under the SelvoRaML tag.
            while (ShadowLog.getLogsForTag("SelvoRaML").none { "detected_objects=" in it.msg } && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50)
            }
            val logs = ShadowLog.getLogsForTag("SelvoRaML").map { it.msg }
            // The red and blue boxes must give detected_objects=2 and exactly two per-object lines
            // with labels. The log text is the failure message.
            assertTrue(logs.toString(), logs.any { it.endsWith("detected_objects=2") })
            assertEquals(logs.toString(), 2, logs.count { "obj[" in it && "labels=" in it })
        }
    }
}
