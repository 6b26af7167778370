/*
 * Parses the ad server reply for one AdLoader and turns it into a started processor or an
 * ACTION_ERROR message. A non-success state code, a JSON error, a reply with no usable entry, any
 * other throwable and a network failure each clear the queue and disable retry. Each of these also
 * reports load_ad_fail and posts ACTION_ERROR through the loader's own message builder. On
 * success, it queues at most one DSP processor from seatbids and then at most one GDT processor
 * from 3rdsdks. It starts the first and leaves the other for AdLoader's error fallback.
 */
package cn.alletia.nga.ad.loader;

import android.text.TextUtils;

import cn.alletia.nga.ad.AdError;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.message.MessageBus;
import cn.alletia.nga.request.NetCallback;
import cn.alletia.nga.net.request.ApiResponse;
import cn.alletia.nga.plugin.PluginType;
import cn.alletia.nga.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ResponseCallback implements NetCallback {
    private AdLoader loader;

    ResponseCallback(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onResponse(ApiResponse response) {

        final String body = response.getContent();
        AdLoader.log.debug("ad server respond:" + body);

        try {

            // Kept on the loader and attached to every AdInfo built below.
            loader.responseJson = new JSONObject(body);
            // getJSONObject and getString throw JSONException when state, code or msg is missing,
            // which sends the reply to the http_response_error branch.
            JSONObject jsonState = loader.responseJson.getJSONObject("state");

            String stateCode = jsonState.getString("code");
            String stateMsg = jsonState.getString("msg");

            // Any state code other than this exact string counts as a server-side failure.
            if (!"20000000".equals(stateCode)) {

                AdError error = new AdError(stateCode, stateMsg);
                // With the queue empty and retry off, AdLoader reports this error directly without
                // a fallback.
                loader.pendingProcessors.clear();
                loader.needRetry = false;
                Map<String, String> params = new HashMap<>();
                params.put("extra", "10003_" + error.getMessage());
                StatReporter.getInstance().trackBizStat(loader.properties, "load_ad_fail", params);
                MessageBus.getInstance().send(loader.buildMessage(AdLoader.ACTION_ERROR, error));

            } else {

                // Cleared before refilling so that a retry's response replaces whatever an earlier
                // response queued.
                loader.pendingProcessors.clear();
                JSONObject jsonData = loader.responseJson.getJSONObject("data");
                String bid = jsonData.optString("bid");
                JSONObject jsonFlags = jsonData.optJSONObject("flags");
                // True only when flags exists and its needRetry is true; a missing flags object
                // means no retry.
                loader.needRetry = jsonFlags != null && jsonFlags.optBoolean("needRetry", false);

                JSONArray seat_bids = jsonData.optJSONArray("seatbids");
                JSONObject seat_bid;
                String platformId;
                String impId;
                AdInfo info;

                // A missing array counts as empty.
                int seat_bids_len = seat_bids == null ? 0 : seat_bids.length();
                for (int i = 0; i < seat_bids_len; ++i) {

                    seat_bid = seat_bids.optJSONObject(i);

                    platformId = seat_bid.optString("platformId");
                    impId = seat_bid.optString("impId");

                    // bid is shared by all seat bids, so an empty bid skips every DSP entry.
                    if (TextUtils.isEmpty(platformId) || TextUtils.isEmpty(impId) || TextUtils.isEmpty(bid)) {
                        continue;
                    }

                    info = new AdInfo(loader.properties);
                    info.setAdData(loader.responseJson);
                    info.initWithImpression(platformId, impId, bid, i, seat_bid);

                    loader.pendingProcessors.offer(loader.createProcessor(loader.adType, PluginType.DSP, info));
                    // Only the first complete seat bid is queued.
                    break;
                }

                JSONArray sdks = jsonData.optJSONArray("3rdsdks");
                JSONObject seat;
                String mediaId;
                String slotId;

                int sdks_len = sdks == null ? 0 : sdks.length();
                for (int i = 0; i < sdks_len; ++i) {

                    seat = sdks.optJSONObject(i);

                    platformId = seat.optString("platformId");
                    mediaId = seat.optString("mediaId");
                    slotId = seat.optString("slotId");

                    // Only GDT entries with both mediaId and slotId are used; for example, an
                    // entry for another platform is skipped even if complete.
                    if (!String.valueOf(AdInfo.AdPlatform.GDT.getCode()).equals(platformId)
                            || TextUtils.isEmpty(mediaId)
                            || TextUtils.isEmpty(slotId)) {
                        continue;
                    }

                    info = new AdInfo(loader.properties);
                    info.setAdData(loader.responseJson);
                    info.initWithPosition(platformId, mediaId, slotId, bid, i, seat, AdInfo.AdPlatform.GDT);

                    loader.pendingProcessors.offer(loader.createProcessor(loader.adType, PluginType.GDT, info));
                    // Only the first usable GDT entry is queued, so the queue holds at most two
                    // processors.
                    break;
                }

                AdLoader.log.debug("loader queue" + loader.pendingProcessors.toString());

                if (loader.pendingProcessors.isEmpty()) {
                    // An empty queue is treated like malformed JSON; the catch below reports it
                    // with the HTTP status, for example AdError("200", "http_response_error").
                    throw new JSONException("");
                }

                // The polled processor becomes current; any second one stays queued for AdLoader's
                // error fallback.
                loader.currentProcessor = loader.pendingProcessors.poll();
                loader.properties.setExtraData(loader.currentProcessor.extra);
                StatReporter.getInstance().trackBizStat(loader.properties, "load_ad_success", null);
                // After a timeout, the processor is still recorded as current but never started,
                // so no further result messages arrive.
                if (!loader.timedOut) {
                    loader.currentProcessor.start(loader.properties);
                }
            }

        } catch (JSONException e) {

            // Uses the HTTP status code as the error code, because the body gave no usable state.
            AdError error = new AdError(String.valueOf(response.getStatusCode()), "http_response_error");
            loader.pendingProcessors.clear();
            loader.needRetry = false;
            Map<String, String> params = new HashMap<>();
            params.put("extra", "10003_" + error.getMessage());
            StatReporter.getInstance().trackBizStat(loader.properties, "load_ad_fail", params);
            MessageBus.getInstance().send(loader.buildMessage(AdLoader.ACTION_ERROR, error));

        } catch (Throwable e) {

            // Catches anything else, such as a failure while building or starting a processor, and
            // reports it with the throwable as payload.
            loader.pendingProcessors.clear();
            loader.needRetry = false;
            Map<String, String> params = new HashMap<>();
            params.put("extra", "10003_" + e.getMessage());
            StatReporter.getInstance().trackBizStat(loader.properties, "load_ad_fail", params);
            MessageBus.getInstance().send(loader.buildMessage(AdLoader.ACTION_ERROR, e));
        }
    }

    @Override
    public final void onFailure(Exception e) {

        // Network failure: the same error path, with the exception as payload.
        loader.pendingProcessors.clear();
        loader.needRetry = false;
        Map<String, String> params = new HashMap<>();
        params.put("extra", "10003_" + e.getMessage());
        StatReporter.getInstance().trackBizStat(loader.properties, "load_ad_fail", params);
        MessageBus.getInstance().send(loader.buildMessage(AdLoader.ACTION_ERROR, e));
    }
}
