/*
 * Builds a search screen whose text field filters the given items by name, and which shows past
 * searches instead while the query is shorter than two characters. Typing updates local query
 * state, and that recomputes the filtered results. Pressing the keyboard's search action sends the
 * trimmed query and the first result's id to onSearch. Each history row shows the term, its age in
 * words and the item recorded as found, then either two answer buttons that report through
 * onConfirmFound or a badge for an answer already given. Tapping a history row copies its term
 * back into the field.
 */
package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import com.selvora.app.Item
import com.selvora.app.SearchEntry
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.emerald
import com.selvora.app.iconByName
import com.selvora.app.purple600
import com.selvora.app.emeraldDk
import com.selvora.app.rose
import com.selvora.app.roseDk

/**
 * Only the query text lives here. The item, tote, location and history lists all come in as
 * parameters, and every action leaves through a callback, so rows change only when the caller
 * passes updated lists.
 */
@Composable
fun SearchScreen(
    items: List<Item>, totes: List<Tote>, locations: List<StorageLocation>,
    searches: List<SearchEntry>,
    historyLimited: Boolean = false,
    onItem: (Int) -> Unit,
    onSearch: (String, Int?) -> Unit,
    onConfirmFound: (Int, Boolean) -> Unit,
    onUpgrade: () -> Unit = {}
) {
    // Kept with remember rather than rememberSaveable, so the text is lost when the screen leaves
    // composition or the activity is recreated.
    var query by remember { mutableStateOf("") }

    // Recomputed only when the query or the item list changes. The query is not trimmed here, so "
    // k" counts as two characters and matches names containing " k". "ke" matches "Keys" because
    // case is ignored.
    val results = remember(query, items) {
        if (query.length < 2) emptyList()
        else items.filter { it.name.contains(query, ignoreCase = true) }
    }

    // A blank query is ignored. Otherwise the id sent is the first match's id, or null when
    // nothing matched. A one-letter query such as "a" always sends null, because results stays
    // empty below two characters.
    fun doSearch() {
        if (query.isBlank()) return
        onSearch(query.trim(), results.firstOrNull()?.id)
    }

    LazyColumn(
        Modifier.fillMaxSize().background(AppColors.bg),
        contentPadding = PaddingValues(bottom = 96.dp)
    ) {
        // Header + field
        item {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(AppColors.card).padding(12.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The decoration box draws the placeholder only while the query is empty. It
                    // must call inner(), or the field's own text and cursor are never drawn.
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(color = AppColors.text1),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { doSearch() }),
                        decorationBox = { inner ->
                            if (query.isEmpty()) Text("Search item or tote...", fontSize = 14.sp, color = AppColors.text4)
                            inner()
                        }
                    )
                }
            }
        }

        // Results
        if (query.length >= 2) {
            // This uses the same two-character threshold as results, so an empty list here always
            // means a real miss and never a query that is too short.
            if (results.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Icon(Icons.Default.SearchOff, null, Modifier.size(32.dp), AppColors.text4)
                            Text("No results for $query", color = AppColors.text4)
                        }
                    }
                }
            } else {
                item { SectionHeader("RESULTS") }
                // Each row scans totes and locations linearly to resolve the item's place.
                items(results.size) { i ->
                    val item = results[i]
                    // The tote is null when the item's tote id matches no tote; the location is
                    // then not looked up.
                    val tote = item.toteId?.let { id -> totes.find { it.id == id } }
                    // The location is null when the tote is missing, when the tote has no location
                    // id, or when no location has that id.
                    val loc = tote?.locationId?.let { id -> locations.find { it.id == id } }
                    Row(
                        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp)).background(AppColors.card)
                            .clickable { onItem(item.id) }.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ItemThumb(item, 48.dp)
                        Column(Modifier.weight(1f).padding(start = 10.dp)) {
                            Text(item.name, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                                color = AppColors.text1, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The parts are location, then tote; either is left out when not found.
                            val parts = buildList { loc?.let { add(it.name) }; tote?.let { add(it.label) } }
                            // Location and tote found give, for example, "Garage · Box 3". With
                            // neither found, the line is empty text.
                            Text(parts.joinToString(" · "), fontSize = 12.sp, color = AppColors.text3)
                        }
                        Icon(Icons.Default.ChevronRight, null, Modifier.size(16.dp), AppColors.text4)
                    }
                }
            }
        } else {
            // Search history
            item { SectionHeader("SEARCH HISTORY", trailing = if (historyLimited) "2 months" else null) { onUpgrade() } }
            // History rows follow the order of searches. Tapping one sets the query, and a term of
            // two or more characters switches the list to results.
            items(searches.size) { i ->
                val s = searches[i]
                SearchHistoryRow(s, items, onConfirmFound, onTap = { query = s.term })
            }
        }
    }
}

/**
 * The found item is resolved by id among items. When the entry has no found id, or no item matches
 * it, the thumbnail line is left out.
 */
@Composable
internal fun SearchHistoryRow(
    entry: SearchEntry, items: List<Item>,
    onConfirmFound: (Int, Boolean) -> Unit,
    onTap: () -> Unit
) {
    val foundItem = entry.foundItemId?.let { id -> items.find { it.id == id } }
    Card(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth().clickable { onTap() },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.History, null, Modifier.size(16.dp), AppColors.text4)
                Spacer(Modifier.width(6.dp))
                // The term is shown in quotes and takes the remaining width, so the age stays at
                // the row's end.
                Text("\"${entry.term}\"", fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    color = AppColors.text1, modifier = Modifier.weight(1f))
                Text(humanDays(entry.daysAgo), fontSize = 11.sp, color = AppColors.text3)
            }
            if (foundItem != null) {
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ItemThumb(foundItem, 28.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(foundItem.name, fontSize = 12.sp, color = AppColors.text2, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(8.dp))
            // All three states of the nullable flag are handled: null asks the question, while
            // true and false show a fixed badge. The buttons only report the entry id with the
            // answer, and the row changes only once the caller supplies an updated entry.
            when (entry.confirmedFound) {
                null -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This button's own clickable sits inside the card's clickable. A tap on it
                    // runs the confirm handler, while the rest of the card still fills the field
                    // with the term.
                    Box(Modifier.weight(1f).height(32.dp).clip(RoundedCornerShape(16.dp)).background(emerald.copy(alpha = 0.12f))
                        .clickable { onConfirmFound(entry.id, true) }, contentAlignment = Alignment.Center) {
                        Text("Yes, found it", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = emeraldDk)
                    }
                    Box(Modifier.weight(1f).height(32.dp).clip(RoundedCornerShape(16.dp)).background(rose.copy(alpha = 0.1f))
                        .clickable { onConfirmFound(entry.id, false) }, contentAlignment = Alignment.Center) {
                        Text("Still missing", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = roseDk)
                    }
                }
                true -> OutcomeBadge("You found it", emerald, Icons.Default.CheckCircle)
                false -> OutcomeBadge("Marked missing", rose, Icons.Default.Cancel)
            }
        }
    }
}

/**
 * The background is the same colour as the icon and text at 10% alpha, so one colour sets the
 * whole badge's look.
 */
@Composable
private fun OutcomeBadge(text: String, color: androidx.compose.ui.graphics.Color, icon: androidx.compose.ui.graphics.vector.ImageVector) {
    Row(
        Modifier.background(color.copy(alpha = 0.1f), RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(14.dp), color)
        Spacer(Modifier.width(5.dp))
        Text(text, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = color)
    }
}

/** The item's state as a small badge in its own colours. */
@Composable
fun StateBadge(item: Item) = OutcomeBadge(item.state.label, item.state.onColor, item.state.icon)

/**
 * Small grey list title. The trailing word, when given, is a link (the upgrade offer on a limited
 * history).
 */
@Composable
fun SectionHeader(title: String, trailing: String? = null, onTrailingClick: () -> Unit = {}) {
    // The title's weight of 1f pushes any trailing link to the right edge.
    Row(
        Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = AppColors.text3, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp, modifier = Modifier.weight(1f))
        if (trailing != null) {
            // The lock icon always comes with the trailing text. The click defaults to doing
            // nothing when no handler is passed.
            Row(Modifier.clickable(onClick = onTrailingClick), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Lock, null, Modifier.size(12.dp), purple600)
                Spacer(Modifier.width(4.dp))
                Text(trailing, color = purple600, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** The item's photo, or its icon on its colour when it has none. */
@Composable
fun ItemThumb(item: Item, size: Dp) {
    // The corner radius is a quarter of the size, so 48 dp gives 12 dp and 28 dp gives 7 dp.
    val shape = RoundedCornerShape(size / 4)
    // A null or blank URI falls back to the icon. The colour is also set behind the photo, so it
    // fills the square wherever the image draws nothing.
    if (!item.photoUri.isNullOrBlank()) {
        AsyncImage(item.photoUri, null, Modifier.size(size).clip(shape).background(item.photoColor),
            contentScale = ContentScale.Crop)
    } else {
        Box(Modifier.size(size).clip(shape).background(item.photoColor), contentAlignment = Alignment.Center) {
            // The icon is half the thumbnail size, for example 24 dp in a 48 dp square.
            Icon(iconByName(item.photoIconName), null, Modifier.size(size / 2), Color.White)
        }
    }
}

/** A whole-day age as words: "today", "yesterday", "3 days ago". */
fun humanDays(days: Int): String = when {
    // Zero and negative counts both read "today", so -2 gives "today", 1 gives "yesterday" and 7
    // gives "7 days ago".
    days <= 0 -> "today"
    days == 1 -> "yesterday"
    else -> "$days days ago"
}
