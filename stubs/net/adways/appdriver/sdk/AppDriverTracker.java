// Stand-in for the AppDriver ad / install-tracking SDK's AppDriverTracker (an ad service that can't be had here;
// written from its callers). It only records, in order, what it was asked to report.
package net.adways.appdriver.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppDriverTracker {

    static final List<String> REPORTS = new CopyOnWriteArrayList<String>();
    private static volatile boolean testMode;

    /** For tests only: what the SDK was asked to report, oldest first, e.g. "targetComplete:code". */
    public static List<String> getReportsForTests() {
        return new ArrayList<String>(REPORTS);
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static void requestAppDriver(Context context, int siteId, String siteKey) {
        REPORTS.add("requestAppDriver:" + siteId + (testMode ? ":test" : ""));
    }

    public static void setRefresh(int refreshTime, String refreshUrl) {
        REPORTS.add("setRefresh:" + refreshTime + ":" + refreshUrl);
    }

    public static void targetComplete(String code) {
        REPORTS.add("targetComplete:" + code);
    }

    public static void targetCancel(String code) {
        REPORTS.add("targetCancel:" + code);
    }

    public static void paymentComplete(String transactionId, String productId, float price, int quantity, String currencyCode) {
        REPORTS.add("paymentComplete:" + transactionId + ":" + productId + ":" + price + ":" + quantity + ":" + currencyCode);
    }
}
