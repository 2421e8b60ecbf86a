package com.selvora.app

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selvora.app.ui.ActivityScreen
import com.selvora.app.ui.AddScreen
import com.selvora.app.ui.HomeScreen
import com.selvora.app.ui.ItemDetailScreen
import com.selvora.app.ui.SearchScreen
import com.selvora.app.ui.ToteDetailScreen
import com.selvora.app.ui.ToteListScreen

/**
 * Holds State holders rather than values and reads .value inside invoke, so each composition
 * renders the current lists. Navigation only happens through callbacks that write screen.value.
 */
internal class AnimatedScreenContent(
    private val screen: MutableState<Screen>,
    private val isDark: Boolean,
    private val onToggleTheme: () -> Unit,
    private val paywallReason: MutableState<PaywallReason?>,
    private val vm: AppViewModel,
    private val totes: State<List<Tote>>,
    private val items: State<List<Item>>,
    private val locations: State<List<StorageLocation>>,
    private val movements: State<List<MovementEvent>>,
    private val pendingCount: State<Int>,
    private val processing: State<Boolean>,
    private val freemiumState: State<FreemiumState>,
    private val attentionItems: State<List<Item>>,
    private val searches: State<List<SearchEntry>>,
    private val context: Context,
) {
  /**
   * Draws the screen passed in as s, not screen.value. During a transition, the outgoing screen
   * keeps drawing its own content. Every callback closes over the fields, so a callback fired from
   * an old screen still updates the shared state.
   */
  @Composable
  operator fun invoke(scope: AnimatedContentScope, s: Screen): Unit {
    // Any Screen without a branch below renders nothing.
    when (s) {
      is Screen.Home -> HomeScreen(
        totes = totes.value,
        items = items.value,
        locations = locations.value,
        activity = movements.value,
        pendingLabels = pendingCount.value,
        processingLabels = processing.value,
        freemiumState = freemiumState.value,
        attentionItems = attentionItems.value,
        onOpenItem = { screen.value = Screen.ItemDetail(itemId = it) },
        onOpenTote = { screen.value = Screen.ToteDetail(toteId = it) },
        onProcessLabels = { vm.processPendingLabels() },
        onEditTote = { toteId, name, locationId, note ->
            vm.updateTote(toteId = toteId, name = name, locationId = locationId, note = note) },
        onRenameItem = { itemId, name -> vm.renameItem(itemId = itemId, name = name) },
        onDismissAttention = { vm.dismissAttention(itemId = it) },
        isDark = isDark,
        onToggleTheme = onToggleTheme,
        onOpenScan = { screen.value = Screen.Add() },
        onOpenToteList = { screen.value = Screen.ToteList }
      )
      is Screen.Search -> SearchScreen(
        items = items.value,
        totes = totes.value,
        locations = locations.value,
        recent = searches.value,
        isPremium = !(freemiumState.value.isPro),
        onOpenItem = { screen.value = Screen.ItemDetail(itemId = it) },
        onQuerySubmitted = { query, resultCount -> vm.logSearch(query = query, resultCount = resultCount) },
        onFilterTapped = { searchId, pinned -> vm.logRecentFilter(searchId = searchId, pinned = pinned) },
        onLockedSearchTapped = { paywallReason.value = PaywallReason.ITEM_LIMIT },
      )
      is Screen.Activity -> ActivityScreen(
        items = items.value,
        events = movements.value,
        isPremium = !(freemiumState.value.isPro),
        onOpenItem = { screen.value = Screen.ItemDetail(itemId = it) },
        onLockedActivityTapped = { paywallReason.value = PaywallReason.ITEM_LIMIT },
        onExport = { vm.exportActivity() },
        onShare = { vm.shareActivity(context = context) },
        onUndoMove = { vm.undoMove() }
      )
      is Screen.Add -> {
        // Set when Add is opened from a tote's detail screen. Null means no tote is preselected.
        val defaultTote: Int? = s.defaultToteId
        // Queried during composition and passed down as a plain Boolean. AddScreen sees the result
        // from the last time this branch composed.
        val isOnline: Boolean = vm.isOnline()
        AddScreen(
          totes = totes.value,
          onBack = { screen.value = Screen.Home },
          onAddItem = { name, toteId, category, note, quantity ->
              vm.addItem(name = name, toteId = toteId, category = category, note = note, quantity = quantity)
              screen.value = Screen.Home },
          onAddTote = { vm.addTote() },
          onAddLocation = { name, parentId -> vm.addLocation(name = name, parentId = parentId) },
          onPaywall = { paywallReason.value = PaywallReason.ITEM_LIMIT },
          freemiumState = freemiumState.value,
          isOnline = isOnline,
          defaultToteId = defaultTote
        )
      }
      is Screen.ToteDetail -> {
        val toteId = s.toteId
        // Adding from here opens Add with this tote preselected. Deleting the tote also navigates
        // back to Home.
        ToteDetailScreen(
          toteId = toteId,
          totes = totes.value,
          items = items.value,
          locations = locations.value,
          onBack = { screen.value = Screen.Home },
          onOpenItem = { screen.value = Screen.ItemDetail(itemId = it) },
          onAddItem = { screen.value = Screen.Add(defaultToteId = s.toteId) },
          onDeleteTote = { vm.deleteTote(toteId = it); screen.value = Screen.Home },
          onRenameItem = { itemId: Int, name: String -> vm.renameItem(itemId = itemId, name = name) },
          onDeleteItem = { vm.deleteItem(itemId = it) }
        )
      }
      is Screen.ToteList -> ToteListScreen(
        totes = totes.value,
        items = items.value,
        locations = locations.value,
        onBack = { screen.value = Screen.Home },
        onOpenTote = { screen.value = Screen.ToteDetail(toteId = it) },
        onQuickLog = { toteId, name, locationId, note ->
            vm.quickLog(toteId = toteId, name = name, locationId = locationId, note = note) }
      )
      is Screen.ItemDetail -> {
        val itemId = s.itemId
        // Quick log always targets the item this screen was opened for. Deleting that item returns
        // to Home.
        ItemDetailScreen(
          itemId = itemId,
          items = items.value,
          totes = totes.value,
          locations = locations.value,
          movements = movements.value,
          onBack = { screen.value = Screen.Home },
          onRename = { vm.renameItem(it) },
          onRecategorize = { vm.recategorizeItem(it) },
          onMoveItem = { vm.moveItem(it) },
          onDelete = { vm.deleteItem(itemId = it); screen.value = Screen.Home },
          onQuickLog = { vm.quickLogItem(itemId = s.itemId, target = it) }
        )
      }
      else -> {}
    }
  }
}
