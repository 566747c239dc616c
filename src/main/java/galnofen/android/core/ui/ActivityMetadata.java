package galnofen.android.core.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import galnofen.android.core.plugin.Listeners.TakeoverListener;

/**
 * Describes a view shown in a GalnofenActivity, together with the listener, layout, theme,
 * animation and handler used to present it.
 */
public interface ActivityMetadata {
	public View getView();
	public TakeoverListener getListener();
	public ViewGroup.LayoutParams getLayoutParams();
	public int getTheme();
	public int getAnimation();
	public GalnofenActivityHandler getGalnofenActivityHandler();
	public void modifyIntent(Intent intent);
}
