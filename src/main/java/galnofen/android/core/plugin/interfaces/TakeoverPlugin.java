/*
 * Plugin contract for takeovers. It checks availability by type and placement, and loads a
 * takeover into an activity, with or without a type, reporting through a TakeoverListener.
 */
package galnofen.android.core.plugin.interfaces;

import android.app.Activity;

import galnofen.android.core.plugin.Listeners.TakeoverListener;

/**
 * Plugin for takeover
 */
public interface TakeoverPlugin extends Plugin {

    public boolean isAvailable(String type, String placement);

    void loadTakeover(String type, String placement, TakeoverListener takeoverListener, Activity activity);

    void loadTakeover(String placement, TakeoverListener takeoverListener, Activity activity);
}
