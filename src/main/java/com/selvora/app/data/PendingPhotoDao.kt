/*
 * Declares Room access to queued photos, read oldest first by createdMs, with the count exposed as
 * a Flow so observers see the queue size change.
 */
package com.selvora.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingPhotoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(p: PendingPhotoEntity): Long

    @Query("SELECT * FROM pending_photos ORDER BY createdMs ASC")
    fun all(): Flow<List<PendingPhotoEntity>>

    @Query("SELECT * FROM pending_photos ORDER BY createdMs ASC")
    suspend fun allNow(): List<PendingPhotoEntity>

    @Query("SELECT COUNT(*) FROM pending_photos")
    fun count(): Flow<Int>

    @Update
    suspend fun update(p: PendingPhotoEntity)

    @Query("DELETE FROM pending_photos WHERE id = :id")
    suspend fun deleteById(id: Int)
}
