/*
 * Plugin contract for logging named events with string parameters and marking session start and
 * end.
 */
package galnofen.android.core.plugin.interfaces;

import android.content.Context;

import java.util.Map;

public interface AnalyticsPlugin extends Plugin {

    void logEvent(String eventName, Map<String, String> params);

    void logStartSession(Context context);

    void logEndSession(Context context);

}
