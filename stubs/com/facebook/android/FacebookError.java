// Stand-in for the (pre-4.0) Facebook Android SDK's FacebookError (sign-in service; written from its caller).
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
