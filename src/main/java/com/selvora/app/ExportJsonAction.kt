/*
 * Suspends and returns the string from the view model's buildExportJson.
 */
package com.selvora.app

internal class ExportJsonAction(
    private val vm: AppViewModel
) : suspend () -> String {
    override suspend fun invoke(): String = vm.buildExportJson()
}
