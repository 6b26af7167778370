// Working replacement of Umeng analytics' game agent (outside code, written for this project in
// stubs/; not Umeng's code).
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The game flavour of the agent; its start is recorded as "gameInit" with the records of
 * {@link MobclickAgent}.
 */
public class UMGameAgent extends MobclickAgent {

    public static void init(Context context) {
        record("gameInit " + context.getPackageName());
    }
}
