/*
 * One pointer-down callback class serving two controls, chosen by variant: 0 forwards to
 * onDownSpin with a two-argument delegate, any other value to onDownElevation with a one-argument
 * delegate. The scope, spin state and delegate are stored unchanged and passed on with the pointer
 * change; the delegate's type must match the variant, or the cast in invoke throws
 * ClassCastException.
 */
package io.ellelio.billard.ui;

import io.ellelio.billard.bridge.SpinState;

import unnamed.ControlScope;
import unnamed.FunctionBase;
import unnamed.OneArgFunction;
import unnamed.PointerChange;
import unnamed.TwoArgFunction;

public final class SpinControlAction implements OneArgFunction {
    public final byte variant;
    public final ControlScope scope;
    public final SpinState spinState;
    public final FunctionBase delegate;

    public SpinControlAction(ControlScope scope, SpinState spinState, FunctionBase delegate, byte variant) {
        this.variant = variant;
        this.scope = scope;
        this.spinState = spinState;
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(Object obj) {
        PointerChange event = (PointerChange) obj;
        switch (this.variant) {
            case 0:
                return GameHudOverlayKt$NativeSpinControl$1$1$1$1$1.onDownSpin(this.scope, this.spinState, (TwoArgFunction) this.delegate, event);
            default:
                return GameHudOverlayKt$NativeSpinControl$1$1$1$3$1$1.onDownElevation(this.scope, this.spinState, (OneArgFunction) this.delegate, event);
        }
    }
}
