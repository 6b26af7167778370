/*
 * Runs on the task executor and turns one playback snapshot into progress events for
 * VideoAdActivity. It scans the activity's three offset lists: fixed quartiles, configured
 * percents and configured seconds. Each offset already reached is removed from its shared list and
 * reported through the activity's onAdEvent, with a copy of the snapshot parameters plus the
 * offset. Because of that removal, an offset fires at most once per activity however often
 * reportProgress runs.
 */
package cn.alletia.nga.plugin.tit.preload;

import cn.ninegame.library.task.core.Task;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ProgressTask extends Task {
    private VideoAdActivity activity;
    private float percent;
    private Map params;
    private float seconds;

    ProgressTask(VideoAdActivity activity, int priority, float percent,
                 Map params, float seconds) {
        super(priority);
        this.activity = activity;
        this.percent = percent;
        this.params = params;
        this.seconds = seconds;
    }

    @Override
    public final void run() {
        // 上报视频四分位
        for (Iterator<Float> iterator = activity.quartileOffsets.iterator();
                    iterator.hasNext(); ) {
            Float offset = iterator.next();
            if (offset == null) {
                continue;
            }
            // An offset fires once playback reaches it. With percent 0.6, both 0.25 and 0.5 fire
            // and are removed in this pass, leaving 0.75.
            if (offset <= percent) {
                iterator.remove();
                AdEvent event = null;
                // Exact float comparison works because onCreate seeds the list with these same
                // literals. A reached value other than these three is removed without an event.
                if (offset == 0.25f) {
                    event = new AdEvent(AdEventType.AdVideoPlayFirstQuartile);
                } else if (offset == 0.5f) {
                    event = new AdEvent(AdEventType.AdVideoPlayMidpoint);
                } else if (offset == 0.75f) {
                    event = new AdEvent(AdEventType.AdVideoPlayThirdQuartile);
                }
                if (event != null) {
                    // Each event gets its own copy of the parameters, so the key added here
                    // doesn't appear in other events built from this.params.
                    Map params = new HashMap(this.params);
                    params.put("quartile", String.valueOf(offset));
                    event.putExtras(params);
                    activity.onAdEvent(event);
                }
            }
        }

        // 上报百分比
        for (Iterator<Float> iterator = activity.percentOffsets.iterator();
                    iterator.hasNext(); ) {
            Float offset = iterator.next();
            if (offset == null) {
                continue;
            }
            if (offset <= percent) {
                iterator.remove();
                AdEvent event = new AdEvent(AdEventType.AdVideoPlayPercentChange);
                Map params = new HashMap(this.params);
                params.put("offset", String.valueOf(offset));
                params.put("offset_type", "percent");
                event.putExtras(params);
                activity.onAdEvent(event);
            }
        }

        // 上报时间点
        for (Iterator<Float> iterator = activity.timeOffsets.iterator(); iterator.hasNext(); ) {
            Float offset = iterator.next();
            if (offset == null) {
                continue;
            }
            // The offset is rounded to whole seconds before it is compared with the already
            // rounded playback second. So 4.4 fires at second 4, while 4.6 waits for second 5.
            if (Math.round(offset) <= seconds) {
                iterator.remove();
                AdEvent event = new AdEvent(AdEventType.AdVideoPlayTimeChange);
                Map params = new HashMap(this.params);
                params.put("offset", String.valueOf(offset));
                params.put("offset_type", "time");
                event.putExtras(params);
                activity.onAdEvent(event);
            }
        }
    }
}
