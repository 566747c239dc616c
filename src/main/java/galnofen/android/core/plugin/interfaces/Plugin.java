/*
 * Defines what PluginManager and mediation call on a plugin: its name, init once after setup, one
 * method for each Lifecycle event, and onActivityResult, which also takes the result arguments.
 */
package galnofen.android.core.plugin.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * A plugin, named by its class: galnofen.android.plugins.FooPlugin is "foo".
 */
public interface Plugin {

    String getName();

    boolean isEnabled();

    void init();

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
