// Stand-in for the SmartMad ad SDK's banner AdView (an ad service that can't be had here; written from its callers).
// It shows no ad; once a listener is set it reports, on the main thread, the failures it can tell by itself:
// event 3 when the app lacks the INTERNET permission, event 2 when no application id or ad position is given.
package com.madhouse.android.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final String adPosition;
    private final int adMeasure;

    public AdView(Context context, AttributeSet attrs, int defStyle, String adPosition, int adInterval,
                  int adMeasure, int animation, boolean debug) {
        super(context, attrs, defStyle);
        this.adPosition = adPosition;
        this.adMeasure = adMeasure;
    }

    public void setListener(final AdListener listener) {
        final int event;
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            event = 3;
        } else if (AdManager.getApplicationId() == null || AdManager.getApplicationId().length() == 0
                || adPosition == null || adPosition.length() == 0) {
            event = 2;
        } else {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdEvent(AdView.this, event));
    }

    /** For tests only: the banner width the view was made for (320 or 640). */
    public int getAdMeasure() {
        return adMeasure;
    }
}
