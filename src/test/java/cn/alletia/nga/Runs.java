package cn.alletia.nga;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import cn.alletia.nga.ad.AdSdkImpl;

/**
 * What the SDK's tests share: the ad-server stand-in, an init that waits for its result, and a wait
 * that lets background work and the main looper run.
 */
public final class Runs {
  private Runs() {
  }

  /** The stand-in, running, with its settings file reloaded and nothing received. */
  public static AdServer server() {
    // Sends Robolectric's log to stdout so the SDK's log shows in the test output.
    ShadowLog.stream = System.out;
    AdServer server = AdServer.start();
    server.reset();
    return server;
  }

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Idles the main looper until the condition holds; real time passes for worker threads. */
  public static void await(String what, BooleanSupplier condition) {
    // 1500 rounds of 10 ms sleep, about 15 s of wall time plus idling, before the wait fails.
    for (int i = 0; i < 1500; i++) {
      // Idling first runs main-looper callbacks on this thread; worker threads make progress
      // during the sleep.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // Interruption becomes a test failure rather than an early return that would look like
        // success.
        throw new AssertionError(e);
      }
    }
    fail("timed out waiting for " + what);
  }

  /** Lets queued work run for a while, for checks that something does not happen. */
  public static void settle() {
    // 50 rounds of 10 ms, about half a second of wall time.
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Inits a new SDK and waits for the callback: "success" or "fail:" + message. */
  public static String init(AdSdkImpl sdk, String appId) {
    final AtomicReference<String> result = new AtomicReference<>();
    sdk.init(app(), appId, new NGASDK.InitCallback() {
      @Override
      public void success() {
        result.set("success");
      }

      @Override
      public void fail(Throwable e) {
        result.set("fail:" + e.getMessage());
      }
    });
    await("init result", () -> result.get() != null);
    return result.get();
  }

  /** Lets the work that init or a load left running finish, then releases the SDK. */
  public static void release(AdSdkImpl sdk) {
    // Settle first so callbacks left by init or a load arrive before uninit, not during the next
    // test.
    settle();
    sdk.uninit();
  }

  public static AdSdkImpl initedSdk() {
    AdSdkImpl sdk = new AdSdkImpl();
    String result = init(sdk, "1000000001");
    // Any result other than success fails the test and shows the init message.
    if (!"success".equals(result)) {
      fail("init: " + result);
    }
    return sdk;
  }
}
