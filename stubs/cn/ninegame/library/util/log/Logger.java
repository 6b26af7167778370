// Replacement of the cn.ninegame library's logger, written for this project (outside code):
// named loggers writing to android.util.Log, with levels set by logger-name prefix.
package cn.ninegame.library.util.log;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * A named logger. Levels come from {@link #setLevels} and are looked up on every call, so a
 * logger held in a static field follows later level changes. A logger never throws.
 */
public final class Logger {

    private static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4, OFF = 5;
    private static final String[] NAMES = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR", "OFF"};
    private static final int DEFAULT_LEVEL = INFO;

    /** Logger-name prefix → level; replaced as a whole by setLevels. */
    private static volatile Map<String, Integer> levels = new HashMap<>();

    private final String name;
    private final String tag;

    private Logger(String name) {
        this.name = name == null ? "" : name;
        String simple = this.name.substring(this.name.lastIndexOf('.') + 1);
        this.tag = simple.length() > 23 ? simple.substring(0, 23) : simple;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /**
     * Sets the levels by logger-name prefix (a package or class name) to "TRACE", "DEBUG", "INFO",
     * "WARN", "ERROR" or "OFF"; the longest matching prefix wins, other loggers log from INFO up.
     */
    public static void setLevels(Map<String, String> config) {
        Map<String, Integer> next = new HashMap<>();
        if (config != null) {
            for (Map.Entry<String, String> e : config.entrySet()) {
                int level = Arrays.asList(NAMES).indexOf(String.valueOf(e.getValue()).toUpperCase());
                if (e.getKey() != null && level >= 0) {
                    next.put(e.getKey(), level);
                }
            }
        }
        levels = next;
    }

    private boolean enabled(int level) {
        int found = DEFAULT_LEVEL;
        int foundLength = -1;
        for (Map.Entry<String, Integer> e : levels.entrySet()) {
            String prefix = e.getKey();
            if (prefix.length() > foundLength && (name.equals(prefix) || prefix.isEmpty()
                    || (name.startsWith(prefix) && name.charAt(prefix.length()) == '.'))) {
                found = e.getValue();
                foundLength = prefix.length();
            }
        }
        return level >= found;
    }

    private void log(int level, String message, Object[] args, Throwable t) {
        try {
            if (!enabled(level)) {
                return;
            }
            String text = format(message, args);
            int priority = level == TRACE ? Log.VERBOSE : level == DEBUG ? Log.DEBUG
                    : level == INFO ? Log.INFO : level == WARN ? Log.WARN : Log.ERROR;
            if (t != null) {
                String trace = Log.getStackTraceString(t);
                text = trace.isEmpty() ? String.valueOf(t) : trace;
            }
            Log.println(priority, tag, text);
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }

    /** Formats by String.format rules only when arguments are given. */
    private static String format(String message, Object[] args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(String.valueOf(message), args);
        } catch (IllegalFormatException e) {
            return message + " " + Arrays.toString(args);
        }
    }

    public void trace(Throwable t) {
        log(TRACE, null, null, t);
    }

    public void debug(String message) {
        log(DEBUG, message, null, null);
    }

    public void debug(String format, Object... args) {
        log(DEBUG, format, args, null);
    }

    public void debug(Throwable t) {
        log(DEBUG, null, null, t);
    }

    public void info(String message) {
        log(INFO, message, null, null);
    }

    public void warn(String message) {
        log(WARN, message, null, null);
    }

    public void warn(String format, Object... args) {
        log(WARN, format, args, null);
    }

    public void warn(Throwable t) {
        log(WARN, null, null, t);
    }

    public void error(String message) {
        log(ERROR, message, null, null);
    }

    public void error(Throwable t) {
        log(ERROR, null, null, t);
    }
}
