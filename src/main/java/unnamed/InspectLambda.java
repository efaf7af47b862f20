/*
 * The verifier's archive reader: the only variant, 7, reads a file's package info through
 * SelfUpdater.
 */
package unnamed;

import io.ellelio.billard.update.SelfUpdater;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class InspectLambda implements Function1 {
    public final byte variant;
    public final SelfUpdater updater;

    public InspectLambda(SelfUpdater updater, byte variant) {
        this.variant = variant;
        this.updater = updater;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            default:
                return SelfUpdater.inspectForVerifier(this.updater, (File) obj);
        }
    }
}
