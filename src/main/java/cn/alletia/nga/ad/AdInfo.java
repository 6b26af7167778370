/*
 * Holds the per-ad state attached to an NGAProperties object as its extra data: the ad type
 * derived from the properties class, the bid, impression, app, position and platform ids, the raw
 * ad JSON, and an AdFeedbackTracker fed with the chosen ad's data. Callers fill it through
 * initWithImpression or initWithPosition, may later switch to another seat bid with selectSeatBid,
 * and then ask for tracking URLs and offsets per event. A shared EMPTY instance stands in when
 * properties carry no AdInfo; setAdData, setImpId and selectSeatBid leave it unchanged.
 */
package cn.alletia.nga.ad;

import android.text.TextUtils;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.adfeedback.AdFeedbackTracker;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdInfo {

  private static final Logger LOG = Logger.getLogger(AdInfo.class.getName());
  /**
   * Sentinel returned by fromProperties; it is built from null, so its type is UNKNOWM.
   */
  private static final AdInfo EMPTY = new AdInfo(null);

  /**
   * An explicit, known adType wins; otherwise the type comes from the properties class. For
   * example, a null adType with NGAVideoProperties gives VIDEO, code 18, and an unmatched class
   * gives 0.
   */
  public static <T extends NGAProperties> int getAdTypeCode(T properties , AdType adType) {
    if (adType != null && !adType.isUnknown()) {
      return adType.getTypeCode();
    }

    return resolveAdType(properties).getTypeCode();
  }

  public static <T extends NGAProperties> AdType resolveAdType(T properties) {
    if (properties instanceof NGABannerProperties) {
      return AdType.BANNER;
    }
    if (properties instanceof NGAInsertProperties) {
      return AdType.INSERT;
    }
    if (properties instanceof NGAWelcomeProperties) {
      return AdType.WELCOME;
    }
    if (properties instanceof NGAFeedProperties) {
      return AdType.FEED;
    }
    if (properties instanceof NGAVideoProperties) {
      return AdType.VIDEO;
    }
    return AdType.UNKNOWM;
  }

  /**
   * Extra data must be an AdInfo when present, or the cast throws ClassCastException; null
   * properties or no extra data yield the shared EMPTY, so callers never get null.
   */
  public static final AdInfo fromProperties(NGAProperties properties) {
    if (properties == null || properties.getExtraData() == null) {
      return EMPTY;
    }
    return (AdInfo) properties.getExtraData();
  }

  /**
   * Fixes the type once from the concrete properties class; null or any other class gives UNKNOWM.
   */
  public AdInfo(NGAProperties properties) {
    if (properties instanceof NGABannerProperties) {
      adType = AdType.BANNER;
    } else if (properties instanceof NGAInsertProperties) {
      adType = AdType.INSERT;
    } else if (properties instanceof NGAVideoProperties) {
      adType = AdType.VIDEO;
    } else if (properties instanceof NGAFeedProperties) {
      adType = AdType.FEED;
    } else if (properties instanceof NGAWelcomeProperties) {
      adType = AdType.WELCOME;
    } else {
      adType = AdType.UNKNOWM;
    }
  }

  private final AdType adType;
  /**
   * Raw ad response; selectSeatBid reads data.seatbids and data.bid from it.
   */
  private JSONObject adData;
  private int index = 0;
  private AdPlatform platform = AdPlatform.TIT;
  private String bidId = "";
  private String impId = "";
  private String appId = "";
  private String posId = "";
  private String platformId = "";

  /**
   * Holds the data of the currently chosen ad, from which tracking URLs and offsets are read.
   */
  private AdFeedbackTracker eventTracker = new AdFeedbackTracker();

  public final AdType getAdType() {
    return adType;
  }

  public final JSONObject getAdData() {
    return adData;
  }

  public final void setAdData(JSONObject data) {
    if (this == EMPTY) {
      return;
    }
    this.adData = data;
  }

  /** 曝光广告初始化,需要广告数据 */
  public final boolean initWithImpression(String platformId, String impId, String bidId,
      int index, JSONObject adData) {
    this.platformId = platformId;
    this.impId = impId;
    this.bidId = bidId;

    // The three ids are stored before this check, so a false return still overwrites them while
    // posId, index, platform and the tracker keep their old values; e.g. bidId "" returns false
    // with the new platformId and impId already in place.
    boolean valid = !(TextUtils.isEmpty(platformId) || TextUtils.isEmpty(impId) || TextUtils.isEmpty(bidId));
    if (!valid) {
      return false;
    }
    this.posId = "";
    this.index = index;
    // An impression ad is set to TIT, the only platform selectSeatBid acts on.
    this.platform = AdPlatform.TIT;

    this.eventTracker.setData(adData);
    return true;
  }

  /** 外部广告初始化 */
  public final void initWithPosition(String platformId, String appId, String posId, String bidId,
      int index, JSONObject adData, AdPlatform platform) {
    this.platformId = platformId;
    this.appId = appId;
    this.posId = posId;
    this.bidId = bidId;
    this.index = index;
    // No validation here; impId is cleared so a later selectSeatBid with a non-empty id is not
    // skipped as a repeat.
    this.impId = "";
    this.platform = platform;

    this.eventTracker.setData(adData);
  }

  /** 选中单个bid */
  public final void selectSeatBid(String impId) {
    if (this == EMPTY) {
      return;
    }
    if (TextUtils.isEmpty(impId)) {
      return;
    }
    // Selecting the impression already chosen changes nothing.
    if (impId.equals(this.impId)) {
      return;
    }
    try {
      if (null != adData) {
        // Expects data.bid and a data.seatbids array of objects with impId and platformId; a
        // missing key or a non-object entry throws and is caught below, leaving whatever was set
        // before the failure.
        JSONObject data = adData.getJSONObject("data");
        if (platform == AdPlatform.TIT) {
          JSONArray seatbids = data.getJSONArray("seatbids");
          for (int i = 0; i < seatbids.length(); i++) {
            JSONObject seatbid = seatbids.optJSONObject(i);
            String tempImpId = seatbid.optString("impId");
            // Every matching entry is applied, so with duplicate impIds the last match wins; index
            // becomes the entry's position in the array, and the tracker switches to that one
            // seatbid object rather than the whole response.
            if (impId.equals(tempImpId)) {
              JSONObject adData = data.getJSONArray("seatbids").getJSONObject(i);
              this.platformId = adData.optString("platformId");
              this.impId = tempImpId;
              this.bidId = data.optString("bid");
              this.posId = "";
              this.index = i;

              this.eventTracker.setData(adData);
            }
          }
        }
      }
    } catch (Exception e) {
      LOG.debug(e);
    }
  }

  public final int getIndex() {
    return this.index;
  }

  public final String getAdDataString() {
    return adData == null ? null : adData.toString();
  }

  public final String getBidId() {
    return bidId;
  }

  public final void setImpId(String impId) {
    if (this == EMPTY) {
      return;
    }
    this.impId = impId;
  }

  public final String getImpId() {
    return impId;
  }

  public final String getAppId() {
    return this.appId;
  }

  public final String getPosId() {
    return posId;
  }

  public final String getPlatformId() {
    return platformId;
  }

  /**
   * adEvent must not be null, since its type is logged.
   */
  public final List<String> getTrackingUrls(AdEvent adEvent) {
    List<String> adUrlList = eventTracker.getUrls(adEvent);

    LOG.debug("ADEvent:%s, \nurls:%s", adEvent.getType(), listToString(adUrlList));
    return adUrlList;
  }

  public final List<Float> getOffsets(String adId, String key) {
    List<Float> list = eventTracker.getOffsets(adId, key);

    LOG.debug("OffsetType:%s, \noffsets:%s", key, listToString(list));
    return list;
  }

  /**
   * A null list prints as an empty bracket pair; each entry is followed by a comma and a newline.
   */
  private static String listToString(List<?> urls) {
    StringBuffer sb = new StringBuffer();
    sb.append("[\n");

    if (urls != null) {
      for (Object entry : urls) {
        sb.append(entry);
        sb.append(",\n");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  public enum AdType {

    UNKNOWM(0),
    WELCOME(5),
    INSERT(6),
    BANNER(7),
    VIDEO(18),
    FEED(19);

    private int typeCode;

    AdType(int code) {
      this.typeCode = code;
    }

    public final int getTypeCode() {
      return typeCode;
    }

    public final boolean isUnknown() {
      // Compares by code, so only UNKNOWM, the one type with code 0, counts as unknown.
      return typeCode == UNKNOWM.typeCode;
    }

    /**
     * Returns a fresh array on each call, so callers may change it without affecting the enum.
     */
    public static AdType[] copyValues(){
      return AdType.values().clone();
    }
  }

  public enum AdPlatform {
    TIT(1),
    AFP(2),
    GDT(6);
    private int code;
    AdPlatform(int code) {
      this.code = code;
    }
    public final int getCode() {
      return code;
    }
  }
}
