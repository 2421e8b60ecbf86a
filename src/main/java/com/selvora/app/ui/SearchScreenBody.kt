/*
 * Renders the top of a search screen as a Compose header: a title, a subtitle and a single-line
 * text field whose text lives in a MutableState that the caller passes in and keeps. Each
 * keystroke writes into that state, and the clear button resets it to an empty string, so the
 * caller sees every edit through the same object. The keyboard's Search key runs doSearch. It
 * reads the state at that moment and reports the term with the id of the first item in the results
 * list given when the class was built.
 */
package com.selvora.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selvora.app.Item
import com.selvora.app.purple600

/**
 * The query state is read and written both here and by whoever created it, so it must be the same
 * MutableState the caller observes. The results list is held as it was passed in, and a search
 * reports from that list, not from any later one.
 */
internal class SearchScreenBody(
    private val queryDelegate: MutableState<String>,
    private val results: List<Item>,
    private val onSearch: (String, Int?) -> Unit,
) {
    @Composable
    operator fun invoke(header: LazyItemScope) {
        // The search header pads itself
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(AppColors.bg)
                                .statusBarsPadding()
                                .padding(horizontal = 20.dp)
                                .padding(top = 20.dp, bottom = 16.dp),
                        ) {
                            Text(
                                "Find anything",
                                fontWeight = FontWeight.Bold,
                                fontSize = 28.sp,
                                color = AppColors.text1,
                            )
                            Text(
                                "Search your storage, with memory.",
                                fontSize = 13.sp,
                                color = AppColors.text3,
                            )
                            Spacer(Modifier.height(16.dp))
                            // Because q is delegated to the state, reading it subscribes this
                            // composition to the state. The field and the clear icon then
                            // recompose when the text changes, whether here or elsewhere.
                            var q by queryDelegate
                            OutlinedTextField(
                                value = q,
                                onValueChange = { q = it },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                                placeholder = { Text("search your storage…") },
                                leadingIcon = { Text("⌕", color = AppColors.text3, fontSize = 18.sp) },
                                trailingIcon = {
                                    if (q.isNotEmpty()) {
                                        // This button exists only while the text is non-empty.
                                        // Clearing sets the shared state to "", which removes the
                                        // button again on the next recomposition.
                                        IconButton(onClick = { q = "" }) {
                                            Text("✕", color = AppColors.text3, fontSize = 14.sp)
                                        }
                                    }
                                },
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = AppColors.text1,
                                    unfocusedTextColor = AppColors.text1,
                                    focusedBorderColor = purple600,
                                    unfocusedBorderColor = AppColors.border,
                                    cursorColor = purple600,
                                    focusedContainerColor = AppColors.card,
                                    unfocusedContainerColor = AppColors.card,
                                ),
                                shape = RoundedCornerShape(18.dp),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                                keyboardActions = KeyboardActions(onSearch = { doSearch(results, onSearch, queryDelegate) }),
                            )
                        }
    }
}

/**
 * The keyboard's search action, as in SearchScreen: a blank query is not reported; the term goes
 * out trimmed with the first result's id, or null when there is none.
 */
private fun doSearch(results: List<Item>, onSearch: (String, Int?) -> Unit, query: MutableState<String>) {
    // isBlank also catches input that is only whitespace, so the trimmed term passed on below is
    // never empty. For example, "   " returns here without calling the callback.
    if (query.value.isBlank()) return
    // For a query of "  lamp " and results whose first item has id 7, this calls onSearch("lamp",
    // 7). With an empty results list it calls onSearch("lamp", null).
    onSearch(query.value.trim(), results.firstOrNull()?.id)
}
