package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.selvora.app.indigo100
import com.selvora.app.indigo700
import com.selvora.app.slate100
import com.selvora.app.slate500

// Card for one detected item: thumbnail, editable name, skip toggle and label suggestions.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DetectedItemCard(index: Int, state: DetectionState, setName: (String) -> Unit, onToggleSkip: () -> Unit) {
    // Skipped items get a grey background so they stand apart from kept ones.
    Card(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = if (state.skip) slate100 else Color.White)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                // With a detection the crop is shown, and a blank name falls back to "Detected
                // item" as the description; otherwise a placeholder icon fills the same 96dp box.
                state.detected?.let { det ->
                    AsyncImage(det.cropPath, state.name.ifBlank { "Detected item" }, modifier = Modifier.size(96.dp).clip(RoundedCornerShape(16.dp)).background(slate100), contentScale = ContentScale.Crop)
                } ?: Box(Modifier.size(96.dp).clip(RoundedCornerShape(16.dp)).background(indigo100), contentAlignment = Alignment.Center) {
                    // A null description marks the placeholder icon as decorative.
                    Icon(Icons.Default.Inventory2, null, Modifier.size(40.dp), indigo700)
                }
                Spacer(Modifier.width(16.dp))
                // Weight lets the name field take the width left after the thumbnail and the
                // toggle.
                Column(Modifier.weight(1f)) {
                    // The index is printed as passed, so the caller decides whether numbering
                    // starts at 0 or 1.
                    Text("Item $index", color = slate500, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    Spacer(Modifier.height(4.dp))
                    OutlinedTextField(state.name, setName, modifier = Modifier.fillMaxWidth(), label = { Text("Name of the thing") }, placeholder = { Text("e.g., M3 bolt") }, singleLine = true)
                }
                // Toggles whether this item is skipped
                IconButton(onClick = onToggleSkip, modifier = Modifier.padding(top = 16.dp), content = {
                    Text(if (state.skip) "Skip" else "Keep", color = if (state.skip) slate500 else indigo700, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                })
            }
            // Suggestions appear only for an item with a detection that has at least one label, so
            // an item with no detection never shows this block.
            if (state.detected != null && state.detected.labels.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text("Suggestions (tap to use):", color = slate500, fontSize = 11.sp)
                Spacer(Modifier.height(4.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only the first five labels are offered, in list order, and tapping one
                    // replaces whatever name is already typed.
                    state.detected.labels.take(5).forEach { (label, conf) ->
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(14.dp))
                                .background(indigo100)
                                .clickable { setName(label) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                        ) {
                            // Confidence is read as a fraction and truncated, not rounded, so
                            // 0.876 shows as 87%.
                            Text("$label · ${(conf * 100).toInt()}%", color = indigo700, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}
