/*
 * Plays a video offer in landscape, then shows a call-to-action dialog with follow-up offers and
 * the reward earned. The intent's video URL is resolved asynchronously and playback starts in that
 * callback, while onResume wires the completion and close listeners and restarts playback on
 * return. When playback ends without error, the dialog fetches offers once and caches them and the
 * action URL is reported once. A successful report triggers a balance request whose result goes to
 * the publisher's listener and into the dialog. Picking the replay entry restarts the video;
 * picking another offer reports the click and opens the returned URL in the market.
 */
package com.w3i.offerwall.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.communication.HttpRedirectResolver;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.custom.views.CustomVideoViewLayout;
import com.w3i.offerwall.dialogs.custom.CTADialog;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.util.Unbinder;

import java.util.ArrayList;
import java.util.List;

public class ComplexVideoOfferActivity extends Activity {
	private CustomVideoViewLayout video = null;
	private String videoUrl = null;
	private String actionUrl = null;
	private boolean isActionTaken = false;
	private boolean isBalanceRedeemed = false;
	private CTADialog ctaDialog;
	private long parentOfferId;
	/**
	 * Set only after the resolved URL has started playing; until then onResume must not start
	 * playback from the unresolved URL.
	 */
	private boolean urlRedirectExecuted = false;
	/**
	 * Cached follow-up offers. They stay null until a fetch returns a non-empty list, so each
	 * completion before that requests them again.
	 */
	private ArrayList<CTAOffer> ctaOffers;

	private String redeemedBalanceName;
	private String redeemedBalanceAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		DeviceScreenSize screenSize = DensityManager.getDeviceScreenSize(this);
		video = new CustomVideoViewLayout(this, screenSize);
		setContentView(video);

		videoUrl = getIntent().getStringExtra("VideoURL");
		actionUrl = getIntent().getStringExtra("ActionURL");

		// With the default 0 the click branch in onCTAOfferClicked never runs, because it requires
		// a positive parent id.
		parentOfferId = getIntent().getLongExtra("ParentOfferId", 0);

		HttpRedirectResolver task = new HttpRedirectResolver(
				"Opera/9.80 (Linux; en) Presto/2.7.81 Version/11.00", new OnTaskCompletedListener() {

					@Override
					public void onTaskCompleted(String result) {
						try {
							// videoUrl is overwritten with the resolved address so later onResume
							// calls replay it without resolving again.
							videoUrl = result;
							video.setVideoSource(result);
							video.start();
							urlRedirectExecuted = true;
						} catch(Exception e){
							Log.d("ActivityManager: Unexpected exception caught in startComplexVideoOffer() onTaskCompleted()");
							e.printStackTrace();
							// As on a playback error, a video that cannot start closes the screen.
							finish();
						}
					}
				});

		task.execute(Uri.parse(videoUrl));

		Log.d("ComplexVideoOfferActivity: VideoURL = " + videoUrl
				+ ", ActionURL = " + actionUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A session is opened on each resume and ended in onPause, keeping the two calls paired
		// with the screen's visible lifetime.
		ServerRequestManager.getInstance().createSession();
		// While the dialog exists the video has already finished, so returning to the screen
		// leaves playback stopped.
		if (ctaDialog == null) {
			video.setOnCompletionListener(onVideoFinished);
			video.setOnCloseListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// If the resolver has not finished yet, starting playback is left to its callback;
			// otherwise playback restarts from the resolved URL.
			if (urlRedirectExecuted) {
				video.setVideoSource(videoUrl);
				video.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ServerRequestManager.getInstance().endSession();
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen: during playback it skips 10000 ms forward, and otherwise
		// it does nothing because super is not called.
		if (video.isPlaying()) {
			video.seekTo(video.getCurrentPosition() + 10000); // if back button was pressed move the video forward 10sec
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before the video is released, so nothing stays attached to the
		// destroyed activity's window.
		closeCTADialog();
		
		video.release();
		Unbinder.unbindReferences(video); 
	}

	private void closeCTADialog() {
		if (ctaDialog != null) {
			ctaDialog.dismiss();
			ctaDialog = null;
		}
	}

	private CustomVideoViewLayout.OnVideoCompleted onVideoFinished = new CustomVideoViewLayout.OnVideoCompleted() {

		@Override
		public void videoCompleted(MediaPlayer mp, boolean hasError) {
			Log.d("ComplexVideoOfferActivity: in OnCompletionListener()");

			// noErrorCheck only inverts the flag; a playback error closes the screen instead of
			// showing the dialog.
			if (noErrorCheck(hasError)) {
				Log.d("ComplexVideoOfferActivity: Action taken -> " + actionUrl);

				ctaDialog = new CTADialog(ComplexVideoOfferActivity.this);

				if (ctaOffers == null) { // get offers from server only if they
											// were not already requested

					ServerRequestManager.getInstance().getCTAOffers(
							parentOfferId, onGetCTAOffersResponse);

					// The spinner runs until onGetCTAOffersResponse stops it.
					ctaDialog.startProgress();

				} else { // ctaOffers not null
					ctaDialog.addOffers(ctaOffers);
				}

				// The action is reported only once. After a replay, the next completion reuses the
				// balance already stored instead of asking the server again.
				if (!isActionTaken)
					ServerRequestManager.getInstance().actionTaken(actionUrl,
							ComplexVideoOfferActivity.this, onActionTakenResponse);
				else {
					// show the redeemed balance
					if (isBalanceRedeemed && redeemedBalanceAmount != null
							&& redeemedBalanceName != null) {
						ctaDialog.setRedeemedBalance(redeemedBalanceName,
								redeemedBalanceAmount);
					}
				}

				ctaDialog.setOnOfferClickedListener(onCTAOfferClicked);
				ctaDialog.setOnCloseListener(onCTADialogClosed);

				ctaDialog.show();

			} else {
				finish();
			}
		}

		private boolean noErrorCheck(boolean hasError) {
			return !hasError;
		}
	};
	
	private View.OnClickListener onCTADialogClosed = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();			
		}
	};

	private OnTaskCompletedListener onActionTakenResponse = new OnTaskCompletedListener() {

		@Override
		public void onTaskCompleted(String result) {
			// A null result leaves isActionTaken false, so the next completion reports the action
			// again.
			if (result != null) {
				isActionTaken = true;
				ServerRequestManager.getInstance().getDeviceBalance(
						ComplexVideoOfferActivity.this,
						onRedeemCurrencyResponse, null, false);
			}
		}

	};
	
	@SuppressWarnings("deprecation")
	private W3iCurrencyListenerV2 onRedeemCurrencyResponse = new W3iCurrencyListenerV2() {
		@Override
		public void onRedeem(String receiptId, List<Balance> balances) {

			isBalanceRedeemed = true;

            W3iListener listener = PublisherSharedDataManager.getCurrencyListener();

			if (listener != null) {
                // The V2 type is tested first so those listeners also receive the receipt id; a
                // listener of neither type gets nothing.
                if (listener instanceof W3iCurrencyListenerV2){
                    ((W3iCurrencyListenerV2) listener).onRedeem(receiptId, balances);
                } else if (listener instanceof W3iCurrencyListener){
                    ((W3iCurrencyListener) listener).onRedeem(balances);
                }
            }

			if (ctaDialog != null && balances != null && balances.size() > 0) {
                for (Balance balance : balances) {
                    // Only a balance whose id matches the selected currency is copied; if several
                    // match, the last one wins.
                    if (balance.getId().equals(SelectedCurrencyManager.getInstance().getSelectedCurrency().getId())) {
                        redeemedBalanceName = balance.getDisplayName();
                        redeemedBalanceAmount = balance.getAmount();
                    }
                }
                if (redeemedBalanceName != null && redeemedBalanceAmount != null)
                    ctaDialog.setRedeemedBalance(redeemedBalanceName, redeemedBalanceAmount);
			}
		}
	};

	private OnTaskCompletedListener onCTAOffersClickResponse = new OnTaskCompletedListener() {

		@Override
		public void onTaskCompleted(String redirectUrl) {
			if (ctaDialog != null) {
				// The spinner started in onCTAOfferClicked is stopped whether or not a redirect
				// URL came back.
				ctaDialog.stopProgress();
			}

			if (redirectUrl != null) {
				new ActivityManager().moveToMarket(
						ComplexVideoOfferActivity.this, redirectUrl);
			}
		}
	};

	private OnGetCTAOffersCompletedListener onGetCTAOffersResponse = new OnGetCTAOffersCompletedListener() {

		@Override
		public void onCompletion(boolean success, ArrayList<CTAOffer> offers) {

			// A replay entry is built on every response and tagged with id -1; onCTAOfferClicked
			// treats any negative id as replay.
			CTAOffer replayOffer = new CTAOffer();
			replayOffer.setDisplayName("Replay");
			replayOffer.setShortMessage("Replay the video");
			replayOffer
					.setSmallIconUrl("http://files.softicons.com/download/system-icons/web0.2ama-icons-by-chrfb/png/128x128/Toolbar%20-%20Replay.png");
			replayOffer.setOfferId(-1);

			if (success) {

				// On success with a null or empty list nothing is added and ctaOffers stays null,
				// so the next completion asks again.
				if (offers != null && offers.size() > 0) {
					// Replay is appended last, after the server's offers.
					offers.add(replayOffer);
					ctaOffers = offers;

					if (ctaDialog != null)
						ctaDialog.addOffers(ctaOffers);

				}
			} else if (ctaDialog != null) {
				// load only the replay button
                ctaDialog.addOffer(replayOffer);

			}

			// ctaDialog is null here if the user replayed, or the screen closed, before the response arrived.
			if (ctaDialog != null)
				ctaDialog.stopProgress();
		}

	};

	private CTADialog.OnOfferClickedListener onCTAOfferClicked = new CTADialog.OnOfferClickedListener() {

		@Override
		public void onClick(CTAOffer offer) {

			if (offer.getOfferId() < 0) {
				// this is the replay offer

				// replay the video
				video.replay();
				// Dropping the dialog lets the next completion build a new one, and makes late
				// responses skip their dialog updates.
				ctaDialog.dismiss();
				ctaDialog = null;

			} else if (parentOfferId > 0) { // there is a parent offer

				// normal CTA offer flow

				offer.setParentOfferId(parentOfferId);

				// Removing the offer from the cache keeps a clicked offer out of the dialog
				// rebuilt after a replay.
				ctaOffers.remove(offer);

				ctaDialog.removeOffer(offer);
				// The spinner is stopped in onCTAOffersClickResponse.
				ctaDialog.startProgress();

				// perform click on server
				ServerRequestManager.getInstance().ctaOfferClick(offer,
						onCTAOffersClickResponse);

            }

		}
	};

}
