/*
 * Plain stand-in for the Apollo video player's statistics hook (com.uc.apollo), not the real
 * library: it keeps the hook; the stand-in player reports no playback figures.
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
}
