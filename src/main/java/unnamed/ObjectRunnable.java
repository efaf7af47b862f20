/*
 * Runs on the UI thread for MainActivity with one captured value, chosen by variant: 11 shows the
 * failure text, and any other value applies the manifest an update check found.
 */
package unnamed;

import io.ellelio.billard.MainActivity;
import io.ellelio.billard.update.UpdateManifest;

public final class ObjectRunnable implements Runnable {
    public final byte variant;
    public final MainActivity activity;
    public final Object value;

    public ObjectRunnable(MainActivity activity, Object value, byte variant) {
        this.variant = variant;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 11:
                MainActivity.callShowFailure(this.activity, (String) this.value);
                return;
            default:
                MainActivity.callApplyUpdateCheck(this.activity, (UpdateManifest) this.value);
        }
    }
}
