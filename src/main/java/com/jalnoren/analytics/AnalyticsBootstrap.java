package com.jalnoren.analytics;

import com.jalnoren.app.App;
import com.jalnoren.devtools.log.EventLog;

/**
 * The last step of analytics start-up: the channel (manifest meta-data UMENG_CHANNEL) that this
 * run's events count under goes to the event log.
 */
public class AnalyticsBootstrap {

    public static void init() {
        // getString gives null when the key is absent, and EventLog then writes "null".
        EventLog.add("analytics started", App.getInstance().metaData.getString("UMENG_CHANNEL"));
    }
}
