/*
 * Checks that PluginChartboost's showNative reports a request event and returns false until the
 * default interstitial is cached. After that it returns true, displays the interstitial and
 * reports a shown event. Both events are labelled with the device country.
 */
package com.jalnoren;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.jalnoren.app.LauncherActivity;
import com.jalnoren.interfaces.ad.AdPlugin;
import com.jalnoren.plugin.chartboost.PluginChartboost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The Chartboost interstitial plugin. */
@RunWith(RobolectricTestRunner.class)
public class ChartboostPluginTest {
  /**
   * These are the event ids reported for a request and for a display, in that order.
   */
  private static final String REQUEST = "3BD5F1B48EC5244459BA190C413D4EAD";
  private static final String SHOWN = "493105C437C103979946F17CB6F01AF5";

  @Test
  public void showNativeShowsTheDefaultInterstitialOnceCached() {
    Host.umeng();
    Chartboost.onDestroy(null); // ends a session that an earlier test left running
    Robolectric.buildActivity(LauncherActivity.class).create();
    AdPlugin plugin = new PluginChartboost();
    String country = " {chartboost=" + Locale.getDefault().getCountry() + "}";

    // The first call only starts caching, so nothing can be shown yet.
    assertFalse(plugin.showNative());
    assertEquals(singletonList("event " + REQUEST + country), Host.umeng());
    assertTrue(Host.log("Chartboost").contains("didCacheInterstitial:Default"));

    assertTrue(plugin.showNative());
    // The display runs later on the main looper and is logged only after Host.umeng drains that
    // looper.
    assertFalse(Host.log("Chartboost").contains("didDisplayInterstitial:Default"));
    assertEquals(asList("event " + REQUEST + country, "event " + SHOWN + country), Host.umeng());
    assertTrue(Host.log("Chartboost").contains("didDisplayInterstitial:Default"));
  }
}
