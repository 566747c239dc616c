/*
 * Builds and caches one Device describing the handset, shared by every caller in the process. On
 * first use, getDeviceInstance creates the singleton manager and fills a new Device from OpenUDID,
 * the Android ID, the serial number, the MAC address, the stored W3iDeviceId and Build fields.
 * Later calls only refresh the MAC address and retry a missing device ID. Each lookup catches its
 * own exception and yields null, so one failing source does not block the others.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.w3i.common.Log;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

import org.OpenUDID.OpenUDID_manager;

public class DeviceManager {
	
	private static DeviceManager deviceManager;
	private static Device device;
	private Context context;
	
	private final boolean IS_CHECKING_ROOTED = false;

	private DeviceManager(Context context) {
		this.context = context;
	}

	public synchronized static Device getDeviceInstance(Context context) {
		// A null context falls back to the one held by PublisherSharedDataManager.
		if(context == null){
			context = PublisherSharedDataManager.getContext();
		}
		if (deviceManager == null) {
			deviceManager = new DeviceManager(context);
		}
		else if (deviceManager.context == null) {
			deviceManager.context = context;	
		}
		if (device == null) {
			//Instantiate a new Device instance
			device = new Device();
			device.setAndroidDeviceID(deviceManager.getDeviceId());
			device.setAndroidID(deviceManager.getAndroidId());
			device.setAndroidSerialNumber(deviceManager.getAndroidSerialNumber());
			device.setHacked(deviceManager.isHacked());
			device.setWlanMacAddress(deviceManager.getMacAddress());
			device.setW3iDeviceId(deviceManager.getW3iDeviceId());
			device.setDeviceName(Build.MODEL);
			device.setOsVersion(Build.VERSION.SDK);
			device.setUsingSdk(true);
		} else {
			// Only the OpenUDID value is retried here. The Android ID, serial number and
			// W3iDeviceId keep their first values unless changed through the Device setters.
			if (device.getAndroidDeviceID() == null) {
				device.setAndroidDeviceID(deviceManager.getDeviceId());
			}
			device.setWlanMacAddress(deviceManager.getMacAddress());
		}
		return device;
	}
	
	/**
	 * Replaces the shared Device for every later static call, since both read the same static
	 * field.
	 */
	protected Device getDeviceInstance(Device mockDevice) {
		device = mockDevice;
		return device;
	}
	
	private boolean isHacked() {
		return false;
	}
	
	private String getMacAddress() {
		return NetworkConnectionManager.getInstance(context).getMacAddress();
	}
	
	private String getDeviceId() {
		String result = null;
		try
		{
			result = OpenUDID_manager.getOpenUDID();
		}
		catch (Exception e)
		{
			Log.d("DeviceManager: Unexpected exception caught in getDeviceId()");
			e.printStackTrace();
		}
		return result;
	}
	
	private String getAndroidId() {
		String result = null;
		try {
			result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Log.d("DeviceManager: Unexpected exception caught in getAndroidId()" );
			e.printStackTrace();
		}
		return result;
	}
	
	private String getAndroidSerialNumber() {
		String result = null;
		try {
			result = SerialNumberFactory.getSerialNumber();
		} catch (Exception e) {
			Log.d("DeviceManager: Unexpected exception caught in getAndroidSerialNumber()" );
			e.printStackTrace();
		}
		return result;
	}
	
	private String getW3iDeviceId() {
		String result = null;
		try {
			result = new SharedPreferenceManager(context).getW3iDeviceId();
		} catch (Exception e){
			Log.d("DeviceManager: Unexpected exception caught in getW3iDeviceId()" );
			e.printStackTrace();
		}
		return result;
	}
}
