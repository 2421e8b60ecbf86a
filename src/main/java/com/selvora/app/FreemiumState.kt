/*
 * Immutable snapshot; its defaults describe a new free user.
 */
package com.selvora.app

data class FreemiumState(
    val isPro: Boolean = false,
    val aiScansRemaining: Int = FREE_AI_SCANS,
    val rewardedAdsToday: Int = 0,
)
