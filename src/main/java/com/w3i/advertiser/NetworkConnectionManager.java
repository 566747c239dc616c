package com.w3i.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.w3i.offerwall.manager.PublisherSharedDataManager;

/**
 * Connectivity state and WLAN MAC address. The no-argument getInstance() may be called before any context was given;
 * the context is then taken from W3iConnect or W3iPublisher.
 */
public class NetworkConnectionManager {
	private static NetworkConnectionManager instance = null;
	private Context context = null;

	private NetworkConnectionManager() {
	}

	public static synchronized NetworkConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkConnectionManager();
		}
		if (context != null) {
			// Keeps the application context, not the caller's, so this singleton holds no
			// activity; a null context keeps the previous one.
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public static NetworkConnectionManager getInstance() {
		// If neither SDK has given a context and none was set before, context stays null and the
		// other methods throw NullPointerException.
		return getInstance(getSdkContext());
	}

	/**
	 * @return the context W3iConnect gave, else the one W3iPublisher gave
	 */
	public static Context getSdkContext() {
		Context context = AdvertiserSharedData.getContext();
		return context != null ? context : PublisherSharedDataManager.getContext();
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isOnCellular() {
		NetworkInfo info = getActiveNetworkInfo();
		// True for any cellular network, whether it is connected or not.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public String getMacAddress() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
