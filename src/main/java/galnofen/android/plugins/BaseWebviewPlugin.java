/*
 * Shows a web page as a takeover, with the page's URL taken from the plugin's envars; both
 * availability and loading depend on that URL being non-empty. loadTakeover pairs a
 * WebviewMetadata with a handler under a fresh random request id and reports loading as finished.
 * It then starts GalnofenActivity if the handler agrees to show the takeover. The web view is
 * built only when the activity asks the metadata for it.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.UUID;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.core.ui.ActivityMetadata;
import galnofen.android.core.ui.GalnofenActivity;
import galnofen.android.core.ui.GalnofenActivityHandler;
import galnofen.android.core.ui.GalnofenWebviewActivityHandler;

/**
 * A takeover showing the page its envars section names, {"url": "https://..."}, in a web view
 * inside GalnofenActivity. Leaving the activity ends the takeover.
 */
public abstract class BaseWebviewPlugin extends BasePlugin implements TakeoverPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {
	private static final String KEY_URL = "url";

	@Override
	public void init() {
	}

	@Override
	public boolean isAvailable(String type, String placement) {
		// A missing "url" key and an empty one both give length 0, so either makes the takeover
		// unavailable.
		return getEnvars().optString(KEY_URL).length() > 0;
	}

	@Override
	public void loadTakeover(String type, String placement, TakeoverListener takeoverListener, Activity activity) {
		// The type is dropped, so every type loads the same page.
		loadTakeover(placement, takeoverListener, activity);
	}

	@Override
	public void loadTakeover(String placement, TakeoverListener takeoverListener, Activity activity) {
		String url = getEnvars().optString(KEY_URL);
		if (url.length() == 0) {
			takeoverListener.didFailedToLoadTakeover();
			return;
		}
		WebviewMetadata metadata = new WebviewMetadata(url, takeoverListener);
		// The handler is built from the metadata and then stored back into it, so getView can
		// reach the activity. The random id gives each load its own key in GalnofenActivity's
		// handler map.
		metadata.handler = new GalnofenWebviewActivityHandler(metadata, UUID.randomUUID().toString());
		// Loading is reported done before any page loads; the URL is fetched only later, in
		// getView.
		metadata.handler.didFinishedLoadingTakeover();
		if (metadata.handler.shouldShowTakeover()) {
			GalnofenActivity.show(activity, metadata.handler);
		}
	}

	/**
	 * Builds the web view once the activity exists, so it belongs to that activity.
	 */
	private static class WebviewMetadata implements ActivityMetadata {
		private final String url;
		private final TakeoverListener listener;
		private GalnofenWebviewActivityHandler handler;

		WebviewMetadata(String url, TakeoverListener listener) {
			this.url = url;
			this.listener = listener;
		}

		@Override
		public View getView() {
			// Runs in GalnofenActivity.onCreate after setGalnofenActivity, so the handler already
			// holds the activity.
			WebView view = new WebView(handler.getGalnofenActivity());
			view.setWebViewClient(new WebViewClient());
			view.loadUrl(url);
			return view;
		}

		@Override
		public TakeoverListener getListener() {
			return listener;
		}

		@Override
		public ViewGroup.LayoutParams getLayoutParams() {
			return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		/**
		 * With theme and animation both 0, GalnofenActivity keeps its default theme and skips
		 * overridePendingTransition.
		 */
		@Override
		public int getTheme() {
			return 0;
		}

		@Override
		public int getAnimation() {
			return 0;
		}

		@Override
		public GalnofenActivityHandler getGalnofenActivityHandler() {
			return handler;
		}

		@Override
		public void modifyIntent(Intent intent) {
		}
	}
}
