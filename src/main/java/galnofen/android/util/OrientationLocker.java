/*
 * Pins an activity to the orientation it is showing, then later restores what it had requested
 * before. lockOrientation records the activity's requested orientation. It then maps the default
 * display's rotation, plus whether the display is taller than wide, to a fixed portrait or
 * landscape value, using the reverse variants for flipped rotations. unlockOrientation writes the
 * recorded value back. The nested listener wraps another takeover listener, locks when it is
 * built, and unlocks after forwarding a dismiss or a load failure.
 */
package galnofen.android.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import galnofen.android.core.plugin.Listeners.TakeoverListener;

public class OrientationLocker {
    private Activity activity;
    /**
     * Requested orientation read by the most recent lockOrientation call; unlockOrientation writes
     * it back unchanged.
     */
    private int originalOrientation;

    public OrientationLocker(Activity activity) {
        this.activity = activity;
    }

    public void getOriginalOrientation() {
        this.originalOrientation = activity.getRequestedOrientation();
    }

    public void lockOrientation() {
        // The value is re-read on every call, so a second lock without an unlock in between
        // records the orientation that is already locked.
        getOriginalOrientation();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Rotation alone does not tell portrait from landscape, so each case also compares height
        // with width. Example: rotation 90 on a 720-wide, 1280-high display requests reverse
        // portrait, while a 1280-wide, 720-high display requests plain landscape.
        switch (activity.getWindowManager().getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0:
                if (display.getHeight()>display.getWidth()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_90:
                if (display.getHeight()>display.getWidth()) {
                    activity.setRequestedOrientation(getReversePortrait());
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_180:
                if (display.getHeight()>display.getWidth()) {
                    activity.setRequestedOrientation(getReversePortrait());
                } else {
                    activity.setRequestedOrientation(getReverseLandscape());
                }

                break;
            case Surface.ROTATION_270:
                if (display.getHeight()>display.getWidth()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(getReverseLandscape());
                }
                break;
        }
    }

    public int getReverseLandscape(){
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // The reverse orientations exist only on Gingerbread and later. Older versions fall back
        // to the plain landscape and portrait values.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        return orientation;
    }

    public int getReversePortrait(){
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        return orientation;
    }

    public void unlockOrientation() {
        activity.setRequestedOrientation(this.originalOrientation);
    }

    /**
     * TakeoverListener wrapper to lock orientation on creation and unlock
     * orientation on dismiss or load failure
     *
     */
    public static class OrientationLockerTakeoverListener implements TakeoverListener {

        private TakeoverListener takeoverListener;
        private Activity activity;
        private OrientationLocker orientationLocker;

        public OrientationLockerTakeoverListener(TakeoverListener takeoverListener, Activity activity) {
            this.takeoverListener = takeoverListener;
            this.activity = activity;
            this.orientationLocker = new OrientationLocker(this.activity);
            // Locking happens in the constructor, so the orientation is fixed before any takeover
            // callback arrives.
            orientationLocker.lockOrientation();
        }

        public void lockOrientation() {
            orientationLocker.lockOrientation();
        }

        @Override
        public void didFinishedLoadingTakeover() {
            takeoverListener.didFinishedLoadingTakeover();
        }

        @Override
        public boolean shouldShowTakeover() {
            return takeoverListener.shouldShowTakeover();
        }

        @Override
        public void onDismissTakeover() {
            // The wrapped listener runs before the unlock, so it still sees the locked
            // orientation.
            takeoverListener.onDismissTakeover();
            orientationLocker.unlockOrientation();
        }

        @Override
        public void didFailedToLoadTakeover() {
            takeoverListener.didFailedToLoadTakeover();
            orientationLocker.unlockOrientation();
        }

        public void unlock() {
            orientationLocker.unlockOrientation();
        }

        @Override
        protected void finalize() throws Throwable {
            // Unlocks again when the wrapper is garbage collected. This can repeat an unlock
            // already done on dismiss or failure, which only requests the saved orientation once
            // more.
            orientationLocker.unlockOrientation();
            super.finalize();
        }

    }

}
