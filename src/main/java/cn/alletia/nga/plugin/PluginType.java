package cn.alletia.nga.plugin;

import cn.alletia.nga.plugin.afp.AFPFactoryImpl;
import cn.alletia.nga.plugin.tit.TITFactoryImpl;

/**
 * The SDK's plugin manager and its platform names. DSP seats and the TIT plugin are the SDK's own
 * web and video ads; GDT seats and the AFP plugin go to the third-party SDK.
 */
public class PluginType {
    public static final String DSP = "DSP";
    public static final String GDT = "GDT";
    public static final String TIT = "TIT";
    public static final String AFP = "AFP";

    /**
     * @return the factory for a platform, or null when there is none
     */
    public AdFactory getFactory(String platform) {
        // Names match exactly and case-sensitively; "dsp" or null gives no factory.
        if (DSP.equals(platform) || TIT.equals(platform)) {
            return TITFactoryImpl.getInstance();
        }
        // Both names share one singleton factory.
        if (GDT.equals(platform) || AFP.equals(platform)) {
            return AFPFactoryImpl.getInstance();
        }
        return null;
    }

    /**
     * As getFactory, but a missing platform becomes an exception instead of null.
     */
    public AdFactory getPlugin(String platform) throws PluginException {
        AdFactory factory = getFactory(platform);
        if (factory == null) {
            throw new PluginException("no plugin: " + platform);
        }
        return factory;
    }
}
