/*
 * Receives player statistics once initSdk installs it and logs each key and value at debug level;
 * it returns false for a null map and true otherwise.
 */
package cn.alletia.nga.plugin.tit.preload;

import com.uc.apollo.Statistic;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class VideoViewStatisticLogger implements Statistic.IVideoViewStatistic {

    @Override
    public final boolean upload(HashMap map) {
        if (map == null) {
            return false;
        } else {
            VideoPreloader.LOG.debug("IVideoViewStatistic.upload()");
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                VideoPreloader.LOG.debug("IVideoViewStatistic.upload() %s=%s", entry.getKey(), entry.getValue());
            }
            return true;
        }
    }
}
