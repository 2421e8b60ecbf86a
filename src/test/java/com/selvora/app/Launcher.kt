package com.selvora.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app the way the host does and prints the text of the screen it shows. Left out of
 * the test run; run by name (see README):
 * mvn -q test -Dtest=Launcher [-Dlink=selvora://tote/3] [-Dtest_image_path=/path/to/image.png]
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun launch() {
        val intent = Intent(InstrumentationRegistry.getInstrumentation().targetContext, MainActivity::class.java)
        System.getProperty("link")?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        System.getProperty("test_image_path")?.let { intent.putExtra("test_image_path", it) }
        ActivityScenario.launch<MainActivity>(intent).use {
            rule.waitUntil(15_000) { rule.nodesWithText("TOTE", substring = true).fetchSemanticsNodes().isNotEmpty() }
            if (System.getProperty("test_image_path") != null)
                rule.waitUntil(30_000) { ShadowLog.getLogsForTag("SelvoRaML").any { it.msg.startsWith("TEST") } }
            rule.waitForIdle()
            ShadowLog.getLogsForTag("SelvoRaML").forEach { println("SelvoRaML: " + it.msg) }
            println(rule.screenText())
        }
    }
}
