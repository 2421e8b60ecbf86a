/*
 * Supplies a fresh screen state that starts on Home each time it is invoked.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object InitialScreenState : () -> MutableState<Screen> {
  override operator fun invoke(): MutableState<Screen> = mutableStateOf(value = Screen.Home)
}
