package galnofen.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.concurrent.ApiThreadPoolExecutor;
import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.concurrent.UnbounedThreadpoolExecutor;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.listener.Callbacks;
import galnofen.android.core.listener.GalnofenCallback;
import galnofen.android.core.mediation.Lifecycle;
import galnofen.android.core.mediation.MediationManager;
import galnofen.android.core.mediation.lifecycle.ActivityLifecycleParams;
import galnofen.android.core.mediation.lifecycle.ActivityResultLifecycleParams;
import galnofen.android.core.mediation.lifecycle.LifecycleParams;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.Listeners.OffersListener;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.core.services.Envars;
import galnofen.android.core.services.InstallationTracker;
import galnofen.android.core.services.Store;
import galnofen.android.core.ui.ForceShowTakeoverListener;
import galnofen.android.plugins.OffersPlugin;
import galnofen.android.plugins.VersionPlugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Process-wide singleton. The static entry points below all go through INSTANCE, and most of them
 * catch exceptions, so calls made before boot or after purge log the problem and fail quietly.
 */
public class Galnofen implements GalnofenServices {

	/**
	 * Reusable instance of galnofen.
	 */
	public final static Galnofen INSTANCE = new Galnofen();

	/**
	 * Logger.
	 */
	private static Logger log = new Logger(Galnofen.class);

	/**
	 * GalnofenContext
	 */
	private GalnofenContext galnofenContext = null;

	/**
	 * Main Handler for callback
	 */
	private Handler callbackHandler;

	/**
	 * Pool that executes a sequence of callbacks.
	 */
	private ThreadPoolExecutor threadPoolExecutor;

	/**
	 * Api request queue manager.
	 */
	ApiManager apiManager;

	/**
	 * Envars downloader and modifier
	 */
	private Envars envars;

	/**
	 * Store executes methods to save key and values.
	 */
	private Store store;

	/**
	 * Executes runnable and can schedule future runnables.
	 */
	private TaskScheduler taskScheduler;

	/**
	 * Plugin manager
	 */
	PluginManager pluginManager;

	/**
	 * Manager of mediation calls
	 */
	MediationManager mediationManager;
	
	
	/**
	 * This field is only assigned in onBoot, so checkReferral before boot would throw a
	 * NullPointerException.
	 */
	private InstallationTracker installTracker;

	
	/**
	 * Created when the field is declared, so callbacks can be added before boot and are kept after
	 * purge.
	 */
	Callbacks callbacks = new Callbacks();

	private Galnofen() {

	}

	/**
	 * On boot up method.
	 * 
	 * @param configuration
	 * @param context
	 * @param extraApiParams
	 */
	public void onBoot(final Configuration configuration, final Context context, String extraApiParams) {
		// Any failure here is logged and leaves galnofenContext null, so isBoot reports false and
		// a later boot tries again. Fields assigned before the failure stay set.
		try {

			// Without a configuration, the context reads one from the package metadata. A null
			// result there throws GalnofenException, which leaves galnofenContext null.
			if (configuration == null) {
				galnofenContext = new GalnofenContextImpl(context);
			} else {
				galnofenContext = new GalnofenContextImpl(context, configuration);
			}
			((GalnofenContextImpl) galnofenContext).setExtraApiParams(extraApiParams);

			// utility object
			callbackHandler = new Handler(Looper.getMainLooper());
			// Core pool of 4, maximum of 10, and idle threads above the core count are kept for 30
			// seconds.
			threadPoolExecutor = new UnbounedThreadpoolExecutor(4, 10, 30, TimeUnit.SECONDS);
			taskScheduler = new TaskScheduler(threadPoolExecutor);

			// store
			store = new Store(galnofenContext);
			// The store is initialised before Envars, which receives it.
			store.init();

			// apiManager
			apiManager = new ApiManager(new ApiThreadPoolExecutor(2, 4, 10L, 30L, TimeUnit.SECONDS), galnofenContext);
			// A core thread is started now so the first API call does not pay the thread start-up
			// cost.
			apiManager.prestartCoreThread();

			// Envars
			envars = new Envars(store, apiManager, galnofenContext, taskScheduler);

			// PluginManager
			pluginManager = new PluginManager(galnofenContext, this);

			// Init which can cause threading and creation of call back.
			// very dangerous to overrider the order of init().
			envars.init();
			// other services; MediationManager exists before the plugins' init, which may already log events.
			mediationManager = new MediationManager(pluginManager, envars);
			// Plugins are initialised after Envars, because MediationManager and hasTakeover read
			// Envars data that plugins may depend on.
			pluginManager.init();

			// checkReferral
			installTracker = new InstallationTracker(galnofenContext.getContext());
			// The referral check is scheduled once at boot and again on every onResume once
			// booted.
			installTracker.schedule(this,pluginManager);
		} catch (Exception e) {
			log.e(e);
			galnofenContext = null;
		}
	}

	/**
	 * static method to check if Galnofen is Ready
	 * 
	 * @return true if ready otherwise false
	 */
	public static boolean isReady() {
		// Ready means booted, which means both a context and its configuration exist.
		return INSTANCE.isBoot();
	}

	
	/**
	 * check if galnofen has boot
	 * @return true if booted otherwise false
	 */
	public boolean isBoot() {
		// galnofenContext is set back to null by purge, so after a purge this returns false and
		// boot can run again.
		return galnofenContext != null && galnofenContext.getConfiguration() != null;
	}

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public MediationManager getMediationManager() {
		return mediationManager;
	}

	@Override
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPoolExecutor;
	}

	/**
	 * @return the apiManager
	 */
	@Override
	public ApiManager getApiManager() {
		return apiManager;
	}

	@Override
	public Store getStore() {
		return store;
	}

	@Override
	public Envars getEnvars() {
		return envars;
	}

	@Override
	public TaskScheduler getTaskScheduler() {
		return taskScheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Handler getCallbackHandler() {
		return callbackHandler;
	}

	/**
	 * on an Android cold start. This call should be made as early as possible in your app. It is recommended you call this from the very first Activity's onCreate() before calling setContentView().
	 * 
	 * @param context
	 *            Takes in application context
	 */
	public static void boot(Context context) {
		boot(context, null);
	}

	/**
	 * on an android cold start. This call should be made as early as possible in your app. It is recommended you call this from the very first Activity's onCreate() before calling setContentView().
	 * 
	 * @param context
	 *            Takes in application context
	 * @param extraApiParams
	 *            extra api params
	 */
	public static void boot(Context context, String extraApiParams) {
		boot(null, context, extraApiParams);
	}

	/**
	 * on an Android Cold Start. This call should be made as early as possible in your app. It is recommended you call this from the very first Activity's onCreate() before calling setContentView().
	 * 
	 * @param config
	 *            takes in a configuration instead of an package metadata
	 * @param context
	 *            takes in application context
	 */
	public static void boot(Configuration config, Context context) {
		boot(config, context, null);
	}

	/**
	 * on an Android cold start. This call should be made as early as possible in your app. It is recommended you call this from the very first Activity's onCreate() before calling setContentView().
	 * 
	 * @param config
	 *            takes in a configuration instead of an package metadata
	 * @param context
	 *            takes in an application context
	 * @param extraApiParams
	 *            extra api params
	 */
	public static void boot(Configuration config, Context context, String extraApiParams) {
		// Boot up galnofen
		if (!INSTANCE.isBoot()) {
			// This check-then-boot is not synchronized, so concurrent first calls could both run
			// onBoot.
			INSTANCE.onBoot(config, context, extraApiParams);
			log.d("Galnofen Loaded");
		}
	}

	/**
	 * Galnofen on resume will check the game resume for referral and deliver it to Galnofen if valid
	 */

	private void checkReferral() {
		installTracker.schedule(this, getPluginManager());
	}

	/**
	 * Take over panel
	 * 
	 * @param zone
	 * @param takeoverListener
	 * @param activity
	 */
	public static void loadTakeover(String zone, TakeoverListener takeoverListener, Activity activity) {
		// The isBoot call already dereferences INSTANCE, so the null test after it adds nothing;
		// if not booted, the listener is told of the failure at once.
		if(INSTANCE.isBoot()&&INSTANCE!=null){
			MediationManager med = INSTANCE.getMediationManager();
			med.loadTakeover(zone, takeoverListener, activity);
		}else{
			// takeoverListener must not be null here, because this call is outside any try block.
			takeoverListener.didFailedToLoadTakeover();
			log.w("Muenris instance is purged or null.");
		}
	}

	/**
	 * Load an ad banner with a specific size
	 * 
	 * @param size
	 * @param zone
	 * @param adListener
	 * @param activity
	 */
	public static void loadAd(BannerSize size, String zone, AdListener adListener, Activity activity) {
		try {
			MediationManager med = INSTANCE.getMediationManager();
			med.loadAd(size, zone, adListener, activity);
		} catch (Exception e) {
			log.d(e);
			if (adListener != null) {
				adListener.onBannerFailed("failed to loadAd");
			}
		}
	}

	/**
	 * Load an ad banner sized for the screen
	 * 
	 * @param zone
	 * @param adListener
	 * @param activity
	 */
	public static void loadAd(String zone, AdListener adListener, Activity activity) {
		try {
			// If not booted, med is null and the NullPointerException is caught, which reports
			// onBannerFailed.
			MediationManager med = INSTANCE.getMediationManager();
			// size id 4 means xlarge.
			boolean xlarge = (activity.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE;
			if (xlarge) {
				med.loadAd(BannerSize.Size720x120, zone, adListener, activity);
			} else {
				med.loadAd(BannerSize.Size320x50, zone, adListener, activity);
			}
		} catch (Exception e) {
			log.d(e);
			if (adListener != null) {
				adListener.onBannerFailed("failed to loadAd");
			}
		}
	}


	/**
	 * Receive messages
	 * 
	 * @param listener
	 * @param type
	 */
	public static void checkMessages(MessagesListener listener, MessageType... type) {
		try {
			MediationManager med = INSTANCE.getMediationManager();
			med.checkMessages(listener, type);
		} catch (Exception e) {
			log.d(e);
			if (listener != null) {
				listener.onMessagesFailed(new GalnofenException("failed to check message"));
			}
		}
	}

	/**
	 * show and return the status to listener
	 * 
	 * @param offersListener
	 * @param activity
	 */
	public static void showOffers(OffersListener offersListener, Activity activity) {
		try {			
			// This throws a ClassCastException or NullPointerException if the "offers" plugin is
			// absent or of another type; either one is reported through didFailedToLoadTakeover.
			OffersPlugin offer = (OffersPlugin)INSTANCE.getPluginManager().getPlugin("offers");			
			offer.showOffers(offersListener,activity);
		} catch (Exception e) {
			log.d(e);
			if (offersListener != null) {
				offersListener.didFailedToLoadTakeover();
			}
		}
	}

	public static JSONObject getOffers() {
		JSONObject offerObj = null;
		try {
			OffersPlugin offer = (OffersPlugin)INSTANCE.getPluginManager().getPlugin("offers");			
			offerObj =  offer.getOffers();
		} catch (Exception e) {
			log.d(e);
			// On any failure an empty JSONObject is returned, never null from this path.
			offerObj = new JSONObject();
		}
		return offerObj;
	}
	
	public static boolean hasOffers() {
		boolean hasOffer = false;
		try {
			OffersPlugin offer = (OffersPlugin)INSTANCE.getPluginManager().getPlugin("offers");
			// True only when the feed has at least one entry; any error leaves the result false.
			hasOffer = offer.getFeed().length() > 0;
		} catch (Exception e) {
			log.d(e);
		}
		return hasOffer;
	}

	/**
	 * Log events.
	 * 
	 * @param eventName
	 * @param parameter
	 */
	public static void logEvent(String eventName, Map<String, String> parameter) {
		try {
			if (parameter != null) {
				INSTANCE.getMediationManager().logEvent(eventName, parameter);
			} else {
				// A null parameter map is replaced by an empty one, so the mediation layer never
				// receives null.
				INSTANCE.getMediationManager().logEvent(eventName, new HashMap<String, String>());
			}
		} catch (Exception e) {
			log.d(e);
		}
	}

	/**
	 * Log session.
	 */
	public static void logStartSession(Context context) {
		try {
			INSTANCE.getMediationManager().logSession(context, true);

		} catch (Exception e) {
			log.d(e);
		}
	}

	/**
	 * Log session
	 */
	public static void logEndSession(Context context) {
		try {
			INSTANCE.getMediationManager().logSession(context, false);

		} catch (Exception e) {
			log.d(e);

		}
	}

	/**
	 * Show Customer Support
	 * 
	 * @param activity
	 */
	public static void showCustomerSupport(final Activity activity) {

		try {
			// The activity is only required when customer support is available; a null activity
			// with no support still posts the task, which then fails silently.
			if(hasCustomerSupport() && activity == null) throw new GalnofenException("activity null");
			// The task is posted to the callback handler, bound to the main looper, so the
			// takeover is shown on that thread. It throws NullPointerException after purge.
			INSTANCE.getCallbackHandler().post(new Runnable() {

				@Override
				public void run() {
					try {
						TakeoverPlugin cs = (TakeoverPlugin) INSTANCE.getPluginManager().getPlugin("customersupport");
						// The empty zone string is passed; the forced listener shows the takeover
						// when it loads.
						cs.loadTakeover("", new ForceShowTakeoverListener(), activity);
					} catch (Exception e) {
						log.d(e);
					}
				}
			});
		} catch (Exception e) {

			log.d(e);
		}
	}

	/**
	 * Show More apps
	 * 
	 * @param activity
	 */
	public static void showMoreApps(final Activity activity) {

		try {
			// Nothing is posted unless the more-apps takeover is configured, available and
			// enabled.
			if(hasMoreApps()){
				if(activity==null) throw new GalnofenException("activity null");
				
				INSTANCE.getCallbackHandler().post(new Runnable() {
	
					@Override
					public void run() {
						try {
							TakeoverPlugin takeoverPlugin = (TakeoverPlugin) INSTANCE.getPluginManager().getPlugin("moreapps");
							takeoverPlugin.loadTakeover("", new ForceShowTakeoverListener(), activity);
						} catch (Exception e) {
							log.d(e);
						}
					}
				});
			}
		} catch (Exception e) {

			log.d(e);
		}
	}

	public static boolean hasMoreApps() {
		return hasTakeover("moreapps");
	}

	public static boolean hasCustomerSupport() {
		return hasTakeover("customersupport");
	}

	private static boolean hasTakeover(String key) {
		boolean available = false;
		try {
			// The top-level key is looked up first, for example envars {"moreapps":{...}}, then
			// galnofen.plugins.moreapps.
			JSONObject json = INSTANCE.getEnvars().getEnvars().optJSONObject(key);
			// fall back to the nested galnofen.plugins location
			if (json == null) {
				JSONObject galnofenJson = INSTANCE.getEnvars().getEnvars().optJSONObject("galnofen");
				if (galnofenJson != null) {
					JSONObject pluginsJson = galnofenJson.optJSONObject("plugins");
					if (pluginsJson != null) {
						json = pluginsJson.optJSONObject(key);
					}
				}
			}
			// unknown state
			if (json != null) {
				TakeoverPlugin takeoverPlugin = (TakeoverPlugin) INSTANCE.getPluginManager().getPlugin(key);
				available = takeoverPlugin.isAvailable("", "") && takeoverPlugin.isEnabled();
			}
		} catch (Exception e) {
			// do nothing default is false
		}
		return available;
	}

	/**
	 * Prompt a check of the current app version
	 * 
	 * @param activity
	 */
	public static void checkVersionUpdate(final Activity activity) {
		try {
			if (activity == null) {
				throw new GalnofenException("activity null");
			}
			// post on ui thread to prompt version check
			INSTANCE.getCallbackHandler().post(new Runnable() {

				@Override
				public void run() {
					try {
						VersionPlugin version = (VersionPlugin) INSTANCE.getPluginManager().getPlugin("version");
						version.checkVersion(activity);
					} catch (Exception e) {
						log.d(e);
					}
				}
			});
		} catch (Exception e) {
			log.d(e);
		}
	}

	/**
	 * Fire and forget of an action complete notification.
	 * 
	 * @param actionKey
	 *            for identifying client action
	 */
	public static void actionComplete(String actionKey) {
		try {
			// Thrown so that a null key is only logged as a warning and never reaches the
			// mediation manager.
			if(actionKey==null) throw new GalnofenException("actionKey null");
			INSTANCE.getMediationManager().actionComplete(actionKey);
		} catch (Exception e) {
			log.w(e);
		}
	}

	/**
	 * In your Activity's onCreate, call this method.
	 * 
	 * @param activity current activity
	 */
	public static void onCreate(Activity activity) {
		// onCreate boots with the activity as context if needed, so apps can rely on it alone.
		boot(activity);
		boardcastLifecycle(Lifecycle.onCreate, new ActivityLifecycleParams(activity));
	}
	
	/**
	 * onPause, goes in activity method onPause.
	 */
	public static void onPause(Activity activity) {
		boardcastLifecycle(Lifecycle.onPause, new ActivityLifecycleParams(activity));
	}

	/**
	 * onResume, goes in activity method onResume.
	 */
	public static void onResume(Activity activity) {
		boardcastLifecycle(Lifecycle.onResume, new ActivityLifecycleParams(activity));
		// The referral check runs after the broadcast and only when booted, since installTracker
		// is null before boot.
		if (INSTANCE != null && INSTANCE.isBoot()) {
			INSTANCE.checkReferral();
		}
	}

	/**
	 * onStart, goes in activity method onStart.
	 */
	public static void onStart(Activity activity) {
		boardcastLifecycle(Lifecycle.onStart, new ActivityLifecycleParams(activity));
	}

	/**
	 * onStop, goes in activity method onStop.
	 */
	public static void onStop(Activity activity) {
		boardcastLifecycle(Lifecycle.onStop, new ActivityLifecycleParams(activity));
	}

	/**
	 * onDestroy, goes in activity method onDestory.
	 */
	public static void onDestroy(Activity activity) {
		boardcastLifecycle(Lifecycle.onDestroy, new ActivityLifecycleParams(activity));
	}

	/**
	 * om Restart, goes in activity method onRestart.
	 */
	public static void onRestart(Activity activity) {
		boardcastLifecycle(Lifecycle.onRestart, new ActivityLifecycleParams(activity));
	}

	/**
	 * onActivityResult, goes in activity method onActivityResult.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		boardcastLifecycle(Lifecycle.onActivityResult, new ActivityResultLifecycleParams(activity, requestCode, resultCode, data));
	}

	/**
	 * Broadcast to all active plugin the activity lifecycles, please call all the methods.
	 * 
	 * @param cycle
	 * @param params
	 */
	private static void boardcastLifecycle(Lifecycle cycle, LifecycleParams params) {
		try {
			// Lifecycle events before boot or after purge are dropped silently.
			if (INSTANCE.getMediationManager() != null && INSTANCE.isBoot()) {
				INSTANCE.getMediationManager().boardcastActivityLifecycle(cycle, params);
			}
		} catch (Exception e) {
			log.d(e);
		}
	}

	/**
	 * forcefully suppress galnofen reusable singleton instance.
	 */
	public static void purgeInstance() {
		try {
			// Only a booted instance is purged; after purge the singleton can be booted again,
			// with new pools.
			if(INSTANCE.isBoot()){
				INSTANCE.purge();
			}
		} catch (Exception e) {
			log.d(e);
		}
	}

	private Callbacks getCallbacks() {
		return callbacks;
	}

	public static void addCallback(GalnofenCallback callback) {
		INSTANCE.getCallbacks().addCallback(callback);		
	}
	
	public static void removeCallback(GalnofenCallback callback){
		INSTANCE.getCallbacks().removeCallback(callback);			
	}	

	public static boolean hasCallback(Class<? extends GalnofenCallback> clz){
		return INSTANCE.getCallbacks().hasCallback(clz);
	}
	
	public static <T extends GalnofenCallback>T getCallback(Class<? extends GalnofenCallback> clz) {
		return INSTANCE.getCallbacks().getCallback(clz);
	}

	/**
	 * The scheduler is cancelled before the pool shuts down, so no timer task hands new work to a
	 * stopped executor; installTracker's timer is stopped for the same reason. Callbacks are not cleared.
	 */
	private void purge() {
		callbackHandler = null;
		installTracker.invalidateTimer();
		taskScheduler.cancel();
		taskScheduler.purge();
		taskScheduler = null;
		// shutdown lets tasks already queued finish, and purge removes cancelled futures from the
		// queue.
		threadPoolExecutor.shutdown();
		threadPoolExecutor.purge();
		store = null;
		apiManager.purge();
		apiManager = null;
		envars = null;
		pluginManager = null;
		mediationManager = null;
		galnofenContext = null;
	}

	/**
	 * Set the log level.
	 * @param level of logging
	 */
	public static void setLogLevel(Constants.LogLevel level) {
		Logger.setLogLevel(level);		
	}
}
