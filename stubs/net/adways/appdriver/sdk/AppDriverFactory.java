// Stand-in for the AppDriver SDK's AppDriverFactory (an ad service that can't be had here; written from its callers).
package net.adways.appdriver.sdk;

import android.content.Context;

public class AppDriverFactory {

    public static Class<?> getPromotionClass(Context context) {
        return AppDriverPromotionActivity.class;
    }
}
