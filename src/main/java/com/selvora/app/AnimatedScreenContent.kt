/*
 * Renders the body for whichever Screen value it is given, choosing one composable per screen type
 * and feeding it the current values of shared State holders. Navigation works by writing a new
 * Screen into the shared screen state, and upgrade prompts work by writing a PaywallReason into
 * paywallReason. The small handler objects built here carry vm, screen or paywallReason into those
 * actions. Reading each State's value during composition makes the screen recompose when that data
 * changes.
 */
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
 * Keeps State holders rather than plain lists, so each call to invoke reads the latest values
 * instead of those present at construction.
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
   * Branches on s, the screen passed in, not on screen.value, so the content drawn matches the
   * argument given by the caller even if screen.value has changed since.
   */
  @Composable
  operator fun invoke(scope: AnimatedContentScope, s: Screen): Unit {
    // Search and Activity treat history as limited whenever freemiumState is not pro, and both
    // route upgrade requests to the ITEM_LIMIT paywall. Any Screen subtype without a branch falls
    // through to else and draws nothing.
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
        onOpenItem = OpenItemDetail(screen),
        onOpenTote = OpenToteDetail(screen),
        onProcessLabels = ProcessQueueAction(vm),
        onAddTote = SaveToteHandler(vm),
        onRenameTote = RenameTote(vm),
        onDeleteTote = DeleteTote(vm),
        isDark = isDark,
        onToggleTheme = onToggleTheme,
        onOpenScan = { screen.value = Screen.Add() },
        onOpenToteList = ShowToteList(screen)
      )
      is Screen.Search -> SearchScreen(
        items = items.value,
        totes = totes.value,
        locations = locations.value,
        searches = searches.value,
        historyLimited = !(freemiumState.value.isPro),
        onItem = OpenItemDetail(screen),
        onSearch = SelvoRaAppSaveSearch(vm),
        onConfirmFound = SelvoRaAppConfirmSearch(vm),
        onUpgrade = { paywallReason.value = PaywallReason.ITEM_LIMIT },
      )
      is Screen.Activity -> ActivityScreen(
        items = items.value,
        movements = movements.value,
        historyLimited = !(freemiumState.value.isPro),
        onItem = OpenItemDetail(screen),
        onUpgrade = { paywallReason.value = PaywallReason.ITEM_LIMIT },
        onExportJson = ExportJsonAction(vm),
        onImportUri = ImportUriHandler(vm, context),
        onShareText = ExportTextAction(vm)
      )
      is Screen.Add -> {
        // May be null; Home's scan button opens Screen.Add() with no arguments, so in that case
        // this is the default for defaultToteId.
        val defaultTote: Int? = s.defaultToteId
        // Asked of the view model on each composition of this branch and passed on as a plain
        // Boolean.
        val isOnline: Boolean = vm.isOnline()
        // A hit scan limit is routed through a handler that holds paywallReason rather than the
        // view model.
        AddScreen(
          totes = totes.value,
          onBack = GoHome(screen),
          onSave = AddItemHandler(vm, screen),
          onQueueForLater = QueuePhotoHandler(vm),
          onScanUsed = UseScanAction(vm),
          onScanLimitHit = SelvoRaAppScanLimitPaywall(paywallReason),
          freemiumState = freemiumState.value,
          isOnline = isOnline,
          defaultToteId = defaultTote
        )
      }
      is Screen.ToteDetail -> {
        // Besides the id, s itself is handed to OpenToteAddAction, and DeleteToteHandler receives
        // the screen state, unlike the item rename and delete handlers, which get only vm.
        val toteId = s.toteId
        ToteDetailScreen(
          toteId = toteId,
          totes = totes.value,
          items = items.value,
          locations = locations.value,
          onBack = GoHome(screen),
          onItem = OpenItemDetail(screen),
          onAddItem = OpenToteAddAction(s, screen),
          onDelete = DeleteToteHandler(vm, screen),
          onRenameItem = RenameItemHandler(vm),
          onDeleteItem = DeleteItemHandler(vm)
        )
      }
      is Screen.ToteList -> ToteListScreen(
        totes = totes.value,
        items = items.value,
        locations = locations.value,
        onBack = GoHome(screen),
        onTote = OpenToteDetail(screen),
        onAddTote = SaveToteHandler(vm)
      )
      is Screen.ItemDetail -> {
        // Only the id is carried by the screen; ItemDetailScreen also gets the full item, tote,
        // location and movement lists.
        val itemId = s.itemId
        // Renaming always targets the item this screen was opened for. Deleting that item returns
        // to Home.
        ItemDetailScreen(
          itemId = itemId,
          items = items.value,
          totes = totes.value,
          locations = locations.value,
          movements = movements.value,
          onBack = GoHome(screen),
          onCheckOut = CheckOutHandler(vm),
          onReturn = ReturnItemHandler(vm),
          onMarkMissing = MarkItemMissing(vm),
          onRename = RenameItem(vm, s),
          onDelete = DeleteItemAndShowHome(vm, screen)
        )
      }
      else -> {}
    }
  }
}
