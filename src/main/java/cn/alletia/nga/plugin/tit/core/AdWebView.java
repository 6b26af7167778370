/*
 * Builds the WebView that shows ad pages. The constructor takes the chrome client and page client
 * passed in with the WebViewHost, installs a touch listener that records touch coordinates, and
 * exposes an AdSdkJsBridge to page scripts. It then sets up JavaScript, file access, DOM storage,
 * app cache and database storage, invoking several setters by name through ReflectUtils and
 * ReflectHelper rather than calling them directly. The view also holds the ad data string and the
 * NGAProperties that callers set; other classes read these back through its getters. When software
 * rendering is requested, onDraw moves the view onto a software layer.
 */
package cn.alletia.nga.plugin.tit.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import cn.ninegame.library.reflect.ReflectUtils;
import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.properties.NGAProperties;

/**
 * 广告展示所使用的WebView组件
 */
@SuppressLint("ViewConstructor")
public class AdWebView extends WebView {

    private static final Logger LOG = Logger.getLogger(AdWebView.class.getName());

    /**
     * 访问地址
     */
    private String adData;

    /**
     * 广告数据
     */
    private NGAProperties properties;

    /**
     * 屏蔽TouchEvent事件
     */
    private TouchBlocker touchBlocker;

    /**
     * Fixed at construction; when false, onDraw moves the view off hardware acceleration.
     */
    private final boolean useHardware;

    /**
     * WebView启动器
     */
    private WebViewHost host;

    /**
     * Created with the view and never reassigned, so getTouchExtras never returns null; the touch
     * listener fills it in.
     */
    private final Map<String, String> touchExtras = new HashMap<String, String>();

    public final void setAdData(String adData) {
        this.adData = adData;
    }

    public final String getAdData() {
        return this.adData;
    }

    final WebViewHost getHost() {
        return host;
    }

    /**
     * Touch coordinates that WebViewTouchListener records for the click macros.
     */
    final Map<String, String> getTouchExtras() {
        return touchExtras;
    }

    public final NGAProperties getProperties() {
        return properties;
    }

    public final void setProperties(NGAProperties properties) {
        this.properties = properties;
    }

    /**
     * host must be non-null and already hold a context, because the superclass is built from that
     * context before any field here is set.
     */
    public AdWebView(WebViewHost host, WebChromeClient chromeClient, WebViewClient webViewClient, boolean useHardware) {
        super(host.getContext());
        this.useHardware = useHardware;
        this.host = host;
        // Kept in a field; allowMoves starts true, so this listener consumes no events.
        this.touchBlocker = new TouchBlocker();
        this.setOnTouchListener(this.touchBlocker);
        this.setTag(WebView.class);

        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(webViewClient);

        ReflectUtils.invoke(WebView.class, "enablePlatformNotifications", new Object[0]);
        // Remote debugging of page contents is on only when the host app is built debuggable, as
        // read from FLAG_DEBUGGABLE in its ApplicationInfo.
        ReflectUtils.invoke(WebView.class, "setWebContentsDebuggingEnabled", new Object[]{
                Boolean.valueOf((host.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        });
        // A scale of 0 leaves the initial zoom to the WebView default.
        this.setInitialScale(0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.requestFocusFromTouch();
        this.requestFocus();
        this.setFocusable(true);
        this.setOnTouchListener(new WebViewTouchListener(this));
        // Page scripts reach the bridge through the global object AD_SDK, which works only because
        // JavaScript is enabled below.
        this.addJavascriptInterface(new AdSdkJsBridge(this), "AD_SDK");

        WebSettings settings = this.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setNeedInitialFocus(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        ReflectUtils.invoke(settings, "setPluginsEnabled", Boolean.TRUE);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUserAgentString(settings.getUserAgentString() + " NGA/android");
        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setPluginState(WebSettings.PluginState.ON);

        int cacheMode = 1;
        Class webSettingsClass = settings.getClass();
        LOG.debug("app cache policy = " + cacheMode, new Object[0]);
        settings.setAllowFileAccess(true);
        // Uses the application context so the cache and database directories are not tied to one
        // activity.
        final Context context = this.host.getContext().getApplicationContext();
        String dir = context.getCacheDir().getAbsolutePath();
        // 8 MiB, that is 8 × 1024 × 1024 = 8,388,608 bytes.
        long appCacheSize = 8L * 1024L * 1024L;

        // Each setter is looked up by name with its exact parameter type (long, boolean, String or
        // int), so the types here must match the platform signatures.
        ReflectHelper.invoke(webSettingsClass, settings, "setAppCacheMaxSize", new Class[]{long.class}, new Object[]{appCacheSize});
        ReflectHelper.invoke(webSettingsClass, settings, "setAppCacheEnabled", new Class[]{boolean.class}, new Object[]{Boolean.TRUE});
        ReflectHelper.invoke(webSettingsClass, settings, "setAppCachePath", new Class[]{String.class}, new Object[]{dir});
        ReflectHelper.invoke(webSettingsClass, settings, "setDomStorageEnabled", new Class[]{boolean.class}, new Object[]{true});
        // setNavDump is invoked only below HONEYCOMB.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            ReflectUtils.invoke(settings, "setNavDump", Boolean.TRUE);
        ReflectHelper.invoke(webSettingsClass, settings, "setPageCacheCapacity", new Class[]{int.class}, new Object[]{20});
        ReflectHelper.invoke(webSettingsClass, settings, "setDatabaseEnabled", new Class[]{boolean.class}, new Object[]{true});
        // getDir opens an app-private directory named database, creating it when it does not yet
        // exist.
        String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
        ReflectHelper.invoke(webSettingsClass, settings, "setDatabasePath", new Class[]{String.class}, new Object[]{databasePath});

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs only when hardware is not wanted and layer types exist (API 11 and up). If the
        // canvas is hardware-accelerated, the view switches to a software layer, so later draws
        // get a software canvas and skip the switch. Any exception is swallowed so that drawing
        // still continues.
        if (!this.useHardware && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                if (canvas.isHardwareAccelerated()) {
                    this.setLayerType(View.LAYER_TYPE_SOFTWARE, (Paint) null);
                }
            } catch (Exception ignored) {
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        LOG.debug("load url", url);
    }

    /**
     * Consumes an event only when allowMoves is false and the action is ACTION_MOVE. Returning
     * false for everything else lets the WebView handle it as usual.
     */
    static final class TouchBlocker implements View.OnTouchListener {
        private boolean allowMoves;

        private TouchBlocker() {
            this.allowMoves = true;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            return !this.allowMoves && event.getAction() == MotionEvent.ACTION_MOVE;
        }
    }
}
