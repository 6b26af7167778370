/*
 * Bus handler for one video ad session: it forwards only messages whose arg1 matches the session's
 * id and whose obj is null or an AdEvent to that session's dispatchEvent.
 */
package cn.alletia.nga.plugin.tit.preload;

import android.os.Message;

import cn.alletia.nga.message.MessageHandler;
import cn.alletia.nga.plugin.adevent.AdEvent;

final class AdEventHandler implements MessageHandler {
    private VideoAdSession owner;

    AdEventHandler(VideoAdSession session) {
        this.owner = session;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.arg1 == this.owner.sessionId && (message.obj == null || message.obj instanceof AdEvent)) {
            owner.dispatchEvent((AdEvent) message.obj);
        }
    }
}
