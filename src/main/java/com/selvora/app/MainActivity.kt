package com.selvora.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.selvora.app.data.Detector
import com.selvora.app.ui.LocalIsDark
import com.selvora.app.ui.SelvoRaSplash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvora.app.ui.AppColors
import com.selvora.app.ui.PaywallSheet

class MainActivity : ComponentActivity() {
    /**
     * Observable so that a link arriving through onNewIntent while the UI is already showing
     * recomposes setContent; null means no link is waiting.
     */
    private val deepLinkToteId = mutableStateOf<Int?>(null)
    /**
     * Read inside setContent, so flipping it recomposes the color scheme, LocalIsDark and the
     * system bar icons; it is saved under "dark_theme".
     */
    private val _darkTheme = mutableStateOf(false)
    /**
     * Lazy, so the preferences file is first opened in onCreate when the theme flag is read.
     */
    private val prefs: SharedPreferences by lazy {
        getSharedPreferences("selvora_prefs", Context.MODE_PRIVATE)
    }

    // Rewarded ad, reloaded after each show
    private var rewardedAd: RewardedAd? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one rather than the launch
        // intent.
        setIntent(intent)
        deepLinkToteId.value = parseToteIdFromIntent(intent)
    }

    // Reads the tote id from selvora://tote/<id> deep links
    private fun parseToteIdFromIntent(intent: Intent?): Int? {
        val uri = intent?.data ?: return null
        if (uri.scheme != "selvora" || uri.host != "tote") return null
        return uri.lastPathSegment?.toIntOrNull()
    }

    private fun loadRewardedAd() {
        // Loading is asynchronous: success stores the ad for showRewardedAd, and failure clears it
        // so a later show call does nothing.
        RewardedAd.load(
            this,
            "YOUR_REWARDED_AD_UNIT_ID",
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    rewardedAd = null
                }
            }
        )
    }

    internal fun showRewardedAd(onRewarded: () -> Unit) {
        // With no loaded ad this returns without showing anything, and onRewarded is never called.
        val ad = rewardedAd ?: return
        // Set before show so that both a normal dismissal and a failed show discard the used ad
        // object and start loading the next one.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                rewardedAd = null
                loadRewardedAd()
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                rewardedAd = null
                loadRewardedAd()
            }
        }
        // The reward item is ignored; onRewarded runs only when the SDK reports that the user
        // earned the reward, which is separate from dismissal.
        ad.show(this) { _ -> onRewarded() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate with a transparent, light-style status bar; the SideEffect in
        // setContent later sets the icon appearance from the theme.
        enableEdgeToEdge(
            statusBarStyle = androidx.activity.SystemBarStyle.light(
                android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT
            )
        )
        super.onCreate(savedInstanceState)
        // Handles a link that arrives with the launch intent itself, which onNewIntent does not
        // receive.
        deepLinkToteId.value = parseToteIdFromIntent(intent)

        // Defaults to false, so a first launch uses the light scheme.
        _darkTheme.value = prefs.getBoolean("dark_theme", false)

        // Initialize AdMob and load rewarded ad
        MobileAds.initialize(this)
        // Started at launch so an ad is more likely to be ready by the time the paywall offers
        // one.
        loadRewardedAd()

        // --- TEST: run ML on an image path passed as an intent extra ---
        val testPath = intent?.getStringExtra("test_image_path")
        // Only runs when the intent carries a "test_image_path" extra; the decoding and detection
        // happen on the IO dispatcher, off the main thread.
        if (testPath != null) {
            val f = java.io.File(testPath)
            if (f.exists()) {
                CoroutineScope(Dispatchers.IO).launch {
                    val bmp = android.graphics.BitmapFactory.decodeFile(testPath)
                    // decodeFile returns null for a file that is not a decodable image, so
                    // detection is skipped.
                    if (bmp == null) {
                        android.util.Log.e("SelvoRaML", "TEST decode failed")
                        return@launch
                    }
                    val results = Detector.detectAndLabel(this@MainActivity, bmp)
                    android.util.Log.i(
                        "SelvoRaML",
                        "TEST path=$testPath detected_objects=${results.size}"
                    )
                    // Logs at most the first five labels per object, each as name:score with two
                    // decimals, so a score of 0.8734 is logged as 0.87.
                    results.forEachIndexed { i, r ->
                        val items = r.labels.take(5).joinToString(", ") { "${it.first}:${"%.2f".format(it.second)}" }
                        android.util.Log.i(
                            "SelvoRaML",
                            "  obj[$i] box=${r.box} crop=${r.cropPath} labels=$items"
                        )
                    }
                }
            } else {
                android.util.Log.e("SelvoRaML", "TEST file not found: $testPath")
            }
        }
        // --- END TEST ---

        setContent {
            val view = LocalView.current
            // Runs after every successful composition, keeping the bar icons dark on the light
            // theme and light on the dark theme.
            SideEffect {
                val window = (view.context as Activity).window
                WindowCompat.getInsetsController(window, view).apply {
                    isAppearanceLightStatusBars           = !_darkTheme.value
                    isAppearanceLightNavigationBars       = !_darkTheme.value
                }
            }
            // The dark scheme sets eight color roles explicitly; the light scheme sets only four,
            // and the rest keep Material's light defaults.
            val colorScheme = if (_darkTheme.value) {
                darkColorScheme(
                    primary              = purple600,
                    onPrimary            = Color.White,
                    background           = Color(0xFF0F0E17),
                    onBackground         = Color(0xFFF0EFFF),
                    surface              = Color(0xFF1A1929),
                    onSurface            = Color(0xFFF0EFFF),
                    outline              = Color(0xFF2A2940),
                    outlineVariant       = Color(0xFF2A2940)
                )
            } else {
                lightColorScheme(
                    primary              = purple600,
                    background           = bgWarm,
                    surface              = bgCard,
                    onSurface            = ink900
                )
            }
            // Exposes the theme flag to every descendant composable without threading it through
            // parameters.
            CompositionLocalProvider(LocalIsDark provides _darkTheme.value) {
                MaterialTheme(colorScheme = colorScheme) {
                    // Saveable, so the splash does not replay after a configuration change once it
                    // has finished.
                    var showSplash by rememberSaveable { mutableStateOf(true) }
                    // Keyed on the link value, so a link that arrives while the splash is still
                    // showing dismisses it right away.
                    LaunchedEffect(deepLinkToteId.value) {
                        if (deepLinkToteId.value != null) showSplash = false
                    }
                    if (showSplash) {
                        SelvoRaSplash {
                            showSplash = false
                        }
                    } else {
                        // onConsumeDeepLink clears the pending id so the same link does not
                        // navigate again; onToggleTheme flips the flag and persists it with an
                        // asynchronous apply.
                        SelvoRaApp(
                            initialToteId = deepLinkToteId.value,
                            onConsumeDeepLink = { deepLinkToteId.value = null },
                            onWatchAdForScan = { onRewarded -> showRewardedAd(onRewarded) },
                            isDark = _darkTheme.value,
                            onToggleTheme = {
                                _darkTheme.value = !_darkTheme.value
                                prefs.edit().putBoolean("dark_theme", _darkTheme.value).apply()
                            }
                        )
                    }
                }
            }
        }
    }
}

private const val REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

/**
 * Defaults let the composable run without a host, but then onWatchAdForScan does nothing and no
 * rewarded scan can be granted.
 */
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
    // Each flow is collected with lifecycle awareness, so collection pauses while the activity is
    // below the started state.
    val locations = model.locations.collectAsStateWithLifecycle()
    val totesState = model.totes.collectAsStateWithLifecycle()
    val totes by totesState
    val items = model.items.collectAsStateWithLifecycle()
    val movements = model.movements.collectAsStateWithLifecycle()
    val searches = model.searches.collectAsStateWithLifecycle()
    val pendingCountState = model.pendingCount.collectAsStateWithLifecycle()
    val pendingCount by pendingCountState
    val processing = model.processing.collectAsStateWithLifecycle()
    val freemiumState = model.freemiumState.collectAsStateWithLifecycle()
    val attentionItems = model.attentionItems.collectAsStateWithLifecycle()

    // Processes the queue once when the composable first enters composition.
    LaunchedEffect(Unit) { model.processPendingQueue() }
    // Runs again each time pendingCount changes to a positive number; a drop to zero starts
    // nothing.
    LaunchedEffect(pendingCount) { if (pendingCount > 0) model.processPendingQueue() }

    // Saved through ScreenSaver so the current screen, including a detail id, survives activity
    // recreation.
    val screenState = rememberSaveable(stateSaver = ScreenSaver) { mutableStateOf<Screen>(Screen.Home) }
    var screen by screenState
    // Plain remember, so an open paywall is dropped when the activity is recreated.
    val paywallState = remember { mutableStateOf<PaywallReason?>(null) }
    var paywallReason by paywallState

    // Keyed on the tote list as well, so a link that arrives before the totes load still navigates
    // once they do; an id that never appears leaves the link pending.
    LaunchedEffect(initialToteId, totes) {
        val deepToteId = initialToteId ?: return@LaunchedEffect
        if (totes.any { it.id == deepToteId }) {
            screen = Screen.ToteDetail(deepToteId)
            onConsumeDeepLink()
        }
    }

    // Show paywall when triggered by model
    LaunchedEffect(Unit) {
        // collect suspends for as long as this effect is in composition, and each emitted reason
        // replaces the one currently shown.
        model.paywallEvent.collect { reason ->
            paywallReason = reason
        }
    }

    // Maps the three top-level screens to tab indexes; any other screen gives -1, which hides the
    // navigation bar.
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
                    // Receives the state object rather than its value, which allows the tab
                    // content to change the screen.
                    with(SelvoRaAppNavBarContent(selectedTab, screenState)) { invoke() }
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
            // Each transition fades the outgoing content out while the incoming content fades in;
            // the content lambda renders currentScreen, so the outgoing side keeps showing its old
            // screen during the fade.
            AnimatedContent(
                targetState = screen,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "screen"
            ) { currentScreen ->
            AnimatedScreenContent(
                screen = screenState,
                isDark = isDark,
                onToggleTheme = onToggleTheme,
                paywallReason = paywallState,
                vm = model,
                totes = totesState,
                items = items,
                locations = locations,
                movements = movements,
                pendingCount = pendingCountState,
                processing = processing,
                freemiumState = freemiumState,
                attentionItems = attentionItems,
                searches = searches,
                context = context
            )(this, currentScreen)
            }
        }
    }

    // Paywall as bottom sheet overlay
    paywallReason?.let { reason ->
        val activity = context as? Activity
        // Takes the formatted price of the last pricing phase of the first offer, and falls back
        // to fixed strings until product details have loaded.
        val monthlyPrice = model.billingManager.monthlyProduct?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice ?: "$2.99"
        val yearlyPrice = model.billingManager.yearlyProduct?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice ?: "$19.99"
        // The ad option appears only for SCAN_LIMIT and only while the freemium manager still
        // allows a rewarded ad. Every action closes the sheet; a purchase handler launches nothing
        // when the context is not an Activity or the product is null.
        PaywallSheet(
            reason = reason,
            monthlyPrice = monthlyPrice,
            yearlyPrice = yearlyPrice,
            canWatchAd = reason == PaywallReason.SCAN_LIMIT && model.freemiumManager.canWatchRewardedAd(),
            onWatchAdForScan = {
                onWatchAdForScan {
                    // The scan is granted only when the host invokes this callback. The sheet
                    // closes right away without waiting for the ad.
                    model.earnRewardedScan()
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

// Saves a screen as its type tag plus, for screens with ids, the id
private val ScreenSaver: Saver<Screen, Any> = listSaver(
    save = { screen -> ScreenSaverSaveList(this, screen) },
    restore = { parts -> ScreenSaverRestore(parts) }
)
