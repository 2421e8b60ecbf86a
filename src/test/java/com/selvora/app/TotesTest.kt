/*
 * Drives MainActivity's tote screens under Robolectric through Compose semantics, then checks the
 * results both on screen and in AppViewModel's totes, items and locations flows. Each test starts
 * from the seeded data on a fresh database, so it relies on fixed facts such as Camping Gear being
 * tote 3 with four items in the Garage. The helpers tap the first node with a given text,
 * scrolling it into view first. Waits poll for text or flow state because database writes land
 * asynchronously.
 */
package com.selvora.app

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TotesTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use asks the activity's ViewModelProvider again and gets the instance
     * scoped to the activity the compose rule launched.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    /**
     * Matches nodes inside a dialog, which tells the dialog's "Add" or "Delete" button apart from
     * same-text nodes behind it.
     */
    private val inDialog = hasAnyAncestor(isDialog())
    private fun tap(text: String) = rule.nodesWithText(text)[0].click()
    // Cards below the fold have empty bounds until scrolled to.
    private fun SemanticsNodeInteraction.click() =
        apply { if (fetchSemanticsNode().boundsInRoot.isEmpty) performScrollTo() }.performClick()
    /**
     * Checks once without waiting, so it should follow a wait for a screen to settle.
     */
    private fun shows(text: String) = rule.nodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun openCampingGear() { rule.waitForHome(); tap("Camping Gear"); rule.waitForText("TOTE 3") }
    private fun longPress(text: String) = rule.nodesWithText(text)[0].performTouchInput { longClick() }

    @Test fun allTotesShowsEachTotesOwnItemsAndLocationAndCreatesAToteWithANewLocation() {
        rule.waitForHome()
        tap("See all"); rule.waitForText("All Totes")
        // Each tote row shows its own item count and location, so two different pairs prove the
        // rows are not sharing one tote's data.
        assertTrue(shows("4 items · 🚗 Garage") && shows("3 items · 🏠 Attic"))
        tap("New"); rule.waitForText("Add Tote")
        val add = rule.onNode(hasText("Add") and inDialog)
        rule.onNodeWithText("Label (e.g. \"Winter Gear\")").performTextInput("Bikes")
        tap("+ New location")
        // Choosing a new location with its field still empty must keep Add disabled, even though a
        // label is filled in.
        add.assertIsNotEnabled()
        rule.onNodeWithText("New location (e.g. \"Garage Shelf\")").performTextInput(" Shed ")
        add.assertIsEnabled().click()
        // The seed has six totes, so adding Bikes gives seven; the item total stays at 15.
        rule.waitForText("7 totes · 15 items")
        // The location was typed as " Shed " but is looked up as "Shed", so the save must trim it.
        val shed = vm.locations.value.single { it.name == "Shed" }
        assertEquals(shed.id, vm.totes.value.single { it.label == "Bikes" }.locationId)
        tap("Camping Gear"); rule.waitForText("TOTE 3")
    }

    @Test fun rules_theDialogNeedsALabelAndTheEleventhToteRaisesThePaywallForAFreeUser() {
        rule.waitForHome()
        // Joining each save makes totes 7 to 10 exist before the check; with the six seeded totes
        // that fills the free limit of 10.
        runBlocking { (7..10).forEach { vm.saveTote(it, "Box $it", 1, null).join() } }
        rule.waitForText("10 / 10")
        tap("New"); rule.waitForText("Add Tote")
        val add = rule.onNode(hasText("Add") and inDialog)
        // Three spaces must count as an empty label.
        rule.onNodeWithText("Label (e.g. \"Winter Gear\")").performTextInput("   ")
        add.assertIsNotEnabled()
        rule.onNodeWithText("Label (e.g. \"Winter Gear\")").performTextReplacement("Box 11")
        add.assertIsEnabled().click()
        rule.waitForText("Tote limit reached")
        // The paywall stops the eleventh save, so the count stays at 10.
        assertEquals(10, vm.totes.value.size)
        vm.freemiumManager.setPro(true)
        vm.saveTote(11, "Box 11", 1, null)
        // This saveTote call is not joined, so the test polls until the Pro save lands.
        rule.waitUntil(10_000) { vm.totes.value.size == 11 }
    }

    @Test fun toteDetailOpensRenamesAndDeletesItemsAfterConfirming() {
        openCampingGear()
        longPress("2-person tent"); tap("Rename")
        rule.onNode(hasSetTextAction()).performTextReplacement("3-person tent")
        tap("Save")
        rule.waitForText("3-person tent")
        longPress("Sleeping bag (mummy)"); tap("Delete")
        rule.waitForText("Delete \"Sleeping bag (mummy)\"? This can't be undone.")
        rule.onNode(hasText("Delete") and inDialog).click()
        // The deleted sleeping bag is expected to be the seeded item with id 8.
        rule.waitUntil(10_000) { vm.items.value.none { it.id == 8 } }
        // Opening a remaining item checks that the item detail still resolves its tote and
        // location after the rename and delete.
        tap("Hiking GPS device"); rule.waitForText("Tote 3 · Camping Gear · 🚗 Garage")
    }

    @Test fun toteDetailDeletesTheToteAfterConfirmingAndGoesHome() {
        openCampingGear()
        rule.onNodeWithContentDescription("Delete tote").click()
        rule.waitForText("Delete \"Camping Gear\" and all 4 items? This can't be undone.")
        tap("Cancel"); rule.waitForIdle()
        // Cancel must leave tote 3 in place.
        assertTrue(vm.totes.value.any { it.id == 3 })
        rule.onNodeWithContentDescription("Delete tote").click()
        rule.onNode(hasText("Delete") and inDialog).click()
        rule.waitForHome()
        // Deleting a tote must also remove all of its items.
        rule.waitUntil(10_000) { vm.totes.value.none { it.id == 3 } && vm.items.value.none { it.toteId == 3 } }
    }

    @Test fun toteDetailAddsAnItemWithThisTotePreselected() {
        openCampingGear()
        rule.onNodeWithContentDescription("Add item to tote").click()
        rule.waitForText("Add items")
        rule.nodesWithText("Quick add", substring = true)[0].click()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Lantern")
        tap("Add 1 item to tote")
        rule.waitUntil(10_000) { vm.items.value.any { it.name == "Lantern" } }
        // The item form was opened from tote 3, so the new item lands there without a tote being
        // picked.
        assertEquals(3, vm.items.value.single { it.name == "Lantern" }.toteId)
    }

    @Test fun shareQrLabelSharesAnImageOfTheToteLink() {
        openCampingGear()
        tap("Share QR label")
        // The activity started is a chooser, and the ACTION_SEND intent is wrapped inside its
        // EXTRA_INTENT.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Tote 3 · Camping Gear · Garage · 4 items", send.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The provider's cache-path "labels" maps content://<authority>/labels/x to cacheDir/labels/x.
        assertEquals("com.selvora.app.provider", uri.authority)
        val bmp = File(rule.activity.cacheDir, uri.path!!).inputStream().use { BitmapFactory.decodeStream(it) }
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // Decodes the shared PNG with ZXing to prove the label image encodes the tote's deep link,
        // not just that an image was shared.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels))))
        assertEquals("selvora://tote/3", qr.text)
    }
}
