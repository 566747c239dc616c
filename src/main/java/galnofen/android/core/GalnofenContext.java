package galnofen.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.Locale;

import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.configuration.GalnofenMode;
import galnofen.android.core.services.DeviceId;

/**
 * Read-only view of the app, the device and the SDK configuration, plus the app's authorization
 * flag that the API layer honours.
 */
public interface GalnofenContext {

	String getExtraApiParams();

	Configuration getConfiguration();

	Context getContext();

	Bundle getMetadata();

	String getBundleConfiguration();

	String getApiKey();

	String getPackageName();

	int getPackageVersionCode();

	String getPackageVersionName();

	Locale getLocale();

	Locale[] getAvaLocale();

	String getOSCodename();

	String getOSRelease();

	String getDeviceManufacturer();

	String getDeviceModel();

	String getDeviceScreenSize();

	String getProduct();

	String getBuildId();

	String getFingerprint();

	DeviceId getDeviceId();

	String getTeleponyId();

	String getAndroidId();

	GalnofenMode getRunMode();

	String getOdin1();

	String getOpenUdid();

	String getMacAddress();

	NetworkInfo getNetworkInfo();

	boolean isOnline();

	boolean isDebuggable();

	/**
	 * Marks the app as refused by the server; no API request is sent after this.
	 */
	void deauthorizeApp();

	boolean isApplicationAuthoirized();

	PackageInfo getPackageInfo(int packageFlags);
}
