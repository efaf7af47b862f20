/*
 * Runs on the UI thread for MainActivity: the only variant, 2, shows the verifying status.
 */
package unnamed;

import io.ellelio.billard.MainActivity;

public final class ActivityRunnable implements Runnable {
    public final byte variant;
    public final MainActivity activity;

    public ActivityRunnable(MainActivity activity, byte variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default:
                MainActivity.callShowVerifying(this.activity);
        }
    }
}
