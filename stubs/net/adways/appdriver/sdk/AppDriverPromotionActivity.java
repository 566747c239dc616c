// Stand-in for the AppDriver SDK's promotion screen (an ad service that can't be had here): an empty Activity that
// the SDK's factory names; the real one lists the promoted apps for the MEDIA_ID and IDENTIFIER extras.
package net.adways.appdriver.sdk;

import android.app.Activity;

public class AppDriverPromotionActivity extends Activity {
}
