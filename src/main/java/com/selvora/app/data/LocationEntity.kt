/*
 * Defines a locations row whose id is set by the caller, not generated.
 */
package com.selvora.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "locations")
data class LocationEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val emoji: String
)
