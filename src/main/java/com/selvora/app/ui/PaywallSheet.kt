/*
 * Shows a full-height modal bottom sheet that explains which free-plan limit stopped the user and
 * offers Pro monthly or yearly. The PaywallReason picks a title and body, and the limit numbers
 * come from the app-wide free-plan constants. The price strings are shown exactly as passed. Each
 * purchase button hands the caller's callback to a PaywallSheetSubscribe… wrapper, and the ad
 * button does the same with PaywallSheetWatchAd. The three purchase callbacks default to shared
 * no-op objects, so a caller may leave them out. The sheet never hides itself: "Not now" and the
 * sheet's own dismiss request both call onDismiss, and the caller decides when to stop showing it.
 */
package com.selvora.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.FREE_AI_SCANS
import com.selvora.app.FREE_ITEMS_PER_TOTE
import com.selvora.app.FREE_TOTES
import com.selvora.app.HISTORY_DAYS_FREE
import com.selvora.app.PaywallReason
import com.selvora.app.purple600

/**
 * Bottom sheet telling which free limit was reached and offering Pro monthly or yearly. For the
 * scan limit, while canWatchAd, a rewarded ad buys one more scan instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaywallSheet(
    reason: PaywallReason,
    monthlyPrice: String,
    yearlyPrice: String,
    canWatchAd: Boolean,
    onWatchAdForScan: () -> Unit = PaywallSheetIgnoreWatchAd,
    onMonthly: () -> Unit = PaywallSheetIgnoreMonthly,
    onYearly: () -> Unit = PaywallSheetIgnoreYearly,
    onDismiss: () -> Unit,
) {
    // The when is used as a value and destructured, so it must cover every PaywallReason. A new
    // reason will not compile until it gets its own title and body here.
    val (title, text) = when (reason) {
        PaywallReason.TOTE_LIMIT -> "Tote limit reached" to "The free plan keeps up to $FREE_TOTES totes."
        // This is the only reason whose body also states the free history length, so that limit is
        // announced together with the per-tote item cap.
        PaywallReason.ITEM_LIMIT -> "Free plan limit reached" to
            "The free plan keeps up to $FREE_ITEMS_PER_TOTE items in each tote and $HISTORY_DAYS_FREE days of history."
        PaywallReason.SCAN_LIMIT -> "Out of AI scans" to "The free plan includes $FREE_AI_SCANS AI scans."
    }
    // With skipPartiallyExpanded the sheet opens straight to full height instead of stopping at
    // half. A swipe down or a tap on the scrim arrives as onDismissRequest.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppColors.card,
    ) {
        // Horizontal and bottom padding are chained as two modifiers, so both apply and the top
        // edge keeps no extra padding.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is only decoration, so its null contentDescription keeps screen readers on
            // the texts below it.
            Icon(Icons.Filled.WorkspacePremium, contentDescription = null, tint = purple600)
            Spacer(Modifier.height(8.dp))
            Text(title, color = AppColors.text1, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(text, color = AppColors.text3, fontSize = 14.sp, textAlign = TextAlign.Center)
            // The Pro pitch is the same for every reason and follows the reason-specific text.
            Text(
                "SelvoRa Pro: unlimited totes, items and AI scans, and your full history.",
                color = AppColors.text2, fontSize = 14.sp, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            // The filled button marks monthly as the primary choice. Its click handler is a new
            // PaywallSheetSubscribeMonthly built around onMonthly on each recomposition.
            Button(
                onClick = PaywallSheetSubscribeMonthly(onMonthly),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = purple600, contentColor = Color.White),
            ) { Text("Monthly · $monthlyPrice", fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.height(8.dp))
            // Yearly uses the outlined style, so it reads as the second option below monthly.
            OutlinedButton(
                onClick = PaywallSheetSubscribeYearly(onYearly),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
            ) { Text("Yearly · $yearlyPrice", color = purple600, fontWeight = FontWeight.SemiBold) }
            // Both conditions must hold. For a tote or item limit the ad offer stays hidden even
            // when canWatchAd is true.
            if (reason == PaywallReason.SCAN_LIMIT && canWatchAd) {
                TextButton(onClick = PaywallSheetWatchAd(onWatchAdForScan)) {
                    Text("Watch an ad for 1 more scan", color = purple600)
                }
            }
            // "Not now" does the same as swiping the sheet away: it only calls onDismiss.
            TextButton(onClick = onDismiss) { Text("Not now", color = AppColors.text3) }
        }
    }
}
