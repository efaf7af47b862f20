/*
 * Checks a remote manifest for a newer build of this app, downloads it, and hands the caller an
 * install intent after verification. All work runs on one single-thread executor, so a check and a
 * download never overlap and later requests queue behind earlier ones. Results leave only through
 * the callbacks passed in. A check reports a manifest or null. A download reports progress, the
 * start of installation, and then an error text, a permission-settings intent or the install
 * intent.
 */
package io.ellelio.billard.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import io.ellelio.billard.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import unnamed.CheckTask;
import unnamed.InspectLambda;

public final class SelfUpdater {
    public static final int $stable = 8;
    private final Context context;
    /**
     * A single worker thread serializes update checks and downloads.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ApkVerifier verifier;

    public SelfUpdater(Context context) {
        context.getClass();
        this.context = context;
        String packageName = context.getPackageName();
        packageName.getClass();
        this.verifier = new ApkVerifier(packageName, new InspectLambda(this, (byte) 7));
    }

    /**
     * Static bridges that give other classes access to the private helpers below.
     */
    public static ArchiveInfo inspectForVerifier(SelfUpdater updater, File file) {
        return inspectApk(updater, file);
    }

    public static void runUpdateCheck(SelfUpdater updater, Function1 onResult) {
        performUpdateCheck(updater, onResult);
    }

    private static final ArchiveInfo inspectApk(SelfUpdater updater, File file) {
        file.getClass();
        return ApkVerifierKt.inspectArchive(updater.context, file);
    }

    public final void checkForUpdate(Function1 onResult) {
        onResult.getClass();
        // Returns at once; the check runs later on the executor thread.
        this.executor.execute(new CheckTask(this, onResult, (byte) 18));
    }

    private static final void performUpdateCheck(SelfUpdater updater, Function1 onResult) {
        try {
            // Read first, so a failure to read the installed app also ends in onResult(null).
            InstalledApp installed = ApkVerifierKt.readInstalledApp(updater.context);
            HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.MANIFEST_URL).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            // Any status other than 200 counts as no update.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                onResult.invoke(null);
                return;
            }
            InputStream stream = connection.getInputStream();
            String text;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int total = 0;
                while (true) {
                    int c = stream.read(buf);
                    if (c < 0) {
                        break;
                    }
                    // The running total is checked before writing, so at most 16384 bytes are
                    // kept. If reads return full 4096-byte chunks, the fifth brings it to 20480
                    // and throws InvalidManifest, which is reported below as null.
                    total += c;
                    if (total <= UpdateManifest.MAX_MANIFEST_BYTES) {
                        out.write(buf, 0, c);
                    } else {
                        throw new InvalidManifest("manifest too large");
                    }
                }
                text = out.toString("UTF-8");
            } catch (Throwable e) {
                CloseableKt.closeFinally(stream, e);
                throw e;
            }
            // Normal path: closes the stream with no pending error.
            CloseableKt.closeFinally(stream, null);
            UpdateManifest manifest = UpdateManifest.Companion.parse(text);
            // An update is offered only when its version code is strictly greater and the device
            // meets minSdk; installed 12 with manifest 12 gives null.
            onResult.invoke((manifest.getVersionCode() <= installed.getVersionCode() || Build.VERSION.SDK_INT < manifest.getMinSdk()) ? null : manifest);
        } catch (Exception exc) {
            onResult.invoke(null);
        }
    }

    /**
     * All callbacks run on the executor thread. A run normally ends in onError,
     * onPermissionContinuation or onLaunchIntent.
     */
    public final void downloadAndInstall(UpdateManifest manifest, Function1 onProgress, Function0 onInstallStarted, Function1 onLaunchIntent, Function1 onPermissionContinuation, Function1 onError) {
        manifest.getClass();
        onProgress.getClass();
        onInstallStarted.getClass();
        onLaunchIntent.getClass();
        onPermissionContinuation.getClass();
        onError.getClass();
        this.executor.execute(() -> {
            // Clearing the updates directory first removes any earlier download, partial or
            // complete.
            File dir = new File(this.context.getCacheDir(), "updates");
            dir.mkdirs();
            File[] oldFiles = dir.listFiles();
            if (oldFiles != null) {
                for (File it : oldFiles) {
                    it.delete();
                }
            }
            // Data goes to the .part file and is renamed only after the whole body is written, so
            // the .apk name never refers to a partial download.
            File part = new File(dir, "billard-" + manifest.getVersionName() + ".apk.part");
            File apk = new File(dir, "billard-" + manifest.getVersionName() + ".apk");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(manifest.getUrl()).openConnection();
                connection.setConnectTimeout(12000);
                connection.setReadTimeout(30000);
                connection.setUseCaches(false);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    onError.invoke("HTTP " + connection.getResponseCode());
                    return;
                }
                InputStream stream = connection.getInputStream();
                try {
                    FileOutputStream output = new FileOutputStream(part);
                    try {
                        byte[] buf = new byte[32768];
                        long written = 0;
                        int lastPct = -1;
                        while (true) {
                            int c = stream.read(buf);
                            if (c < 0) {
                                break;
                            }
                            written += c;
                            // Hard cap of 100 MiB (104857600 bytes); the check comes before the
                            // write, so nothing past the cap reaches disk.
                            if (written <= UpdateManifest.MAX_APK_BYTES) {
                                output.write(buf, 0, c);
                                // Percent of the manifest size, clamped so a longer body still
                                // reports 100; size 2,000,000 after 32768 bytes gives 1. The value
                                // is reported only when it changes.
                                int pct = RangesKt.coerceIn((int) ((100 * written) / manifest.getSize()), 0, 100);
                                if (pct != lastPct) {
                                    onProgress.invoke(pct);
                                    lastPct = pct;
                                }
                            } else {
                                throw new IllegalStateException("APK too large");
                            }
                        }
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(output, e);
                        throw e;
                    }
                    output.close();
                } catch (Throwable e) {
                    CloseableKt.closeFinally(stream, e);
                    throw e;
                }
                stream.close();
                // Renamed only after both streams are closed, so the file is complete.
                if (!part.renameTo(apk)) {
                    throw new IllegalStateException("rename failed");
                }
                // Signals the next phase before verification, which rehashes the whole file.
                onInstallStarted.invoke();
                InstalledApp app = ApkVerifierKt.readInstalledApp(this.context);
                // Installed certificates are read again here, so the comparison uses the app as it
                // is installed now.
                Verification v = this.verifier.verify(apk, manifest, app);
                if (v instanceof Verification.Failed) {
                    // A rejected file is deleted, and the reason name, such as HASH or SIGNATURE,
                    // becomes the error text.
                    apk.delete();
                    onError.invoke(((Verification.Failed) v).getReason().name());
                    return;
                }
                // Guard for any Verification value other than Failed or Ok.
                if (!Intrinsics.areEqual(v, Verification.Ok.INSTANCE)) {
                    throw new NoWhenBranchMatchedException();
                }
                // Without permission to install packages, the caller gets this app's settings
                // intent and no install intent is built; the verified file stays in the cache.
                if (!this.context.getPackageManager().canRequestPackageInstalls()) {
                    onPermissionContinuation.invoke(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + this.context.getPackageName())));
                    return;
                }
                // The authority must match a FileProvider declared for this package; otherwise
                // getUriForFile throws and the run ends in onError.
                Uri fileUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".update.fileprovider", apk);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                onLaunchIntent.invoke(intent);
            } catch (Exception e) {
                // Any failure removes both the partial and the complete file; a null message
                // becomes "download error".
                part.delete();
                apk.delete();
                String message = e.getMessage();
                if (message == null) {
                    message = "download error";
                }
                onError.invoke(message);
            }
        });
    }
}
