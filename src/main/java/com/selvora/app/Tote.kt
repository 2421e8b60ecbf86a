package com.selvora.app

import androidx.compose.ui.graphics.Color

// ── Totes ─────────────────────────────────────────────────────────────────────
data class Tote(val id: Int, val number: Int, val label: String, val locationId: Int, val color: Color)
