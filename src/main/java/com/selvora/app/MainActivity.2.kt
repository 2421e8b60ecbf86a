package com.selvora.app

import android.app.Activity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvora.app.ui.AppColors
import com.selvora.app.ui.PaywallSheet

private const val REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

@Composable
fun SelvoRaApp(
    model: AppViewModel = viewModel(),
    initialToteId: Int? = null,
    onConsumeDeepLink: () -> Unit = {},
    onWatchAdForScan: (() -> Unit) -> Unit = {},
    isDark: Boolean = false,
    onToggleTheme: () -> Unit = {}
) {
    val context = LocalContext.current
    // Lifecycle-aware collection stops updates while the host is below STARTED and resumes with
    // the latest values.
    val locations by model.locations.collectAsStateWithLifecycle()
    val totes by model.totes.collectAsStateWithLifecycle()
    val items by model.items.collectAsStateWithLifecycle()
    val movements by model.movements.collectAsStateWithLifecycle()
    val searches by model.searches.collectAsStateWithLifecycle()
    val pendingCount by model.pendingCount.collectAsStateWithLifecycle()
    val processing by model.processing.collectAsStateWithLifecycle()
    val freemiumState by model.freemiumState.collectAsStateWithLifecycle()
    val attentionItems by model.attentionItems.collectAsStateWithLifecycle()

    // Drains the queue once on first composition; the next effect repeats this each time
    // pendingCount changes to a value above zero.
    LaunchedEffect(Unit) { model.processPendingQueue() }
    LaunchedEffect(pendingCount) { if (pendingCount > 0) model.processPendingQueue() }

    // Survives recreation through ScreenSaver, which keeps only the type name and, for detail
    // screens, the numeric id.
    var screen by rememberSaveable(stateSaver = ScreenSaver) { mutableStateOf<Screen>(Screen.Home) }
    var paywallReason by remember { mutableStateOf<PaywallReason?>(null) }

    // Re-runs whenever totes changes, so a deep link to a tote that has not loaded yet waits. The
    // link is reported consumed only once that tote is present; an id that never appears leaves it
    // pending.
    LaunchedEffect(initialToteId, totes) {
        val deepToteId = initialToteId ?: return@LaunchedEffect
        if (totes.any { it.id == deepToteId }) {
            screen = Screen.ToteDetail(deepToteId)
            onConsumeDeepLink()
        }
    }

    // Show paywall when triggered by model
    LaunchedEffect(Unit) {
        // Collects for as long as this composition lives; a new event replaces any reason already
        // showing.
        model.paywallEvent.collect { reason ->
            paywallReason = reason
        }
    }

    // Only Home, Search and Activity are tabs. -1 marks any other screen and hides the bottom bar.
    val selectedTab = when (screen) {
        is Screen.Home -> 0
        is Screen.Search -> 1
        is Screen.Activity -> 2
        else -> -1
    }

    Scaffold(
        bottomBar = {
            if (selectedTab >= 0) {
                NavigationBar(
                    containerColor = AppColors.navBar,
                    tonalElevation = 8.dp
                ) {
                    NavigationBarItems(selectedTab = selectedTab, screen = screen, onScreenChange = { screen = it })
                }
            }
        }
    ) { innerPadding ->
        Box(
            Modifier
                .padding(bottom = innerPadding.calculateBottomPadding())
                .fillMaxSize()
                .background(AppColors.bg)
        ) {
            AnimatedContent(
                targetState = screen,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "screen"
            ) { currentScreen ->
            AppContent(
                screen = currentScreen,
                isDark = isDark,
                onToggleTheme = onToggleTheme,
                paywallReason = paywallReason,
                onPaywallReason = { paywallReason = it },
                model = model,
                totes = totes,
                items = items,
                locations = locations,
                movements = movements,
                pendingCount = pendingCount,
                processing = processing,
                freemiumState = freemiumState,
                attentionItems = attentionItems,
                searches = searches,
                context = context
            )
            }
        }
    }

    // Paywall as bottom sheet overlay
    paywallReason?.let { reason ->
        val activity = context as? Activity
        // Uses the last pricing phase of the first offer, and the fixed strings only when the
        // product or its offer details are not available.
        val monthlyPrice = model.billingManager.monthlyProduct?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice ?: "$2.99"
        val yearlyPrice = model.billingManager.yearlyProduct?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice ?: "$19.99"
        // Each purchase button closes the sheet even when there is no Activity or the product is
        // null, in which case no billing flow starts.
        PaywallSheet(
            reason = reason,
            monthlyPrice = monthlyPrice,
            yearlyPrice = yearlyPrice,
            canWatchAd = reason == PaywallReason.SCAN_LIMIT && model.freemiumManager.canWatchRewardedAd(),
            onWatchAdForScan = {
                onWatchAdForScan {
                    // Membership is refreshed only when the host invokes this callback. The sheet
                    // closes right away without waiting for the ad.
                    model.refreshMembership()
                }
                paywallReason = null
            },
            onMonthly = {
                activity?.let { act -> model.billingManager.monthlyProduct?.let { pd -> model.billingManager.launchBillingFlow(act, pd) } }
                paywallReason = null
            },
            onYearly = {
                activity?.let { act -> model.billingManager.yearlyProduct?.let { pd -> model.billingManager.launchBillingFlow(act, pd) } }
                paywallReason = null
            },
            onDismiss = { paywallReason = null }
        )
    }
}

// Saves a screen as its type name plus, for detail screens, the id
private val ScreenSaver: Saver<Screen, Any> = listSaver(
    save = { screen ->
        when (screen) {
            is Screen.ToteDetail -> listOf("ToteDetail", screen.toteId.toString())
            is Screen.ItemDetail -> listOf("ItemDetail", screen.itemId.toString())
            is Screen.FirstItem -> listOf("FirstItem", screen.toteId.toString())
            else -> listOf(screen::class.java.simpleName)
        }
    },
    restore = { parts ->
        when (val className = parts.firstOrNull() ?: return@listSaver Screen.Home) {
            "Home" -> Screen.Home
            "Profile" -> Screen.Profile
            "Activity" -> Screen.Activity
            "Search" -> Screen.Search
            "settings" -> Screen.settings
            "claims" -> Screen.claims
            "support" -> Screen.support
            "privacyPolicy" -> Screen.privacyPolicy
            "Locations" -> Screen.Locations
            "Items" -> Screen.Items
            "HomeIntro", "emptyHome" -> Screen.HomeIntro
            "AddFirstTote", "emptyTotes" -> Screen.AddFirstTote
            "addCategory" -> Screen.addCategory
            "inventory" -> Screen.inventory
            "scanner" -> Screen.scanner
            "Onboarding" -> Screen.Onboarding
            "ToteDetail" -> Screen.ToteDetail(parts.getOrNull(1)?.toIntOrNull() ?: return@listSaver Screen.Home)
            "ItemDetail" -> Screen.ItemDetail(parts.getOrNull(1)?.toIntOrNull() ?: return@listSaver Screen.Home)
            "FirstItem" -> Screen.FirstItem(parts.getOrNull(1)?.toIntOrNull() ?: return@listSaver Screen.Home)
            "BulkAddItems" -> Screen.BulkAddItems
            else -> when {
                // Names not matched exactly are matched by substring, first match wins, so order
                // matters. A detail name with a missing or non-numeric id restores Home, and
                // anything unrecognised also restores Home.
                className.contains("ItemDetail") -> Screen.ItemDetail((parts.getOrNull(1)?.toIntOrNull() ?: return@listSaver Screen.Home))
                className.contains("FirstItem") -> Screen.FirstItem((parts.getOrNull(1)?.toIntOrNull() ?: return@listSaver Screen.Home))
                className.contains("ToteDetail") -> Screen.ToteDetail((parts.getOrNull(1)?.toIntOrNull() ?: return@listSaver Screen.Home))
                className.contains("Onboarding") -> Screen.Onboarding
                className.contains("scanner") -> Screen.scanner
                className.contains("inventory") -> Screen.inventory
                className.contains("addCategory") -> Screen.addCategory
                className.contains("settings") -> Screen.settings
                className.contains("privacyPolicy") -> Screen.privacyPolicy
                className.contains("support") -> Screen.support
                className.contains("claims") -> Screen.claims
                className.contains("Locations") -> Screen.Locations
                className.contains("Items") -> Screen.Items
                className.contains("AddFirstTote") || className.contains("emptyTotes") -> Screen.AddFirstTote
                className.contains("HomeIntro") || className.contains("emptyHome") -> Screen.HomeIntro
                else -> Screen.Home
            }
        }
    }
)
