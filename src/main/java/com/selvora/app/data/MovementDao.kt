/*
 * Declares Room access to the movements log, always returned newest first by timestampMs, either
 * as a live Flow or as a one-off list.
 */
package com.selvora.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MovementDao {
    @Insert
    suspend fun insert(m: MovementEntity)

    @Query("SELECT * FROM movements ORDER BY timestampMs DESC")
    fun all(): Flow<List<MovementEntity>>

    @Query("SELECT * FROM movements ORDER BY timestampMs DESC")
    suspend fun allNow(): List<MovementEntity>

    /**
     * Filters the log to one item's movements; an unknown itemId gives an empty list.
     */
    @Query("SELECT * FROM movements WHERE itemId = :itemId ORDER BY timestampMs DESC")
    suspend fun forItem(itemId: Int): List<MovementEntity>

    @Query("DELETE FROM movements")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(movements: List<MovementEntity>)
}
