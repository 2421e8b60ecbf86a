/*
 * Defines one queued photo row that ties a file path to a tote, with attempts starting at 0 and
 * lastError null.
 */
package com.selvora.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_photos")
data class PendingPhotoEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val photoPath: String,
    val toteId: Int,
    val createdMs: Long = System.currentTimeMillis(),
    val attempts: Int = 0,
    val lastError: String? = null
)
