/*
 * Record of one event on an item, dated in whole days before now.
 */
package com.selvora.app

data class MovementEvent(
	val id: Int,
	val itemId: Int,
	val itemName: String,
	val type: EventType,
	val daysAgo: Int,
	val detail: String,
)
