/*
 * The tap-or-hold gesture of the menu's Settings box: each gesture runs tapOrHoldBody with a
 * 3 s hold, the composition's haptic feedback and the latest callbacks.
 */
package io.ellelio.billard.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import kotlinx.coroutines.coroutineScope

/** Tap calls [onTap]; holding 3 s calls [onHold] with a haptic tick; sliding off calls neither. */
fun Modifier.tapOrHold3s(onTap: () -> Unit, onHold: () -> Unit): Modifier = composed {
    val haptic = LocalHapticFeedback.current
    // Read when the gesture ends, so a recomposed caller's new lambdas are used without restarting
    // the pointer input.
    val tap by rememberUpdatedState(onTap)
    val hold by rememberUpdatedState(onHold)
    pointerInput(Unit) {
        // The hold timer is launched in this scope, a child of the pointer input's coroutine.
        coroutineScope {
            val scope = this
            awaitEachGesture { tapOrHoldBody(scope, { tap() }, 3000L, haptic, { hold() }) }
        }
    }
}
