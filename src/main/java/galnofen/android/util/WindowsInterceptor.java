/*
 * Detects when a takeover has ended by watching window events of the activity beneath it, then
 * calls onDismissTakeover on the takeover listener. Three methods swap the activity's
 * Window.Callback for a replacement. The replacement drops input events and passes menu, panel and
 * attachment calls to the activity. It fires on a chosen trigger: the first focus gain, the n-th
 * focus gain counted in a shared field, or the first content change. After firing, each
 * replacement reinstalls the activity as its window's callback. A fourth method leaves the window
 * alone and polls the running task stack on a background thread.
 */
package galnofen.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import galnofen.android.core.plugin.Listeners.TakeoverListener;

/*
* Class used to intercept window callback methods, such as the window focus change method, and then call onDismissTakeover
* on the takeover listener
* */
public class WindowsInterceptor {

    /**
     * Focus gains still to see before dismissing. Each call to the counting interceptCallback
     * resets it, and every callback that method builds on this instance shares it.
     */
    private int onbackcount = 1;

    /**
     * Dismisses on the first focus gain after installation. The activity's own
     * onWindowFocusChanged still runs first for every focus change.
     */
    public void interceptCallback(final Activity activity, final TakeoverListener takeoverListener) {
        final Activity originalCallbackActivity = activity;
        Window.Callback interceptedCallback = new Window.Callback() {
            // The five dispatch methods return false without calling the activity, so key,
            // shortcut, touch, trackball and generic motion events never reach the activity while
            // this callback is installed.
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                // Accessibility, panel, menu, attribute, content and attachment calls are
                // forwarded, so the activity behaves as usual apart from input.
                return originalCallbackActivity.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return originalCallbackActivity.onCreatePanelView(featureId);
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return originalCallbackActivity.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return originalCallbackActivity.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return originalCallbackActivity.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return originalCallbackActivity.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                originalCallbackActivity.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {
                originalCallbackActivity.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                originalCallbackActivity.onWindowFocusChanged(hasFocus);
                if (hasFocus) {
                    // Dismissal comes before the restore. After the restore this replacement
                    // receives no further events, so it fires at most once.
                    takeoverListener.onDismissTakeover();
                    // Activity implements Window.Callback, so passing the activity reinstates its
                    // own handling.
                    originalCallbackActivity.getWindow().setCallback(originalCallbackActivity);
                }
            }

            @Override
            public void onAttachedToWindow() {
                originalCallbackActivity.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                originalCallbackActivity.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                originalCallbackActivity.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return originalCallbackActivity.onSearchRequested();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                // Unlike the no-argument variant, which forwards, the SearchEvent variant returns
                // false and never reaches the activity.
                return false;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return null;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return null;
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {

            }

            @Override
            public void onActionModeFinished(ActionMode mode) {

            }
        };

        // The replacement is installed only after it is fully built. The captured activity is what
        // each trigger reinstalls.
        originalCallbackActivity.getWindow().setCallback(interceptedCallback);
    }

    public void interceptCallback(final Activity activity, final TakeoverListener takeoverListener, final int onbackcount) {
        final Activity originalCallbackActivity = activity;
        // Example: a count of 3 dismisses on the third focus gain. A count of zero or less is
        // decremented past zero and never matches in practice, so the callback stays installed.
        this.onbackcount = onbackcount;
        Window.Callback interceptedCallback = new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return originalCallbackActivity.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return originalCallbackActivity.onCreatePanelView(featureId);
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return originalCallbackActivity.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return originalCallbackActivity.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return originalCallbackActivity.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return originalCallbackActivity.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                originalCallbackActivity.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {

                originalCallbackActivity.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                originalCallbackActivity.onWindowFocusChanged(hasFocus);
                if (hasFocus) {
                    // Example with a count of 2: the first focus gain leaves 1 and does nothing
                    // more, and the second leaves 0 and dismisses. Only gains are counted; focus
                    // losses leave the counter alone.
                    WindowsInterceptor.this.onbackcount--;
                    if (WindowsInterceptor.this.onbackcount == 0) {
                        takeoverListener.onDismissTakeover();
                        originalCallbackActivity.getWindow().setCallback(originalCallbackActivity);
                    }
                }
            }

            @Override
            public void onAttachedToWindow() {
                originalCallbackActivity.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                originalCallbackActivity.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                originalCallbackActivity.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return originalCallbackActivity.onSearchRequested();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return false;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return null;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return null;
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {

            }

            @Override
            public void onActionModeFinished(ActionMode mode) {

            }
        };

        originalCallbackActivity.getWindow().setCallback(interceptedCallback);
    }

    /*
    * Dismisses the takeover on the second time the window gains focus, this can be used when the takeover launches an intent
    * and needs to be dismissed when going back to the previous activity
    * */
    public void interceptCallbackOnActivityNoFocus(final Activity activity, final TakeoverListener takeoverListener) {
        // Delegates with a fixed count of 2, which replaces any count set by an earlier call on
        // this instance.
        interceptCallback(activity, takeoverListener, 2);
    }

    /*
       * Intercept callback on first Content Change is called, this can be used on the fragment change
       * */
    public void interceptCallbackOnContectChange(final Activity activity, final TakeoverListener takeoverListener) {
        // Unlike the focus variants, this one reacts only to onContentChanged and ignores focus
        // changes entirely.
        final Activity originalCallbackActivity = activity;
        Window.Callback interceptedCallback = new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return originalCallbackActivity.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return originalCallbackActivity.onCreatePanelView(featureId);
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return originalCallbackActivity.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return originalCallbackActivity.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return originalCallbackActivity.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return originalCallbackActivity.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                originalCallbackActivity.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {
                // The first content change after installation dismisses and restores the
                // activity's callback. The activity's own onContentChanged is skipped for that one
                // change.
                takeoverListener.onDismissTakeover();
                originalCallbackActivity.getWindow().setCallback(originalCallbackActivity);
            }

            // Focus changes are swallowed here, so the activity's onWindowFocusChanged does not
            // run while this callback is installed.
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }

            @Override
            public void onAttachedToWindow() {
                originalCallbackActivity.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                originalCallbackActivity.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                originalCallbackActivity.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return originalCallbackActivity.onSearchRequested();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return false;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return null;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return null;
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {

            }

            @Override
            public void onActionModeFinished(ActionMode mode) {

            }
        };

        originalCallbackActivity.getWindow().setCallback(interceptedCallback);
    }

    /*
    * Checks the running task stack once a second for up to timeout seconds and dismisses the takeover as soon as the
    * activity that was on top at the call is on top again, or when the timeout runs out
    * */
    public void interceptByTaskStack(final Activity activity, final TakeoverListener takeoverListener, final int timeout) {
        // The top activity of the first running task is read on the calling thread. Its joined
        // package and class names are the target the poll waits to see again.
        final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        final String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        final String className = am.getRunningTasks(1).get(0).topActivity.getClassName();
        // Names are joined without a separator, e.g. package a.b and class a.b.Main give
        // a.ba.b.Main. The loop uses the same join, so the comparison stays consistent.
        final String activityname = packageName.concat(className);
        Thread timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean dismissed = false;
                // Each pass sleeps one second before checking, so the first check comes about a
                // second after the call. Example with timeout 5: if the original activity is back
                // on top at 3.2 seconds, the check at about 4 seconds dismisses. An interruption
                // is printed and the loop goes on to the check without the full wait.
                for (int i = 0; i < timeout; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
                    final String className = am.getRunningTasks(1).get(0).topActivity.getClassName();
                    final String currentactivityname = packageName.concat(className);
                    // A match dismisses and stops polling. If the original activity never left the
                    // top, the first check already matches.
                    if (currentactivityname.equals(activityname)) {
                        takeoverListener.onDismissTakeover();
                        dismissed = true;
                        break;
                    }
                }
                // When no check matched, the listener is dismissed once after the last pass, so it
                // is called exactly once either way. A timeout of zero or less skips the loop and
                // dismisses at once. All of this runs on the new thread, not the UI thread.
                if (!dismissed) {
                    takeoverListener.onDismissTakeover();
                }
            }
        });
        // Returns at once; the polling does not block the caller.
        timeoutThread.start();


    }
}
