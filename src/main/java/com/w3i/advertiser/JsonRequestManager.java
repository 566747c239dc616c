package com.w3i.advertiser;

import com.w3i.common.JsonRequestConstants;
import com.w3i.common.Log;
import com.w3i.common.UDIDs;

/**
 * Holds the device whose identifiers are packed into the UDID collection.
 */
public class JsonRequestManager {
	
	private Device device;
    
    public JsonRequestManager(Device device) {
        this.device = device;
    }
    
    protected Device getDevice(){
        return device;
    }

	/**
	 * This module will create a JSON collection of unique device Identifiers(UDIDs). 
	 * 
	 * @return This a JSON collection of UDIDs, or null if it could not be created.
	 */
	protected UDIDs generateUdidJsonCollection() {
		// Stays null when any identifier lookup throws, so callers get either a complete
		// collection or null, never a partial one.
		UDIDs udids = null;
		
		try {
			udids = new UDIDs();
			
			// Each identifier is stored under its own numeric string key; changing a key changes
			// what the collection reports for that identifier.
			udids.addUDID(JsonRequestConstants.UDIDs.DEVICE_ID, device.getAndroidDeviceID());
            udids.addUDID(JsonRequestConstants.UDIDs.ANDROID_ID, device.getAndroidID());
            udids.addUDID(JsonRequestConstants.UDIDs.SERIAL_NUMBER, device.getAndroidSerialNumber());
            udids.addUDID(JsonRequestConstants.UDIDs.WLAN_MAC, device.getWlanMacAddress());
            udids.addUDID(JsonRequestConstants.UDIDs.W3I_DEVICE_ID, device.getW3iDeviceId());
		} catch (Exception e) {
			Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in generateUdidJsonCollection().");
			e.printStackTrace();
			udids = null;
		}

		return udids;
	}

}
