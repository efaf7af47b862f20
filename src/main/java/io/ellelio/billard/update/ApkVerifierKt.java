/*
 * Hashing and package-manager helpers behind update verification. sha256Hex digests a file.
 * inspectArchive and readInstalledApp read the package name, version code and signing certificates
 * of a downloaded APK and of the running app. signingCertSha256Set turns certificates into a set
 * of hex SHA-256 strings, so the verifier can compare both sides as plain string sets.
 */
package io.ellelio.billard.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.io.CloseableKt;

public final class ApkVerifierKt {
    /**
     * Streams the file through SHA-256 in 64 KiB chunks, so a large APK is never held in memory at
     * once.
     */
    public static final String sha256Hex(File file) throws FileNotFoundException {
        try {
            file.getClass();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream stream = new FileInputStream(file);
            try {
                byte[] buf = new byte[65536];
                while (true) {
                    int c = stream.read(buf);
                    if (c < 0) {
                        break;
                    }
                    digest.update(buf, 0, c);
                }
            } catch (Throwable e) {
                // On failure the stream is closed with the original error attached before
                // rethrowing; the normal path closes it after the loop.
                CloseableKt.closeFinally(stream, e);
                throw e;
            }
            stream.close();
            return toHex(digest.digest());
        } catch (Throwable e) {
            // Checked failures, such as an I/O error, leave this method as they are through
            // sneakyThrow instead of being wrapped.
            throw sneakyThrow(e);
        }
    }

    public static final ArchiveInfo inspectArchive(Context context, File apk) {
        context.getClass();
        apk.getClass();
        // A file the package manager cannot parse yields null, which the verifier maps to
        // UNREADABLE.
        PackageInfo inf = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
        if (inf == null) {
            return null;
        }
        String packageName = inf.packageName;
        packageName.getClass();
        // The cast keeps only the low 32 bits of the long version code; that int is what the
        // verifier compares with the manifest.
        return new ArchiveInfo(packageName, (int) inf.getLongVersionCode(), signingCertSha256Set(inf));
    }

    public static final InstalledApp readInstalledApp(Context context) throws PackageManager.NameNotFoundException {
        context.getClass();
        // Reads this app's own package with the same flag as inspectArchive, so both certificate
        // sets come from the same source.
        PackageInfo inf = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        return new InstalledApp((int) inf.getLongVersionCode(), signingCertSha256Set(inf));
    }

    public static final Set<String> signingCertSha256Set(PackageInfo info) {
        try {
            Signature[] sigs;
            info.getClass();
            SigningInfo si = info.signingInfo;
            // No signing info gives an empty set, which ApkVerifier rejects as SIGNATURE.
            if (si == null) {
                return EmptySet.INSTANCE;
            }
            // With several signers the current signers are hashed; with one signer the whole
            // rotation history is hashed, so a rotated key adds one entry per past certificate.
            if (si.hasMultipleSigners()) {
                sigs = si.getApkContentsSigners();
                sigs.getClass();
            } else {
                sigs = si.getSigningCertificateHistory();
                sigs.getClass();
            }
            // One digest instance serves every certificate because digest(byte[]) resets it after
            // each call.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Insertion-ordered set: repeated certificates collapse into one entry, so set
            // comparison ignores duplicates.
            LinkedHashSet<String> result = new LinkedHashSet<>();
            for (Signature signature : sigs) {
                result.add(toHex(digest.digest(signature.toByteArray())));
            }
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Lower-case hex without separators.
    public static final String toHex(byte[] bytes) {
        bytes.getClass();
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int count = 0;
        for (byte b : bytes) {
            if (++count > 1) {
                builder.append("");
            }
            builder.append(byteToHex(b));
        }
        builder.append("");
        return builder.toString();
    }

    /**
     * %02x on a Byte prints its unsigned value as two digits: 10 gives 0a, -1 gives ff.
     */
    private static final CharSequence byteToHex(byte b) {
        return String.format("%02x", b);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write throw sneakyThrow(e) so the compiler sees the path end; the generic cast
        // is not checked at run time, so the original exception type escapes.
        throw (T) thrown;
    }
}
