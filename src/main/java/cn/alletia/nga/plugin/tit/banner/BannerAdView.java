/*
 * A RelativeLayout that hosts a web view showing a banner page. The constructor builds the
 * WebViewHost and its AdWebView from SDK config and the banner's ad data, and the view starts
 * hidden with zero size. loadBanner then points the web view at a URL built from the core's t_url
 * setting. Events from the web view come back through onAdEvent, which sizes and attaches the
 * content view on load success and hides the banner on ready, failure or close. onAdEvent then
 * forwards each event to the listener set by setEventListener.
 */
package cn.alletia.nga.plugin.tit.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.core.AdCore;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventListener;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.WebViewHost;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.properties.NGABannerProperties;

public class BannerAdView extends RelativeLayout implements AdEventListener {
    private static final Logger LOG = Logger.getLogger(BannerAdView.class.getName());
    private WebViewHost webView;
    private final String appId;
    private final String positionId;
    private AdEventListener listener;
    /**
     * Guards loadBanner against re-entry; it is set during one loadBanner call, cleared in that
     * call's finally block, and also cleared by a close event.
     */
    private boolean isLoading = false;
    private NGABannerProperties properties;
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    private AdWebView contentView;

    public BannerAdView(Context context, NGABannerProperties banner) {
        super(context);
        properties = banner;
        appId = banner.getAppId();
        positionId = banner.getPositionId();
        webView = new WebViewHost(context);
        webView.setListener(this);
        webView.setAppConfig(SdkManager.getInstance().getAppConfig());
        webView.setDeviceInfo(SdkManager.getInstance().getDeviceInfo());
        contentView = webView.createWebView();
        contentView.setProperties(banner);
        contentView.setAdData(AdInfo.fromProperties(banner).getAdDataString());
        // Starts hidden with 0×0 layout params, so the banner takes no space in the container
        // until a load succeeds.
        setVisibility(View.GONE);
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // applyDimension converts 50 dp to pixels with the display density, e.g. 150 px at density
        // 3.0.
        bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        switch (event.getType()) {
            case AdReady:
                // Ready alone keeps the banner hidden; it becomes visible only when
                // BannerControllerImpl.showAd calls setVisibility.
                setVisibility(View.GONE);
                break;
            case AdLoadFail:
                setVisibility(View.GONE);
                break;
            case AdLoadSucc:
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                // Screen width in dp is pixel width over density, e.g. 1080 px at 3.0 gives 360
                // dp, which takes the match-parent branch.
                int screenWidth = (int) (metrics.widthPixels / metrics.density);
                // Only screens wider than 621 dp get an explicit pixel width, the dp width
                // converted back, e.g. 800 dp at density 2.0 gives 1600 px.
                if (screenWidth > 621) {
                    bannerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth, getContext().getResources().getDisplayMetrics());
                    contentView.setLayoutParams(new ViewGroup.LayoutParams(bannerWidth, bannerHeight));
                } else {
                    contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight));
                }
                // Only now does the banner get a real size: full width, with height wrapping the
                // 50 dp content. The params stay of the container's own type.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
                setLayoutParams(params);
                // A later success lays the same content view out again.
                removeView(contentView);
                // Adding a view that still has a parent throws IllegalStateException in Android,
                // so the removal must come first.
                addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight));
                break;
            case AdClose:
                setVisibility(View.GONE);
                // A close also clears the loading flag so that a later loadBanner call is not
                // refused.
                isLoading = false;
                break;
        }
        // Every event, handled or not, reaches the external listener only after the local
        // visibility and layout changes.
        if (listener != null) listener.onAdEvent(event);
    }

    public final void loadBanner() {
        // Returns early while a load call is in progress or when no content view exists.
        if (isLoading || contentView == null) {
            return;
        }
        try {
            isLoading = true;
            AdCore core = SdkManager.getInstance().getAdCore();
            StringBuilder sb = new StringBuilder(core.getString("t_url"));
            // The separator depends on whether t_url already has a query part: a base of a/b gets
            // ?appkey=…, while a/b?x=1 gets &appkey=….
            sb.append(sb.indexOf("?") > 0 ? "&" : "?");
            sb.append("appkey=").append(appId);
            sb.append("&placementId=").append(positionId);
            sb.append("&type=").append(AdInfo.AdType.BANNER.getTypeCode());
            sb.append("&pid=").append(AdInfo.fromProperties(properties).getPlatformId());
            sb.append("&hasClose=1");
            LOG.debug("BannerURL=:" + sb, new Object[0]);
            webView.loadUrl(sb.toString());
        } catch (Throwable e) {
            LOG.error(e);
        } finally {
            // Cleared as soon as loadUrl returns, so the guard covers only this call, not the page
            // load that follows.
            isLoading = false;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change to VISIBLE sends the onWebViewShown event through the JS bridge;
        // repeated VISIBLE calls and hide calls send nothing.
        if (getVisibility() != visibility) {
            switch (visibility) {
                case VISIBLE:
                    JSBridgeProvider.callbackByEvent(webView.getWebView(), "onWebViewShown", null);
                    break;
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public final void setEventListener(AdEventListener listener) {
        this.listener = listener;
    }
}
