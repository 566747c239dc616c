package galnofen.android.core.plugin.interfaces;

import android.app.Activity;

import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.plugin.Listeners.AdListener;

/**
 * A plugin that can supply banner ads.
 */
public interface AdPlugin extends Plugin {

    /**
     * Loads a banner ad.
     *
     * @param listener callback for events of the banner
     */
    public void loadAd(AdListener listener, BannerSize bannerSize, String placement, Activity context);
}
