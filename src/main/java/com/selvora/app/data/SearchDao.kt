/*
 * Room access for the search history table, covering inserts, newest-first reads as a stream or a
 * snapshot, confirmation updates and clearing.
 */
package com.selvora.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchDao {
    @Insert
    suspend fun insert(s: SearchEntity): Long

    /**
     * Room emits again whenever the searches table changes.
     */
    @Query("SELECT * FROM searches ORDER BY timestampMs DESC")
    fun all(): Flow<List<SearchEntity>>

    /**
     * A single read with the same order as all, for callers that need one result.
     */
    @Query("SELECT * FROM searches ORDER BY timestampMs DESC")
    suspend fun allNow(): List<SearchEntity>

    /**
     * An id with no matching row changes nothing.
     */
    @Query("UPDATE searches SET confirmedFound = :found WHERE id = :id")
    suspend fun confirm(id: Int, found: Boolean)

    @Insert
    suspend fun insertAll(searches: List<SearchEntity>)

    @Query("DELETE FROM searches")
    suspend fun deleteAll()
}
