/*
 * Room access to the items table. all() is a Flow that emits the list again, newest first,
 * whenever the table changes. The suspend methods do one-shot reads and writes.
 */
package com.selvora.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ItemDao {
    @Query("SELECT * FROM items ORDER BY createdMs DESC")
    fun all(): Flow<List<ItemEntity>>

    /**
     * An unordered snapshot, unlike all().
     */
    @Query("SELECT * FROM items")
    suspend fun allNow(): List<ItemEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM items WHERE id = :id")
    suspend fun byId(id: Int): ItemEntity?

    @Insert
    suspend fun insert(item: ItemEntity): Long

    @Insert
    suspend fun insertAll(items: List<ItemEntity>)

    /**
     * Room matches the row by primary key; if no row matches, nothing changes.
     */
    @Update
    suspend fun update(item: ItemEntity)

    /**
     * Changes only the name column; other fields stay as they are.
     */
    @Query("UPDATE items SET name = :name WHERE id = :id")
    suspend fun rename(id: Int, name: String)

    @Query("DELETE FROM items WHERE id = :id")
    suspend fun deleteById(id: Int)

    /**
     * Removes every item in the given tote.
     */
    @Query("DELETE FROM items WHERE toteId = :toteId")
    suspend fun deleteByToteId(toteId: Int)

    @Query("DELETE FROM items")
    suspend fun deleteAll()
}
