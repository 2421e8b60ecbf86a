/*
 * Defines one logged movement row with a generated id and a timestamp that defaults to
 * construction time.
 */
package com.selvora.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "movements")
data class MovementEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val itemId: Int,
    val itemName: String,
    val typeOrdinal: Int,
    val timestampMs: Long = System.currentTimeMillis(),
    val detail: String
)
