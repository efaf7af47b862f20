/*
 * Embeds the game page in the UI by building one configured WebView, loading the bundled start
 * page in it and placing it in the composed layout. GameCanvasHost remembers the start URL and the
 * WebView across recompositions, ties the view to resume and pause lifecycle events, and registers
 * a disposal that detaches the controller and destroys the view. Requests for the asset host under
 * the game prefix are answered by serveBundledAsset from the app's game asset folder, with mimeFor
 * picking the content type. Other http or https links are handed to the system, and the controller
 * is exposed to page scripts and told of main-page load errors.
 */
package io.ellelio.billard.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.ellelio.billard.BuildConfig;
import io.ellelio.billard.bridge.GameEngineController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.compose.LifecycleEffectKt;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.CapturedPairLambda;
import unnamed.CapturedValueLambda;
import unnamed.GameCanvasHostRestartLambda;
import unnamed.WebViewLifecycleLambda;

public final class GameCanvasHostKt {

    private static final String TAG = "BillardCanvas";
    private static final String ASSET_HOST = "appassets.androidplatform.net";
    /**
     * Stripped by serveBundledAsset and checked by the WebViewClient.
     */
    private static final String ASSET_PREFIX = "/assets/game/";

    // ─── Composable entry ──────────────────────────────────────────────────
    public static final void GameCanvasHost(GameEngineController controller, String roomId, Modifier modifier, Composer $composer, int $changed, int default$) {
        // $changed holds what the caller already knows about each argument in three-bit groups
        // after the force bit at bit 0; in default$, bit value 4 means modifier was not passed.
        Composer composer = $composer;
        composer.startRestartGroup(-1795515637);
        int $dirty;
        // No bit of mask 6 means the caller gave no verdict on the controller, so the composer
        // compares it itself and records 4 for changed or 2 for unchanged; bit 8 selects
        // changedInstance instead of changed.
        if (($changed & 6) == 0) {
            $dirty = $changed | ((($changed & 8) == 0 ? composer.changed(controller) : composer.changedInstance(controller)) ? 4 : 2);
        } else {
            $dirty = $changed;
        }
        // roomId uses the next group: 32 means changed and 16 unchanged, read back later through
        // mask 112.
        if (($changed & 48) == 0) {
            $dirty |= composer.changed(roomId) ? 32 : 16;
        }
        boolean modifierDefaulted = (default$ & 4) != 0;
        // 384 sets both the 256 and 128 bits, and only the 128 bit enters the skip test, so a
        // defaulted modifier counts as unchanged.
        if (modifierDefaulted) {
            $dirty |= 384;
        } else if (($changed & 384) == 0) {
            $dirty |= composer.changed(modifier) ? 256 : 128;
        }
        // Mask 147 keeps the force bit and each group's unchanged bit (1, 2, 16, 128); a result of
        // 146 means no force and all three unchanged, so the body is skipped. E.g. $dirty 2|16|128
        // gives 146 and skips, while a changed roomId (32 instead of 16) gives 130 and runs the
        // body.
        if (composer.shouldExecute(($dirty & 147) != 146, $dirty & 1)) {
            if (modifierDefaulted) {
                modifier = Modifier.Companion;
            }
            // Read on every run; a different context instance causes a new WebView to be built
            // below.
            Context context = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            // True when the roomId group holds 32, whether set by the comparison above or passed
            // in by the caller.
            boolean roomChanged = ($dirty & 112) == 32;
            Object urlSlot = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // Rebuilt only on a room change or the first run. A null or blank room gives the plain
            // start URL; otherwise the room is percent-encoded, e.g. room "A B" becomes
            // room=A%20B.
            if (roomChanged || urlSlot == empty) {
                urlSlot = roomId == null || StringsKt.isBlank(roomId)
                        ? BuildConfig.GAME_URL
                        : BuildConfig.GAME_URL + "&room=" + Uri.encode(roomId);
                composer.updateRememberedValue(urlSlot);
            }
            // initialUrl is only read when a new WebView is built, so a room change alone updates
            // this slot without reloading an existing view.
            String initialUrl = (String) urlSlot;
            boolean changed4 = composer.changed(context);
            Object webViewSlot = composer.rememberedValue();
            // The view is built once per context and reused across recompositions; all setup below
            // happens before the first load.
            if ((changed4) || webViewSlot == empty) {
                WebView createWebView = new WebView(context);
                // -1 is MATCH_PARENT for both width and height; layer type 2 is hardware and
                // overscroll mode 2 turns the overscroll effect off.
                createWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                createWebView.setBackgroundColor(0xFF080D0B);
                createWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                createWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                createWebView.setVerticalScrollBarEnabled(false);
                createWebView.setHorizontalScrollBarEnabled(false);

                WebSettings s = createWebView.getSettings();
                // Scripts and DOM storage are enabled, media may play without a user tap, cache
                // mode -1 is the default policy, and zoom is off in every form with text zoom
                // fixed at 100, so system font scaling does not resize the page.
                s.setJavaScriptEnabled(true);
                s.setDomStorageEnabled(true);
                s.setMediaPlaybackRequiresUserGesture(false);
                s.setCacheMode(WebSettings.LOAD_DEFAULT);
                s.setUseWideViewPort(true);
                s.setLoadWithOverviewMode(true);
                s.setBuiltInZoomControls(false);
                s.setDisplayZoomControls(false);
                s.setSupportZoom(false);
                s.setSupportMultipleWindows(false);
                s.setTextZoom(100);
                // Appends an app marker to the default user agent so page and server code can
                // recognise this app.
                s.setUserAgentString(s.getUserAgentString() + " BillardAndroidApp/1.24.1");

                // CookieManager is process-wide, so accepting cookies affects every WebView in the
                // app; third-party cookies are enabled only for this view.
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);
                cm.setAcceptThirdPartyCookies(createWebView, true);

                // Added before loadUrl because a JavaScript interface only appears in pages loaded
                // after it is added; scripts reach the controller as AndroidBillard.
                createWebView.addJavascriptInterface(controller, "AndroidBillard");

                createWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage msg) {
                        // Errors are logged with source and line, other levels at debug; returning
                        // true marks the message handled so WebView does not log it again.
                        if (msg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                            Log.e(TAG, "JS ERROR [" + msg.sourceId() + ":" + msg.lineNumber() + "]: " + msg.message());
                        } else {
                            Log.d(TAG, "JS [" + msg.messageLevel() + "]: " + msg.message());
                        }
                        return true;
                    }
                });

                createWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        // Only paths under the game prefix on the asset host come from the app's
                        // assets; returning null for anything else lets WebView fetch it normally.
                        Uri uri = request.getUrl();
                        if (Intrinsics.areEqual(uri.getHost(), ASSET_HOST)) {
                            String path = uri.getPath();
                            if (path != null && path.startsWith(ASSET_PREFIX)) {
                                return GameCanvasHostKt.serveBundledAsset(context, path);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Only main-document failures reach the controller; failed images, scripts
                        // and other subresources are ignored here.
                        if (request.isForMainFrame()) {
                            controller.reportError("Load error " + error.getErrorCode() + ": " + error.getDescription());
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri uri = request.getUrl();
                        // false lets the WebView navigate within the bundled game itself.
                        if (Intrinsics.areEqual(uri.getHost(), ASSET_HOST)) {
                            return false;
                        }
                        // External links open in the system browser instead of the game view.
                        if (Intrinsics.areEqual(uri.getScheme(), "https") || Intrinsics.areEqual(uri.getScheme(), "http")) {
                            // Launch failures, such as no app handling the link, are swallowed, so
                            // the navigation just stops.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (Throwable ignored) {
                            }
                        }
                        // true cancels the in-view load for every other URL, so links with schemes
                        // other than http or https are dropped without opening anything.
                        return true;
                    }
                });

                // The controller is attached before loading starts, and the built view is stored
                // so later passes reuse it.
                controller.attach(createWebView);
                createWebView.loadUrl(initialUrl);
                composer.updateRememberedValue(createWebView);
                webViewSlot = createWebView;
            }
            WebView webView = (WebView) webViewSlot;
            // Resume and pause callbacks are remembered per WebView identity, so a new view gets
            // new callbacks that act on it rather than on the old one.
            boolean changed5 = composer.changedInstance(webView);
            Object resumeSlot = composer.rememberedValue();
            if ((changed5) || resumeSlot == empty) {
                resumeSlot = new WebViewLifecycleLambda(webView, (byte) 0);
                composer.updateRememberedValue(resumeSlot);
            }
            LifecycleEffectKt.LifecycleEventEffect(Lifecycle.Event.ON_RESUME, null, (Function0) resumeSlot, composer, 6, 2);
            boolean changed6 = composer.changedInstance(webView);
            Object pauseSlot = composer.rememberedValue();
            if ((changed6) || pauseSlot == empty) {
                pauseSlot = new WebViewLifecycleLambda(webView, (byte) 1);
                composer.updateRememberedValue(pauseSlot);
            }
            LifecycleEffectKt.LifecycleEventEffect(Lifecycle.Event.ON_PAUSE, null, (Function0) pauseSlot, composer, 6, 2);
            // Rebuilt when the controller group holds 4, when bit 8 asks for an instance check
            // that finds a change, or when the WebView differs; the effect itself is keyed on the
            // WebView.
            boolean changed7 = ((($dirty & 14) == 4) || (($dirty & 8) != 0 && composer.changedInstance(controller))) | composer.changedInstance(webView);
            Object disposeSlot = composer.rememberedValue();
            if ((changed7) || disposeSlot == empty) {
                disposeSlot = new CapturedPairLambda(controller, webView, (byte) 12);
                composer.updateRememberedValue(disposeSlot);
            }
            // When this host leaves composition or the WebView key changes, the returned
            // WebViewDisposable detaches the controller and destroys the view.
            EffectsKt.DisposableEffect(webView, (Function1) disposeSlot, composer, 0);
            boolean changed8 = composer.changedInstance(webView);
            Object factorySlot = composer.rememberedValue();
            if ((changed8) || factorySlot == empty) {
                factorySlot = new CapturedValueLambda(webView, (byte) 21);
                composer.updateRememberedValue(factorySlot);
            }
            // fillMaxSize is chained after the caller's modifier, so the view fills whatever
            // space that modifier leaves.
            AndroidView_androidKt.AndroidView((Function1) factorySlot, modifier.then(SizeKt.fillMaxSize(Modifier.Companion, 1f)), null, composer, 0, 4);
        } else {
            composer.skipToGroupEnd();
        }
        // A non-null scope means this body may be re-run on its own; the stored lambda re-enters
        // GameCanvasHost with the same arguments.
        ScopeUpdateScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateScope(new GameCanvasHostRestartLambda(controller, roomId, modifier, $changed, default$));
        }
    }


    /**
     * Only builds the handle; no cleanup runs until the composer calls dispose on it.
     */
    private static final DisposableEffectResult onDisposeEffectBody(GameEngineController controller, WebView webView, DisposableEffectScope $this$DisposableEffect) {
        return new WebViewDisposable(controller, webView);
    }

    /**
     * resumeTimers is process-wide in WebView, so it restarts JavaScript timers for every WebView,
     * not only this one.
     */
    private static final Unit onResumeWebView(WebView it) {
        it.onResume();
        it.resumeTimers();
        return Unit.INSTANCE;
    }

    /**
     * Only onPause is called here; pauseTimers is not, so JavaScript timers keep their state.
     */
    private static final Unit onPauseWebView(WebView it) {
        it.onPause();
        return Unit.INSTANCE;
    }

    /**
     * ctx is ignored: the factory returns the view already built and remembered above rather than
     * creating another.
     */
    private static final WebView provideWebViewBody(WebView view, Context ctx) {
        return view;
    }

    /**
     * ORs in bit 1 so the restart counts as forced, passes the flags through updateChangedFlags,
     * and leaves $force unread.
     */
    private static final Unit recomposeBody(GameEngineController controller, String roomId, Modifier modifier, int $changed, int default$, Composer $composer, int $force) {
        GameCanvasHost(controller, roomId, modifier, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), default$);
        return Unit.INSTANCE;
    }

    /**
     * Public forwarders to the private bodies above, adding no logic.
     */
    public static DisposableEffectResult createWebViewDisposable(GameEngineController controller, WebView webView, DisposableEffectScope $this$DisposableEffect) {
        return onDisposeEffectBody(controller, webView, $this$DisposableEffect);
    }

    public static WebView provideWebView(WebView webView, Context ctx) {
        return provideWebViewBody(webView, ctx);
    }

    public static Unit pauseWebView(WebView webView) {
        return onPauseWebView(webView);
    }

    public static Unit resumeWebView(WebView webView) {
        return onResumeWebView(webView);
    }

    public static Unit restartGameCanvasHost(GameEngineController controller, String roomId, Modifier modifier, int $changed, int default$, Composer $composer, int $force) {
        return recomposeBody(controller, roomId, modifier, $changed, default$, $composer, $force);
    }

    // ─── Asset interceptor ─────────────────────────────────────────────────

    private static final String mimeFor(String filename) {
        // Takes the text after the last dot, lower-cased with Locale.ROOT so locale casing rules
        // cannot alter it; no dot gives an empty extension. E.g. "sfx/Hit.OGG" yields "ogg" and
        // audio/ogg, "LICENSE" yields "" and octet-stream, and "v1.2/file" yields "2/file" and
        // octet-stream too.
        return switch (filename
                .substring(filename.lastIndexOf('.') == -1 ? filename.length() : filename.lastIndexOf('.') + 1, filename.length())
                .toLowerCase(Locale.ROOT)) {
            case "html", "htm" -> "text/html";
            case "js", "mjs" -> "application/javascript";
            case "css" -> "text/css";
            case "json", "webmanifest" -> "application/json";
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "ico" -> "image/x-icon";
            case "svg" -> "image/svg+xml";
            case "webp" -> "image/webp";
            case "ogg" -> "audio/ogg";
            case "mp3" -> "audio/mpeg";
            case "wav" -> "audio/wav";
            case "mp4" -> "video/mp4";
            case "woff2" -> "font/woff2";
            case "xml" -> "application/xml";
            case "txt" -> "text/plain";
            case "md" -> "text/plain";
            default -> "application/octet-stream";
        };
    }

    /**
     * Maps a request path to a file under the "game/" asset folder and wraps it in a response,
     * returning failures as 403 or 404 responses rather than throwing.
     */
    private static final WebResourceResponse serveBundledAsset(Context context, String path) {
        String trim;
        int i = 0;
        // E.g. "/assets/game/css/app.css" becomes "css/app.css", and the bare prefix becomes
        // empty.
        if (path.startsWith(ASSET_PREFIX)) {
            trim = path.substring(ASSET_PREFIX.length());
        } else {
            trim = path;
        }
        // Strip leading slashes so the path resolves inside the bundled game folder.
        char[] trimChars = new char[1];
        trimChars[0] = '/';
        CharSequence trimmed;
        int length = trim.length();
        // Finds the first character not in trimChars; an empty string or one made only of slashes
        // ends empty. E.g. "//x.js" becomes "x.js".
        while (true) {
            if (i >= length) {
                trimmed = "";
                break;
            }
            char charAt = trim.charAt(i);
            boolean contains = false;
            int charCount = trimChars.length;
            int index = 0;
            while (true) {
                if (index >= charCount) {
                    break;
                }
                char candidate = trimChars[index];
                if (!(charAt == candidate)) {
                    index++;
                } else {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                trimmed = trim.subSequence(i, trim.length());
                break;
            }
            i++;
        }
        String relative = trimmed.toString();
        // A request for the bare game folder therefore serves the start page.
        if (relative.length() == 0) {
            relative = "index.html";
        }
        // Refuse paths that try to leave the asset folder.
        if (StringsKt.indexOf(relative, "..", 0, false) >= 0) {
            // The check matches ".." anywhere, so a file name that merely contains two dots, such
            // as "a..b.png", is refused as well.
            return new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
        }
        try {
            // open throws for a missing file, which the catch below turns into a 404.
            InputStream stream = context.getAssets().open("game/" + relative);
            String mime = mimeFor(relative);
            return new WebResourceResponse(mime, (mime.startsWith("text/") || mime.equals("application/javascript") || mime.equals("application/json") || mime.equals("image/svg+xml")) ? "utf-8" : null, 200, "OK", MapsKt.mapOf(new Pair<>("Access-Control-Allow-Origin", "*"), new Pair<>("Cross-Origin-Resource-Policy", "cross-origin"), new Pair<>("Cache-Control", "no-cache")), stream);
        } catch (Exception t) {
            Log.w(TAG, "Asset not found: game/" + relative, t);
            // Any exception here, not only a missing file, ends as an empty 404 with the cause
            // logged.
            return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
        }
    }
}
