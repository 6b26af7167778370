package com.jalnoren.app;

import android.content.Context;

import com.jalnoren.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from res/raw/app_config.properties, and its storage paths.
 */
public class AppConfig {

    /**
     * Static and shared by all instances; App.onCreate sets its rootDir.
     */
    public static final Storage storage = new Storage();

    private final Properties values = new Properties();

    public AppConfig(Context context) {
        // A failed read is only logged. The settings stay empty, so getString returns null.
        try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
            values.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The value under key, or null when the settings hold none. */
    public String getString(String key) {
        return values.getProperty(key);
    }

    public static class Storage {
        /** The app's external files dir with a trailing "/", set by {@link App#onCreate()}. */
        public String rootDir;
    }
}
