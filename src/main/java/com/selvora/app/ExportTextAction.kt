/*
 * Suspends and returns the string from the view model's buildExportText.
 */
package com.selvora.app

internal class ExportTextAction(
    private val vm: AppViewModel
) : suspend () -> String {
    override suspend fun invoke(): String = vm.buildExportText()
}
