/*
 * Turns the repository's database flows into hot StateFlows for the UI and drains the offline
 * photo queue into items. Movement and search history are filtered by the Pro flag from the
 * freemium state, and item and tote adds are checked against free limits, with a paywall event
 * emitted when a limit is hit. Mutations run as fire-and-forget coroutines on the IO dispatcher.
 * processPendingQueue decodes each queued photo, runs detection on it and stores one item per
 * result. The _processing flag makes sure only one drain runs at a time.
 */
package com.selvora.app

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selvora.app.data.AppDatabase
import com.selvora.app.data.Detector
import com.selvora.app.data.PhotoStore
import com.selvora.app.data.Repository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Single source of truth for the UI. Combines Room flows with the freemium
 * state and processes the offline photo queue.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = Repository(AppDatabase.getDatabase(application))

    /** Freemium and billing managers — accessible from UI */
    val freemiumManager = FreemiumManager(application)
    /**
     * The billing manager gets the freemium manager passed in, and it is released in onCleared.
     */
    val billingManager  = BillingManager(application, freemiumManager)

    /**
     * Eager sharing keeps each .value current for the synchronous limit checks in addItem and
     * saveTote. Until the first database emission arrives, .value is the empty default, so those
     * counts read zero.
     */
    val locations: StateFlow<List<StorageLocation>> = repo.locations.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val totes: StateFlow<List<Tote>>                = repo.totes.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val items: StateFlow<List<Item>>                = repo.items.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val pendingCount: StateFlow<Int>                = repo.pendingCount.stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    val freemiumState: StateFlow<FreemiumState>     = freemiumManager.state.stateIn(viewModelScope, SharingStarted.Eagerly, FreemiumState())

    /**
     * An item needs attention when it has been checked out more than 14 days or is marked missing.
     * An item checked out for 14 days is left out, and one out for 15 days is included.
     */
    val attentionItems: StateFlow<List<Item>> = items.map { list ->
        list.filter {
            (it.state == ItemState.CHECKED_OUT && it.checkedOutDays > 14) || it.state == ItemState.MISSING
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Movement history — last 7 days for free, all for Pro */
    val movements: StateFlow<List<MovementEvent>> = combine(repo.movements, freemiumManager.state) { moves, state ->
        if (state.isPro) moves else moves.filter { it.daysAgo <= HISTORY_DAYS_FREE }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Search history — last 7 days for free, all for Pro */
    val searches: StateFlow<List<SearchEntry>> = combine(repo.searches, freemiumManager.state) { searches, state ->
        if (state.isPro) searches else searches.filter { it.daysAgo <= HISTORY_DAYS_FREE }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Set while processPendingQueue is draining the queue, and exposed read-only so the UI can
     * show progress.
     */
    private val _processing = MutableStateFlow(false)
    val processing: StateFlow<Boolean> = _processing.asStateFlow()

    /** Paywall gate events */
    private val _paywallEvent = MutableSharedFlow<PaywallReason>(extraBufferCapacity = 1)
    /**
     * With no replay, an event emitted while nothing collects is dropped. The one-slot buffer lets
     * tryEmit succeed without suspending while a collector is busy.
     */
    val paywallEvent: SharedFlow<PaywallReason> = _paywallEvent.asSharedFlow()

    init {
        // Seeds the database on the IO dispatcher when the view model is created, without blocking
        // the caller.
        viewModelScope.launch(Dispatchers.IO) { repo.seedIfEmpty() }
    }

    /**
     * Each mutator returns its Job and writes through the repository. The UI picks up the change
     * through the Room-backed flows, not from a return value.
     */
    fun checkOutItem(itemId: Int) = viewModelScope.launch(Dispatchers.IO) { repo.checkOutItem(itemId) }
    fun returnItem(itemId: Int)   = viewModelScope.launch(Dispatchers.IO) { repo.returnItem(itemId) }
    fun markMissing(itemId: Int)  = viewModelScope.launch(Dispatchers.IO) { repo.markMissing(itemId) }
    fun saveSearch(term: String, foundItemId: Int?) = viewModelScope.launch(Dispatchers.IO) { repo.saveSearch(term, foundItemId) }
    fun confirmSearchFound(searchId: Int, found: Boolean) = viewModelScope.launch(Dispatchers.IO) { repo.confirmSearchFound(searchId, found) }
    fun deleteItem(itemId: Int) = viewModelScope.launch(Dispatchers.IO) { repo.deleteItem(itemId) }
    fun deleteTote(toteId: Int) = viewModelScope.launch(Dispatchers.IO) { repo.deleteTote(toteId) }
    fun renameTote(toteId: Int, label: String) = viewModelScope.launch(Dispatchers.IO) { repo.renameTote(toteId, label) }
    fun renameItem(itemId: Int, name: String) = viewModelScope.launch(Dispatchers.IO) { repo.renameItem(itemId, name) }

    /**
     * Unlike the mutators, the export builders suspend, so the caller waits for the text while the
     * work runs on IO.
     */
    suspend fun buildExportJson(): String = withContext(Dispatchers.IO) { repo.exportJson() }
    suspend fun buildExportText(): String = withContext(Dispatchers.IO) { repo.exportText() }

    /** Import from a content URI, reports success/failure */
    fun importFromUri(context: Context, uri: Uri, onDone: (Boolean) -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        try {
            // A null stream is turned into an exception, so an unreadable URI ends in
            // onDone(false), the same as an import error.
            val text = context.contentResolver.openInputStream(uri)
                ?.bufferedReader()?.use { it.readText() } ?: throw Exception("Cannot read file")
            repo.importJson(text)
            // The callback is switched to the main thread so it can touch the UI directly.
            withContext(Dispatchers.Main) { onDone(true) }
        } catch (_: Exception) {
            withContext(Dispatchers.Main) { onDone(false) }
        }
    }

    /** Gate item add by 20-per-tote free limit */
    fun addItem(name: String, toteId: Int, photoUri: String?, iconName: String, photoColorArgb: Int) = viewModelScope.launch(Dispatchers.IO) {
        // Pro users skip the check. Free users are counted against the items already in this tote,
        // using the latest items snapshot.
        if (!freemiumState.value.isPro) {
            val count = items.value.count { it.toteId == toteId }
            // A tote that already holds FREE_ITEMS_PER_TOTE items refuses the next add. The
            // paywall event is emitted and nothing is stored.
            if (count >= FREE_ITEMS_PER_TOTE) { _paywallEvent.tryEmit(PaywallReason.ITEM_LIMIT); return@launch }
        }
        repo.addItem(name, toteId, photoUri, iconName, photoColorArgb)
    }

    fun queuePhoto(photoPath: String, toteId: Int) = viewModelScope.launch(Dispatchers.IO) {
        // This only records the photo. Detection happens later, in processPendingQueue.
        repo.queuePendingPhoto(photoPath, toteId)
    }

    /** Check if AI scan is allowed right now */
    fun canUseAiScan(): Boolean = freemiumState.value.let { it.isPro || it.aiScansRemaining > 0 }

    /**
     * Scan counting stays in the freemium manager, and canUseAiScan sees the change through
     * freemiumState.
     */
    fun useScan() = freemiumManager.useScan()
    fun earnRewardedScan() = freemiumManager.earnRewardedScan()

    fun isOnline(): Boolean {
        // A missing service or no active network counts as offline.
        val cm = getApplication<Application>().getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        // The network must offer internet and also be validated, so a network without working
        // internet access does not start the queue.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
               caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    fun processPendingQueue() = viewModelScope.launch(Dispatchers.IO) {
        // These cheap early exits skip most redundant calls. The compareAndSet below is the real
        // guard.
        if (_processing.value) return@launch
        if (!isOnline()) return@launch
        // Only the run that flips the flag goes on, so two quick calls cannot both take the queue.
        if (!_processing.compareAndSet(false, true)) return@launch
        // The finally block clears the flag even when the loop throws or the coroutine is
        // cancelled, so later calls are not locked out.
        try {
            val app = getApplication<Application>()
            // The pending list is read once, so photos queued during a run wait for the next call.
            val pending = repo.listPending()
            for (p in pending) {
                try {
                    val photoUri = Uri.fromFile(File(p.photoPath))
                    val bmp = PhotoStore.decodeBitmap(app, photoUri)
                    if (bmp == null) {
                        // Undecodable photos are marked failed with their attempt count and
                        // skipped, and the loop moves on.
                        repo.markPendingFailed(p.id, "decode failed", p.attempts)
                        continue
                    }
                    val results = Detector.detectAndLabel(app, bmp)
                    // When nothing is detected, one placeholder item is created that points at the
                    // whole photo.
                    if (results.isEmpty()) {
                        repo.addItem("Untitled photo", p.toteId, p.photoPath,
                            "Inventory2", 0xFF4F46E5L.toInt())
                    } else {
                        for (r in results) {
                            // The name is the first element of the first label pair, falling back
                            // to "Item". The icon is then mapped from that name.
                            val name = r.labels.firstOrNull()?.first ?: "Item"
                            repo.addItem(name, p.toteId, r.cropPath, mlLabelToIconName(name), 0xFFD97706L.toInt())
                        }
                    }
                    // The queue entry is removed only after every detected item has been added.
                    repo.deletePending(p.id)
                } catch (e: Exception) {
                    // Failures are caught per entry, so one bad photo does not stop the rest of
                    // the queue.
                    repo.markPendingFailed(p.id, e.message ?: "unknown", p.attempts)
                }
            }
        } finally {
            _processing.value = false
        }
    }

    fun saveTote(number: Int, label: String, existingLocationId: Int?, newLocationName: String?) =
        viewModelScope.launch(Dispatchers.IO) {
            // The free tote limit counts every tote, whatever its location.
            if (!freemiumState.value.isPro && totes.value.size >= FREE_TOTES) {
                _paywallEvent.tryEmit(PaywallReason.TOTE_LIMIT); return@launch
            }
            // An existing location id takes precedence. Otherwise a null or blank new name ends
            // the call without creating a tote or a location.
            val locId = existingLocationId ?: run {
                val n = newLocationName?.takeIf { it.isNotBlank() } ?: return@launch
                repo.createLocation(n.trim())
            }
            // The tote colour is picked at random from eight ARGB values. toInt keeps the bit
            // pattern, so 0xFF4F46E5L becomes a negative Int.
            val colors = listOf(0xFF4F46E5L, 0xFFE11D48L, 0xFF0EA5E9L, 0xFF16A34AL, 0xFFD97706L, 0xFF7C3AEDL, 0xFFEA580CL, 0xFF0F766EL)
            repo.createTote(number, label, locId, colors.random().toInt())
        }

    override fun onCleared() {
        super.onCleared()
        // Releases the billing manager together with the view model.
        billingManager.destroy()
    }
}
