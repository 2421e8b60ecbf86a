package com.selvora.app

// ── Storage Locations ─────────────────────────────────────────────────────────
data class StorageLocation(val id: Int, val name: String, val emoji: String)
