/*
 * Loads a banner ad for one zone by trying plugins in the order the selector names them, acting as
 * each plugin's ad listener itself. A plugin that throws while loading, or that reports failure,
 * makes it move on through retryNext instead of telling the caller. Loaded and closed views are
 * passed to the caller's listener through runOnHandler, and the caller hears of failure only once
 * no plugin is left.
 */
package galnofen.android.core.mediation;

import android.app.Activity;
import android.view.View;

import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.AdPlugin;

public class AdMediation extends Mediation<AdPlugin> implements AdListener {

	private final BannerSize size;
	private final String zone;
	private AdListener listener;
	protected Activity activity;

	public AdMediation(PluginManager pluginManager, Selector selector, BannerSize size, String zone, AdListener listener, Activity activity) {
		super(pluginManager,selector);
		this.size = size;
		this.listener = listener;
		this.activity = activity;
		this.zone = zone;
	}

	@Override
	protected void callPlugin(AdPlugin plugin,String feature) {
		try{
			plugin.loadAd(this, size,zone, activity);
		}
		catch(Throwable e){
			this.retryNext();
		}
	}

	@Override
	protected void failedParentListener() {
		this.runOnHandler(new Runnable(){

			@Override
			public void run() {
				listener.onBannerFailed("Error loading ads");
			}});
	}

	@Override
	public void onBannerLoaded(final View adView) {
		this.runOnHandler(new Runnable(){

			@Override
			public void run() {
				listener.onBannerLoaded(adView);
			}});
	}

	@Override
	public void onBannerClosed(final View adView) {
		this.runOnHandler(new Runnable(){
			@Override
			public void run() {
				listener.onBannerClosed(adView);
			}});
	}

	@Override
	public void onBannerFailed(String message) {
		retryNext();

	}

}
