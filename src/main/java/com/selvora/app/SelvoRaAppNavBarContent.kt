/*
 * Draws the four bottom-bar items (Home, Search, Add, Activity) and navigates by writing a new
 * Screen into the shared MutableState; whoever observes that state does the actual screen change.
 * The caller's tab index picks the highlighted item, and Add is never shown as selected.
 */
package com.selvora.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.selvora.app.ui.AppColors

/**
 * The tab value is compared only against 0, 1 and 2; any other value leaves every item unselected.
 */
internal class SelvoRaAppNavBarContent(
    private val tab: Int,
    private val screen: MutableState<Screen>
) {

    /**
     * Declared on RowScope because NavigationBarItem is itself a RowScope extension and can only
     * be called inside a row.
     */
    @Composable
    fun RowScope.invoke() {
        val homeSelected = tab == 0
        NavigationBarItem(
            selected = homeSelected,
            onClick = { screen.value = Screen.Home },
            icon = { homeTabIcon() },
            label = { homeTabLabel() },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = purple600,
                selectedTextColor = purple600,
                indicatorColor = purple100,
                unselectedIconColor = AppColors.text4,
                unselectedTextColor = AppColors.text4
            )
        )
        // Search is index 1 and Activity below is index 2, so the index counts only selectable
        // items and skips Add.
        val searchSelected = tab == 1
        NavigationBarItem(
            selected = searchSelected,
            onClick = { screen.value = Screen.Search },
            icon = { searchTabIcon() },
            label = { searchTabLabel() },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = purple600,
                selectedTextColor = purple600,
                indicatorColor = purple100,
                unselectedIconColor = AppColors.text4,
                unselectedTextColor = AppColors.text4
            )
        )
        // Add stays unselected with a transparent indicator, acting as a button; each tap stores a
        // fresh Screen.Add built with its default arguments.
        NavigationBarItem(
            selected = false,
            onClick = { screen.value = Screen.Add() },
            icon = { addTabIcon() },
            label = { addTabLabel() },
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = Color.Transparent
            )
        )
        // Activity is the fourth item in the row but uses index 2.
        val activitySelected = tab == 2
        NavigationBarItem(
            selected = activitySelected,
            onClick = { screen.value = Screen.Activity },
            icon = { activityTabIcon() },
            label = { activityTabLabel() },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = purple600,
                selectedTextColor = purple600,
                indicatorColor = purple100,
                unselectedIconColor = AppColors.text4,
                unselectedTextColor = AppColors.text4
            )
        )
    }
}

// Icons and labels of the four bar items, in bar order: Home, Search, Add, Activity.
@Composable internal fun homeTabIcon() = Icon(Icons.Filled.Home, contentDescription = null)
@Composable internal fun homeTabLabel() = Text("Home")
@Composable internal fun searchTabIcon() = Icon(Icons.Filled.Search, contentDescription = null)
@Composable internal fun searchTabLabel() = Text("Search")
/**
 * Only Add tints its own icon, because it never receives the bar's selected colour.
 */
@Composable internal fun addTabIcon() = Icon(Icons.Filled.AddCircle, contentDescription = null, tint = purple600)
@Composable internal fun addTabLabel() = Text("Add")
@Composable internal fun activityTabIcon() = Icon(Icons.Filled.History, contentDescription = null)
@Composable internal fun activityTabLabel() = Text("Activity")
