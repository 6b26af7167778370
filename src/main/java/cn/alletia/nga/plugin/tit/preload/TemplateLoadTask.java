package cn.alletia.nga.plugin.tit.preload;

import cn.ninegame.library.task.core.Task;
import cn.ninegame.library.task.core.TaskType;

/**
 * Builds the end page's web view on the main thread and loads the template into it.
 */
final class TemplateLoadTask extends Task {
    private final VideoAdActivity activity;
    private final String content;
    private final String templateUrl;

    TemplateLoadTask(VideoAdActivity activity, String content, String templateUrl) {
        // UI tasks run on the main thread, which Android requires for building and loading web
        // views.
        super(TaskType.UI);
        this.activity = activity;
        this.content = content;
        this.templateUrl = templateUrl;
    }

    @Override
    public final void run() {
        // Content and template URL are passed on as given.
        VideoAdActivity.createWebView(activity, content, templateUrl);
    }
}
