package galnofen.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.configuration.GalnofenConfiguration;
import galnofen.android.core.configuration.GalnofenMode;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.services.DeviceId;
import galnofen.android.core.services.Store;
import galnofen.android.util.ApplicationMetadataHelper;
import galnofen.android.util.Logger;

import org.odinmobile.android.ODIN;

/**
 * Immutable apart from the lazy metadata and the authorization flag; configuration is never null
 * once constructed.
 */
public class GalnofenContextImpl implements GalnofenContext {
	private static final Logger log = new Logger(GalnofenContextImpl.class);
	private Bundle metadata;
	private final Context context;
	private final DeviceId deviceId;
	private final Configuration configuration;
	/**
	 * Set by Galnofen.onBoot from the extra params given to boot; null when none were given.
	 */
	private AtomicReference<String> extraApiParams = new AtomicReference<String>();
	private boolean isApplicationAuthorized;

	/**
	 * GalnofenContextImpl with Context and configuration
	 * 
	 * @param context
	 * @param configuration
	 */
	public GalnofenContextImpl(Context context, Configuration configuration) throws GalnofenException{
		this.context = context;
		this.configuration = configuration;
		// The fields are assigned before the null check, but the throw aborts construction, so no
		// instance with a null configuration escapes.
		if(configuration == null){
			throw new GalnofenException("Failed to initiailized Context with empty Configuration");
		}
		// The DeviceId gets its own Store over this partly built context, so it must not rely on
		// fields assigned after this line.
		this.deviceId = new DeviceId(new Store(this),this);
		// Apps start authorized; only deauthorizeApp clears the flag, and nothing here sets it
		// back.
		this.isApplicationAuthorized = true;
	}

	/**
	 * GalnofenContextImpl with Context
	 * 
	 * @param context
	 */
	public GalnofenContextImpl(Context context) throws GalnofenException {
		this(context, (new GalnofenConfiguration(context)).getConfiguration());
	}

	/**
	 * extra api params
	 */
	@Override
	public String getExtraApiParams() {
		return extraApiParams.get();
	}

	public void setExtraApiParams(String extraApiParams) {
		this.extraApiParams.set(extraApiParams);
	}

	/**
	 * get configuration
	 */
	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Main android context
	 * 
	 * @return the context
	 */
	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * get package metadata
	 * 
	 * @return the metadata bundle
	 */
	@Override
	public Bundle getMetadata() {
		// Loaded once on first use. This is not synchronized, so concurrent first calls may each
		// load it, with the same result.
		if (metadata == null) {
			metadata = ApplicationMetadataHelper.getMetadata(getContext());
		}
		return metadata;
	}

	/**
	 * Get bundle configuration
	 * 
	 * @return the bundle configuration
	 */
	@Override
	public String getBundleConfiguration() {
		return getConfiguration().getBundleConfiguration();
	}



	/**
	 * user Api key for identification
	 * 
	 * @return the api key, or null
	 */
	@Override
	public String getApiKey() {
		String key = null;
		// The configuration null test cannot fail after construction; the result is null only when
		// the configuration has no key.
		if (configuration != null && configuration.getApiKey() != null) {
			key = configuration.getApiKey();
		} 
		return key;
	}

	/**
	 * Package name of the home package
	 * 
	 * @return the package name
	 */
	@Override
	public String getPackageName() {
		return getContext().getPackageName();
	}

	/**
	 * get package version code
	 * 
	 * @return the version code, 0 if not found
	 */
	@Override
	public int getPackageVersionCode() {
		// Stays 0 if the own package cannot be found.
		int verNumb = 0;
		try {
			verNumb = getContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			log.e("Failed to get Package Version");
		}
		return verNumb;
	}

	/**
	 * get verison name
	 * 
	 * @return the version name, null if not found
	 */
	@Override
	public String getPackageVersionName() {
		String verName = null;
		try {
			verName = getContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.e("Failed to get Package Version");
		}
		return verName;
	}

	/**
	 * Active locale settings
	 * 
	 * @return the default locale
	 */
	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * Get all available locale
	 * 
	 * @return the available locales
	 */
	@Override
	public Locale[] getAvaLocale() {
		return Locale.getAvailableLocales();
	}

	/**
	 * OS code name
	 * 
	 * @return the code name
	 */
	public String getOSCodename() {
		return Build.VERSION.CODENAME;
	}

	/**
	 * get os int api version
	 * 
	 * @return the sdk int
	 */
	public int getOsApiVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Oses release version
	 * 
	 * @return the release version
	 */
	public String getOSRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * OS incremental
	 * 
	 * @return the incremental build
	 */
	public String getOSIncremental() {
		return Build.VERSION.INCREMENTAL;
	}

	/**
	 * gets the Manufacturer
	 * 
	 * @return manufacturer
	 */
	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * gets the Model
	 * 
	 * @return the model
	 */
	@Override
	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * get device screen size
	 * 
	 * @return the size as "widthxheight"
	 */
	@Override
	public String getDeviceScreenSize() {
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Uses the deprecated Display width and height in pixels, for example "720x1280"; the
		// numbers depend on the current orientation.
		return String.format("%dx%d", display.getWidth(), display.getHeight());
	}

	/**
	 * gets the product
	 * 
	 * @return the product
	 */
	@Override
	public String getProduct() {
		return Build.PRODUCT;
	}

	/**
	 * gets the Build.ID
	 * 
	 * @return the build id
	 */
	@Override
	public String getBuildId() {
		return Build.ID;
	}
	
	/**
	 * get the build fingerprint
	 * @return the fingerprint
	 */
	@Override
	public String getFingerprint() {
		return Build.FINGERPRINT;
	}

	/**
	 * gets the device id holder
	 * 
	 * @return deviceId
	 */
	public DeviceId getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Get the telephony == contains imei on gsm and meid on cdma
	 * @return the telephony id, "null" if unavailable
	 */
	@Override
	public String getTeleponyId() {
		String id = null;
		try {
			id = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// Both branches only log at debug level, so a missing permission or service yields
			// "null".
			if(e instanceof ClassCastException){
				log.d(e);
			}else{
				log.d(e);
			}
		}
		// Returns the four-letter string "null" rather than a null reference, so callers can
		// concatenate or send it safely.
		if (id == null) {
			id = "null";
		}
		return id;
	}

	/**
	 * get the android id
	 * @return the android id
	 */
	@Override
	public String getAndroidId() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	
	
	/**
	 * get the run mode with environment variable "galnofen.android.mode"
	 * 
	 * @return a GalnofenMode see {@link GalnofenMode}
	 */
	@Override
	public GalnofenMode getRunMode() {

		String mode = "";

		// getString may still return null for a key with a non-string value, which would make the
		// equals call below throw.
		if (getMetadata().containsKey(Constants.METADATA.KEY_MODE)) {
			mode = getMetadata().getString(Constants.METADATA.KEY_MODE);
		}

		// Only the exact values "testing" and "debug" select those modes; anything else, including
		// absent or different case, means PRODUCTION.
		return mode.equals("testing") ? GalnofenMode.TEST
				: (mode.equals("debug") ? GalnofenMode.DEBUG : GalnofenMode.PRODUCTION);
	}

	/**
	 * get the odin.
	 * 
	 * @return the odin1 id
	 */
	@Override
	public String getOdin1() {
		return ODIN.getODIN1(getContext());
	}

	/**
	 * get the openudid
	 */
	@Override
	public String getOpenUdid() {
		return getDeviceId().getOpenUdid();
	}


	
	/**
	 * gets the mac address for device
	 */
	@Override
	public String getMacAddress() {
		WifiManager wimanager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		// This assumes the wifi service exists; a null manager throws a NullPointerException here.
		return wimanager.getConnectionInfo().getMacAddress();
	}
	
	/**
	 * create an network info instance
	 * 
	 * @return NetworkInfo object, null if manager is not initiated
	 */
	@Override
	public NetworkInfo getNetworkInfo() {
		NetworkInfo info = null;
		ConnectivityManager cm = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE));

		if (cm != null) {
			info = cm.getActiveNetworkInfo();
		}
		return info;

	}

	/**
	 * 
	 * @return boolean if network info is connected or in the process of connecting
	 */
	@Override
	public boolean isOnline() {
		NetworkInfo info = getNetworkInfo();
		// Counts connecting as online, so a request may still fail while the link is being set up.
		return info != null && info.isConnectedOrConnecting();
	}

	
	/**
	 * check if the context is debuggable
	 */
	@Override
	public boolean isDebuggable() {
		// checks if the apk is debuggable or not at runtime.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * get application info for home context
	 */
	public ApplicationInfo getApplicationInfo() {
		return getContext().getApplicationInfo();
	}

	@Override
	public void deauthorizeApp() {
		isApplicationAuthorized = false;		
	}

	@Override
	public boolean isApplicationAuthoirized() {
		return isApplicationAuthorized;
	}

	@Override
	public PackageInfo getPackageInfo(int packageFlags) {
		PackageInfo packageInfo;
		try {
			packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), packageFlags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Callers must handle null when the own package cannot be resolved.
			packageInfo = null;
		}
		return packageInfo;
	}
}
