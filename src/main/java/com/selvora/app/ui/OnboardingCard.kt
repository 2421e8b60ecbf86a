/*
 * Draws one centred card with a circled box icon, a title, a short instruction and a pill button.
 * It keeps no state of its own. onClick goes straight to the button, so whatever the caller wires
 * in runs on every tap; on Home, that opens the new-tote dialog.
 */
package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.purple100
import com.selvora.app.purple600

/**
 * Shown on Home while there are no totes. The button calls onClick, which opens the tote dialog.
 */
@Composable
internal fun OnboardingCard(onClick: () -> Unit) {
    // The 1dp elevation lifts this card slightly, while the pending-photo card on Home lies flat
    // at 0dp.
    Card(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp).fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        // Centring the column places the icon, both texts and the button on one vertical axis.
        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon sits on a light purple circle, the same pattern as the amber warning circle
            // in the attention card.
            Box(Modifier.size(56.dp).background(purple100, CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Inventory2, null, Modifier.size(28.dp), tint = purple600)
            }
            Spacer(Modifier.height(12.dp))
            Text("Start with your first tote", color = AppColors.text1, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // Column alignment centres only the Text box, so textAlign is what also centres each
            // wrapped line of the instruction.
            Text(
                "Number a box, give it a label and say where it stands. Then add what goes inside.",
                color = AppColors.text3, fontSize = 13.sp, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            // The colours are passed in the opposite order to the Home header's button, so this
            // one comes out in reverse colours.
            PillButton("Create a tote", Icons.Default.Add, purple600, Color.White, onClick = onClick)
        }
    }
}
