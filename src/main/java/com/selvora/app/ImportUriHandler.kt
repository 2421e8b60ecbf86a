/*
 * Imports from a Uri through the view model with the held context, passing IgnoreBoolean as the
 * Boolean handler so any value passed to it is dropped.
 */
package com.selvora.app

import android.content.Context
import android.net.Uri

internal class ImportUriHandler(
    private val vm: AppViewModel,
    private val context: Context
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        vm.importFromUri(context, uri, IgnoreBoolean)
    }
}
