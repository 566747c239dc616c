/*
 * Receives banner events: the loaded or closed view, or an error text.
 */
package galnofen.android.core.plugin.Listeners;

import android.view.View;

public interface AdListener {

    public void onBannerLoaded(View banner);

    public void onBannerFailed(String error);

    public void onBannerClosed(View banner);


}
