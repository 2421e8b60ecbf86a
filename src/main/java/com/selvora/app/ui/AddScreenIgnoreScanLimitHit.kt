/*
 * No-op () -> Unit object; invoking it has no effect.
 */
package com.selvora.app.ui

internal object AddScreenIgnoreScanLimitHit : () -> Unit {
    override fun invoke() {
    }
}
