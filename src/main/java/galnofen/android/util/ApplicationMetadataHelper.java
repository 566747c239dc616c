package galnofen.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data.
 */
public class ApplicationMetadataHelper {

    /**
     * @return the meta-data of the application tag, or an empty Bundle when it has none
     */
    public static Bundle getMetadata(Context context) {
        // Callers never get null. A missing package and an application without meta-data both give
        // an empty Bundle, which is logged only in the first case.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            new Logger(ApplicationMetadataHelper.class).w(e);
        }
        return new Bundle();
    }
}
