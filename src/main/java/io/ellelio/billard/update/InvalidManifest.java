/*
 * Checked exception for a rejected update manifest; its message must be non-null.
 */
package io.ellelio.billard.update;

import java.util.Objects;

public final class InvalidManifest extends Exception {
    public static final int $stable = 8;

    public InvalidManifest(String message) {
        super(Objects.requireNonNull(message));
    }
}
