package com.selvora.app

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// ============================================================
//  FreemiumManager
//  Persists all freemium state in SharedPreferences.
//  Exposed as a StateFlow so Compose recomposes on changes.
// ============================================================
class FreemiumManager(context: Context) {

    /**
     * This must stay above _state, because load() runs in the _state initializer and reads prefs.
     */
    private val prefs = context.getSharedPreferences("freemium", Context.MODE_PRIVATE)

    private val _state = MutableStateFlow(load())
    val state: StateFlow<FreemiumState> = _state.asStateFlow()

    // ── Mutators ────────────────────────────────────────────────────────────

    fun setPro(pro: Boolean) {
        // apply() writes to disk asynchronously. The in-memory state is updated right away, so the
        // UI does not wait for the write.
        prefs.edit().putBoolean("is_pro", pro).apply()
        _state.value = _state.value.copy(isPro = pro)
    }

    /** Consumes one AI scan credit. No-op if user is Pro. */
    fun useScan() {
        if (_state.value.isPro) return
        // Floors at 0, so repeated calls with no credits left never store a negative count.
        val next = (_state.value.aiScansRemaining - 1).coerceAtLeast(0)
        prefs.edit().putInt("ai_scans_remaining", next).apply()
        _state.value = _state.value.copy(aiScansRemaining = next)
    }

    /**
     * Adds one free scan after a rewarded ad is watched and counts it
     * toward today's rewarded ads. No-op if user is Pro.
     */
    fun earnRewardedScan() {
        if (_state.value.isPro) return
        val today = today()
        val newCount = _state.value.rewardedAdsToday + 1
        val newScans  = _state.value.aiScansRemaining + 1
        prefs.edit()
            .putInt("ai_scans_remaining", newScans)
            .putInt("rewarded_today", newCount)
            .putString("last_reward_date", today)
            .apply()
        // The day's count is only reset to 0 in load(), when the stored date is not today.
        _state.value = _state.value.copy(aiScansRemaining = newScans, rewardedAdsToday = newCount)
    }

    fun canWatchRewardedAd(): Boolean =
        !_state.value.isPro && _state.value.rewardedAdsToday < MAX_REWARDED_PER_DAY

    // ── Private ──────────────────────────────────────────────────────────────

    private fun load() = FreemiumState(
        isPro = prefs.getBoolean("is_pro", false),
        aiScansRemaining = prefs.getInt("ai_scans_remaining", FREE_AI_SCANS),
        rewardedAdsToday = run {
            val last = prefs.getString("last_reward_date", "")
            // A missing date reads as "", which never equals today, so the count starts at 0.
            if (last == today()) prefs.getInt("rewarded_today", 0) else 0
        }
    )

    /**
     * Locale.US keeps the stored string format fixed (for example "2024-03-09") for date
     * comparison. It uses the device's local time zone.
     */
    private fun today(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}
