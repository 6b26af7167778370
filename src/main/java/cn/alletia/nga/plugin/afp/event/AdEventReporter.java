/*
 * Maps splash ad lifecycle events to named business statistics and hands them, with the event's
 * extras, to the shared StatReporter. A lazily created singleton is also exposed through
 * getInstance, although reportEvent itself is static.
 */
package cn.alletia.nga.plugin.afp.event;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.StatReporter;

public final class AdEventReporter
{
	public static AdEventReporter getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	public static void reportEvent(NGAProperties adProperties, AdEvent adEvent)
	{
		// Only five event types produce a statistic; any other type, such as a load success, falls
		// to the default branch and is dropped.
		switch (adEvent.getType())
		{
		case AdLoadFail:
			StatReporter.getInstance().trackBizStat(adProperties, "fetch_fail", adEvent.getExtras());
			break;
		case AdReady:
			StatReporter.getInstance().trackBizStat(adProperties, "fetch_success", adEvent.getExtras());
			break;
		case AdShow:
			StatReporter.getInstance().trackBizStat(adProperties, "imp", adEvent.getExtras());
			break;
		case AdClick:
			StatReporter.getInstance().trackBizStat(adProperties, "click", adEvent.getExtras());
			break;
		case AdClose:
			StatReporter.getInstance().trackBizStat(adProperties, "close", adEvent.getExtras());
			break;
		default:
			break;
		}
	}

	private AdEventReporter()
	{
	}

	/**
	 * The holder class is initialized on the first getInstance call, so the single instance is
	 * created lazily, and the JVM's class initialization guarantees it is created only once.
	 */
	private static final class InstanceHolder
	{
		private static final AdEventReporter INSTANCE = new AdEventReporter();
	}
}
