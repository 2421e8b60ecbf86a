/*
 * Checks the free-tier limits and what lifts them: reaching 10 totes, or 20 items in one tote,
 * opens the paywall sheet with its reason; the scan limit offers a rewarded ad a limited number of
 * times a day; and a billing update with a purchased state makes the user pro, which lasts through
 * an activity restart. Most tests reach a limit through the view model and then read the sheet's
 * text. FreemiumManager counts are also checked on new instances over the same app context, so
 * they have to be read back from storage, not just held in memory.
 */
package com.selvora.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    private fun tap(text: String) = rule.nodesWithText(text)[0].performClick()
    private fun shows(text: String) = rule.nodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitGone(text: String) = rule.waitUntil(5_000) { !shows(text) }
    /**
     * Waits for Home and all 15 seeded items, so the limit counts start from a known base.
     */
    private fun waitForSeed() { rule.waitForHome(); rule.waitUntil(15_000) { vm.items.value.size == 15 } }

    /** Fills the free tier's 10 totes and asks for one more, as the tote dialog does. */
    private fun hitToteLimit() {
        waitForSeed()
        // Six seeded totes plus four makes ten.
        runBlocking { repeat(4) { vm.saveTote(7 + it, "Extra $it", 1, null).join() } }
        rule.waitUntil(5_000) { vm.totes.value.size == 10 }
        // Not joined: this save is expected to be refused, so the test waits for the sheet
        // instead.
        vm.saveTote(11, "One too many", 1, null)
        rule.waitForText("Tote limit reached")
    }

    /** Picks a photo from the Add screen's gallery, as the picker would hand it back. */
    private fun pickPhoto() {
        tap("Gallery")
        val file = File(app.cacheDir, "shelf.png")
        // Writes a real 60 by 40 PNG so the picked Uri points to a decodable image.
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        // Answers the intent that the Gallery tap started with RESULT_OK and the file Uri, as the
        // picker would.
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test fun toteAndItemLimitsOpenTheSheetWithTheirReasonAndNotNowDismissesIt() {
        hitToteLimit()
        tap("Not now"); waitGone("Tote limit reached")
        assertEquals(10, vm.totes.value.size)
        // Tote 1 starts with 3 items, so 17 more bring it to 20.
        runBlocking { repeat(17) { vm.addItem("Thing $it", 1, null, "Category", 0).join() } }
        rule.waitUntil(5_000) { vm.items.value.count { it.toteId == 1 } == 20 }
        vm.addItem("One too many", 1, null, "Category", 0)
        rule.waitForText("Free plan limit reached")
        tap("Not now"); waitGone("Free plan limit reached")
        // The refused item is not added.
        assertEquals(20, vm.items.value.count { it.toteId == 1 })
    }

    @Test fun monthlyOrYearlyWithoutProductsClosesTheSheetAndStaysFree() {
        hitToteLimit()
        // With no billing products loaded, a plan button only closes the sheet; the user stays
        // free and the tote count stays at 10.
        tap("Monthly · \$2.99"); waitGone("Tote limit reached")
        vm.saveTote(11, "One too many", 1, null)
        rule.waitForText("Tote limit reached")
        tap("Yearly · \$19.99"); waitGone("Tote limit reached")
        assertFalse(vm.freemiumState.value.isPro)
        assertEquals(10, vm.totes.value.size)
    }

    @Test fun theScanLimitOffersAnAdForOneMoreScanAtMostThreeTimesADay() {
        waitForSeed()
        // Five scans spend the free allowance, as the wait for 0 below confirms.
        repeat(5) { vm.useScan() }
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network internet and validated capabilities before the scan is
        // attempted.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        rule.waitUntil(5_000) { vm.freemiumState.value.aiScansRemaining == 0 }
        tap("Add"); rule.waitForText("Add items")
        pickPhoto()
        rule.waitForText("Out of AI scans")
        tap("Watch an ad for 1 more scan"); waitGone("Out of AI scans")
        // One watched ad grants exactly one scan.
        rule.waitUntil(5_000) { vm.freemiumState.value.aiScansRemaining == 1 }
        // Two more ads today and every scan spent: the sheet no longer offers an ad.
        repeat(2) { vm.earnRewardedScan() }
        // After the ad there is 1 scan, two more rewards make 3, and three scans bring it back to
        // 0.
        repeat(3) { vm.useScan() }
        rule.waitUntil(5_000) { vm.freemiumState.value.aiScansRemaining == 0 }
        pickPhoto()
        rule.waitForText("Out of AI scans")
        assertFalse(shows("Watch an ad for 1 more scan"))
    }

    @Test fun aPurchaseLiftsTheLimitsAndTheyStayLiftedAfterARestart() {
        hitToteLimit()
        tap("Not now")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        fun purchase(state: Int) = Purchase("""{"productId":"selvora_pro_yearly","purchaseToken":"t$state","purchaseState":$state}""", "")
        // An update with purchaseState 4 leaves isPro false; the same product with purchaseState 0
        // then sets it.
        vm.billingManager.onPurchasesUpdated(ok, mutableListOf(purchase(4)))
        assertFalse(vm.freemiumManager.state.value.isPro)
        vm.billingManager.onPurchasesUpdated(ok, mutableListOf(purchase(0)))
        rule.waitUntil(5_000) { vm.freemiumState.value.isPro }
        vm.saveTote(11, "Beyond the free tier", 1, null)
        rule.waitUntil(5_000) { vm.totes.value.size == 11 }
        assertFalse(shows("Tote limit reached"))
        // Closing and relaunching gives a new activity and view model, which must still read pro.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { assertTrue(ViewModelProvider(it)[AppViewModel::class.java].freemiumManager.state.value.isPro) }
        }
    }

    @Test fun scansFloorAtZeroAndTheAdCountStartsAgainOnANewDay() {
        val freemium = FreemiumManager(app)
        // Seven scans on one manager leave 0, not a negative count, and a second manager over the
        // same context reads that 0 back.
        repeat(7) { freemium.useScan() }
        assertEquals(0, FreemiumManager(app).state.value.aiScansRemaining)
        // Earning MAX_REWARDED_PER_DAY rewards adds that many scans and uses up today's ads.
        repeat(MAX_REWARDED_PER_DAY) { freemium.earnRewardedScan() }
        assertEquals(MAX_REWARDED_PER_DAY, freemium.state.value.aiScansRemaining)
        assertFalse(FreemiumManager(app).canWatchRewardedAd())
        // An earlier last_reward_date in the freemium preferences makes a new manager treat today
        // as fresh, so ads are offered again.
        app.getSharedPreferences("freemium", 0).edit().putString("last_reward_date", "2000-01-01").commit()
        assertTrue(FreemiumManager(app).canWatchRewardedAd())
    }
}
