/*
 * Runs on the UI thread for MainActivity with one captured intent, chosen by variant: 0 asks for
 * the install permission, and any other value starts the install.
 */
package unnamed;

import android.content.Intent;

import io.ellelio.billard.MainActivity;

public final class IntentRunnable implements Runnable {
    public final byte variant;
    public final MainActivity activity;
    public final Intent intent;

    public IntentRunnable(MainActivity activity, Intent intent, byte variant) {
        this.variant = variant;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                MainActivity.callRequestPermission(this.activity, this.intent);
                return;
            default:
                MainActivity.callInstallReady(this.activity, this.intent);
        }
    }
}
