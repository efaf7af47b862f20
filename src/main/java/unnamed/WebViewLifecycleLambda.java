/*
 * Lifecycle callback for the game WebView, chosen by variant: 0 resumes the view on ON_RESUME,
 * any other value pauses it on ON_PAUSE. The view is stored unchanged and handed to the bridge.
 */
package unnamed;

import android.webkit.WebView;

import io.ellelio.billard.ui.GameCanvasHostKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WebViewLifecycleLambda implements Function0<Unit> {
    public final byte variant;
    public final WebView webView;

    public WebViewLifecycleLambda(WebView webView, byte variant) {
        this.variant = variant;
        this.webView = webView;
    }

    @Override
    public final Unit invoke() {
        switch (this.variant) {
            case 0:
                return GameCanvasHostKt.resumeWebView(this.webView);
            default:
                return GameCanvasHostKt.pauseWebView(this.webView);
        }
    }
}
