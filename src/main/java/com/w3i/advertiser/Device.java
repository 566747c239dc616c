/*
 * Plain holder of device identifiers and flags that the request builders read. Nothing here
 * queries the device: every string stays null and every flag false until its setter is called.
 */
package com.w3i.advertiser;

/**
 * Snapshot of the device identifiers and properties sent to the servers.
 */
public class Device {
	private String androidDeviceID;
	private String androidID;
	private String androidSerialNumber;
	/**
	 * Read in two forms: as a boolean by isHacked and as text by isHackedAsString.
	 */
	private boolean hacked;
	private String wlanMacAddress;
	/**
	 * An id separate from the Android ones above, with its own getter and setter, so requests can
	 * send each identifier on its own.
	 */
	private String w3iDeviceId;
	private String deviceName;
	private String osVersion;
	private boolean usingSdk;

	public String getAndroidDeviceID() {
		return androidDeviceID;
	}

	public void setAndroidDeviceID(String androidDeviceID) {
		this.androidDeviceID = androidDeviceID;
	}

	public String getAndroidID() {
		return androidID;
	}

	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}

	public String getAndroidSerialNumber() {
		return androidSerialNumber;
	}

	public void setAndroidSerialNumber(String androidSerialNumber) {
		this.androidSerialNumber = androidSerialNumber;
	}

	public boolean isHacked() {
		return hacked;
	}

	/**
	 * Returns "true" or "false", the string form the ActionTaken and first AppWasRun bodies carry
	 * in IsHacked; AppWasRunV2 takes the boolean from isHacked.
	 */
	public String isHackedAsString() {
		return String.valueOf(hacked);
	}

	public void setHacked(boolean hacked) {
		this.hacked = hacked;
	}

	public String getWlanMacAddress() {
		return wlanMacAddress;
	}

	public void setWlanMacAddress(String wlanMacAddress) {
		this.wlanMacAddress = wlanMacAddress;
	}

	public String getW3iDeviceId() {
		return w3iDeviceId;
	}

	public void setW3iDeviceId(String w3iDeviceId) {
		this.w3iDeviceId = w3iDeviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public boolean isUsingSdk() {
		return usingSdk;
	}

	public void setUsingSdk(boolean usingSdk) {
		this.usingSdk = usingSdk;
	}
}
