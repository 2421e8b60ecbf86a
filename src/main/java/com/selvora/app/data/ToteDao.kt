/*
 * Room access to the totes table: all() re-emits the list whenever the table changes, while the
 * suspend methods read or write once from a coroutine.
 */
package com.selvora.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ToteDao {
    @Query("SELECT * FROM totes")
    fun all(): Flow<List<ToteEntity>>

    @Query("SELECT * FROM totes")
    suspend fun allNow(): List<ToteEntity>

    /**
     * Returns 0 rather than null when the table is empty.
     */
    @Query("SELECT COALESCE(MAX(id), 0) FROM totes")
    suspend fun maxId(): Int

    /**
     * IGNORE leaves an existing row with the same id untouched, and the returned row id is then
     * -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(tote: ToteEntity): Long

    /**
     * REPLACE overwrites any stored row sharing an id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(totes: List<ToteEntity>)

    @Query("UPDATE totes SET label = :label WHERE id = :id")
    suspend fun rename(id: Int, label: String)

    @Query("DELETE FROM totes WHERE id = :id")
    suspend fun deleteById(id: Int)

    @Query("DELETE FROM totes")
    suspend fun deleteAll()
}
