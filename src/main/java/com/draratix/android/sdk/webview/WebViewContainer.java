/*
 * Hosts one WebView inside a FrameLayout and carries out the loading, settings, dialog and
 * lifecycle requests of WebViewContract on it. bindPresenter takes a presenter from the SDK's
 * PresenterFactory and makes it the web view's client, chrome client and download listener. That
 * presenter also backs the two JavaScript interfaces and receives lifecycle events and size
 * changes. Steps that need the presenter are skipped while none is bound. postUrl stores a
 * callback that the next onLoadFinished runs and clears. release tears everything down and ends by
 * destroying the WebView, which is then unusable.
 */
package com.draratix.android.sdk.webview;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draratix.android.R;
import com.draratix.android.sdk.core.SdkComponent;
import com.draratix.android.sdk.core.holder.SdkHolder;
import com.draratix.android.sdk.js.MraidJsInterface;
import com.draratix.android.sdk.js.OfferViewerJsInterface;
import com.draratix.android.sdk.lifecycle.ViewLifecycleListener;
import com.draratix.android.sdk.presentation.PresenterFactory;
import com.draratix.android.sdk.utility.DisplayUtils;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.safedk.android.internal.partials.HyprMXNetworkBridge;

import kotlinx.coroutines.CoroutineScope;

/**
 * Concrete view implementation for web views.
 */
public final class WebViewContainer extends FrameLayout implements WebViewContract {

    /**
     * progress and currentUrl are snapshots read from the WebView in the constructor; nothing here
     * refreshes them later.
     */
    public final int progress;
    public final String currentUrl;
    public final WebView webView;
    /**
     * Null until bindPresenter finds a PresenterFactory, and null again after release; every use
     * checks for null first.
     */
    public WebViewPresenter presenter;
    /**
     * Set by postUrl and run at most once, by the next onLoadFinished, which then clears it.
     */
    public Function0<Unit> pendingPostCallback;
    /**
     * Read by showJsDialog to build dialogs; release sets it back to null.
     */
    public Activity containingActivity;
    /**
     * Becomes true on the first onLoadFinished and is never reset here.
     */
    public boolean pageReady;

    /**
     * Returns null while SdkHolder holds no SdkComponent, and bindPresenter then creates no
     * presenter.
     */
    private final PresenterFactory getPresenterFactory() {
        SdkComponent sdkComponent = SdkHolder.sdkComponent;
        return sdkComponent == null ? null : sdkComponent.container.getPresenterFactory();
    }

    /**
     * Like getPresenterFactory, yields null when no SdkComponent is held.
     */
    private final CoroutineScope getScope() {
        SdkComponent sdkComponent = SdkHolder.sdkComponent;
        return sdkComponent == null ? null : sdkComponent.container.getCoroutineScope();
    }

    /**
     * Order matters: cleanup runs while the presenter still exists, and the interfaces go before
     * the field is cleared. The presenter-backed clients are replaced before about:blank loads, so
     * that final load reports to a plain client. destroy comes last because the WebView cannot be
     * used after it.
     */
    public final void release() {
        WebViewPresenter p = this.presenter;
        if (p != null) {
            p.cleanup();
        }
        // Interfaces are removed while the presenter is still set, because removal is skipped
        // without one.
        removeJsInterfaces();
        this.presenter = null;
        setContainingActivity(null);

        getWebView().setWebChromeClient(null);
        getWebView().setWebViewClient(new WebViewClient());
        // Loading about:blank through the bridge helper replaces the current page before the
        // WebView is destroyed.
        HyprMXNetworkBridge.webviewLoadUrl(getWebView(), "about:blank");
        getWebView().destroy();
    }

    /**
     * webView is assigned before the URL and progress snapshots and before addWebView, because all
     * three read it through getWebView().
     */
    public WebViewContainer(Context context, AttributeSet attrs, int defStyle, String currentUrl, WebView webView) {
        super(context, attrs, defStyle);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(webView, "webView");
        this.webView = webView;

        this.currentUrl = this.getWebView().getUrl();
        this.progress = this.getWebView().getProgress();
        this.addWebView(this.getWebView());
    }

    /**
     * Defaults constructor. Bit 4 replaces defStyle with 0, bit 8 replaces currentUrl with null,
     * and bit 16 builds a new WebView with WebViewFactory.createWebView(context). For example,
     * flags 20 (4 | 16) gives defStyle 0 and a fresh WebView, while currentUrl passes through
     * unchanged.
     */
    public WebViewContainer(Context context, AttributeSet attrs, int defStyle, String currentUrl, WebView webView, int flags) {
        this(context, attrs, (flags & 4) != 0 ? 0 : defStyle, (flags & 8) != 0 ? null : currentUrl, (flags & 16) != 0 ? WebViewFactory.createWebView(context) : webView);
    }

    /*
     * Receives a new WebView and appends it to the FrameLayout
     */
    public final void addWebView(WebView webView) {
        // MATCH_PARENT in both directions makes the WebView fill this container; addView throws if
        // the WebView already has a parent.
        webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(webView);
    }

    @Override
    public void evaluateScript(String script) {
        Intrinsics.checkNotNullParameter(script, "script");
        // The null callback discards whatever value the script returns.
        getWebView().evaluateJavascript(script, null);
    }

    @Override
    public void loadUrl(String url, String userAgent) {
        Intrinsics.checkNotNullParameter(url, "url");
        // addJavascriptInterface applies to pages loaded afterwards, so attaching before the load
        // lets this page reach the interfaces; with no presenter nothing is added.
        attachJsInterfaces();
        DraraTixLog.d("loadUrl(" + url + ") with userAgent = " + userAgent);
        // The user agent is replaced only when it is non-null and StringsKt.isBlank returns false for it;
        // otherwise the WebView keeps its current one.
        if (userAgent != null && !StringsKt.isBlank(userAgent)) {
            getWebView().getSettings().setUserAgentString(userAgent);
        }
        HyprMXNetworkBridge.webviewLoadUrl(getWebView(), url);
    }

    /**
     * The user agent is applied first, then a presenter is created and wired in. If no factory is
     * available, the field keeps its previous value, and attachJsInterfaces works with that.
     */
    public void bindPresenter(String placementName, String parentViewModelIdentifier, String userAgent) {
        Intrinsics.checkNotNullParameter(placementName, "placementName");
        Intrinsics.checkNotNullParameter(parentViewModelIdentifier, "parentViewModelIdentifier");
        if (userAgent != null && !StringsKt.isBlank(userAgent)) {
            getWebView().getSettings().setUserAgentString(userAgent);
        }
        PresenterFactory presenterFactory = this.getPresenterFactory();
        if (presenterFactory != null) {
            // The clients and the download listener are switched to the new presenter before the
            // field is replaced.
            WebViewPresenter newPresenter = presenterFactory.createPresenter(this, placementName, parentViewModelIdentifier);
            DraraTixLog.d("Updating webview with chrome, client, download, js listeners");
            getWebView().setWebViewClient(new PresenterWebViewClient(newPresenter));
            getWebView().setWebChromeClient(new PresenterWebChromeClient(newPresenter));
            getWebView().setDownloadListener(newPresenter);

            this.presenter = newPresenter;
        }
        // Runs after the field update so that the interfaces wrap the newly bound presenter.
        this.attachJsInterfaces();
    }

    @Override
    public void loadData(String url, String data, String mimeType, String encoding) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        Intrinsics.checkNotNullParameter(encoding, "encoding");
        DraraTixLog.d("loadData " + data);
        // url becomes the base URL that relative links inside data resolve against; the trailing
        // null is the history URL.
        HyprMXNetworkBridge.webviewLoadDataWithBaseURL(getWebView(), url, data, mimeType, encoding, null);
    }

    /**
     * The callback is stored after the post starts and fires on the next onLoadFinished. A second
     * postUrl before then overwrites it, so only the last callback runs.
     */
    public void postUrl(String url, byte[] postData, Function0<Unit> onPosted) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(postData, "postData");
        getWebView().postUrl(url, postData);
        this.pendingPostCallback = onPosted;
    }

    /**
     * Disabling installs a touch listener that consumes ACTION_MOVE, so drags never reach the
     * WebView while taps and other actions still do. Enabling only removes that listener; it
     * leaves this container's scroll bars as they were.
     */
    public void setScrollingEnabled(boolean enabled) {
        if (enabled) {
            getWebView().setOnTouchListener(null);
        } else {
                getWebView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        return WebViewContainer.isActionMove(view, event);
                    }
                });
            this.setHorizontalScrollBarEnabled(false);
            this.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Returning true marks the event as consumed; for example, ACTION_DOWN returns false and still
     * reaches the WebView.
     */
    public static final boolean isActionMove(View view, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public void showJsDialog(boolean showCancel, String message, JsResult jsResult) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(jsResult, "jsResult");
        Activity activity = this.getContainingActivity();
        // No dialog is shown without a containing activity, and jsResult is then cancelled so that
        // the page's script does not stay blocked.
        if (activity != null) {
            // The OK button is the only path that calls jsResult.confirm().
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.draratix_ok, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    WebViewContainer.confirmJsDialog(jsResult, dialogInterface, which);
                }
            });
            // The cancel button (with a cancel option), back and outside taps all end in
            // jsResult.cancel().
            if (showCancel) {
                builder.setNegativeButton(R.string.draratix_cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        WebViewContainer.cancelJsDialog(jsResult, dialogInterface, which);
                    }
                }).setCancelable(true);
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public final void onCancel(DialogInterface dialogInterface) {
                    WebViewContainer.cancelOnDismiss(jsResult, dialogInterface);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            jsResult.cancel();
        }
    }

    /**
     * Dismisses the dialog and then confirms, which resumes the page's script with a positive
     * result.
     */
    public static final void confirmJsDialog(JsResult jsResult, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        jsResult.confirm();
    }

    public static final void cancelJsDialog(JsResult jsResult, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        jsResult.cancel();
    }

    /**
     * The dialog is already being cancelled, so only the JavaScript result needs cancelling.
     */
    public static final void cancelOnDismiss(JsResult jsResult, DialogInterface dialogInterface) {
        jsResult.cancel();
    }

    @Override
    public void applySettings(boolean scrollable, boolean overscroll, boolean zoom, boolean inlineMedia, boolean javaScriptEnabled, boolean domStorageEnabled, boolean loadWithOverviewMode, boolean useWideViewPort, boolean displayZoomControls, boolean builtInZoomControls, boolean supportMultipleWindows, String backgroundColor, String userAgent, boolean mediaPlaybackRequiresUserGesture) {
        Intrinsics.checkNotNullParameter(backgroundColor, "backgroundColor");
        this.setScrollingEnabled(scrollable);

        // backgroundColor arrives without the '#', so "FF0000" becomes "#FF0000". A value
        // Color.parseColor cannot read throws IllegalArgumentException, and the settings below are
        // then never applied.
        getWebView().setBackgroundColor(Color.parseColor("#" + backgroundColor));
        getWebView().setOverScrollMode(overscroll ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        // Unlike loadUrl and bindPresenter, any non-empty agent is applied here, including a blank
        // one such as " ".
        if (userAgent != null && userAgent.length() > 0) {
            getWebView().getSettings().setUserAgentString(userAgent);
        }
        getWebView().getSettings().setJavaScriptEnabled(javaScriptEnabled);
        getWebView().getSettings().setDomStorageEnabled(domStorageEnabled);
        getWebView().getSettings().setLoadWithOverviewMode(loadWithOverviewMode);
        getWebView().getSettings().setUseWideViewPort(useWideViewPort);
        getWebView().getSettings().setSupportZoom(zoom);
        getWebView().getSettings().setDisplayZoomControls(displayZoomControls);
        getWebView().getSettings().setBuiltInZoomControls(builtInZoomControls);
        getWebView().getSettings().setSupportMultipleWindows(supportMultipleWindows);
        getWebView().getSettings().setMediaPlaybackRequiresUserGesture(mediaPlaybackRequiresUserGesture);

    }

    @Override
    public void attachJsInterfaces() {
        DraraTixLog.d("Attaching JS Interfaces");
        WebViewPresenter p = presenter;
        if (p != null) {
            // These two names are the globals the page's script calls, and removeJsInterfaces must
            // remove exactly the same strings.
            getWebView().addJavascriptInterface(new OfferViewerJsInterface(p), "AndroidOfferViewerJavascriptInterface");
            getWebView().addJavascriptInterface(new MraidJsInterface(p), "mraidJSInterface");
        }
    }

    @Override
    public void removeJsInterfaces() {
        DraraTixLog.d("Removing JS Interfaces");
        if (presenter != null) {
            getWebView().removeJavascriptInterface("AndroidOfferViewerJavascriptInterface");
            getWebView().removeJavascriptInterface("mraidJSInterface");
        }
    }

    /**
     * Hands the identifier to the bound presenter's onWebViewRebound, and does nothing when no
     * presenter is bound.
     */
    public void forwardAdIdentifier(String baseAdIdentifier) {
        Intrinsics.checkNotNullParameter(baseAdIdentifier, "baseAdIdentifier");
        WebViewPresenter p = presenter;
        if (p != null) {
            p.onWebViewRebound(baseAdIdentifier);
        }
    }

    @Override
    public void goBack() {
        this.getWebView().goBack();
    }

    @Override
    public void goForward() {
        this.getWebView().goForward();
    }

    public Activity getContainingActivity() {
        return this.containingActivity;
    }

    public void setContainingActivity(Activity activity) {
        this.containingActivity = activity;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    public int getProgress() {
        return this.progress;
    }

    public boolean getPageReady() {
        return this.pageReady;
    }

    @Override
    public void onLoadFinished() {
        this.pageReady = true;
        // The callback is copied to a local before invoking, and the field is cleared afterwards,
        // so each postUrl callback runs once.
        Function0<Unit> callback = this.pendingPostCallback;
        if (callback != null) {
            callback.invoke();
        }
        this.pendingPostCallback = null;
    }

    @Override
    public void pauseWebView() {
        this.getWebView().onPause();
    }

    @Override
    public void resumeWebView() {
        this.getWebView().onResume();
    }

    /*
     * Clean out all attached webviews from our view.
     */
    @Override
    public void removeWebViews() {
        // Removes every child, the WebView included, without destroying it; destruction is left to
        // release.
        DraraTixLog.d("Removing webview {" + getWebView().hashCode());
        removeAllViews();
    }

    public final WebView getWebView() {
        return this.webView;
    }

    @Override
    public void onAttachedToWindow() {
        WebViewPresenter p = presenter;
        DraraTixLog.d("onAttachedToWindow " + (p == null ? null : p.getBaseViewModelIdentifier()));
        ViewLifecycleListener listener = presenter;
        if (listener != null) {
            listener.onLifecycleEvent("onAttachedToWindow");
        }

        // The presenter hears of attachment before the superclass handles it, the reverse of the
        // detach order below.
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        WebViewPresenter p = presenter;
        DraraTixLog.d("onDetachedFromWindow " + (p == null ? null : p.getBaseViewModelIdentifier()));
        // On detach the superclass runs first, and the presenter is told afterwards.
        super.onDetachedFromWindow();
        ViewLifecycleListener listener = presenter;
        if (listener != null) {
            listener.onLifecycleEvent("onDetachedFromWindow");
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WebViewPresenter p = this.presenter;
        if (p != null) {
            Context context = this.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // The presenter receives width and height converted from pixels by
            // DisplayUtils.pxToDp; nothing is sent while no presenter is bound.
            float dpWidth = (float) DisplayUtils.pxToDp(w, context);
            p.onSizeChanged(dpWidth, (float) DisplayUtils.pxToDp(h, context));
        }

    }
}
