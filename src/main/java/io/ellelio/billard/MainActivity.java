/*
 * Hosts the billiard game in a Compose host view and drives an in-app self-update flow around it.
 * Four state holders (pending update, status text, busy flag, incoming room code) are read by the
 * content lambda each time it runs, and written by update callbacks and UI actions. The updater is
 * created in onCreate and must exist before checkUpdates or startUpdate run. SelfUpdater callbacks
 * never touch state directly: each hops to the UI thread through runOnUiThread first. Room codes
 * come from the "room" query parameter of the launch intent or of later intents.
 */
package io.ellelio.billard;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import io.ellelio.billard.bridge.GameEngineController;
import io.ellelio.billard.update.SelfUpdater;
import io.ellelio.billard.update.UpdateManifest;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.ActivityAction;
import unnamed.ActivityCallback;
import unnamed.ActivityRunnable;
import unnamed.ContentLambda;
import unnamed.IntArgRunnable;
import unnamed.IntentRunnable;
import unnamed.ObjectRunnable;

public final class MainActivity extends ComponentActivity {
    public static final int $stable = 8;
    /**
     * The same controller instance is handed to BillardApp on every run of the content lambda for
     * the activity's lifetime.
     */
    private final GameEngineController engine = new GameEngineController();
    /**
     * Assigned in onCreate; checkUpdates and startUpdate throw through throwUninitialized if it is
     * still null.
     */
    private SelfUpdater updater;
    /**
     * Wall-clock time of the last check in ms. Starting at 0 means the first unforced check always
     * passes, since now minus 0 far exceeds the 30-minute interval.
     */
    private long lastUpdateCheckMs = 0;
    /**
     * Held in mutableStateOf holders rather than plain fields so the content lambda reads current
     * values through getValue each time it runs.
     */
    private final MutableState pendingUpdate$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState updateStatus$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Starts as FALSE because getUpdateBusy unboxes the value, so this holder must never contain
     * null.
     */
    private final MutableState updateBusy$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Stays null until onNewIntent delivers a room code, and is reset to null once the UI reports
     * it consumed.
     */
    private final MutableState incomingRoomCode$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());

    private final UpdateManifest getPendingUpdate() {
        return (UpdateManifest) pendingUpdate$delegate.getValue();
    }
    private final void setPendingUpdate(UpdateManifest updateManifest) {
        pendingUpdate$delegate.setValue(updateManifest);
    }
    private final String getUpdateStatus() {
        return (String) updateStatus$delegate.getValue();
    }
    private final void setUpdateStatus(String str) {
        updateStatus$delegate.setValue(str);
    }
    private final boolean getUpdateBusy() {
        return (Boolean) updateBusy$delegate.getValue();
    }
    private final void setUpdateBusy(boolean busy) {
        updateBusy$delegate.setValue(Boolean.valueOf(busy));
    }
    private final String getIncomingRoomCode() {
        return (String) incomingRoomCode$delegate.getValue();
    }
    private final void setIncomingRoomCode(String str) {
        incomingRoomCode$delegate.setValue(str);
    }

    /**
     * These static call methods only forward to the private handlers below, so the helper action
     * and runnable classes can reach them; each passes its arguments through unchanged.
     */
    public static Unit callDismissUpdate(MainActivity activity) {
        return dismissPendingUpdate(activity);
    }

    public static void callInstallReady(MainActivity activity, Intent intent) {
        launchInstall(activity, intent);
    }

    public static void callShowVerifying(MainActivity activity) {
        showVerifying(activity);
    }

    public static void callRequestPermission(MainActivity activity, Intent intent) {
        requestInstallPermission(activity, intent);
    }

    public static Unit callClearRoomCode(MainActivity activity) {
        return consumeRoomCode(activity);
    }

    public static void callShowFailure(MainActivity activity, String message) {
        showFailure(activity, message);
    }

    public static void callApplyUpdateCheck(MainActivity activity, UpdateManifest manifest) {
        applyUpdateCheck(activity, manifest);
    }

    public static Unit callContent(MainActivity activity, String roomCode, Composer composer, int flags) {
        return activityContent(activity, roomCode, composer, flags);
    }

    public static Unit callProgress(MainActivity activity, int progress) {
        return onProgress(activity, progress);
    }

    public static Unit callPermissionNeeded(MainActivity activity, Intent intent) {
        return onPermissionNeeded(activity, intent);
    }

    public static Unit callUpdateChecked(MainActivity activity, UpdateManifest manifest) {
        return onUpdateChecked(activity, manifest);
    }

    public static Unit callFinish(MainActivity activity) {
        return closeApp(activity);
    }

    public static Unit callInstall(MainActivity activity, Intent intent) {
        return onInstallReady(activity, intent);
    }

    public static Unit callVerifying(MainActivity activity) {
        return onVerifying(activity);
    }

    public static Unit callStartUpdate(MainActivity activity) {
        return startUpdateNow(activity);
    }

    public static Unit callFailed(MainActivity activity, String message) {
        return onFailed(activity, message);
    }

    public static void callShowProgress(MainActivity activity, int progress) {
        showProgress(activity, progress);
    }

    private static final Unit onUpdateChecked(MainActivity activity, UpdateManifest manifest) {
        // A null manifest leaves the current prompt and status untouched. A non-null one is posted
        // to the UI thread so that the state writes happen there whatever thread the callback ran
        // on.
        if (manifest != null) {
            activity.runOnUiThread(new ObjectRunnable(activity, manifest, (byte) 12));
        }
        return Unit.INSTANCE;
    }

    private static final void applyUpdateCheck(MainActivity activity, UpdateManifest manifest) {
        // Clears the old status and busy flag along with the new manifest, so a fresh prompt shows
        // without leftover download or error text.
        activity.setPendingUpdate(manifest);
        activity.setUpdateStatus(null);
        activity.setUpdateBusy(false);
    }

    /**
     * Composable content of the activity.
     */
    private static final Unit activityContent(MainActivity activity, String roomCode, Composer composer, int flags) {
        // Both inputs come from the low two bits of flags; for example, flags 2 gives shouldRun
        // false and forced 0, letting the composer skip this run.
        boolean shouldRun = (flags & 3) != 2;
        int forced = flags & 1;
        if (composer.shouldExecute(shouldRun, forced)) {
            GameEngineController engine = activity.engine;
            String incomingRoomCode = activity.getIncomingRoomCode();
            // Each action is created once and reused until the composer reports the activity
            // changed or the slot is empty. The four rememberedValue calls take no key, so they
            // rely on running in this fixed order; reordering them or making one conditional would
            // hand an action another's cached slot.
            boolean changed = composer.changed(activity);
            Object clearRoomCode = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (changed || clearRoomCode == empty) {
                clearRoomCode = new ActivityAction(activity, (byte) 5);
                composer.updateRememberedValue(clearRoomCode);
            }
            Function0 onRoomCodeConsumed = (Function0) clearRoomCode;
            UpdateManifest pendingUpdate = activity.getPendingUpdate();
            String updateStatus = activity.getUpdateStatus();
            boolean updateBusy = activity.getUpdateBusy();
            boolean changed1 = composer.changed(activity);
            Object startUpdate = composer.rememberedValue();
            if (changed1 || startUpdate == empty) {
                startUpdate = new ActivityAction(activity, (byte) 6);
                composer.updateRememberedValue(startUpdate);
            }
            Function0 onUpdateNow = (Function0) startUpdate;
            boolean changed2 = composer.changed(activity);
            Object dismissUpdate = composer.rememberedValue();
            if (changed2 || dismissUpdate == empty) {
                dismissUpdate = new ActivityAction(activity, (byte) 7);
                composer.updateRememberedValue(dismissUpdate);
            }
            Function0 onUpdateLater = (Function0) dismissUpdate;
            boolean changed3 = composer.changed(activity);
            Object finish = composer.rememberedValue();
            if (changed3 || finish == empty) {
                finish = new ActivityAction(activity, (byte) 8);
                composer.updateRememberedValue(finish);
            }
            // The launch room code is passed in, and the incoming code is read from state. The
            // last argument combines the $stable values of both types, with UpdateManifest's
            // shifted left by 12.
            MainActivityKt.BillardApp(engine, roomCode, incomingRoomCode, onRoomCodeConsumed, pendingUpdate, updateStatus,
                    updateBusy, onUpdateNow, onUpdateLater, (Function0) finish, composer,
                    GameEngineController.$stable | UpdateManifest.$stable << 12);
        } else {
            // When the run is skipped, the previous output of this group is kept unchanged.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit consumeRoomCode(MainActivity activity) {
        // Clearing the code after the UI consumes it stops the same code from being delivered
        // again on the next run.
        activity.setIncomingRoomCode(null);
        return Unit.INSTANCE;
    }

    /**
     * Start the self-update (download + install).
     */
    private static final Unit startUpdateNow(MainActivity activity) {
        activity.startUpdate();
        return Unit.INSTANCE;
    }

    /**
     * Drop the pending update prompt — re-offered on the next check.
     */
    private static final Unit dismissPendingUpdate(MainActivity activity) {
        activity.setPendingUpdate(null);
        return Unit.INSTANCE;
    }

    /**
     * Close the app entirely (decline).
     */
    private static final Unit closeApp(MainActivity activity) {
        activity.finish();
        return Unit.INSTANCE;
    }

    private final void startUpdate() {
        // This is a no-op without a pending update, for example after an install intent has
        // already cleared it.
        UpdateManifest pendingUpdate = getPendingUpdate();
        if (pendingUpdate == null) {
            return;
        }
        // Busy and a 0 progress status are set before the download starts, so the UI reacts at
        // once instead of waiting for the first progress callback.
        setUpdateBusy(true);
        setUpdateStatus(getString(R.string.update_downloading, Integer.valueOf(0)));
        SelfUpdater selfUpdater = this.updater;
        if (selfUpdater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updater");
            // This line is never reached, because throwUninitialized already throws; it only ends
            // the branch.
            throw null;
        }
        // The five callbacks reach the startUpdate handlers below: progress, verifying, install
        // intent, permission intent and failure. Each one first posts to the UI thread.
        selfUpdater.downloadAndInstall(pendingUpdate, new ActivityCallback(this, (byte) 3), new ActivityAction(this, (byte) 9),
                new ActivityCallback(this, (byte) 4), new ActivityCallback(this, (byte) 0), new ActivityCallback(this, (byte) 1));
    }

    private static final Unit onProgress(MainActivity activity, int progress) {
        // For example, a progress value of 42 is posted and formatted into update_downloading,
        // replacing the 0 shown at the start.
        activity.runOnUiThread(new IntArgRunnable(activity, progress, (byte) 2));
        return Unit.INSTANCE;
    }

    private static final void showProgress(MainActivity activity, int progress) {
        activity.setUpdateStatus(activity.getString(R.string.update_downloading, Integer.valueOf(progress)));
    }

    private static final Unit onVerifying(MainActivity activity) {
        activity.runOnUiThread(new ActivityRunnable(activity, (byte) 2));
        return Unit.INSTANCE;
    }

    /**
     * Download finished; shown until the install is dispatched.
     */
    private static final void showVerifying(MainActivity activity) {
        activity.setUpdateStatus(activity.getString(R.string.update_verifying));
    }

    private static final Unit onInstallReady(MainActivity activity, Intent intent) {
        activity.runOnUiThread(new IntentRunnable(activity, intent, (byte) 1));
        return Unit.INSTANCE;
    }

    private static final void launchInstall(MainActivity activity, Intent intent) {
        // Busy and the pending update are cleared before the install intent is launched, so the
        // prompt is gone when the user returns.
        activity.setUpdateBusy(false);
        activity.setPendingUpdate(null);
        activity.startActivity(intent);
    }

    private static final Unit onPermissionNeeded(MainActivity activity, Intent intent) {
        activity.runOnUiThread(new IntentRunnable(activity, intent, (byte) 0));
        return Unit.INSTANCE;
    }

    private static final void requestInstallPermission(MainActivity activity, Intent intent) {
        // The pending update is kept here, so after granting the permission the user can start the
        // update again from the same prompt.
        activity.setUpdateBusy(false);
        activity.setUpdateStatus(activity.getString(R.string.update_permission));
        activity.startActivity(intent);
    }

    private static final Unit onFailed(MainActivity activity, String message) {
        activity.runOnUiThread(new ObjectRunnable(activity, message, (byte) 11));
        return Unit.INSTANCE;
    }

    private static final void showFailure(MainActivity activity, String message) {
        // The failure message is formatted into update_failed. The pending update is kept, which
        // leaves a retry possible.
        activity.setUpdateBusy(false);
        activity.setUpdateStatus(activity.getString(R.string.update_failed, message));
    }

    /**
     * Idempotent bar hiding — re-applied on resume and on focus.
     */
    private final void hideSystemBars() {
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // A new controller is built on every call and chosen by SDK level (35 and up, 30 to 34,
        // older), so nothing carries over between calls.
        WindowInsetsControllerCompat barsController = new WindowInsetsControllerCompat(window, decorView);
        barsController.hide(WindowInsetsCompat.Type.systemBars());
        barsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Checks for an update at most every 30 minutes unless forced.
     */
    private final void checkUpdates(boolean force) {
        long nowMs = System.currentTimeMillis();
        // 1800000 ms is 30 minutes. For example, a resume 10 minutes after a check gives 600000,
        // which is below the limit, so the method returns. The timestamp is stored before the
        // asynchronous check, so a check that finds nothing still resets the interval.
        if (!force && nowMs - lastUpdateCheckMs < 1800000L) {
            return;
        }
        lastUpdateCheckMs = nowMs;
        SelfUpdater selfUpdater = updater;
        if (selfUpdater != null) {
            selfUpdater.checkForUpdate(new ActivityCallback(this, (byte) 2));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("updater");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // Edge-to-edge layout is chosen by SDK level; below 30 the decor view gets extra system UI
        // visibility bits added to its current ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(w, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(w, false);
        } else {
            View decorView = w.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The cutout mode attribute is set only below SDK 35.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemBars();
        // The updater must be created before checkUpdates(true) at the end of this method. Calling
        // checkUpdates earlier would hit throwUninitialized.
        updater = new SelfUpdater(getApplicationContext());
        // The launch room code is captured into the content lambda once and is not upper-cased.
        // Codes arriving later go through incomingRoomCode instead.
        String launchRoomCode = extractRoomCode(getIntent());
        ContentLambda content = new ContentLambda(this, launchRoomCode, (byte) 9);
        Function2 contentHolder = ComposableLambdaKt.composableLambdaInstance(404350873, true, content);
        ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingView;
        // If the content frame already holds a host view, only its content is replaced. Otherwise
        // a new host is created, owners are registered and the view is attached.
        if (childAt instanceof ComposeView) {
            existingView = (ComposeView) childAt;
        } else {
            existingView = null;
        }
        if (existingView != null) {
            existingView.setParentCompositionContext(null);
            existingView.setContent(contentHolder);
        } else {
            ComposeView hostView = new ComposeView(this);
            hostView.setParentCompositionContext(null);
            hostView.setContent(contentHolder);
            View decorView = getWindow().getDecorView();
            // Register this activity as the view tree owners if none are set yet.
            if (ViewTreeLifecycleOwner.get(decorView) == null) {
                decorView.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, this);
            }
            if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
                decorView.setTag(androidx.lifecycle.viewmodel.R.id.view_tree_view_model_store_owner, this);
            }
            if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
                decorView.setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, this);
            }
            setContentView(hostView, defaultLayoutParams);
        }
        // This check is forced on every creation, bypassing the 30-minute interval.
        checkUpdates(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls return this newest one rather
        // than the launch intent.
        setIntent(intent);
        String roomCode = extractRoomCode(intent);
        if (roomCode != null) {
            // Locale.ROOT keeps the upper-casing independent of the device locale. An intent
            // without a usable code leaves any earlier incoming code in place.
            setIncomingRoomCode(roomCode.toUpperCase(Locale.ROOT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemBars();
        // This is unforced. Right after onCreate the timestamp was just set, so the first resume
        // skips the check.
        checkUpdates(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars are re-hidden only when focus is gained, for example after a dialog or the
        // notification shade closes.
        if (hasFocus) {
            hideSystemBars();
        }
    }

    private final String extractRoomCode(Intent intent) {
        String queryParameter;
        Uri data = intent != null ? intent.getData() : null;
        // Returns null for a null intent, missing data, a missing room parameter or a blank value;
        // for example, "room=" yields an empty string, which counts as blank.
        if (data == null || (queryParameter = data.getQueryParameter("room")) == null || StringsKt.isBlank(queryParameter)) {
            return null;
        }
        return queryParameter;
    }
}
