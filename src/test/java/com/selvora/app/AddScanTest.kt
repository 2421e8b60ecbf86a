/*
 * Robolectric Compose tests of the Add screen: quick add, the per-tote item paywall, photos from
 * the gallery and the camera, AI scan counting, the offline photo queue and the crop rules of
 * PhotoStore. Helpers fake the device around the app. network sets the active network's
 * capabilities, picture draws a test bitmap, and pickFromGallery answers the activity the Gallery
 * button starts. The assertions read the AppViewModel from the running activity's
 * ViewModelProvider, so they see the state the UI shows. They also read the database through
 * Repository or AppDatabase. The tests rely on seeded data: 15 items, tote #3 "Camping Gear" and
 * tote #4 "Power Tools".
 */
package com.selvora.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import com.selvora.app.data.AppDatabase
import com.selvora.app.data.PhotoStore
import com.selvora.app.data.Repository
import com.selvora.labelservice.startLabelService
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AddScanTest {
    /**
     * With order 0 this rule is the outer one, so FreshDatabase runs around the launch of the
     * activity and the compose rule.
     */
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each use asks the running activity's
     * ViewModelProvider. That returns the same AppViewModel the screens use.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    /**
     * This matches a substring and picks the i-th match. It scrolls the node into view first,
     * unless the caller passes scroll = false.
     */
    private fun tap(text: String, i: Int = 0, scroll: Boolean = true) =
        rule.nodesWithText(text, substring = true)[i].apply { if (scroll) performScrollTo() }.performClick()
    private fun names() = vm.items.value.map { it.name }

    /**
     * When offline, the capabilities get neither INTERNET nor VALIDATED. They are set on the
     * current active network, which the app's connectivity check is expected to read.
     */
    private fun network(online: Boolean) {
        val cm = rule.activity.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** A red and a blue rectangle on white, or a plain white picture. */
    private fun picture(shapes: Boolean): Bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).also {
        Canvas(it).apply {
            drawColor(Color.WHITE)
            if (shapes) {
                // The canvas is 200×120. The red box is 60×80 at (10,10) and the blue box is 70×80
                // at (120,30), so they don't touch. The plain version has nothing to find.
                drawRect(10f, 10f, 70f, 90f, Paint().apply { color = Color.RED })
                drawRect(120f, 30f, 190f, 110f, Paint().apply { color = Color.BLUE })
            }
        }
    }

    /**
     * The bitmap is written as lossless PNG to a temp file in the activity's cache dir and handed
     * over as a file URI.
     */
    private fun file(bmp: Bitmap) = File.createTempFile("pick", ".png", rule.activity.cacheDir).apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    private fun openAdd() { rule.waitForHome(); rule.nodesWithText("Add")[0].performClick(); rule.waitForText("Add items") }

    /** Taps Gallery and answers the picker with [file]. */
    private fun pickFromGallery(file: File) {
        // Tapping Gallery makes the app start an activity for a result. The next line takes that
        // request from the shadow and answers it.
        tap("Gallery")
        val shadow = shadowOf(rule.activity)
        // The picked file comes back as the result's data URI, the way a picker returns a chosen
        // image.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Every test starts online, and the offline test switches the network off itself.
     */
    @Before fun online() = network(true)

    /**
     * Four quick-add rows get four different inputs: a name, a name typed after a swipe, spaces
     * only, and a name that is then skipped. Only the first two are saved, which the "Add 2 items"
     * button confirms.
     */
    @Test fun quickAddSavesNamedKeptLinesToThePickedTote() {
        openAdd()
        repeat(4) { tap("Quick add") }
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performScrollTo().performTextInput("Cordless drill 2")
        // A line named after it appeared blank springs back from a swipe and stays kept.
        rule.nodesWithText("Tap to skip")[0].performTouchInput { swipeLeft(right, left - 600f) }
        rule.waitForIdle()
        fields[1].performScrollTo().performTextInput("Family photo box")
        // A row holding only spaces counts as unnamed, so it is not in the saved set.
        fields[2].performScrollTo().performTextInput("   ")
        fields[3].performScrollTo().performTextInput("Skipped cable")
        // Index 3 is the fourth row's skip control, so "Skipped cable" is left out.
        tap("Tap to skip", 3)
        tap("#3 · Camping Gear")
        tap("Add 2 items to tote", scroll = false)
        rule.waitUntil(10_000) { "Family photo box" in names() }
        rule.waitForHome()
        // Ids above 15 are taken as the rows this test added on top of the 15 seeded items.
        val added = vm.items.value.filter { it.id > 15 }
        assertEquals(listOf("Cordless drill 2", "Family photo box"), added.map { it.name }.sorted())
        assertTrue(added.all { it.toteId == 3 })
        // The app chooses the icons from the item names: "Build" for the drill and "PhotoAlbum"
        // for the photo box.
        assertEquals(setOf("Build", "PhotoAlbum"), added.map { it.photoIconName }.toSet())
    }

    @Test fun theTwentyFirstItemInAToteRaisesThePaywallForAFreeUser() {
        rule.waitForHome()
        rule.waitUntil(10_000) { names().size == 15 }
        val repo = Repository(AppDatabase.getDatabase(rule.activity))
        // Tote 1 ends with 20 items after 17 fillers (waited for on the next line), so it held 3
        // seeded items. The next quick add would be the 21st.
        runBlocking { repeat(17) { repo.addItem("Filler $it", 1, null, "Inventory2", 0) } }
        rule.waitUntil(10_000) { vm.items.value.count { it.toteId == 1 } == 20 }
        openAdd()
        tap("Quick add")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("One too many")
        tap("Add 1 item to tote", scroll = false)
        rule.waitForText("Free plan limit reached")
        // The paywall blocks the save entirely, so the item never reaches the list.
        assertTrue("One too many" !in names())
    }

    @Test fun galleryPhotoWithAiIsSavedDetectedAndNamedByTheRemoteLabeller() {
        val server = startLabelService()
        // This system property points the app's labeller at the local test service. The finally
        // block clears it and stops the server, so later tests don't reach a stopped port.
        System.setProperty("selvora.labeler.url", "http://127.0.0.1:${server.address.port}/label")
        try {
            openAdd()
            pickFromGallery(file(picture(shapes = true)))
            // The two rectangles come back as two items, named from the service's labels with 95%
            // chips.
            rule.waitForText("Items · 2")
            // Names pre-filled from the service, suggestion chips beside them.
            rule.waitForText("red · 95%"); rule.waitForText("blue · 95%")
            rule.waitForText("red"); rule.waitForText("blue")
            // A scan that finds items costs exactly one free scan.
            assertEquals(FREE_AI_SCANS - 1, vm.freemiumState.value.aiScansRemaining)
            // The full photo is kept under item_photos with the item_full_ prefix.
            assertTrue(File(rule.activity.filesDir, "item_photos").list()!!.any { it.startsWith("item_full_") })
        } finally {
            System.clearProperty("selvora.labeler.url")
            server.stop(0)
        }
    }

    @Test fun withNoScansLeftAPhotoRaisesTheScanPaywallAndDetectsNothing() {
        rule.waitForHome()
        // Calling useScan more times than there are free scans checks that the count stops at 0
        // rather than going negative.
        repeat(FREE_AI_SCANS + 1) { vm.useScan() }
        openAdd()
        rule.waitForText("No AI scans left", substring = true)
        pickFromGallery(file(picture(shapes = true)))
        // With no scans left, picking a photo raises the scan paywall and runs no detection, so no
        // items appear.
        rule.waitForText("Out of AI scans")
        rule.waitForText("No items detected in this photo.")
        assertEquals(0, vm.freemiumState.value.aiScansRemaining)
    }

    @Test fun cameraPhotoWithAiOffGoesThroughTheFileProviderAndUsesNoScan() {
        openAdd()
        tap("AI naming")
        rule.waitForText("Off — you name items yourself")
        // The "AI naming" toggle is saved as use_ai_scan in selvora_prefs. The default of true
        // passed here makes the false a real stored value.
        val prefs = rule.activity.getSharedPreferences("selvora_prefs", Context.MODE_PRIVATE)
        assertEquals(false, prefs.getBoolean("use_ai_scan", true))
        tap("Camera")
        val shadow = shadowOf(rule.activity)
        val request = shadow.nextStartedActivityForResult.intent
        // The camera is given an output URI from the app's FileProvider authority. The test writes
        // a JPEG to that URI, as a camera app would.
        @Suppress("DEPRECATION") val target = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.selvora.app.provider", target.authority)
        rule.activity.contentResolver.openOutputStream(target)!!.use { picture(shapes = true).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The camera answers RESULT_OK with null data because the picture is already at
        // EXTRA_OUTPUT.
        shadow.receiveResult(request, Activity.RESULT_OK, null)
        rule.waitForText("Items · 1")
        rule.waitForText("Skip AI — queue for later")
        // With AI off the photo becomes one unnamed item, and the scan count stays full.
        assertEquals(FREE_AI_SCANS, vm.freemiumState.value.aiScansRemaining)
    }

    /**
     * Offline, the photo is queued for tote #4. Once back online, "Process now" turns it into the
     * red and blue items in tote 4 and empties the queue.
     */
    @Test fun offlinePhotoIsQueuedAndBecomesItemsOnceOnline() {
        network(false)
        openAdd()
        pickFromGallery(file(picture(shapes = true)))
        rule.waitForText("You're offline")
        tap("#4 · Power Tools")
        tap("Queue for later AI")
        rule.waitForText("1 photo waiting")
        network(true)
        rule.nodesWithText("Process now")[0].performClick()
        rule.waitUntil(15_000) { "blue" in names() }
        assertEquals(setOf(4), vm.items.value.filter { it.name in setOf("red", "blue") }.map { it.toteId }.toSet())
        rule.waitUntil(5_000) { vm.pendingCount.value == 0 }
    }

    /**
     * A plain white picture yields no items, and a scan that finds nothing is not counted.
     */
    @Test fun rules_aScanThatFindsNothingUsesNoScan() {
        openAdd()
        pickFromGallery(file(picture(shapes = false)))
        rule.waitForText("No items detected in this photo.")
        assertEquals(FREE_AI_SCANS, vm.freemiumState.value.aiScansRemaining)
    }

    @Test fun rules_cropsAreClampedToThePhotoAndTooSmallOnesDropped() {
        val src = picture(shapes = true)
        // Rect(-30,-30,70,500) is clamped to (0,0,70,120) of the 200×120 picture, so the crop
        // comes out 70×120.
        val path = PhotoStore.cropAndSave(rule.activity, src, Rect(-30, -30, 70, 500))!!
        val crop = BitmapFactory.decodeFile(path)
        assertEquals(70 to 120, crop.width to crop.height)
        // Rect(190,110,400,400) clamps to 10×10, which is small enough that cropAndSave returns
        // null.
        assertNull(PhotoStore.cropAndSave(rule.activity, src, Rect(190, 110, 400, 400)))
    }

    @Test fun rules_theQueueRecordsAFailureAndTurnsAnEmptyPhotoIntoUntitled() {
        rule.waitForHome()
        val blank = file(picture(shapes = false)).path
        // A missing file and a blank picture are queued for tote 2. The missing file fails to
        // decode and stays queued with its error, and the blank one becomes "Untitled photo".
        vm.queuePhoto(File(rule.activity.cacheDir, "gone.jpg").path, 2)
        vm.queuePhoto(blank, 2)
        rule.waitUntil(5_000) { vm.pendingCount.value == 2 }
        vm.processPendingQueue()
        rule.waitUntil(15_000) { "Untitled photo" in names() && vm.pendingCount.value == 1 }
        // allNow reads the queue straight from the DAO, so single() proves that exactly one entry
        // is left.
        val left = runBlocking { AppDatabase.getDatabase(rule.activity).pendingPhotoDao().allNow() }.single()
        assertTrue(left.attempts >= 1)
        assertEquals("decode failed", left.lastError)
        assertEquals(2, vm.items.value.single { it.name == "Untitled photo" }.toteId)
    }
}
