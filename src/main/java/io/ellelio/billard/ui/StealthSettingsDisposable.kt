/*
 * Links the player's cleanup to the disposal of whatever owns this object.
 */
package io.ellelio.billard.ui

import androidx.media3.exoplayer.ExoPlayer
import unnamed.h80
import unnamed.u10

/** Calls [h80.D] on the player when the effect is disposed. */
class StealthSettingsDisposable(
    private val player: ExoPlayer,
) : u10 {
    override fun dispose() {
        (player as h80).D()
    }
}
