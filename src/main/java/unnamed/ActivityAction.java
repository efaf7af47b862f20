/*
 * A no-argument action of MainActivity, chosen by variant: 5 clears the incoming room code, 6
 * starts the update, 7 dismisses it, 8 finishes the activity, and any other value reports that the
 * download is being verified.
 */
package unnamed;

import io.ellelio.billard.MainActivity;

import kotlin.jvm.functions.Function0;

public final class ActivityAction implements Function0 {
    public final byte variant;
    public final MainActivity activity;

    public ActivityAction(MainActivity activity, byte variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 5:
                return MainActivity.callClearRoomCode(this.activity);
            case 6:
                return MainActivity.callStartUpdate(this.activity);
            case 7:
                return MainActivity.callDismissUpdate(this.activity);
            case 8:
                return MainActivity.callFinish(this.activity);
            default:
                return MainActivity.callVerifying(this.activity);
        }
    }
}
