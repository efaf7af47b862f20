/*
 * Runs on the UI thread for MainActivity with one captured int: the only variant, 2, shows the
 * download percent.
 */
package unnamed;

import io.ellelio.billard.MainActivity;

public final class IntArgRunnable implements Runnable {
    public final byte variant;
    public final MainActivity activity;
    public final int value;

    public IntArgRunnable(MainActivity activity, int value, byte variant) {
        this.variant = variant;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default:
                MainActivity.callShowProgress(this.activity, this.value);
        }
    }
}
