package cn.alletia.nga.plugin.tit.loader;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the state of the seats of one load-ad response ({@code data.seatbids[].impId}) and decides
 * whether ready, show and error reach the app: ready once, show on the first showing, error once
 * every seat has failed.
 */
public class BannerLoader {
    private JSONArray seatBids = new JSONArray();
    private final Set<String> readyIds = new HashSet<String>();
    private final Set<String> shownIds = new HashSet<String>();
    private final Set<String> failedIds = new HashSet<String>();
    private boolean readyReported;
    private boolean errorReported;

    public final void setAdData(JSONObject response) {
        JSONObject data = response == null ? null : response.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("seatbids");
        // A missing response, data or seatbids leaves an empty list; the id sets are kept as they
        // are.
        seatBids = array == null ? new JSONArray() : array;
    }

    /**
     * @return the position of the seat with this impId, or -1 (every caller passes false as the
     * second argument, and nothing shows what true would change)
     */
    public final int getAdIndex(String impId, boolean unused) {
        for (int i = 0; i < seatBids.length(); i++) {
            JSONObject seat = seatBids.optJSONObject(i);
            // An empty or null impId never matches, even a seat whose impId is also empty.
            if (seat != null && !TextUtils.isEmpty(impId) && impId.equals(seat.optString("impId"))) {
                return i;
            }
        }
        return -1;
    }

    public final void recordReady(String impId) {
        readyIds.add(impId);
    }

    /**
     * True once, at the first ready seat.
     */
    public final boolean shouldReportReady() {
        // Stays false until some seat is ready, and after the first true.
        if (readyReported || readyIds.isEmpty()) {
            return false;
        }
        readyReported = true;
        return true;
    }

    public final boolean isShown() {
        // True once any seat was shown; recording the same seat twice changes nothing.
        return !shownIds.isEmpty();
    }

    public final void recordShown(String impId) {
        shownIds.add(impId);
    }

    public final void recordFail(String impId) {
        failedIds.add(impId);
    }

    /**
     * True once, when every seat of the response has failed.
     */
    public final boolean shouldReportError() {
        // With no failures nothing is reported, even for an empty seat list.
        if (errorReported || failedIds.isEmpty()) {
            return false;
        }
        for (int i = 0; i < seatBids.length(); i++) {
            JSONObject seat = seatBids.optJSONObject(i);
            // A null entry in the list is skipped and does not block the error.
            if (seat != null && !failedIds.contains(seat.optString("impId"))) {
                return false;
            }
        }
        // One-shot: later calls return false even if more seats fail.
        errorReported = true;
        return true;
    }
}
