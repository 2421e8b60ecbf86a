package com.selvora.app

import androidx.compose.runtime.saveable.SaverScope

/**
 * Encode a [Screen] to a savable list: first element is a short type
 * tag, subsequent elements are the entity ids (or -1 sentinel for
 * null). Plain Screen with no id (Home/Search/Activity/ToteList) is
 * a 1-element list.
 */
internal object ScreenSaverSaveList {

    /**
     * Tags must match the strings ScreenSaverRestore switches on. A null defaultToteId is written
     * as -1, so real tote ids must be non-negative.
     */
    operator fun invoke(saverScope: SaverScope, s: Screen): List<Any> = when (s) {
        is Screen.Home -> listOf("home")
        is Screen.Search -> listOf("search")
        is Screen.Activity -> listOf("activity")
        is Screen.Add -> listOf("add", s.defaultToteId ?: -1)
        is Screen.ToteDetail -> listOf("tote", s.toteId)
        is Screen.ItemDetail -> listOf("item", s.itemId)
        is Screen.ToteList -> listOf("totelist")
    }
}
