// Stand-in for the Localytics analytics library's Constants (asked by name, not served by Maven Central):
// only the logging switch its callers set.
package com.localytics.android;

public class Constants {
    public static boolean IS_LOGGABLE = false;
}
