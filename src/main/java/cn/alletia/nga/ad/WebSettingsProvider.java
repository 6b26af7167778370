package cn.alletia.nga.ad;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

/**
 * The clients that the SDK's ad web views share: pages load inside the web view.
 */
public final class WebSettingsProvider {
  /**
   * Shared by every WebViewHost that keeps the defaults, so neither client may hold per-view
   * state.
   */
  private final WebViewClient webViewClient = new WebViewClient();
  private final WebChromeClient webChromeClient = new WebChromeClient();

  private WebSettingsProvider() {
  }

  public static WebSettingsProvider getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * The instance is made on the first getInstance call, once, by class initialization.
   */
  private static final class Holder {
    private static final WebSettingsProvider INSTANCE = new WebSettingsProvider();
  }

  public final WebViewClient getWebViewClient() {
    return webViewClient;
  }

  public final WebChromeClient getWebChromeClient() {
    return webChromeClient;
  }
}
