/*
 * Disposable-effect body holding the controller and the WebView it captured; its one variant (12)
 * builds the handle that detaches the controller and destroys the view on disposal.
 */
package unnamed;

import android.webkit.WebView;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;

import io.ellelio.billard.bridge.GameEngineController;
import io.ellelio.billard.ui.GameCanvasHostKt;

import kotlin.jvm.functions.Function1;

public final class CapturedPairLambda implements Function1<DisposableEffectScope, DisposableEffectResult> {
    public final byte variant;
    public final GameEngineController controller;
    public final WebView webView;

    public CapturedPairLambda(GameEngineController controller, WebView webView, byte variant) {
        this.variant = variant;
        this.controller = controller;
        this.webView = webView;
    }

    @Override
    public final DisposableEffectResult invoke(DisposableEffectScope scope) {
        switch (this.variant) {
            default:
                return GameCanvasHostKt.createWebViewDisposable(this.controller, this.webView, scope);
        }
    }
}
