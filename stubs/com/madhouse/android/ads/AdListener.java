// Stand-in for the SmartMad ad SDK's AdListener (ad service; written from its callers).
// Events: 2 = invalid ad space, 3 = missing permissions.
package com.madhouse.android.ads;

public interface AdListener {
    void onAdEvent(AdView view, int event);

    void onAdFullScreenStatus(boolean isFullScreen);
}
