/*
 * No-op () -> Unit object whose type fits the onScanUsed parameter of scanItems.
 */
package com.selvora.app.ui

internal object AddScreenIgnoreScanUsed : () -> Unit {
    override fun invoke() {
    }
}
