/*
 * Continues an ad load once SdkManager reports initialization: it rejects disabled positions and
 * loads of the same ad type that come too soon, records the accepted time, builds the request JSON
 * and hands it to a new AdLoader. An initialization failure reaches the ad listener as code 10001.
 */
package cn.alletia.nga.ad;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.ad.loader.AdLoader;
import cn.alletia.nga.init.RequestControlConfig;
import cn.alletia.nga.properties.NGAProperties;

final class LoadAdOnInitCallback implements NGASDK.InitCallback {

  private AdSdkImpl sdk;
  private NGAProperties properties;

  LoadAdOnInitCallback(AdSdkImpl sdk, NGAProperties properties) {
    this.sdk = sdk;
    this.properties = properties;
  }

  @Override
  public final void success() {
    final String posId = properties.getPositionId();
    if (RequestControlConfig.isPosIdDisabled(posId)) {
      properties.getListener().onErrorAd(10002, "Receive Ad Failed");
      return;
    }

    AdInfo.AdType adType = AdInfo.resolveAdType(properties);
    // Throttling is per ad type, not per position. Example: with a 3000 ms gap, a VIDEO load at
    // 12000 after one accepted at 10000 is rejected with 10005; the rejected attempt does not move
    // the stored time.
    Long requestTime = sdk.lastRequestTimes.get(adType);
    long lastRequestTime = requestTime == null ? 0 : requestTime;
    if (System.currentTimeMillis() - lastRequestTime < RequestControlConfig.getRequestTimeGap()) {
      properties.getListener().onErrorAd(sdk.errorCode, sdk.errorMessage);
      return;
    }
    sdk.lastRequestTimes.put(adType, System.currentTimeMillis());

    JSONObject requestObject = new JSONObject();
    try {
      requestObject.put("appId", properties.getAppId());
      requestObject.put("posId", properties.getPositionId());
      requestObject.put("adType", AdInfo.getAdTypeCode(properties, null));
      requestObject.put("adCount", 3);
    } catch (final JSONException e) {
      AdSdkImpl.LOG.error(e.getMessage());
    }

    // The listener hears of the request before loading starts.
    properties.getListener().onRequestAd();
    AdLoader loader = new AdLoader();
    loader.load(properties, requestObject);
  }

  @Override
  public final void fail(Throwable throwable) {
    AdSdkImpl.LOG.error("Fail to init SdkManager throwable=" + throwable.getMessage());
    properties.getListener().onErrorAd(10001, "Init SDK Failed");
  }
}
