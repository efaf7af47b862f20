/*
 * Disposal handle for the game WebView: dispose detaches the controller first and then destroys
 * the view, so the controller lets go before the view is gone.
 */
package io.ellelio.billard.ui;

import android.webkit.WebView;

import io.ellelio.billard.bridge.GameEngineController;

import androidx.compose.runtime.DisposableEffectResult;

public final class WebViewDisposable implements DisposableEffectResult {
    final GameEngineController controller;
    final WebView webView;

    public WebViewDisposable(GameEngineController controller, WebView webView) {
        this.controller = controller;
        this.webView = webView;
    }

    @Override
    public void dispose() {
        this.controller.detach();
        this.webView.destroy();
    }
}
