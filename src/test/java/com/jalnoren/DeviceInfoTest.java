/*
 * Checks the screen metrics, fitted layouts, app info and device identifiers the app derives under
 * Robolectric qualifiers. It also checks that vibrate uses the App's activity for a 40 ms buzz.
 */
package com.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.jalnoren.app.App;
import com.jalnoren.device.AppInfo;
import com.jalnoren.device.ScreenInfo;
import com.jalnoren.device.ScreenLayout;
import com.jalnoren.device2.DeviceInfo;
import com.jalnoren.device2.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screen, app and device info. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

  /**
   * Formats a layout as its fitted size, then its side and top margins.
   */
  private static String layout(ScreenLayout layout) {
    return layout.getFitWidth() + "x" + layout.getFitHeight() + " side " + layout.getSideMargin() + " top " + layout.getTopMargin();
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void infoOfTheDeviceAndTheManifest() throws Exception {
    App app = App.getInstance();
    ScreenInfo screen = new ScreenInfo(app);
    // 360x640 dp at xxhdpi (density 3.0) gives 1080x1920 pixels, with scale 1.0 and no offset.
    assertEquals("1080x1920 3.0 1.0 0,0", screen.getScreenWidth() + "x" + screen.getScreenHeight() + " "
        + screen.getDensity() + " " + screen.getScale() + " " + screen.getOffsetX() + "," + screen.getOffsetY());
    assertEquals("1920x1080 side 0 top 0", layout(new ScreenLayout(screen, false, false)));
    AppInfo info = new AppInfo(app);
    assertEquals("com.jalnoren official", info.getPackageName() + " " + info.getChannel());

    // The unique id joins the device id, a MAC, the brand and the model with "_". The WLAN MAC is
    // used when one is available; otherwise the MAC stored in the "mac" preference is used.
    shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
    SpUtil.putString(app, "mac", "0A:1B:2C:3D:4E:5F");
    String wlan = DeviceInfo.getWlanMacAddress();
    assertEquals("860000000000001_" + (wlan == null ? "0A:1B:2C:3D:4E:5F" : wlan) + "_" + Build.BRAND + "_" + Build.MODEL,
        DeviceInfo.getDeviceUniqueId(app));
    assertTrue(DeviceInfo.buildDeviceInfo().startsWith(DeviceInfo.getWifiMacAddress() + "|"));
    // vibrate works through app.activity, so an activity must be set before it is called.
    app.activity = Robolectric.buildActivity(android.app.Activity.class).get();
    DeviceInfo.vibrate();
    assertEquals(40, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
  }

  @Test
  @Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
  public void tallScreensAreFittedAndCentred() {
    ScreenInfo screen = new ScreenInfo(App.getInstance());
    // A 780x360 dp landscape screen at xxhdpi gives 1080x2340 pixels. Its 420 pixels beyond 1920
    // are split evenly, so offsetY and marginY are both 210.
    assertEquals("1080x2340 offsetY 210 view 1080x2340 marginY 210", screen.getScreenWidth() + "x" + screen.getScreenHeight()
        + " offsetY " + screen.getOffsetY() + " view " + screen.getViewWidth() + "x" + screen.getViewHeight()
        + " marginY " + screen.getViewMarginY());
    // Fitting with the first flag set gives 1080x1920, centred with a top margin of 210. With
    // neither flag set it gives 1920x1080 with side margins of 210.
    assertEquals("1080x1920 side 0 top 210", layout(new ScreenLayout(screen, true, false)));
    assertEquals("1920x1080 side 210 top 0", layout(new ScreenLayout(screen, false, false)));
    // The SCREEN_RESOLUTION metadata overrides the fit: 2340x1000 is centred in the 1080 side, so
    // the top margin is (1080 − 1000) / 2 = 40.
    App.getInstance().metaData.putString("SCREEN_RESOLUTION", "2340*1000");
    assertEquals("2340x1000 side 0 top 40", layout(new ScreenLayout(screen, false, false)));

    Context huawei = new ContextWrapper(App.getInstance()) {
      @Override
      public String getPackageName() {
        return "com.huawei.games.huawei";
      }
    };
    // This package name loses its trailing segment when AppInfo reports it.
    assertEquals("com.huawei.games", new AppInfo(huawei).getPackageName());
  }
}
