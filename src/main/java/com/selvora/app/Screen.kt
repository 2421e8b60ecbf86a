/*
 * Closed set of navigation destinations: singletons take no arguments, while the data classes
 * carry a tote or item id, which is optional for Add.
 */
package com.selvora.app

// ── Navigation ────────────────────────────────────────────────────────────────
sealed class Screen {
    object Home : Screen()
    object ToteList : Screen()
    data class ToteDetail(val toteId: Int) : Screen()
    object Search : Screen()
    object Activity : Screen()
    data class Add(val defaultToteId: Int? = null) : Screen()
    data class ItemDetail(val itemId: Int) : Screen()
}
