/*
 * Exercises the data layer under Robolectric by building the AppViewModel as the app does, waiting
 * until first-start seeding has written its search rows, then driving the view model and checking
 * both the Room tables and the Repository flows. tables() snapshots the rows of all five DAOs in a
 * fixed order, so whole-database checks before and after an export, an import or a failed import
 * are plain list equality. The database and Repository are lazy, so they are opened only when a
 * test first uses them, not when the class is built.
 */
package com.selvora.app

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.selvora.app.data.AppDatabase
import com.selvora.app.data.ItemFlow
import com.selvora.app.data.MovementEventFlow
import com.selvora.app.data.Repository
import com.selvora.app.data.SearchEntryFlow
import com.selvora.app.data.StorageLocationFlow
import com.selvora.app.data.ToteFlow
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Room database, Repository and AppViewModel as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    @get:Rule val fresh = FreshDatabase()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db by lazy { AppDatabase.getDatabase(app) }
    private val repo by lazy { Repository(db) }

    /**
     * Polls the condition until it holds and fails with "timed out" after 15 seconds; between
     * checks it drains the Robolectric main looper so work posted to the main thread can run, then
     * sleeps 20 ms so background work can progress.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the view model as the app does; it seeds on first start. */
    private fun startApp(): AppViewModel = AppViewModel(app).also { waitFor { runBlocking { repo.searches.first().size == 5 } } }

    /**
     * Takes the current snapshot of the items flow and picks the row with this id; throws if no
     * row matches.
     */
    private fun item(id: Int) = runBlocking { repo.items.first().first { it.id == id } }
    /**
     * The tests read the first element as the newest event, as the checkout and add checks below
     * rely on.
     */
    private fun movements() = runBlocking { repo.movements.first() }
    /**
     * Reads rows straight from the DAOs rather than through the flows; items, movements and
     * searches are sorted by id so that row order cannot break equality, while locations and totes
     * keep DAO order.
     */
    private fun tables() = runBlocking {
        listOf(db.locationDao().allNow(), db.toteDao().allNow(), db.itemDao().allNow().sortedBy { it.id },
            db.movementDao().allNow().sortedBy { it.id }, db.searchDao().allNow().sortedBy { it.id })
    }

    /**
     * The view model has already seeded, so the second seedIfEmpty call must add nothing.
     */
    @Test fun firstStartSeedsOnceAndTheMappersAgree() = runBlocking {
        startApp()
        repo.seedIfEmpty()
        // Sizes follow the tables() order: 4 locations, 6 totes, 15 items, 8 movements and 5
        // searches are what one seed leaves.
        assertEquals(listOf(4, 6, 15, 8, 5), tables().map { it.size })
        // checkedOutDays is worked out from the stored checkout timestamp, as the attention test
        // that edits that timestamp shows, so 23 here pins how long ago the seed checked item 6
        // out.
        assertEquals(ItemState.CHECKED_OUT to 23, item(6).let { it.state to it.checkedOutDays })
        assertEquals(ItemState.MISSING, item(9).state)
        // Each flow wrapper built directly over a DAO flow must emit the same mapped list as the
        // Repository's matching property, so the two mapping paths cannot drift apart.
        assertEquals(repo.items.first(), ItemFlow(db.itemDao().all(), repo).first())
        assertEquals(repo.totes.first(), ToteFlow(db.toteDao().all(), repo).first())
        assertEquals(repo.locations.first(), StorageLocationFlow(db.locationDao().all(), repo).first())
        assertEquals(repo.movements.first(), MovementEventFlow(db.movementDao().all(), repo).first())
        assertEquals(repo.searches.first(), SearchEntryFlow(db.searchDao().all(), repo).first())
    }

    @Test fun checkOutAndReturnRecordMovesWhileMarkMissingRecordsNone() = runBlocking {
        val vm = startApp()
        vm.checkOutItem(5).join()
        // A fresh checkout already counts 1 day, not 0.
        assertEquals(ItemState.CHECKED_OUT to 1, item(5).let { it.state to it.checkedOutDays })
        assertEquals(Triple(5, EventType.CHECKED_OUT, "checked out"), movements().first().let { Triple(it.itemId, it.type, it.detail) })
        vm.returnItem(5).join()
        // Returning resets the day count to 0.
        assertEquals(ItemState.IN_TOTE to 0, item(5).let { it.state to it.checkedOutDays })
        assertEquals(1, movements().count { it.itemId == 5 && it.type == EventType.RETURNED })
        vm.markMissing(5).join()
        assertEquals(ItemState.MISSING, item(5).state)
        // The seed leaves 8 movements and checkout and return add one each, so 10 means
        // markMissing recorded none.
        assertEquals(10, movements().size)
    }

    @Test fun addItemCreateAndDeleteTotes() = runBlocking {
        val vm = startApp()
        // The second argument is the tote id, so Ski boots goes into tote 2.
        vm.addItem("Ski boots", 2, null, "Checkroom", 0).join()
        val added = repo.items.first().single { it.name == "Ski boots" }
        assertEquals(Triple(added.id, EventType.ADDED, "added to tote"), movements().first().let { Triple(it.itemId, it.type, it.detail) })
        // With a null location id and a name, saveTote creates the location first: it gets id 5
        // after the four seeded ones and the 📦 emoji, and the tote takes id and number 7.
        vm.saveTote(7, "Garden", null, "Shed").join()
        assertEquals(StorageLocation(5, "Shed", "📦"), repo.locations.first().last())
        assertEquals(Triple(7, 7, 5), repo.totes.first().last().let { Triple(it.id, it.number, it.locationId) })
        // Deleting a tote also deletes its items: 15 seeded plus Ski boots makes 16, and 12 remain
        // once tote 2 is gone.
        vm.deleteTote(2).join()
        assertFalse(repo.totes.first().any { it.id == 2 })
        assertEquals(12, repo.items.first().size)
        assertTrue(repo.items.first().none { it.toteId == 2 })
        // Ids on an empty database start at 1.
        val empty = Repository(Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build())
        // createLocation and createTote return the new row's id.
        assertEquals(1, empty.createLocation("Loft"))
        assertEquals(1, empty.createTote(1, "First", 1))
    }

    /**
     * Runs its own runBlocking blocks rather than wrapping the whole test, because an import
     * reports through a callback that the test polls with waitFor.
     */
    @Test fun exportThenImportRestoresEveryTableAndBadTextChangesNothing() {
        val vm = startApp()
        runBlocking { vm.addItem("Scanned lamp", 1, "/photos/lamp.jpg", "Lightbulb", 0).join() }
        val saved = tables()
        val json = runBlocking { vm.buildExportJson() }
        // The export text must not contain null anywhere, so nullable values never reach it as
        // JSON null.
        assertFalse(json.contains("null"))
        // Three changes of different kinds that the import has to undo.
        runBlocking { vm.deleteTote(1).join(); vm.confirmSearchFound(1, true).join(); vm.checkOutItem(7).join() }
        // Writes the text to a cache file, hands its file Uri to importFromUri and returns the
        // true or false that the callback reports.
        fun import(text: String): Boolean {
            val file = File(app.cacheDir, "import.json").apply { writeText(text) }
            var result: Boolean? = null
            vm.importFromUri(app, Uri.fromFile(file)) { result = it }
            waitFor { result != null }
            return result!!
        }
        assertTrue(import(json))
        // A successful import brings every table back to the snapshot taken before the changes.
        assertEquals(saved, tables())
        // Text that is not JSON returns false and leaves the restored data as it was.
        assertFalse(import("not json {"))
        assertEquals(saved, tables())
        // An older export without the searches list fails whole and keeps the data.
        assertFalse(import(JSONObject(json).apply { remove("searches") }.toString()))
        assertEquals(saved, tables())
    }

    /**
     * The plain-text export is a header, then for each tote a blank line, a "Tote #n — label"
     * line, the location's emoji and name, and one bullet per item with [checked out] or [MISSING]
     * after items not in storage; the last item ends the text with no trailing newline.
     */
    @Test fun exportTextPrintsTheToteOutline() {
        val vm = startApp()
        val text = runBlocking { vm.buildExportText() }
        assertTrue(text, text.startsWith("SelvoRa Inventory\nExported: "))
        assertTrue(text, text.contains("\n\nTote #2 — Winter Clothes\n  🏠 Attic\n  • Brown crocs (size 10)\n" +
            "  • Wool sweater (gray)\n  • Down winter jacket [checked out]\n"))
        assertTrue(text, text.contains("  • Camp stove (propane) [MISSING]\n"))
        assertTrue(text, text.endsWith("  • Wedding photo album"))
    }

    /**
     * Writes a version 1 selvora.db with raw SQL before anything opens Room, so the first repo
     * access has to bring it up to the current schema; the old rows must survive, and the upgraded
     * file must support the pending-photo queue that the tables built here do not have.
     */
    @Test fun aVersion1DatabaseKeepsItsDataWhenOpened() = runBlocking {
        val file = app.getDatabasePath("selvora.db").apply { parentFile!!.mkdirs() }
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `locations` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `emoji` TEXT NOT NULL, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `totes` (`id` INTEGER NOT NULL, `number` INTEGER NOT NULL, `label` TEXT NOT NULL, `locationId` INTEGER NOT NULL, `colorArgb` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `toteId` INTEGER NOT NULL, `photoColorArgb` INTEGER NOT NULL, `photoIconName` TEXT NOT NULL, `stateOrdinal` INTEGER NOT NULL, `checkedOutTimestampMs` INTEGER NOT NULL, `photoUri` TEXT, `createdMs` INTEGER NOT NULL)")
            execSQL("CREATE TABLE `movements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` INTEGER NOT NULL, `itemName` TEXT NOT NULL, `typeOrdinal` INTEGER NOT NULL, `timestampMs` INTEGER NOT NULL, `detail` TEXT NOT NULL)")
            execSQL("CREATE TABLE `searches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `term` TEXT NOT NULL, `timestampMs` INTEGER NOT NULL, `foundItemId` INTEGER, `confirmedFound` INTEGER)")
            execSQL("INSERT INTO locations VALUES (1, 'Shed', '🏚')")
            execSQL("INSERT INTO totes VALUES (1, 4, 'Garden tools', 1, -16777216)")
            execSQL("INSERT INTO items VALUES (1, 'Rake', 1, -16777216, 'Build', 0, 0, NULL, 1)")
            // Room reads the SQLite user version to decide which schema the file holds, so this
            // marks it as version 1.
            version = 1
            close()
        }
        // The colour integer stored in the row must come back as the Color in the expected Tote.
        assertEquals(listOf(Tote(1, 4, "Garden tools", 1, androidx.compose.ui.graphics.Color.Black)), repo.totes.first())
        assertEquals("Rake", repo.items.first().single().name)
        repo.queuePendingPhoto("/photos/p.jpg", 1)
        assertEquals(1, repo.pendingCount.first())
    }
}
