package com.selvora.app.ui

import kotlin.jvm.internal.Lambda

/** SAM class extracted from [SearchScreen]. */
internal object SearchScreenEmptyAction : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Invoking has no effect; one shared instance serves every caller.
     */
    override operator fun invoke() {}
}
