package com.jalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.app.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric (README: the app's start command): App, then the launcher
 * activity through its whole lifecycle, printing the log. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() {
    // Send the log to stdout, since printing it is this run's only output.
    ShadowLog.stream = System.out;
    ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
    // Run the work the start posted to the main thread before tearing down, and again after it.
    shadowOf(Looper.getMainLooper()).idle();
    launcher.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
