/*
 * Checks how UmengTracker passes each kind of call to the Umeng agent, to the local
 * "event_recorder" preferences and to the EventLog tag. It also shows which calls send nothing:
 * empty names, events ended with other values or never begun, and record-only methods. Host.umeng
 * drains and clears the recorded calls between checks.
 */
package com.jalnoren;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Analytics through UmengTracker. */
@RunWith(RobolectricTestRunner.class)
public class UmengTrackerTest {
  private final UmengTracker tracker = UmengTracker.getInstance();

  /**
   * The recorder maps an event key, such as "E9,k9,v9", to the number of times it was recorded.
   */
  private static Map<String, ?> recorder() {
    return App.getInstance().getSharedPreferences("event_recorder", Context.MODE_PRIVATE).getAll();
  }

  @Test
  public void eachCallReachesUmengTheRecorderAndTheEventLog() throws InterruptedException {
    Host.umeng();
    tracker.reportEvent("E1");
    // The padded name reaches Umeng trimmed, as "E2", but the event log keeps it exactly as
    // passed.
    tracker.reportEventKeyValue(" E2 ", "label2");
    tracker.reportEventParam("E3", "k3", "v3");
    tracker.reportEventValue("E4", "play", 7);
    tracker.beginPage("P");
    tracker.endPage("P");
    tracker.beginEvent("E5", "k5", "v5");
    // The one-second gap makes the reported E5 duration 1 or 2, depending on timing.
    Thread.sleep(1000);
    tracker.endEvent(App.getInstance(), "E5", "k5", "v5");
    tracker.reportEventKeyValueCached("E6", "label6", true);
    List<String> umeng = Host.umeng();
    // The timed E5 value is the seventh call. It is removed first so the rest can be compared
    // exactly.
    assertTrue(umeng.remove(6).matches("value E5 \\{k5=v5} [12]"));
    assertEquals(asList("event E1", "event E2 label2", "event E3 {k3=v3}", "value E4 {value=play} 7",
        "pageStart P", "pageEnd P", "event E6 label6"), umeng);
    assertEquals(1, recorder().get("E6,label6"));
    assertTrue(Host.log("EventLog").containsAll(asList("E1", " E2 ,label2", "E3,k3,v3",
        "EventBegin,eventName:E5,Key:k5,value:v5", "E6,label6")));
  }

  @Test
  public void emptyNamesUnstartedEventsAndLocalRecordsSendNothing() {
    Host.umeng();
    tracker.reportEventKeyValue("", "label");
    tracker.beginPage("");
    tracker.endPage(null);
    tracker.beginEvent("E7", "k7", "v7");
    // Ending with a value that differs from the begun one sends nothing, and so does ending E8,
    // which was never begun.
    tracker.endEvent(App.getInstance(), "E7", "k7", "other");
    tracker.endEvent(App.getInstance(), "E8", "k8", "v8");
    tracker.recordEventIfValid("E9", "k9", "v9");
    tracker.reportEventKeyValueParams("E10", "k10", "v10", "2");
    tracker.cacheEvent("E11");
    tracker.cacheEvent("E11");
    assertEquals(emptyList(), Host.umeng());
    assertEquals(1, recorder().get("E9,k9,v9"));
    assertEquals(1, recorder().get("E10,k10,v10,2"));
    // Two cacheEvent calls add up to a count of 2 under the same key.
    assertEquals(2, recorder().get("E11"));

    // An empty value sends the key alone as the label.
    tracker.reportEventParam("E12", "k12", "");
    tracker.reportEventWithDefaultKey("E13", "l13");
    tracker.reportEventCached("E14", true);
    // reportEventWithDefaultKey wraps the label under the key "label".
    assertEquals(asList("event E12 k12", "event E13 {label=l13}", "event E14"), Host.umeng());
    assertEquals(1, recorder().get("E14"));
    List<String> log = Host.log("EventLog");
    // A cached report is logged once, even though it is both sent and recorded.
    assertEquals(1, Collections.frequency(log, "E14"));
  }
}
