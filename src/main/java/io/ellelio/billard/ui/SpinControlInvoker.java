/*
 * Drag counterpart of SpinControlAction: invoke casts its two arguments to a pointer offset and a
 * pointer change, then dispatches on variant, 0 to onDragSpin with a two-argument delegate and any
 * non-zero value to onDragElevation with a one-argument delegate. Callers must pair each variant
 * with the matching delegate type, since the cast runs on every call and a mismatch throws
 * ClassCastException.
 */
package io.ellelio.billard.ui;

import io.ellelio.billard.bridge.SpinState;

import unnamed.ControlScope;
import unnamed.FunctionBase;
import unnamed.OneArgFunction;
import unnamed.PointerChange;
import unnamed.PointerOffset;
import unnamed.TwoArgFunction;

public final class SpinControlInvoker implements TwoArgFunction {
    public final byte variant;
    public final ControlScope scope;
    public final SpinState spinState;
    public final FunctionBase delegate;

    public SpinControlInvoker(ControlScope scope, SpinState spinState, FunctionBase delegate, byte variant) {
        this.variant = variant;
        this.scope = scope;
        this.spinState = spinState;
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PointerOffset offset = (PointerOffset) obj;
        PointerChange change = (PointerChange) obj2;
        switch (this.variant) {
            case 0:
                return GameHudOverlayKt$NativeSpinControl$1$1$1$1$1.onDragSpin(this.scope, this.spinState, (TwoArgFunction) this.delegate, offset, change);
            default:
                return GameHudOverlayKt$NativeSpinControl$1$1$1$3$1$1.onDragElevation(this.scope, this.spinState, (OneArgFunction) this.delegate, offset, change);
        }
    }
}
