/*
 * The activity's composable content with the launch room code captured: the only variant, 9,
 * hands the composer and its change flags to MainActivity's content.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import io.ellelio.billard.MainActivity;

import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
    public final byte variant;
    public final MainActivity activity;
    public final String roomCode;

    public ContentLambda(MainActivity activity, String roomCode, byte variant) {
        this.variant = variant;
        this.activity = activity;
        this.roomCode = roomCode;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.variant) {
            default:
                return MainActivity.callContent(this.activity, this.roomCode, (Composer) composer, ((Number) flags).intValue());
        }
    }
}
