/*
 * Rebuilds a Screen from the tag-first list made by ScreenSaverSaveList; any tag not matched,
 * including "home", falls back to Screen.Home.
 */
package com.selvora.app

internal object ScreenSaverRestore {
    operator fun invoke(parts: List<Any?>): Screen {
        val tag = parts[0]
        return when (tag) {
            "search" -> Screen.Search
            "activity" -> Screen.Activity
            "totelist" -> Screen.ToteList
            "add" -> {
                // A negative id is the stored sentinel for no default tote, so -1 restores
                // Screen.Add(null).
                val id = parts[1] as Int
                Screen.Add(if (id < 0) null else id)
            }
            "tote" -> Screen.ToteDetail(parts[1] as Int)
            "item" -> Screen.ItemDetail(parts[1] as Int)
            else -> Screen.Home
        }
    }
}
