package galnofen.android.util;

import android.util.Log;

import galnofen.android.core.Constants.LogLevel;

/**
 * Logger of the galnofen classes over android.util.Log, tagged with the owner's class name. One
 * level, set through setLogLevel, holds for every logger; messages below it are dropped.
 */
public class Logger {

    /**
     * One static level holds for all loggers. It is volatile so a level set on one thread is seen
     * by logging on others. Starting at Debug, Trace messages are dropped until it is changed.
     */
    private static volatile LogLevel level = LogLevel.Debug;

    private final String tag;

    public Logger(Class<?> clz) {
        this.tag = clz.getSimpleName();
    }

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    /**
     * t becomes the single vararg, so log finds it as the trailing Throwable and prints its stack
     * trace alone.
     */
    public void v(Throwable t) { log(LogLevel.Trace, Log.VERBOSE, null, t); }
    public void d(Throwable t) { log(LogLevel.Debug, Log.DEBUG, null, t); }
    public void i(Throwable t) { log(LogLevel.Info, Log.INFO, null, t); }
    public void w(Throwable t) { log(LogLevel.Warning, Log.WARN, null, t); }
    public void e(Throwable t) { log(LogLevel.Error, Log.ERROR, null, t); }

    public void v(String format, Object... args) { log(LogLevel.Trace, Log.VERBOSE, format, args); }
    public void d(String format, Object... args) { log(LogLevel.Debug, Log.DEBUG, format, args); }
    public void i(String format, Object... args) { log(LogLevel.Info, Log.INFO, format, args); }
    public void w(String format, Object... args) { log(LogLevel.Warning, Log.WARN, format, args); }
    public void e(String format, Object... args) { log(LogLevel.Error, Log.ERROR, format, args); }

    /**
     * The format is applied only when arguments are given; a trailing Throwable argument is
     * logged with its stack trace.
     */
    private void log(LogLevel msgLevel, int priority, String format, Object... args) {
        // This relies on LogLevel's declaration order. A message is dropped when its ordinal is
        // greater, so the constants must run from most to least severe.
        if (msgLevel.ordinal() > level.ordinal()) {
            return;
        }
        Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        // Without args the format is printed verbatim, so a stray '%' cannot throw. Example:
        // w("failed %s", e) gives "failed " + e + '\n' + stack trace.
        String msg = format == null ? "" : (args.length > 0 ? String.format(format, args) : format);
        if (t != null) {
            msg = msg.isEmpty() ? Log.getStackTraceString(t) : msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, msg);
    }
}
