package cn.alletia.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.ad.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
  private final AdSdkImpl sdk = new AdSdkImpl();

  @After
  public void release() {
    Runs.release(sdk);
  }

  @Test
  public void initFetchesTheConfigAndReadiesTheCipher() {
    AdServer server = Runs.server();
    assertEquals("success", Runs.init(sdk, "1000000001"));
    assertEquals(server.baseUrl() + "template", SdkManager.getInstance().getAdCore().getString("t_url"));
    assertNotNull(SdkManager.getInstance().getAdCore().getString("rk"));
    assertEquals(1, server.received("sdk.sys.init").size());
    assertEquals("1000000001", server.received("sdk.sys.init").get(0).json.optJSONObject("data").optString("appId"));
  }
}
