/*
 * Links the player's cleanup to the disposal of whatever owns this object.
 */
package io.ellelio.billard.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** Calls [ExoPlayer.release] on the player when the effect is disposed. */
class StealthSettingsDisposable(
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
