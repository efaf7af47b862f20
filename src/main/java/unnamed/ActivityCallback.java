/*
 * A one-argument callback of MainActivity, chosen by variant: 0 takes the permission intent, 1 the
 * failure text, 2 the result of an update check, 3 the download percent, and any other value the
 * install intent.
 */
package unnamed;

import android.content.Intent;

import io.ellelio.billard.MainActivity;
import io.ellelio.billard.update.UpdateManifest;

import kotlin.jvm.functions.Function1;

public final class ActivityCallback implements Function1 {
    public final byte variant;
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity, byte variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return MainActivity.callPermissionNeeded(this.activity, (Intent) obj);
            case 1:
                return MainActivity.callFailed(this.activity, (String) obj);
            case 2:
                return MainActivity.callUpdateChecked(this.activity, (UpdateManifest) obj);
            case 3:
                return MainActivity.callProgress(this.activity, ((Number) obj).intValue());
            default:
                return MainActivity.callInstall(this.activity, (Intent) obj);
        }
    }
}
