/*
 * Callbacks for Facebook session ready, error, user cancel and logout.
 */
package galnofen.android.facebook;

import com.facebook.android.Facebook;

public interface FacebookListener {
    void onFbReady(Facebook fb);

    void onFbError(Facebook fb);

    void onFbUserCancel(Facebook fb);

    void onFbLogout(Facebook fb);
}
