/*
 * Room row for one searched term with its time, an optional found item id and an optional
 * confirmation.
 */
package com.selvora.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The timestamp default is taken when each instance is built, and id 0 lets Room generate the key
 * on insert.
 */
@Entity(tableName = "searches")
data class SearchEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val term: String,
    val timestampMs: Long = System.currentTimeMillis(),
    val foundItemId: Int? = null,
    val confirmedFound: Boolean? = null,
)
