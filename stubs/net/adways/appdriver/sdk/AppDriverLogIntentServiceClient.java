// Stand-in for the AppDriver SDK's event-log client (an ad service that can't be had here; written from its callers).
// It records what it is given in AppDriverTracker's report list.
package net.adways.appdriver.sdk;

public class AppDriverLogIntentServiceClient {

    public static void logEvent(String event) {
        AppDriverTracker.REPORTS.add("logEvent:" + event);
    }

    public static void startSession() {
        AppDriverTracker.REPORTS.add("startSession");
    }

    public static void stopSession() {
        AppDriverTracker.REPORTS.add("stopSession");
    }
}
