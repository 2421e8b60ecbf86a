/*
 * Defines the Room items row: an id of 0 lets Room generate one, and state, checkout time, photo
 * URI and creation time have defaults.
 */
package com.selvora.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "items")
data class ItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val toteId: Int,
    val photoColorArgb: Int,
    val photoIconName: String,
    val stateOrdinal: Int = 0,
    val checkedOutTimestampMs: Long = 0L,
    val photoUri: String? = null,
    val createdMs: Long = System.currentTimeMillis()
)
