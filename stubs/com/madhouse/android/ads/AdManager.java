// Stand-in for the SmartMad ad SDK's AdManager (an ad service that can't be had here; written from its callers).
package com.madhouse.android.ads;

import android.content.Context;

public class AdManager {

    private static volatile String applicationId;

    public static void setApplicationId(Context context, String id) {
        applicationId = id;
    }

    static String getApplicationId() {
        return applicationId;
    }
}
