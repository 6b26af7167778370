/*
 * Plain stand-in for the Apollo video player's statistics hook (com.uc.apollo), not the real
 * library: the stand-in VideoView hands one small map per finished playback to the hook.
 */
package com.uc.apollo;

import java.util.HashMap;

public final class Statistic {
    private static IVideoViewStatistic videoStatistic;

    public interface IVideoViewStatistic {
        boolean upload(HashMap map);
    }

    private Statistic() {
    }

    public static void setVideoStatistic(IVideoViewStatistic statistic) {
        videoStatistic = statistic;
    }

    /** Hands a playback's figures to the registered hook, if any. */
    public static void upload(HashMap<String, String> map) {
        IVideoViewStatistic statistic = videoStatistic;
        if (statistic != null) {
            statistic.upload(map);
        }
    }
}
