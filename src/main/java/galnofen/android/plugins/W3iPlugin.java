/*
 * Connects the app to the W3i offer wall and currency redemption. init builds a W3iPublisher from
 * envars and throws a RuntimeException when a required value is missing. The lifecycle callbacks
 * record the current activity and open and close publisher sessions. checkMessages redeems
 * currency only when Credits is requested and turns each balance into a CreditsMessage.
 * loadTakeover shows a featured offer or the offer wall and remembers the listener; the next
 * onResume treats the takeover as dismissed. onInstall passes referral intents to the library's
 * ReferralReceiver.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.w3i.advertiser.ReferralReceiver;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.business.Balance;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.CreditsMessage;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.WindowsInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class W3iPlugin extends BasePlugin implements TakeoverPlugin,
		MessagesPlugin, InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin {
	private static final Logger log = new Logger(W3iPlugin.class);
	private W3iPublisher w3iInstance;
	/**
	 * Latest activity from onCreate or onResume; checkMessages requires it to be non-null and not
	 * finishing.
	 */
	private Activity activity;
	private WindowsInterceptor windowsInterceptor = new WindowsInterceptor();
	/**
	 * Set from envars when the publisher is built; when true, every checkMessages call fails.
	 */
	private boolean ignoreMessage = false;
	/**
	 * Listeners whose takeover was actually shown; each is notified of dismissal on the next
	 * onResume.
	 */
	private ArrayList<TakeoverListener> takeoverListeners = new ArrayList<TakeoverListener>();
	
	@Override
	public void init() {
		w3iInstance = getW3iPublisher();
	}
	
	private W3iPublisher getW3iPublisher() {
		// Read here, so the value is fixed when init runs.
		ignoreMessage = getEnvars().optBoolean("ignoreMessage", false);
		ApplicationInputs inputs = new ApplicationInputs();
		
		int appId = getEnvars().optInt("appId", 0);
		String publisherId = getEnvars().optString("publisherId", null);
		String offerwalName = getEnvars().optString("offerwallName", null);
		String packageName = getGalnofenContext().getPackageName();
		
		// An appId of 0, the default, counts as missing, as does any absent string.
		if (appId == 0 || publisherId == null || publisherId == null
				|| offerwalName == null || packageName == null) {
			throw new RuntimeException("W3i" + "Plugin" + " Json Parse Error");
		}
		
		inputs.setAppId(appId);
		inputs.setPublisherUserId(publisherId);
		inputs.setApplicationName(offerwalName);
		inputs.setPackageName(packageName);

		W3iPublisher w3iPublisher = new W3iPublisher(getGalnofenContext().getContext(), inputs);
		w3iPublisher.enableLogging(getEnvars().optBoolean("debug", false));

		return w3iPublisher;
	}

	@Override
	public void checkMessages(final MessagesListener messagesListener, MessageType... type) {
		// Before the first onCreate the activity is null, so requests fail with "Messages
		// ignored".
		if (ignoreMessage || activity == null || activity.isFinishing()) {
			messagesListener.onMessagesFailed(new GalnofenException("[W3iPlugin]Messages ignored"));
		} else {
			boolean creditsTypeFound = false;
			for (MessageType msgType : type) {
				if (msgType == MessageType.Credits) {
					creditsTypeFound = true;
					break;
				}
			}
			// Without a Credits type, the listener gets an empty list at once and the library is
			// not called.
			if (creditsTypeFound) {
				w3iInstance.redeemCurrency(activity,
					new W3iCurrencyListener() {
						@Override
						public void onRedeem(List<Balance> balances) {
							// The receipt id is empty, and each balance becomes one message.
							messagesListener.onMessagesReceived(buildW3iPointsMessages("", balances));
							log.d("w3i message received.");
						}
					});
				log.d("w3i message requested.");
			} else {
				messagesListener.onMessagesReceived(new ArrayList<Message>());
			}
		}
		
	}

	@Override
	public void loadTakeover(String zone, String type,
			final TakeoverListener takeoverListener, Activity activity) {
		// Loading is reported finished before the show decision, even when shouldShowTakeover
		// returns false.
		takeoverListener.didFinishedLoadingTakeover();
		
		// Any type other than "featured" opens the offer wall.
		if (type.equals("featured")) {
			if (takeoverListener.shouldShowTakeover()) {
				w3iInstance.showFeaturedOffer(activity);
				// Recorded only after showing, so onResume sends dismissals for shown takeovers
				// only.
				takeoverListeners.add(takeoverListener);
			}
		} else {
			if (takeoverListener.shouldShowTakeover()) {
				w3iInstance.showOfferWall();
				takeoverListeners.add(takeoverListener);
			}
		}
	}
	
	@Override
	public void loadTakeover(String zone, TakeoverListener takeoverListener,
			Activity activity) {
		// "offerwall" is not "featured", so this overload always opens the offer wall.
		this.loadTakeover(zone, "offerwall", takeoverListener,
				activity);
	}
	
	@Override
	public boolean isAvailable(String zone, String type) {
		// Zone and type are ignored; it needs only a network connection and a built publisher.
		return getGalnofenContext().isOnline() && w3iInstance != null;
	}
	
	private List<Message> buildW3iPointsMessages(final String recieptId,
			List<Balance> balances) {
		ArrayList<Message> msgs = new ArrayList<Message>();
		
		if (balances != null) {
			for (int i = 0; i < balances.size(); i++) {
				// The amount string is parsed as an int, e.g. "250" gives 250 credits; a
				// non-numeric amount throws NumberFormatException inside the redeem callback.
				Message msg = new CreditsMessage(W3iPlugin.class.getName(),
						"W3iBalance", new JSONObject() {
							{
								try {
									put("recieptId", recieptId);
								} catch (JSONException e) {
									log.d("error inputing receiptId", e);
								}
							}
						}, Integer.parseInt(balances.get(i).getAmount()),
						"W3iBalance", 100L, 200L);
				msgs.add(msg);
			}
		}
		
		return msgs;
	}
	
	
	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		// A session is opened on each onCreate and ended in onDestroy; both steps are skipped if
		// init never built the publisher.
		if (w3iInstance != null) {
			w3iInstance.createSession();
		}
		this.activity = activity;
	}
	
	@Override
	public void onResume(Activity activity) {
		this.activity=activity;
		super.onResume(activity);
		
		// returning to the activity means any shown takeover was dismissed
		if (takeoverListeners.size() != 0) {
			log.d("[ dismiss detection ] should dismiss");
			// Each stored listener is notified once and the list is then cleared, so a later
			// resume sends no repeat dismissals.
			for (int i = 0; i < takeoverListeners.size(); i++) {
				takeoverListeners.get(i).onDismissTakeover();
			}
			takeoverListeners.clear();
		} else {
			log.d("[ dismiss detection ] no takeoverlistener");
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (w3iInstance != null) {
			w3iInstance.endSession();
		}
		super.onDestroy(activity);
	}

	@Override
	public void onInstall(Context context, Intent intent) {
		// A new receiver handles each referral intent.
		new ReferralReceiver().onReceive(context, intent);
	}
}
