/*
 * Builds the transition for AnimatedContent between screens: the incoming screen fades in over 200
 * ms while the outgoing one fades out over 160 ms. The scope argument is not read, so every screen
 * change uses the same crossfade.
 */
package com.selvora.app

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

internal object SelvoRaAppTransition {
    operator fun invoke(animatedContent: AnimatedContentTransitionScope<Screen>): ContentTransform {
        return (fadeIn(animationSpec = tween(durationMillis = 200)) togetherWith 
            fadeOut(animationSpec = tween(durationMillis = 160)))
    }
}
