package com.selvora.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// List item showing the onboarding card; its action opens the tote dialog.
internal class OnboardingItem(
    private val showToteDialog: MutableState<Boolean>,
) {
    /**
     * The action only ever sets the flag true; closing the dialog must happen elsewhere.
     */
    @Composable operator fun invoke(scope: LazyItemScope) {
        OnboardingCard({ showToteDialog.value = true })
    }
}
