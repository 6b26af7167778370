package cn.alletia.nga.plugin.tit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import cn.alletia.nga.Runs;
import cn.alletia.nga.plugin.tit.core.AdSdkJsBridge;

/** Plays an ad page: finds the web view an ad loads and calls its AD_SDK as the page's script does. */
public final class Page {
  private Page() {
  }

  /** Keeps each web view that loads a URL. */
  @Implements(WebView.class)
  public static class SeenWebView extends ShadowWebView {
    /**
     * Static and never cleared, so it grows across tests. Callers index from a count taken with
     * seen(), never from zero. The list is thread-safe because loads and reads can come from
     * different threads.
     */
    static final List<WebView> seen = new CopyOnWriteArrayList<>();
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
      super.loadUrl(url);
      // A web view is kept once however many URLs it loads, so indexes count web views, not loads.
      if (!seen.contains(real)) {
        seen.add(real);
      }
    }
  }

  public static int seen() {
    return SeenWebView.seen.size();
  }

  /** The web view that loaded a URL after {@code before} others had. */
  public static WebView next(int before) {
    Runs.await("a web view", () -> seen() > before);
    // Index before is the first web view seen after the count was taken.
    return SeenWebView.seen.get(before);
  }

  public static JSONObject json(Object... pairs) throws Exception {
    JSONObject json = new JSONObject();
    // Arguments alternate key, value. An odd count throws on the missing value.
    for (int i = 0; i < pairs.length; i += 2) {
      json.put((String) pairs[i], pairs[i + 1]);
    }
    return json;
  }

  /** AD_SDK.callNative on the bridge's own thread, as WebView calls it; then the main looper runs. */
  static String call(WebView web, String module, String method, JSONObject args) throws Exception {
    AdSdkJsBridge bridge = (AdSdkJsBridge) shadowOf(web).getJavascriptInterface("AD_SDK");
    String json = json("module", module, "method", method, "args", args).toString();
    // Runs on its own thread named JavaBridge, since WebView calls a JavascriptInterface off the
    // main thread. get throws TimeoutException after 10 seconds if the bridge blocks.
    FutureTask<String> call = new FutureTask<>(() -> bridge.callNative(json));
    new Thread(call, "JavaBridge").start();
    String answer = call.get(10, TimeUnit.SECONDS);
    // Runs what the bridge posted to the main thread before the caller checks its effects.
    shadowOf(Looper.getMainLooper()).idle();
    return answer;
  }

  public static String call(WebView web, String method, JSONObject args) throws Exception {
    return call(web, "NGA", method, args);
  }

  /** adEvent of a type, with data.extras.impId. */
  public static void event(WebView web, String type, String impId) throws Exception {
    call(web, "adEvent", json("type", type, "data", json("extras", json("impId", impId))));
  }
}
