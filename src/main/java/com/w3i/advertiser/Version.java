package com.w3i.advertiser;

/**
 * Class that stores the version string for the SDK.
 * 
 */
public class Version {
    
    /**
     * The string for the version of the SDK.
     */
    private static final String VERSION = "1.0.4";
    
    /**
     * Gets the SDK version
     * 
     * @return - string for the SDK version
     */
    public static String getSdkVersion() {
        
        // The single place the SDK version string is defined. It is returned unchanged.
        return VERSION;
    }

}
