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

class MainActivity : ComponentActivity() {
    private val deepLinkToteId = mutableStateOf<Int?>(null)
    /**
     * Held as Compose state so a toggle recomposes the theme. Its value is persisted under
     * "dark_theme".
     */
    private val _darkTheme = mutableStateOf(false)
    private val prefs: SharedPreferences by lazy {
        getSharedPreferences("selvora_prefs", Context.MODE_PRIVATE)
    }

    // Rewarded ad, reloaded after each show
    private var rewardedAd: RewardedAd? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of `intent` see this deep link rather than
        // the one that launched the activity.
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
        RewardedAd.load(
            this,
            "YOUR_REWARDED_AD_UNIT_ID",
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Leaves showRewardedAd a no-op; no new load is requested here.
                    rewardedAd = null
                }
            }
        )
    }

    internal fun showRewardedAd(onRewarded: () -> Unit) {
        // With no ad loaded (still loading or load failed), this returns without showing anything
        // and onRewarded is never called.
        val ad = rewardedAd ?: return
        // Dismissal and show failure both drop the used ad and request a fresh one, because a
        // rewarded ad instance is shown only once.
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
        // onRewarded fires only when the user earns the reward, not on dismissal.
        ad.show(this) { _ -> onRewarded() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(
            statusBarStyle = androidx.activity.SystemBarStyle.light(
                android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT
            )
        )
        super.onCreate(savedInstanceState)
        deepLinkToteId.value = parseToteIdFromIntent(intent)

        // Defaults to the light theme until the user first toggles it.
        _darkTheme.value = prefs.getBoolean("dark_theme", false)

        // Initialize AdMob and load rewarded ad
        MobileAds.initialize(this)
        loadRewardedAd()

        // --- TEST: run ML on an image path passed as an intent extra ---
        val testPath = intent?.getStringExtra("test_image_path")
        if (testPath != null) {
            val f = java.io.File(testPath)
            if (f.exists()) {
                // Decoding and detection run off the main thread, and their results are only
                // logged.
                CoroutineScope(Dispatchers.IO).launch {
                    val bmp = android.graphics.BitmapFactory.decodeFile(testPath)
                    if (bmp == null) {
                        android.util.Log.e("SelvoRaML", "TEST decode failed")
                        return@launch
                    }
                    val results = Detector.detectAndLabel(this@MainActivity, bmp)
                    android.util.Log.i(
                        "SelvoRaML",
                        "TEST path=$testPath detected_objects=${results.size}"
                    )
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
            // Runs after every composition, so the bar icon tint follows _darkTheme: dark icons on
            // the light theme, light icons on the dark one.
            SideEffect {
                val window = (view.context as Activity).window
                WindowCompat.getInsetsController(window, view).apply {
                    isAppearanceLightStatusBars           = !_darkTheme.value
                    isAppearanceLightNavigationBars       = !_darkTheme.value
                }
            }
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
            CompositionLocalProvider(LocalIsDark provides _darkTheme.value) {
                MaterialTheme(colorScheme = colorScheme) {
                    var showSplash by rememberSaveable { mutableStateOf(true) }
                    // Keyed on the deep-link id, so a link arriving during the splash, or after
                    // recreation with showSplash restored as true, skips straight to the app.
                    LaunchedEffect(deepLinkToteId.value) {
                        if (deepLinkToteId.value != null) showSplash = false
                    }
                    if (showSplash) {
                        SelvoRaSplash {
                            showSplash = false
                        }
                    } else {
                        // Clearing the id after the tote opens lets the same id arriving again
                        // count as a state change and reopen it.
                        SelvoRaApp(
                            initialOpenToteId = deepLinkToteId.value,
                            onToteOpened = { deepLinkToteId.value = null },
                            onShowRewardedAd = { onRewarded -> showRewardedAd(onRewarded) },
                            isDarkTheme = _darkTheme.value,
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
