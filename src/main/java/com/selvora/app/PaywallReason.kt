/*
 * The three limits for which an upgrade prompt can be raised.
 */
package com.selvora.app

enum class PaywallReason {
	TOTE_LIMIT,
	ITEM_LIMIT,
	SCAN_LIMIT,
}
