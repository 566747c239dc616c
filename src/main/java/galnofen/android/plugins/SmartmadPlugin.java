/*
 * Shows banner ads through the madhouse AdView library. loadAd reads appId, adPosition, interval,
 * animation and debug from envars, and reports one failure to the listener if a required value is
 * missing. Otherwise it builds a SmartmadAdProxy, whose constructor sets the application id,
 * creates the AdView, becomes its listener and hands the view to the banner listener straight
 * away. Later ad events 2 and 3 are posted to the callback handler as failures.
 */
package galnofen.android.plugins;

import android.app.Activity;

import com.madhouse.android.ads.AdManager;
import com.madhouse.android.ads.AdView;

import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.AdPlugin;

@Plugin(ensureExist = "com.madhouse.android.ads.AdView", version = "1.0")
public class SmartmadPlugin extends BasePlugin implements AdPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {

	@Override
	public void init() {

	}

	@Override
	public void loadAd(AdListener bannerListener,
			BannerSize bannerSize, String zone, Activity activity) {
		boolean canload = true;
		final String appId = getEnvars().optString("appId", null);
		final String adPosition = getEnvars().optString("adPosition", null);
		// Interval defaults to 60 and is passed to AdView unchanged.
		final int adInterval = getEnvars().optInt("adInterval", 60);
		int adBannerAnimation =getEnvars().optInt("adBannerAnimation", 0);
		final boolean debug = getEnvars().optBoolean("debug", false);
		
		// appId is checked first, so when both values are missing only the appId failure is
		// reported.
		if (appId == null) {
			bannerListener.onBannerFailed("SmartMad failed. appId null.");
			canload = false;
		}else if (adPosition == null){
			bannerListener.onBannerFailed("SmartMad failed. adPosition null.");
			canload = false;
		}

		// out-of-range animation values fall back to no animation
		if(adBannerAnimation < 0 || adBannerAnimation > 8){
			adBannerAnimation=0;
		}
	
		if (canload) {
			// The proxy is not kept in a field; it stays reachable only as the AdView's listener.
			new SmartmadAdProxy(bannerListener,activity,appId,adPosition,adInterval,bannerSize,adBannerAnimation,debug);
		}
	}

	private class SmartmadAdProxy implements com.madhouse.android.ads.AdListener{
		private AdListener listener;

		private SmartmadAdProxy(AdListener listener,Activity activity,String appId,String adPosition,int adInterval,BannerSize bannerSize,int adBannerAnimation,boolean debug) {
			// Width is 640 for every size except Size320x50, which gives 320.
			int admeasure = 640;
			switch (bannerSize) {
			case Size320x50:
				admeasure = 320;
				break;
			default:
				break;
			}
			
			AdManager.setApplicationId(activity, appId);
			
			this.listener = listener;
			AdView av = new AdView(activity, null, 0,adPosition, adInterval, admeasure, adBannerAnimation,debug);
			av.setListener(this);
			
			// Reported as loaded as soon as the view exists, before any ad event; a later event 2
			// or 3 can still send onBannerFailed to the same listener.
			listener.onBannerLoaded(av);
		}

		@Override
		public void onAdEvent(AdView view, int event) {
			switch (event) {
			case 2:
				// invalid ad space
				getGalnofenServices().getCallbackHandler().post(new Runnable() {
					@Override
					public void run() {
						listener.onBannerFailed("SmartMad failed. Invalid Ad.");
					}
				});
				break;
			case 3:
				// missing permissions
				getGalnofenServices().getCallbackHandler().post(new Runnable() {
					@Override
					public void run() {
						listener.onBannerFailed("SmartMad failed. Incomplete permissions.");
					}
				});
				break;
			default:
			}
		}

		@Override
		public void onAdFullScreenStatus(boolean isFullScreen) {

		}

	}

}
