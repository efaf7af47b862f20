/*
 * Restart block of GameCanvasHost: re-enters it through the bridge with the arguments and masks of
 * the call that stored it, on the composer and force flag the recomposer hands in.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import io.ellelio.billard.bridge.GameEngineController;
import io.ellelio.billard.ui.GameCanvasHostKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GameCanvasHostRestartLambda implements Function2<Composer, Integer, Unit> {
    public final GameEngineController controller;
    public final String roomId;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    public GameCanvasHostRestartLambda(GameEngineController controller, String roomId, Modifier modifier, int changed, int defaults) {
        this.controller = controller;
        this.roomId = roomId;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Unit invoke(Composer composer, Integer force) {
        return GameCanvasHostKt.restartGameCanvasHost(this.controller, this.roomId, this.modifier, this.changed, this.defaults, composer, force);
    }
}
