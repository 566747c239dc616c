// Stand-in for the (pre-4.0) Facebook Android SDK's DialogError (sign-in service; written from its caller).
package com.facebook.android;

public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
