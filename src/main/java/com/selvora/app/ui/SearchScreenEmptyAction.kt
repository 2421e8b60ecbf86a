package com.selvora.app.ui

/** A no-op action for [SearchScreen]. */
internal object SearchScreenEmptyAction : () -> Unit {
    /**
     * Invoking has no effect; one shared instance serves every caller.
     */
    override operator fun invoke() {}
}
