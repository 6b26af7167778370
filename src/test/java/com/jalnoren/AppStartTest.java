/*
 * Checks that starting LauncherActivity makes the Robolectric application the App singleton and
 * points it at the activity. It also checks that analytics starts on the manifest's channel and
 * that each lifecycle step reaches Chartboost in order. A second test shows that a game build,
 * flagged in the metadata, also starts the game agent.
 */
package com.jalnoren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalnoren.app.App;
import com.jalnoren.app.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherStartsTheAppAndHandsChartboostTheLifecycle() {
    ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
    LauncherActivity activity = launcher.get();
    App app = App.getInstance();
    assertSame(RuntimeEnvironment.getApplication(), app);
    assertSame(activity, app.activity);
    assertEquals("official", app.metaData.getString("UMENG_CHANNEL"));
    assertTrue(Host.log("EventLog").contains("analytics started,official"));
    launcher.pause().stop().destroy();
    // Chartboost must start with the A14 config value before the first lifecycle call, and it
    // caches the default interstitial before the pause.
    assertEquals(asList("startWithAppId " + app.config.getString("A14") + " started=true",
        "onCreate " + activity, "onStart " + activity, "onResume " + activity,
        "didCacheInterstitial:Default", "onPause " + activity, "onStop " + activity, "onDestroy " + activity), Host.log("Chartboost"));
  }

  @Test
  public void aGameBuildAlsoStartsTheGameAgent() {
    // This drains earlier events so that only the calls from this create remain.
    Host.umeng();
    App.getInstance().metaData.putBoolean("IS_UGAME", true);
    // Creating the activity is enough; the game agent starts without the rest of the lifecycle.
    Robolectric.buildActivity(LauncherActivity.class).create();
    assertEquals(asList("gameInit com.jalnoren"), Host.umeng());
  }
}
