package galnofen.android.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.util.Logger;

/**
 * Hosts the view of a takeover. show() keeps the handler under its request id and starts this
 * activity, which finds the handler again through the id in its intent. When the activity goes
 * away the handler hears of the dismiss.
 */
public class GalnofenActivity extends Activity {
	private static final Logger log = new Logger(GalnofenActivity.class);
	private static final String EXTRA_REQUEST_ID = "galnofen.android.core.ui.requestId";
	/**
	 * Static and shared by all instances. An entry stays until removeGalnofenActivity; onDestroy
	 * does not remove it.
	 */
	private static final Map<String, GalnofenActivityHandler> handlers = new ConcurrentHashMap<String, GalnofenActivityHandler>();

	private GalnofenActivityHandler handler;

	public static void show(Activity from, GalnofenActivityHandler handler) {
		// Registered before startActivity so that onCreate can find the handler by its id.
		handlers.put(handler.getRequestId(), handler);
		Intent intent = new Intent(from, GalnofenActivity.class).putExtra(EXTRA_REQUEST_ID, handler.getRequestId());
		handler.getActivityMetadata().modifyIntent(intent);
		from.startActivity(intent);
	}

	/**
	 * @return whether an activity shows the request now
	 */
	public static boolean isGalnofenActivityActive(String requestId) {
		GalnofenActivityHandler handler = handlers.get(requestId);
		return handler != null && handler.getGalnofenActivity() != null;
	}

	public static void removeGalnofenActivity(String requestId) {
		handlers.remove(requestId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String requestId = getIntent().getStringExtra(EXTRA_REQUEST_ID);
		handler = requestId == null ? null : handlers.get(requestId);
		ActivityMetadata metadata = handler == null ? null : handler.getActivityMetadata();
		// setTheme has to come before super.onCreate for the theme to apply to the window. 0 means
		// keep the default theme.
		if (metadata != null && metadata.getTheme() != 0) {
			setTheme(metadata.getTheme());
		}
		super.onCreate(savedInstanceState);
		// No handler is found when the extra is missing or the map no longer has the id, for
		// instance in a new process, where the static map starts empty.
		if (handler == null) {
			finish();
			return;
		}
		// Set before getView, because a view may be built with this activity as its context.
		handler.setGalnofenActivity(this);
		try {
			if (metadata.getAnimation() != 0) {
				overridePendingTransition(metadata.getAnimation(), 0);
			}
			setContentView(metadata.getView(), metadata.getLayoutParams());
		} catch (Exception e) {
			log.w(e);
			handler.onError();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false for a destroy caused by a configuration change, so a rotation does
		// not report a dismiss.
		if (handler != null && isFinishing()) {
			handler.onDismiss();
		}
	}
}
