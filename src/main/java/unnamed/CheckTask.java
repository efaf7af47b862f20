/*
 * Runs an update check on the updater's executor: the only variant, 18, hands the result
 * callback to SelfUpdater's check.
 */
package unnamed;

import io.ellelio.billard.update.SelfUpdater;

import kotlin.jvm.functions.Function1;

public final class CheckTask implements Runnable {
    public final byte variant;
    public final SelfUpdater updater;
    public final Function1 onResult;

    public CheckTask(SelfUpdater updater, Function1 onResult, byte variant) {
        this.variant = variant;
        this.updater = updater;
        this.onResult = onResult;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default:
                SelfUpdater.runUpdateCheck(this.updater, this.onResult);
        }
    }
}
