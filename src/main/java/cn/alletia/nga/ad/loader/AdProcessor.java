/*
 * Base for processors that produce one ad from one platform plugin. The loader builds each
 * processor with its own messageWhat and processorId. start puts the processor's AdInfo into the
 * properties as extra data before the subclass's generate runs. Subclasses report every outcome
 * through postResult, which sends a message on the bus that only the owning loader accepts.
 */
package cn.alletia.nga.ad.loader;

import android.os.Bundle;
import android.os.Message;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.message.MessageBus;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAdListener;

public abstract class AdProcessor {

    private int messageWhat;
    private int processorId;
    protected NGAdListener listener;
    protected String platform;
    protected AdInfo extra;

    AdProcessor(String platform, int messageWhat, int processorId, AdInfo extra) {
        this.platform = platform;
        this.messageWhat = messageWhat;
        this.processorId = processorId;
        this.extra = extra;
    }

    /**
     * Implemented per ad type: install a listener adapter on the properties and hand them to the
     * platform factory, posting ACTION_ERROR on failure rather than throwing.
     */
    abstract void generate(NGAProperties properties);

    final void start(NGAProperties properties) {
        properties.setExtraData(extra);
        generate(properties);
    }

    /**
     * Posts the action code and the error code. processorId is what lets the owning loader
     * accept the message.
     */
    protected final void postResult(int actionCode, int errorCode, Object obj) {
        Message message = new Message();
        message.what = messageWhat;
        message.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putInt(AdLoader.KEY_PROCESSOR_ID, processorId);
        bundle.putInt(AdLoader.KEY_ACTION_CODE, actionCode);
        // Only messages built here carry an error code; AdLoader.buildMessage leaves it out.
        bundle.putInt(AdLoader.KEY_ERROR_CODE, errorCode);
        message.setData(bundle);
        MessageBus.getInstance().send(message);
    }

    @Override
    public String toString() {
        return "platform:" + platform +
                ",extra:" + extra;
    }
}
