/*
 * Decides whether a downloaded APK may be installed as an update of the running app. An injected
 * function reads the archive's package name, version and signing certificates. verify returns Ok,
 * or a Failed verification naming the first check that did not pass.
 */
package io.ellelio.billard.update;

import java.io.File;
import java.io.FileNotFoundException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ApkVerifier {
    public static final int $stable = 0;
    private final String packageName;
    /**
     * Returns ArchiveInfo for a file or null; verify reports null as UNREADABLE.
     */
    private final Function1 inspect;

    public ApkVerifier(String packageName, Function1 inspect) {
        packageName.getClass();
        inspect.getClass();
        this.packageName = packageName;
        this.inspect = inspect;
    }

    public final Verification verify(File file, UpdateManifest manifest, InstalledApp installed) throws FileNotFoundException {
        file.getClass();
        manifest.getClass();
        installed.getClass();
        // Size is checked before hashing, so a truncated or missing file fails without being read;
        // a directory also reports SIZE.
        if (!file.isFile() || file.length() != manifest.getSize()) {
            return new Verification.Failed(Verification.Reason.SIZE);
        }
        // Compared as a plain string against lower-case hex from sha256Hex, so an upper-case
        // manifest hash yields HASH.
        if (!Intrinsics.areEqual(ApkVerifierKt.sha256Hex(file), manifest.getSha256())) {
            return new Verification.Failed(Verification.Reason.HASH);
        }
        ArchiveInfo info = (ArchiveInfo) this.inspect.invoke(file);
        if (info == null) {
            return new Verification.Failed(Verification.Reason.UNREADABLE);
        }
        if (!Intrinsics.areEqual(info.getPackageName(), this.packageName)) {
            return new Verification.Failed(Verification.Reason.PACKAGE);
        }
        if (info.getVersionCode() != manifest.getVersionCode()) {
            return new Verification.Failed(Verification.Reason.VERSION);
        }
        // The archive must have certificates, its set must equal the installed set exactly, and it
        // must contain the manifest's hash. Example: archive {A,B} with installed {A} fails even
        // if the manifest names A.
        if (info.getCertSha256().isEmpty() || !Intrinsics.areEqual(info.getCertSha256(), installed.getCertSha256()) || !info.getCertSha256().contains(manifest.getSigningCertSha256())) {
            return new Verification.Failed(Verification.Reason.SIGNATURE);
        }
        return Verification.Ok.INSTANCE;
    }
}
