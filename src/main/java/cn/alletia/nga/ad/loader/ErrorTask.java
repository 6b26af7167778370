/*
 * Reports a final load failure. A throwable payload is reported as code 10003 with its message.
 * Any other payload uses the posted error code with String.valueOf(value), so a null payload
 * becomes the text "null".
 */
package cn.alletia.nga.ad.loader;

import cn.ninegame.library.task.core.Task;

final class ErrorTask extends Task {
    private AdLoader loader;
    private int code;
    private Object value;

    ErrorTask(AdLoader loader, int taskType, Object value, int code) {
        super(taskType);
        this.loader = loader;
        this.value = value;
        this.code = code;
    }

    @Override
    public final void run() {
        if (value instanceof Throwable) {
            loader.listener.onErrorAd(10003, ((Throwable) value).getMessage());
        } else {
            loader.listener.onErrorAd(code, String.valueOf(value));
        }
    }
}
