/*
 * Declares Room queries over the locations table, giving id-ordered reads as a live Flow or a
 * one-off list, plus a count, inserts and a full wipe.
 */
package com.selvora.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * maxId returns 0, not null, when the table is empty.
 */
@Dao
interface LocationDao {
    @Query("SELECT * FROM locations ORDER BY id")
    fun all(): Flow<List<LocationEntity>>

    @Query("SELECT * FROM locations ORDER BY id")
    suspend fun allNow(): List<LocationEntity>

    @Query("SELECT COUNT(*) FROM locations")
    suspend fun count(): Int

    /**
     * IGNORE leaves an existing row with the same id untouched, and Room then returns -1 instead
     * of the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(location: LocationEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(locations: List<LocationEntity>)

    @Query("DELETE FROM locations")
    suspend fun deleteAll()

    /** Highest location id. */
    @Query("SELECT COALESCE(MAX(id), 0) FROM locations")
    suspend fun maxId(): Int
}
