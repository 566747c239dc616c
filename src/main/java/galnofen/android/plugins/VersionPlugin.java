/*
 * Checks for newer app versions and shows a VersionDialog. checkVersion runs from onCreate when
 * the autoCheck envar is true. It proceeds only when the stored info is critical or
 * checkIntervalSecs have passed since the last timestamp, and then uses stored version info or
 * calls the checkAppVersion API, whose success returns through onVersionInfo. Version info and the
 * runtime configuration holding the last-check time are saved under keys built from the package
 * version name, so a new version name starts with neither. onVersionInfo shows nothing unless the
 * dialog was already created, which checkVersion does first.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.core.ui.version.VersionDialog;
import galnofen.android.core.ui.version.VersionDialogClickListener;
import galnofen.android.util.Logger;

import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class VersionPlugin extends BasePlugin implements ApiListener,
		EnvarsListener, VersionDialogClickListener,
		galnofen.android.core.plugin.interfaces.Plugin {

	/**
	 * 24 * 60 * 60 = 86,400 seconds.
	 */
	private static final long DEFAULT_VERSIONCHECK_PERIOD_SECONDS = 24 * 60 * 60;// a day

	private static final String KEY_CHECKINTERVAL = "checkIntervalSecs";
	/**
	 * Key inside the runtime configuration JSON; its value is epoch milliseconds.
	 */
	private static final String KEY_CONF_LASTCHECKTS = "lastCheckedTS";

	private VersionDialog versionDialog;
	private long envarsTsCheck = 0;

	private final static Logger log = new Logger(VersionPlugin.class);

	@Override
	public void init() {
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		if (getEnvars().optBoolean("autoCheck")) {
			checkVersion(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (versionDialog != null) {
			versionDialog.dismissDialog();
		}
		super.onDestroy(activity);
	}

	@Override
	public void onEnvarsChange() {
	}

	public void checkVersion(Activity activity) {
		try {
			if (shouldVersionCheck()) {
				// the AlertDialog is made here, on the UI thread; the API reply comes on another one
				getVersionDialog(activity).getDialog(activity);
				// Info is stored only when an earlier reply was critical (see apiSuccess), so
				// non-critical results are fetched again on every due check.
				JSONObject info = getVersionInfo();

				if (info != null) {
					// use the stored version info
					onVersionInfo(info, activity);
				} else {
					// The activity rides along as tag "act", so apiSuccess can show the dialog on
					// it.
					Api()
							.withMethod("checkAppVersion").withListeners(this)
							.withTag("act", activity)
							.execute();
				}
			}
		} catch (Exception e) {
			// Any exception, including one from dialog creation or the API call, is only logged.
			log.d(e);
		}

	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any dialog click records a fresh timestamp, which delays the next non-critical check by
		// a full interval.
		timestamp();
	}

	private VersionDialog getVersionDialog(Activity activity) {
		// Created once and then reused; a null activity leaves the field null.
		if (versionDialog == null && activity != null) {
			versionDialog = new VersionDialog(getEnvars(), this);
		}
		return versionDialog;
	}

	@Override
	public void apiSuccess(Api api) {
		try {
			
			JSONObject params = api.getApiResponse().getParams();
			Activity act = (Activity) api.getTag("act");
			
			// Once a critical reply is saved, shouldVersionCheck returns true on every call, so
			// the dialog is shown each time.
			if (isCritical(params)) {
				saveVersionInfo(params);
			}
			
			onVersionInfo(params, act);
			
		} catch (Exception e) {
			log.d(e);
		}
	}

	@Override
	public void apiFailed(Api api, List<GalnofenException> e) {
		// do nothing.
	}

	public void onVersionInfo(JSONObject params, Activity activity) {
		if (versionDialog != null) {
			// The timestamp is written whenever the dialog is shown, so the interval restarts even
			// without a click.
			timestamp();
			versionDialog.setEnvars(getEnvars());
			versionDialog.setParams( params);
			versionDialog.showDialog(activity);
		}
	}

	private void timestamp() {
		try {
			// getConfiguration yields an empty object when nothing is stored or parsing fails, so
			// the first timestamp creates the configuration.
			JSONObject conf = getConfiguration().put(KEY_CONF_LASTCHECKTS, System.currentTimeMillis());
			saveConfiguration(conf);
		} catch (Exception e) {
			log.w("Unable to store last check timestamp");
		}
	}

	private Long getLastCheckTimestamp() {
		// Defaults to 0 when never stored, which makes a check due as soon as the current time
		// exceeds the interval.
		return getConfiguration().optLong(KEY_CONF_LASTCHECKTS, 0);
	}

	@SuppressWarnings("unchecked")
	private JSONObject getVersionInfo() {
		try {
			// Keyed by the package version name alone; the value is the JSON string written by
			// saveVersionInfo.
			String storedParams = (String) get(getGalnofenContext().getPackageVersionName());
			if (storedParams != null) {
				return new JSONObject(storedParams);
			}
		} catch (Exception e) {
			log.d(e);
		}
		return null;
	}

	private void saveVersionInfo(JSONObject params) {
		save(getGalnofenContext().getPackageVersionName(), params.toString());
	}

	private void saveConfiguration(JSONObject conf) {
		// The "-runtimeConf" suffix keeps this entry apart from the version info stored under the
		// bare version name.
		save(getGalnofenContext().getPackageVersionName() + "-runtimeConf", conf.toString());
	}

	private JSONObject getConfiguration() {
		try {
			String storedParams = (String) get(getGalnofenContext().getPackageVersionName() + "-runtimeConf");
			if (storedParams != null) {
				return new JSONObject(storedParams);
			}
		} catch (Exception e) {
			log.d(e);
		}
		return new JSONObject();
	}

	private boolean shouldVersionCheck() {
		/*
		 * Always check when the stored version info is critical; otherwise
		 * only once checkIntervalSecs has passed since the last check.
		 */

		if (isCritical(getVersionInfo()))
			return true;

		long currentTs = System.currentTimeMillis();
		long lastCheckMillis = getLastCheckTimestamp();

		// seconds to millis
		long interval = getEnvars().optLong(KEY_CHECKINTERVAL,
				DEFAULT_VERSIONCHECK_PERIOD_SECONDS) * 1000;

		// Example: last check at 1,000,000 ms with the default 86,400,000 ms interval; a check is
		// due once now exceeds 87,400,000 ms.
		return currentTs > (lastCheckMillis + interval);
	}

	private boolean isCritical(JSONObject param) {
		// Null info or a missing "critical" key counts as non-critical.
		return (param != null) ? param.optBoolean("critical", false) : false;
	}
	
	@Override
	public void onNewUpdateDetected(JSONObject params) {
		//do nothing.
	}

	@Override
	public void onCriticalUpdateDetected(JSONObject params) {
		//do nothing.
	}
	
	@Override
	public void onUpdateClick(Uri updateURI, JSONObject params, Activity activity) {
		Intent launcherIntent = new Intent(Intent.ACTION_VIEW);
		launcherIntent.setData(updateURI);
		// Opens the update URI with a VIEW intent from the given activity.
		activity.startActivity(launcherIntent);
		
	}
	
	@Override
	public void onCancel(JSONObject params, Activity activity) {
		//do nothing.
	}
	
	
	@Override
	public void onClose(JSONObject params, Activity activity) {
		// Closing the dialog finishes the activity that showed it.
		activity.finish();
		
	}
}
