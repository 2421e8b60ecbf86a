/*
 * Room row of the totes table; the DAO's rename and delete queries match on id.
 */
package com.selvora.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "totes")
data class ToteEntity(
    @PrimaryKey val id: Int,
    val number: Int,
    val label: String,
    val locationId: Int,
    val colorArgb: Int,
)
