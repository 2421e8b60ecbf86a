/*
 * Builds the screen for adding items to a tote: the user takes or picks a photo, or adds blank
 * lines by hand, then names each line, chooses one tote for all of them, and saves. All state
 * lives in remembered holders inside AddScreen. The photo, detection, processing and AI-preference
 * holders go to processPhoto as MutableState objects rather than plain values. DetectedItemCard
 * owns no item data; it reports edits through callbacks that replace one element of the list.
 * Saving calls onSave once per kept, named line and then onBack, while queuing hands the saved
 * photo path to onQueueForLater and leaves.
 */
package com.selvora.app.ui

import android.net.Uri
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.selvora.app.FreemiumState
import com.selvora.app.Tote
import com.selvora.app.amber100
import com.selvora.app.amber500
import com.selvora.app.amber600
import com.selvora.app.data.DetectedItem
import com.selvora.app.emerald
import com.selvora.app.indigo100
import com.selvora.app.indigo500
import com.selvora.app.indigo700
import com.selvora.app.mlLabelToIconName
import com.selvora.app.red500
import com.selvora.app.slate100
import com.selvora.app.slate500
import com.selvora.app.slate700
import com.selvora.app.slate900

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AddScreen(
    totes: List<Tote>,
    onBack: () -> Unit,
    onSave: (name: String, toteId: Int, photoPath: String?, iconName: String, iconColor: Int) -> Unit,
    onQueueForLater: (photoPath: String, toteId: Int) -> Unit = AddScreenIgnoreQueueForLater,
    onScanUsed: () -> Unit = AddScreenIgnoreScanUsed,
    onScanLimitHit: () -> Unit = AddScreenIgnoreScanLimitHit,
    freemiumState: FreemiumState = FreemiumState(),
    isOnline: Boolean = true,
    defaultToteId: Int? = null,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The preference file is opened once per composition lifetime; the AI naming toggle reads the
    // "use_ai_scan" key from it here and writes the same key back on every change.
    val prefs = remember { ctx.getSharedPreferences("selvora_prefs", Context.MODE_PRIVATE) }
    // Defaults to true, so a fresh install starts with AI naming on. The holder itself is kept,
    // not only its value, because processPhoto takes the state object.
    val useAiPrefState = remember { mutableStateOf(prefs.getBoolean("use_ai_scan", true)) }
    var useAiPref by useAiPrefState

    // Detection / tote state
    val photoUriState = remember { mutableStateOf<Uri?>(null) }
    // Set before the camera launches, when launchCamera receives photoUriState, so the camera
    // result callback can find it. Any non-null value switches the screen from the empty
    // placeholder to the photo views.
    var photoUri by photoUriState
    val fullPhotoPathState = remember { mutableStateOf<String?>(null) }
    // Read-only here; only processPhoto receives its holder. The image views and the save step
    // prefer this path over photoUri, and the queue and offline views appear only once it is set.
    val fullPhotoPath by fullPhotoPathState
    val detectedState = remember { mutableStateOf<List<DetectionState>>(emptyList()) }
    // The editable item lines. Every edit builds a new list and assigns it, so Compose sees a new
    // value and recomposes. A line's name, skip flag and optional detection decide whether it is
    // saved.
    var detected by detectedState
    val isProcessingState = remember { mutableStateOf(false) }
    // While true, the progress row shows and the no-items card, offline card and tote picker stay
    // hidden.
    var isProcessing by isProcessingState
    // Uses defaultToteId only if a tote with that id exists, else the first tote's id, else 1.
    // Example: defaultToteId 7 with tote ids [3, 5] gives 3; an empty tote list gives 1. The value
    // is remembered without keys, so later changes to totes or defaultToteId do not reset it.
    var globalToteId by remember { mutableStateOf(defaultToteId?.takeIf { id -> totes.any { it.id == id } } ?: totes.firstOrNull()?.id ?: 1) }

    // Pro users can always scan. Other users can scan only while aiScansRemaining is above zero;
    // at 0 the quota row switches to the amber message. The value is passed into processPhoto
    // together with onScanLimitHit.
    val canScan = freemiumState.isPro || freemiumState.aiScansRemaining > 0

    // Camera / gallery launchers — on success, process the picked photo
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && photoUri != null) processPhoto(scope, photoUriState, detectedState, useAiPrefState, isProcessingState, isOnline, canScan, onScanLimitHit, ctx, onScanUsed, fullPhotoPathState, photoUri!!)
    }
    // GetContent yields null when the picker is cancelled, so nothing runs in that case. A picked
    // uri goes straight to processPhoto, which receives the same state holders as the camera path.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) processPhoto(scope, photoUriState, detectedState, useAiPrefState, isProcessingState, isOnline, canScan, onScanLimitHit, ctx, onScanUsed, fullPhotoPathState, uri)
    }

    // Three stacked parts: a fixed header, a scrolling middle that takes the remaining height
    // through weight(1f), and a save button pinned below it that appears only when lines exist.
    Column(modifier = Modifier.fillMaxSize()) {
        // Header
        HeroHeader(onBack = onBack) {
            Text("Add items", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // The subtitle follows the live preference, so flipping the toggle below changes it at
            // once.
            Text(if (useAiPref) "Snap a photo — AI names items automatically." else "Snap a photo and name items yourself.", color = Color.White.copy(alpha = 0.75f), fontSize = 13.sp)
        }

        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
        ) {
            // Camera / gallery buttons row
            Row(
                Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons share the row equally through weight(1f).
                PillButton(label = "Camera", icon = Icons.Default.PhotoCamera, containerColor = indigo700, contentColor = Color.White, modifier = Modifier.weight(1f), height = 44.dp, horizontalPadding = 16.dp, fontSize = 13.sp) { launchCamera(ctx, cameraLauncher, photoUriState) }
                PillButton(label = "Gallery", icon = Icons.Default.PhotoLibrary, containerColor = slate700, contentColor = Color.White, modifier = Modifier.weight(1f), height = 44.dp, horizontalPadding = 16.dp, fontSize = 13.sp) { galleryLauncher.launch("image/*") }
            }

            // AI naming toggle — tap anywhere to switch, switch syncs automatically
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 2.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (useAiPref) indigo700.copy(alpha = 0.08f) else slate100)
                    .clickable { useAiPref = !useAiPref; prefs.edit().putBoolean("use_ai_scan", useAiPref).apply() }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.AutoAwesome, null, Modifier.size(15.dp), tint = if (useAiPref) indigo700 else slate500)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text("AI naming", color = if (useAiPref) indigo700 else slate500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text(if (useAiPref) "On — camera auto-identifies items" else "Off — you name items yourself", color = if (useAiPref) indigo700.copy(alpha = 0.7f) else slate500, fontSize = 11.sp)
                }
                // The enclosing row's click handler and this switch both flip useAiPref and
                // persist it under "use_ai_scan". Because of that, tapping either one leaves the
                // screen and the stored value in agreement.
                Switch(checked = useAiPref, onCheckedChange = { useAiPref = it; prefs.edit().putBoolean("use_ai_scan", it).apply() }, modifier = Modifier.scale(0.8f), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = indigo700, uncheckedThumbColor = Color.White, uncheckedTrackColor = slate500))
            }
            Spacer(Modifier.height(4.dp))

            // Quick add — one tap adds a blank item line, no photo/AI needed
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(emerald.copy(alpha = 0.12f))
                    .clickable { detected = detected + DetectionState(detected = null, name = "") },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The surrounding row appends a line with no detection and an empty name. It
                // appears in the list at once, but the save button ignores it until a name is
                // typed, because saving filters out blank names.
                Icon(Icons.Default.FlashOn, null, Modifier.size(16.dp), tint = emerald)
                Spacer(Modifier.width(6.dp))
                Text("Quick add — no photo, no AI", color = emerald, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(4.dp))

            // AI scan quota
            if (!freemiumState.isPro) {
                // Only non-Pro users see the quota row.
                Row(Modifier.padding(horizontal = 16.dp).fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.AutoAwesome, null, Modifier.size(12.dp), tint = if (canScan) indigo700 else amber600)
                    Spacer(Modifier.width(4.dp))
                    // Pluralises by count. With 1 remaining it reads "1 AI scan remaining"; with 3
                    // it reads "3 AI scans remaining".
                    Text(if (canScan) "${freemiumState.aiScansRemaining} AI scan${if (freemiumState.aiScansRemaining == 1) "" else "s"} remaining" else "No AI scans left — use Quick add or queue for later", color = if (canScan) indigo700 else amber600, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            // Photo preview or empty state (only when no photo yet)
            if (photoUri == null) {
                // Placeholder shown only while no photo has been chosen or captured.
                Box(
                    modifier = Modifier.padding(16.dp).fillMaxWidth().height(240.dp).clip(RoundedCornerShape(20.dp)).background(slate900),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(Modifier.fillMaxSize().background(Brush.radialGradient(listOf(slate700, slate900))))
                    Canvas(modifier = Modifier.size(140.dp), onDraw = AddScreenCornerDrawer)
                    // The top padding of 180dp pushes the caption below the 140dp centred canvas
                    // inside the 240dp box.
                    Text("Take a photo of a tote\nto detect every item", color = Color.White.copy(alpha = 0.65f), fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 180.dp))
                }
            } else {
                // Show captured photo
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(slate100),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Shows the stored copy when fullPhotoPath is set and falls back to the
                    // original uri until then. The height is capped at 200dp, and Fit keeps the
                    // whole image visible.
                    AsyncImage(
                        model = fullPhotoPath ?: photoUri,
                        contentDescription = "Captured photo",
                        modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp),
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // Processing state
            if (isProcessing) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = indigo700, strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text("Detecting items…", color = slate500, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // Lets the user stop waiting: it clears the processing flag and replaces every
                    // line with a single blank manual line.
                    TextButton(onClick = { isProcessing = false; detected = listOf(DetectionState(detected = null, name = "")) }) { Text("Manual entry", color = indigo700, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
                }
            }

            // Shown when a photo exists, nothing is processing and the list is empty, for example
            // after detection returned no items.
            if (detected.isEmpty() && !isProcessing && photoUri != null) {
                Card(modifier = Modifier.padding(16.dp).fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = amber100)) {
                    Column(Modifier.padding(16.dp)) {
                        AsyncImage(
                            model = fullPhotoPath ?: photoUri,
                            contentDescription = "Captured photo",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(12.dp))
                        )
                        Spacer(Modifier.height(8.dp))
                        Text("No items detected in this photo.", color = slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(4.dp))
                        Text("Try tapping Manual entry below to type each item's name.", color = slate500, fontSize = 12.sp)
                    }
                }
            }

            // Can appear together with the no-items card above, since the two conditions overlap
            // when offline with an empty list.
            if (!isOnline && fullPhotoPath != null && !isProcessing) {
                Card(modifier = Modifier.padding(16.dp).fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = amber100)) {
                    Column(Modifier.padding(16.dp)) {
                        AsyncImage(model = fullPhotoPath ?: photoUri, contentDescription = "Captured photo", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(12.dp)))
                        Spacer(Modifier.height(8.dp))
                        Text("You're offline", color = slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(4.dp))
                        Text("This photo will be analyzed automatically when you're back online. We saved a copy so you don't need to retake it.", color = slate500, fontSize = 12.sp)
                    }
                }
            }

            // Tote picker — shown once a photo is ready or items exist, so the
            // user can override the pre-selected tote.
            if (fullPhotoPath != null && !isProcessing || detected.isNotEmpty()) {
                // The condition reads as (fullPhotoPath != null && !isProcessing) ||
                // detected.isNotEmpty(), because && binds tighter than ||. Example: a Quick add
                // line with no photo still shows the picker.
                Text("ADD TO TOTE", color = slate500, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.padding(start = 20.dp, top = 8.dp, bottom = 6.dp))
                FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    totes.forEach { tote ->
                        val selected = tote.id == globalToteId
                        // Selecting a chip sets the single tote used for every saved line and for
                        // queuing; there is no per-item tote.
                        Box(modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(if (selected) indigo700 else slate100).clickable { globalToteId = tote.id }.padding(horizontal = 10.dp, vertical = 6.dp)) {
                            Text("#${tote.number} · ${tote.label}", color = if (selected) Color.White else slate700, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
                // Skip AI — queue photo for later analysis
                if (fullPhotoPath != null) {
                    Spacer(Modifier.height(8.dp))
                    // Amber while offline, to draw attention to queuing. The click hands the
                    // stored photo and the chosen tote to onQueueForLater and leaves the screen
                    // without calling onSave for any line.
                    Row(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(48.dp).clip(RoundedCornerShape(24.dp)).background(if (!isOnline) amber500 else slate100).clickable {
                        onQueueForLater(fullPhotoPath!!, globalToteId); onBack()
                    }, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Schedule, null, Modifier.size(18.dp), tint = if (!isOnline) Color.White else slate700)
                        Spacer(Modifier.width(6.dp))
                        Text(if (!isOnline) "Queue for later AI" else "Skip AI — queue for later", color = if (!isOnline) Color.White else slate700, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // Detected items — each in its own card with suggestions
            if (detected.isNotEmpty()) {
                // Counts every non-skipped line, including lines whose name is still blank.
                val saveCount = detected.count { !it.skip }
                // Chooses the hint text: if any line came from detection, it explains the
                // pre-filled names and chips.
                val anyAi = detected.any { it.detected != null }
                Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                    Text("Items · $saveCount", color = slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(if (anyAi) "AI-named items are pre-filled. Tap a name to fix it, or tap a suggestion chip. Use × to skip." else "Type a name for each item, then pick a tote above.", color = slate500, fontSize = 12.sp)
                }
                Spacer(Modifier.height(4.dp))
                // Each card's callbacks copy the current list and replace only position i with an
                // updated copy of d. That keeps other lines unchanged and hands Compose a new list
                // to observe.
                detected.forEachIndexed { i, d ->
                    DetectedItemCard(
                        index = i + 1,
                        item = d,
                        onNameChange = { n ->
                            val m = detected.toMutableList()
                            m[i] = d.copy(name = n)
                            detected = m
                        },
                        onSkipToggle = {
                            val m = detected.toMutableList()
                            m[i] = d.copy(skip = !d.skip)
                            detected = m
                        },
                    )
                }
                // Add another item button
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(indigo100)
                        .clickable {
                            // Appends a blank manual line after the existing ones; the card
                            // numbering follows list position.
                            detected = detected + DetectionState(detected = null, name = "")
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Default.Add, null, Modifier.size(18.dp), tint = indigo700)
                    Spacer(Modifier.width(6.dp))
                    Text("Add another item", color = indigo700, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(Modifier.height(16.dp))
        }

        // Pinned save button at bottom
        if (detected.isNotEmpty()) {
            // Only non-skipped lines with a non-blank name count. Example: three lines, one
            // skipped and one blank, give 1 and the label "Add 1 item to tote".
            val saveCount = detected.count { !it.skip && it.name.isNotBlank() }
            Box(
                modifier = Modifier
                    .padding(20.dp)
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(28.dp))
                    .background(Brush.linearGradient(listOf(amber500, amber600)))
                    .clickable {
                        // Calls onSave once per kept, named line, in list order, and calls onBack
                        // afterwards even when no line qualifies. A line's photo is its own crop
                        // when detection supplied one, otherwise the full stored photo, which may
                        // be null for manual lines. The icon name comes from mlLabelToIconName
                        // applied to the typed name, not to the detection label, and every item
                        // gets the same colour constant.
                        detected
                            .filter { !it.skip && it.name.isNotBlank() }
                            .forEach { item ->
                                val itemCrop = item.detected?.cropPath ?: fullPhotoPath
                                onSave(item.name, globalToteId, itemCrop, mlLabelToIconName(item.name), 0xFFD97706.toInt())
                            }
                        onBack()
                    },
                contentAlignment = Alignment.Center,
            ) { Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.Save, null, tint = Color.White); Spacer(Modifier.width(6.dp)); Text("Add $saveCount item${if (saveCount == 1) "" else "s"} to tote", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) } }
        }
    }
}

/** Per-item card with a name field and suggestions. Tap the header to toggle skip. */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun DetectedItemCard(
    index: Int,
    item: DetectionState,
    onNameChange: (String) -> Unit,
    onSkipToggle: () -> Unit,
) {
    // Only flips the visibility icon in the trailing slot; the suggestion chips below do not read
    // it.
    var expanded by remember { mutableStateOf(false) }
    val skipped = item.skip
    // The swipe state below is remembered once, so its callback reads the latest line and toggle.
    val currentItem by rememberUpdatedState(item)
    val currentOnSkipToggle by rememberUpdatedState(onSkipToggle)

    // A skipped line is dimmed to 40% opacity and gets a grey container, but stays in the list so
    // it can be restored.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .alpha(if (skipped) 0.4f else 1f),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (skipped) slate100 else Color.White),
    ) {
        // Header row: tap row to skip, swipe left to delete
        SwipeToDismissBox(
            state = rememberSwipeToDismissBoxState(
                confirmValueChange = { value ->
                    if (value == SwipeToDismissBoxValue.EndToStart && currentItem.name.isBlank()) {
                        // The swipe acts only end-to-start and only while the name is blank. It
                        // marks the line skipped through onSkipToggle, which flips skip in
                        // AddScreen, so the line stays in the list; one swipe may confirm more
                        // than once, so a skipped line is left as it is. The card springs back so
                        // a tap can keep the line again.
                        if (!currentItem.skip) currentOnSkipToggle()
                        false
                    } else {
                        // Any other swipe, and a swipe on a named line, is refused too. A line
                        // with a name therefore changes skip state only by tapping.
                        false
                    }
                }
            ),
            backgroundContent = {
                Box(Modifier.fillMaxSize().background(red500.copy(alpha = 0.1f)), contentAlignment = Alignment.CenterEnd) {
                    // The label appears only for blank names, matching the one case where a swipe
                    // acts. The swipe itself marks the line skipped rather than removing it.
                    if (item.name.isBlank()) {
                        Text("Delete", color = red500, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.padding(end = 16.dp))
                    }
                }
            },
            enableDismissFromStartToEnd = false,
        ) {
            Column {
                // The click covers the whole item content column, including the name row and the
                // chips. Tapping the card's open areas therefore toggles skip through the parent's
                // callback.
                Column(Modifier.clickable { onSkipToggle() }.padding(horizontal = 14.dp, vertical = 10.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // ML confidence — always visible even for unnamed items
                        if (item.detected != null) {
                            // Confidence is scaled and truncated, not rounded. Example: 0.895
                            // gives 89, shown as "AI 89%" in indigo500; 0.9 gives 90 in indigo700;
                            // 0.35 gives "low 35%". The 90 and 70 bands share their text and
                            // differ only in colour.
                            val pct = (item.detected.confidence * 100).toInt()
                            Text(
                                when {
                                    pct >= 90 -> "AI $pct%"
                                    pct >= 70 -> "AI $pct%"
                                    pct >= 40 -> "guess $pct%"
                                    else -> "low $pct%"
                                },
                                color = when {
                                    pct >= 90 -> indigo700
                                    pct >= 70 -> indigo500
                                    pct >= 40 -> amber600
                                    else -> slate500
                                },
                                fontSize = 9.sp,
                                fontWeight = FontWeight.ExtraBold,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(when {
                                        pct >= 90 -> indigo100
                                        pct >= 70 -> indigo100.copy(alpha = 0.5f)
                                        pct >= 40 -> amber500.copy(alpha = 0.15f)
                                        else -> slate100
                                    })
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                            )
                        }
                        Spacer(Modifier.width(4.dp))
                        // The number shown is the one-based position passed in as index.
                        Text(
                            "#$index",
                            color = if (skipped) slate500 else slate500,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (skipped) slate500.copy(alpha = 0.12f) else slate100)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(
                            if (skipped) "Skip" else "Save",
                            color = if (skipped) slate500 else emerald,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (skipped) slate500.copy(alpha = 0.12f) else emerald.copy(alpha = 0.12f))
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(if (skipped) "Skipped" else "Tap to skip", color = if (skipped) slate500 else slate500.copy(alpha = 0.7f), fontSize = 11.sp, modifier = Modifier.weight(1f))
                        // A second way to toggle skip; AddScreenSkipIcon(item) returns a
                        // composable, which is invoked here.
                        IconButton(onClick = onSkipToggle, modifier = Modifier.size(28.dp)) { AddScreenSkipIcon(item)() }

                    }
                    Spacer(Modifier.height(6.dp))
                    // Name field with suggestions toggle
                    Row(verticalAlignment = Alignment.CenterVertically) {
                    // A detected line shows its crop beside the name.
                    item.detected?.let { det ->
                        AsyncImage(det.cropPath, item.name.ifBlank { "Detected item" }, modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)).background(slate100), contentScale = ContentScale.Crop)
                        Spacer(Modifier.width(10.dp))
                    }
                    // Edits go straight to onNameChange, and the field shows whatever name the
                    // parent list holds. It is disabled while the line is skipped.
                    OutlinedTextField(
                        value = item.name,
                        onValueChange = onNameChange,
                        modifier = Modifier.weight(1f),
                        enabled = !skipped,
                        placeholder = { Text(if (item.name.isBlank()) "e.g. Hammer — tap here to type" else "Item name") },
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp),
                        trailingIcon = {
                            if (item.detected != null && !item.detected.allLabels.isNullOrEmpty() && !skipped) {
                                IconButton(onClick = { expanded = !expanded }) {
                                    Icon(
                                        if (expanded) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                        null,
                                        Modifier.size(16.dp),
                                        tint = indigo700,
                                    )
                                }
                            }
                        },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = indigo700.copy(alpha = 0.4f),
                            unfocusedBorderColor = Color.Transparent,
                        ),
                    )
                    }
                    // Suggestions — top detection label primary + alternatives. Always
                    // visible when detection returned a label so the user can see the
                    // AI's best guess at a glance and tap to apply it.
                    if (item.detected != null && !item.detected.allLabels.isNullOrEmpty() && !skipped) {
                        // Never empty here, because the enclosing check requires a non-empty list;
                        // the fallback only satisfies the nullable type.
                        val allLabels = item.detected.allLabels ?: emptyList()
                        FlowRow(
                            modifier = Modifier.padding(top = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // "Try again" chip on the left
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(red500.copy(alpha = 0.12f))
                                    .clickable { onNameChange("") }
                                    .padding(horizontal = 10.dp, vertical = 5.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("?", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = red500)
                                    Spacer(Modifier.width(3.dp))
                                    Text("Try again", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = red500)
                                }
                            }
                            // Each label entry is destructured into its label and confidence. Only
                            // the first entry is marked primary, and each tap action is built from
                            // onNameChange and that label.
                            allLabels.forEachIndexed { i, (label, confidence) ->
                                suggestionChip(
                                    label = label,
                                    confidence = confidence,
                                    onTap = AddScreenSetNameAction(onNameChange, label),
                                    primary = i == 0,
                                )
                            }
                        }
                    }
                }
            } // inner Column (item content)
        } // SwipeToDismissBox
    }
}
