/*
 * AndroidView factory holding the WebView it captured; its one variant (21) hands back that view
 * for any context, so no second view is built.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebView;

import io.ellelio.billard.ui.GameCanvasHostKt;

import kotlin.jvm.functions.Function1;

public final class CapturedValueLambda implements Function1<Context, WebView> {
    public final byte variant;
    public final WebView webView;

    public CapturedValueLambda(WebView webView, byte variant) {
        this.variant = variant;
        this.webView = webView;
    }

    @Override
    public final WebView invoke(Context context) {
        switch (this.variant) {
            default:
                return GameCanvasHostKt.provideWebView(this.webView, context);
        }
    }
}
