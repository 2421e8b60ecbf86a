package com.selvora.app

internal object ScreenSaverRestore {
    operator fun invoke(l: List<Any?>): Screen {
        // Any unknown tag, including "home", restores as Home.
        val tag = l[0]
        return when (tag) {
            "search" -> Screen.Search
            "activity" -> Screen.Activity
            "totelist" -> Screen.ToteList
            "add" -> {
                // Any negative id becomes null again, undoing the -1 written on save.
                val id = l[1] as Int
                Screen.Add(if (id < 0) null else id)
            }
            "tote" -> Screen.ToteDetail(l[1] as Int)
            "item" -> Screen.ItemDetail(l[1] as Int)
            else -> Screen.Home
        }
    }
}
