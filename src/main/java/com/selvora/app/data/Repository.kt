package com.selvora.app.data

import androidx.compose.ui.graphics.Color
import androidx.room.withTransaction
import com.selvora.app.EventType
import com.selvora.app.Item
import com.selvora.app.ItemState
import com.selvora.app.MovementEvent
import com.selvora.app.SearchEntry
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

class Repository(private val db: AppDatabase) {

    /**
     * Each emission is mapped when the DAO emits, so day counts derived from timestamps are fixed
     * at that moment and only change on the next emission.
     */
    val locations: Flow<List<StorageLocation>> =
        db.locationDao().all().map { it.map(LocationEntity::toDomain) }

    val totes: Flow<List<Tote>> =
        db.toteDao().all().map { it.map(ToteEntity::toDomain) }

    val items: Flow<List<Item>> =
        db.itemDao().all().map { it.map(ItemEntity::toDomain) }

    val movements: Flow<List<MovementEvent>> =
        db.movementDao().all().map { it.map(MovementEntity::toDomain) }

    val searches: Flow<List<SearchEntry>> =
        db.searchDao().all().map { it.map(SearchEntity::toDomain) }

    /**
     * Pending photos have no domain model here: callers get the count as a flow and the raw
     * entities through listPending.
     */
    val pendingCount: Flow<Int> = db.pendingPhotoDao().count()

    // The same mapping as the flows above, for the Flow mapper classes (ItemFlow, ToteFlow, ...).
    fun toDomain(e: LocationEntity) = e.toDomain()
    fun toDomain(e: ToteEntity) = e.toDomain()
    fun toDomain(e: ItemEntity) = e.toDomain()
    fun toDomain(e: MovementEntity) = e.toDomain()
    fun toDomain(e: SearchEntity) = e.toDomain()

    /**
     * An unknown id returns without writing anything, including the movement row. typeOrdinal 1 is
     * the same movement type the seeded "from Power Tools" checkout uses.
     */
    suspend fun checkOutItem(itemId: Int) {
        val item = db.itemDao().byId(itemId) ?: return
        // State 1 is what exportText labels "checked out". The timestamp set here is what
        // checkedOutDays counts from.
        db.itemDao().update(
            item.copy(
                stateOrdinal = 1,
                checkedOutTimestampMs = System.currentTimeMillis(),
            )
        )
        // The item name is copied into the movement, so the history line still has a name after
        // deleteItem removes the item.
        db.movementDao().insert(
            MovementEntity(
                itemId = itemId,
                itemName = item.name,
                typeOrdinal = 1,
                detail = "checked out",
            )
        )
    }

    suspend fun returnItem(itemId: Int) {
        // As in checkOutItem, an unknown id writes nothing.
        val item = db.itemDao().byId(itemId) ?: return
        // Returning clears the checkout time to 0, which makes checkedOutDays 0.
        db.itemDao().update(
            item.copy(
                stateOrdinal = 0,
                checkedOutTimestampMs = 0L,
            )
        )
        // typeOrdinal 2 matches the seeded "to Holiday Decorations" return.
        db.movementDao().insert(
            MovementEntity(
                itemId = itemId,
                itemName = item.name,
                typeOrdinal = 2,
                detail = "returned to tote",
            )
        )
    }

    /**
     * Unlike checkout and return, this logs no movement; zeroing the timestamp keeps
     * checkedOutDays at 0 for a missing item.
     */
    suspend fun markMissing(itemId: Int) {
        val item = db.itemDao().byId(itemId) ?: return
        db.itemDao().update(
            item.copy(
                stateOrdinal = 2,
                checkedOutTimestampMs = 0L,
            )
        )
    }

    suspend fun addItem(
        name: String,
        toteId: Int,
        photoUri: String?,
        iconName: String,
        photoColorArgb: Int,
    ): Int {
        // The id Room returns from the insert is narrowed from Long to Int and used both for the
        // movement row and as this method's result.
        val newId = db.itemDao().insert(
            ItemEntity(
                name = name,
                toteId = toteId,
                photoColorArgb = photoColorArgb,
                photoIconName = iconName,
                photoUri = photoUri,
            )
        ).toInt()
        // typeOrdinal 0 records the addition, the same type the seeded "to Old Photos" and "to
        // Power Tools" rows use.
        db.movementDao().insert(
            MovementEntity(
                itemId = newId,
                itemName = name,
                typeOrdinal = 0,
                detail = "added to tote",
            )
        )
        return newId
    }

    suspend fun createLocation(name: String, emoji: String = "📦"): Int {
        // The new id is one past the highest stored id, so after seeding (ids 1 to 4) the first
        // created location gets 5, and after an import it continues past the highest imported id.
        val maxId = db.locationDao().maxId()
        val newId = maxId + 1
        db.locationDao().insert(LocationEntity(newId, name, emoji))
        return newId
    }

    suspend fun createTote(
        number: Int,
        label: String,
        locationId: Int,
        colorArgb: Int = 0xFF4F46E5.toInt(),
    ): Int {
        // Ids follow the same max-plus-one rule as locations; the shown tote number is supplied by
        // the caller and is stored apart from the id.
        val maxId = db.toteDao().maxId()
        val newId = maxId + 1
        db.toteDao().insert(
            ToteEntity(
                id = newId,
                number = number,
                label = label,
                locationId = locationId,
                colorArgb = colorArgb,
            )
        )
        return newId
    }

    /**
     * The returned id is the one confirmSearchFound expects later.
     */
    suspend fun saveSearch(term: String, foundItemId: Int?): Int =
        db.searchDao().insert(
            SearchEntity(
                term = term,
                foundItemId = foundItemId,
            )
        ).toInt()

    suspend fun confirmSearchFound(searchId: Int, found: Boolean) {
        db.searchDao().confirm(searchId, found)
    }

    suspend fun exportJson(): String {
        // Each table is read once as a snapshot, so the export reflects the data at this call, not
        // a live flow.
        val locations = db.locationDao().allNow()
        val totes = db.toteDao().allNow()
        val items = db.itemDao().allNow()
        val movements = db.movementDao().allNow()
        val searches = db.searchDao().allNow()

        val root = JSONObject()
        // importJson reads no version field; it is written for the file's readers.
        root.put("version", 1)
        root.put("exportedMs", System.currentTimeMillis())

        val locArr = JSONArray()
        locations.forEach { l ->
            locArr.put(JSONObject().apply {
                put("id", l.id); put("name", l.name); put("emoji", l.emoji)
            })
        }
        root.put("locations", locArr)

        val totArr = JSONArray()
        totes.forEach { t ->
            totArr.put(JSONObject().apply {
                put("id", t.id); put("number", t.number); put("label", t.label)
                put("locationId", t.locationId); put("colorArgb", t.colorArgb)
            })
        }
        root.put("totes", totArr)

        val itArr = JSONArray()
        items.forEach { i ->
            itArr.put(JSONObject().apply {
                put("id", i.id); put("name", i.name); put("toteId", i.toteId)
                put("photoColorArgb", i.photoColorArgb); put("photoIconName", i.photoIconName)
                put("stateOrdinal", i.stateOrdinal)
                put("checkedOutTimestampMs", i.checkedOutTimestampMs)
                put("createdMs", i.createdMs)
                // Null photo URIs are left out rather than written as JSON null, which matches the
                // has() check importJson uses to restore null.
                if (i.photoUri != null) put("photoUri", i.photoUri)
            })
        }
        root.put("items", itArr)

        val movArr = JSONArray()
        movements.forEach { m ->
            movArr.put(JSONObject().apply {
                put("id", m.id); put("itemId", m.itemId); put("itemName", m.itemName)
                put("typeOrdinal", m.typeOrdinal); put("timestampMs", m.timestampMs)
                put("detail", m.detail)
            })
        }
        root.put("movements", movArr)

        val srchArr = JSONArray()
        searches.forEach { s ->
            srchArr.put(JSONObject().apply {
                put("id", s.id); put("term", s.term); put("timestampMs", s.timestampMs)
                // foundItemId and confirmedFound follow the same rule: absent means null on
                // import, so an unconfirmed search stays unconfirmed.
                if (s.foundItemId != null) put("foundItemId", s.foundItemId)
                if (s.confirmedFound != null) put("confirmedFound", s.confirmedFound)
            })
        }
        root.put("searches", srchArr)

        // Pretty-printed with a two-space indent.
        return root.toString(2)
    }

    /**
     * Parsing happens before any delete, so text that is not valid JSON throws here and leaves the
     * current data untouched. The clearing and refilling run in one transaction, so a file that
     * lacks a required array or field rolls back to the data as it was.
     */
    suspend fun importJson(json: String) {
        val root = JSONObject(json)

        db.withTransaction {
            // Rows are cleared from searches and movements down to locations, so rows holding
            // another table's id field go before the rows they point to; the inserts below run the
            // other way, locations first.
            db.searchDao().deleteAll()
            db.movementDao().deleteAll()
            db.itemDao().deleteAll()
            db.toteDao().deleteAll()
            db.locationDao().deleteAll()

            val locArr = root.getJSONArray("locations")
            for (i in 0 until locArr.length()) {
                val o = locArr.getJSONObject(i)
                // Ids come from the file, not from max-plus-one, so references between arrays keep
                // pointing at the same rows.
                db.locationDao().insert(LocationEntity(o.getInt("id"), o.getString("name"), o.getString("emoji")))
            }

            val totArr = root.getJSONArray("totes")
            for (i in 0 until totArr.length()) {
                val o = totArr.getJSONObject(i)
                db.toteDao().insert(ToteEntity(
                    o.getInt("id"), o.getInt("number"), o.getString("label"),
                    o.getInt("locationId"), o.getInt("colorArgb")
                ))
            }

            val itArr = root.getJSONArray("items")
            for (i in 0 until itArr.length()) {
                val o = itArr.getJSONObject(i)
                // Only id, name, toteId, photoColorArgb and photoIconName are required; a missing
                // state becomes 0, a missing checkout time 0, and a missing createdMs the import
                // time.
                db.itemDao().insert(ItemEntity(
                    id = o.getInt("id"), name = o.getString("name"),
                    toteId = o.getInt("toteId"), photoColorArgb = o.getInt("photoColorArgb"),
                    photoIconName = o.getString("photoIconName"),
                    stateOrdinal = o.optInt("stateOrdinal", 0),
                    checkedOutTimestampMs = o.optLong("checkedOutTimestampMs", 0L),
                    photoUri = if (o.has("photoUri")) o.getString("photoUri") else null,
                    createdMs = o.optLong("createdMs", System.currentTimeMillis()),
                ))
            }

            val movArr = root.getJSONArray("movements")
            for (i in 0 until movArr.length()) {
                val o = movArr.getJSONObject(i)
                // Movements take every field as required, including timestampMs, so one incomplete
                // movement throws and rolls back the whole import.
                db.movementDao().insert(MovementEntity(
                    o.getInt("id"), o.getInt("itemId"), o.getString("itemName"),
                    o.getInt("typeOrdinal"), o.getLong("timestampMs"), o.getString("detail")
                ))
            }

            val srchArr = root.getJSONArray("searches")
            for (i in 0 until srchArr.length()) {
                val o = srchArr.getJSONObject(i)
                // Here timestampMs is required too; foundItemId and confirmedFound fall back to
                // null when absent.
                db.searchDao().insert(SearchEntity(
                    o.getInt("id"), o.getString("term"), o.getLong("timestampMs"),
                    if (o.has("foundItemId")) o.getInt("foundItemId") else null,
                    if (o.has("confirmedFound")) o.getBoolean("confirmedFound") else null,
                ))
            }
        }
    }

    suspend fun deleteItem(itemId: Int) {
        // Movements for the item are kept; they carry their own copy of the name.
        db.itemDao().deleteById(itemId)
    }

    suspend fun deleteTote(toteId: Int) {
        // Items are removed first, then the tote itself; movements and searches pointing at those
        // items stay.
        db.itemDao().deleteByToteId(toteId)
        db.toteDao().deleteById(toteId)
    }

    suspend fun renameTote(id: Int, label: String) {
        db.toteDao().rename(id, label)
    }

    suspend fun renameItem(id: Int, name: String) {
        db.itemDao().rename(id, name)
    }

    suspend fun queuePendingPhoto(photoPath: String, toteId: Int) {
        db.pendingPhotoDao().insert(
            PendingPhotoEntity(photoPath = photoPath, toteId = toteId)
        )
    }

    /**
     * A one-shot snapshot, not a flow like pendingCount.
     */
    suspend fun listPending(): List<PendingPhotoEntity> = db.pendingPhotoDao().allNow()

    suspend fun markPendingFailed(id: Int, error: String, prevAttempts: Int) {
        // Re-fetch and update the row's attempt count + last error.
        val all = db.pendingPhotoDao().allNow()
        // An id no longer in the queue, for example one deleted meanwhile, returns with nothing
        // written.
        val existing = all.firstOrNull { it.id == id } ?: return
        // The new count is the caller's value plus one, not the stored value plus one:
        // prevAttempts 2 stores attempts 3 whatever the row held.
        db.pendingPhotoDao().update(
            existing.copy(attempts = prevAttempts + 1, lastError = error)
        )
    }

    suspend fun deletePending(id: Int) {
        db.pendingPhotoDao().deleteById(id)
    }

    /**
     * Plain-text inventory outline grouped by tote.
     */
    suspend fun exportText(): String {
        // Locations go into a map by id so each tote's location is a single lookup.
        val locations = db.locationDao().allNow().associate { it.id to it }
        val totes = db.toteDao().allNow()
        val items = db.itemDao().allNow()

        val sb = StringBuilder()
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
        sb.appendLine("SelvoRa Inventory")
        sb.appendLine("Exported: ${fmt.format(java.util.Date())}")
        for (tote in totes) {
            val loc = locations[tote.locationId]
            // Items are filtered per tote, so each tote's items print in the order allNow returned
            // them.
            val totItems = items.filter { it.toteId == tote.id }
            sb.appendLine()
            sb.appendLine("Tote #${tote.number} — ${tote.label}")
            // A tote whose locationId matches no location simply has no location line.
            if (loc != null) sb.appendLine("  ${loc.emoji} ${loc.name}")
            if (totItems.isEmpty()) {
                sb.appendLine("  (empty)")
            } else {
                totItems.forEach { item ->
                    val status = when (item.stateOrdinal) {
                        1 -> " [checked out]"
                        2 -> " [MISSING]"
                        else -> ""
                    }
                    sb.appendLine("  • ${item.name}$status")
                }
            }
        }
        // appendLine leaves a trailing line break after the last item; trimEnd removes it.
        return sb.toString().trimEnd()
    }

    suspend fun seedIfEmpty() {
        // Only the location table is checked, so a database with locations but no totes or items
        // is not seeded.
        if (db.locationDao().count() > 0) return

        val now = System.currentTimeMillis()
        val day = 24L * 3_600_000L

        db.locationDao().insertAll(
            listOf(
                LocationEntity(1, "Garage", "🚗"),
                LocationEntity(2, "Attic", "🏠"),
                LocationEntity(3, "Basement", "📦"),
                LocationEntity(4, "Storage Unit B", "🔐"),
            )
        )

        // Tote ids and numbers are equal here; locationId 2 puts the first two totes in the Attic.
        db.toteDao().insertAll(
            listOf(
                ToteEntity(1, 1, "Holiday Decorations", 2, 0xFFE11D48.toInt()),
                ToteEntity(2, 2, "Winter Clothes", 2, 0xFF0EA5E9.toInt()),
                ToteEntity(3, 3, "Camping Gear", 1, 0xFF16A34A.toInt()),
                ToteEntity(4, 4, "Power Tools", 1, 0xFFD97706.toInt()),
                ToteEntity(5, 5, "Books & Manuals", 3, 0xFF7C3AED.toInt()),
                ToteEntity(6, 6, "Old Photos", 4, 0xFFEA580C.toInt()),
            )
        )

        // Items 6 and 12 start in state 1 with checkout times 23 and 4 days back, so checkedOutDays
        // shows 23 and 4. Item 9 starts in state 2.
        db.itemDao().insertAll(
            listOf(
                ItemEntity(1, "Christmas tree star", 1, 0xFFFBBF24.toInt(), "Star", 0),
                ItemEntity(2, "String lights (warm)", 1, 0xFFFB923C.toInt(), "Lightbulb", 0),
                ItemEntity(3, "Glass ornament set", 1, 0xFFEF4444.toInt(), "AcUnit", 0),
                ItemEntity(4, "Brown crocs (size 10)", 2, 0xFF92400E.toInt(), "DirectionsWalk", 0),
                ItemEntity(5, "Wool sweater (gray)", 2, 0xFF94A3B8.toInt(), "Checkroom", 0),
                ItemEntity(6, "Down winter jacket", 2, 0xFF1E40AF.toInt(), "AcUnit", 1, now - 23 * day),
                ItemEntity(7, "2-person tent", 3, 0xFF15803D.toInt(), "Forest", 0),
                ItemEntity(8, "Sleeping bag (mummy)", 3, 0xFF7E22CE.toInt(), "Hotel", 0),
                ItemEntity(9, "Camp stove (propane)", 3, 0xFFB91C1C.toInt(), "LocalFireDepartment", 2),
                ItemEntity(10, "Cordless drill", 4, 0xFFD97706.toInt(), "Build", 0),
                ItemEntity(11, "Drill bit set", 4, 0xFF52525B.toInt(), "Construction", 0),
                ItemEntity(12, "Stud finder", 4, 0xFFCA8A04.toInt(), "Sensors", 1, now - 4 * day),
                ItemEntity(13, "Honda generator manual", 5, 0xFF7C3AED.toInt(), "MenuBook", 0),
                ItemEntity(14, "Hiking GPS device", 3, 0xFF0F766E.toInt(), "MyLocation", 0),
                ItemEntity(15, "Wedding photo album", 6, 0xFFEA580C.toInt(), "PhotoAlbum", 0),
            )
        )

        // Rows with itemId 0 and a quoted term use typeOrdinal 3 and mirror the seeded searches
        // with the same age, for example "camp stove" at 7 days.
        db.movementDao().insertAll(
            listOf(
                MovementEntity(0, 12, "Stud finder", 1, now - 4 * day, "from Power Tools"),
                MovementEntity(0, 0, "\"brown crocs\"", 3, now - day, "found 1 result"),
                MovementEntity(0, 0, "\"camp stove\"", 3, now - 7 * day, "found 1 result · marked missing"),
                MovementEntity(0, 15, "Wedding photo album", 0, now - 9 * day, "to Old Photos"),
                MovementEntity(0, 6, "Down winter jacket", 1, now - 23 * day, "from Winter Clothes"),
                MovementEntity(0, 2, "String lights (warm)", 2, now - 34 * day, "to Holiday Decorations"),
                MovementEntity(0, 0, "\"drill\"", 3, now - 41 * day, "found 2 results"),
                MovementEntity(0, 11, "Drill bit set", 0, now - 58 * day, "to Power Tools"),
            )
        )

        // Found ids point at seeded items: 4 is the crocs, 9 the camp stove that item data marks
        // missing, whose search is confirmed false; "ski boots" found nothing.
        db.searchDao().insertAll(
            listOf(
                SearchEntity(0, "brown crocs", now - day, 4, null),
                SearchEntity(0, "camp stove", now - 7 * day, 9, false),
                SearchEntity(0, "drill", now - 41 * day, 10, true),
                SearchEntity(0, "wedding album", now - 60 * day, 15, true),
                SearchEntity(0, "ski boots", now - 72 * day, null, null),
            )
        )
    }
}

private fun LocationEntity.toDomain() =
    StorageLocation(id = id, name = name, emoji = emoji)

/**
 * The OR forces the alpha byte to FF, so a stored 0x004F46E5 draws as the opaque 0xFF4F46E5.
 */
private fun ToteEntity.toDomain() =
    Tote(id = id, number = number, label = label, locationId = locationId, color = Color(colorArgb.toLong() or 0xFF000000L))

/**
 * stateOrdinal is clamped to 0..2 before indexing, so a bad stored value maps to an end state
 * instead of throwing. checkedOutDays is whole days rounded down, with a minimum of 1 while checked out:
 * 3 hours gives 1, 50 hours gives 2. A zero timestamp gives 0.
 */
private fun ItemEntity.toDomain() =
    Item(
        id = id,
        name = name,
        toteId = toteId,
        photoColor = Color(photoColorArgb.toLong() or 0xFF000000L),
        photoIconName = photoIconName,
        state = ItemState.entries[stateOrdinal.coerceIn(0, 2)],
        checkedOutDays = if (stateOrdinal == 1 && checkedOutTimestampMs > 0)
            ((System.currentTimeMillis() - checkedOutTimestampMs) / 86_400_000L).toInt().coerceAtLeast(1)
        else 0,
        photoUri = photoUri,
    )

/**
 * daysAgo is whole days rounded down with no minimum, so an event 47 hours old shows 1 and one
 * under a day old shows 0; typeOrdinal is clamped to 0..3 before indexing EventType.
 */
private fun MovementEntity.toDomain() =
    MovementEvent(
        id = id,
        itemId = itemId,
        itemName = itemName,
        type = EventType.entries[typeOrdinal.coerceIn(0, 3)],
        daysAgo = ((System.currentTimeMillis() - timestampMs) / 86_400_000L).toInt(),
        detail = detail,
    )

/**
 * Uses the same rounding-down day count as movements, so a search from 30 hours ago shows 1.
 */
private fun SearchEntity.toDomain() =
    SearchEntry(
        id = id,
        term = term,
        daysAgo = ((System.currentTimeMillis() - timestampMs) / 86_400_000L).toInt(),
        foundItemId = foundItemId,
        confirmedFound = confirmedFound,
    )
