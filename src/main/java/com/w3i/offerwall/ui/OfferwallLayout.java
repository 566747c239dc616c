/*
 * Puts three children in a vertical LinearLayout: the top bar, a ListView whose OfferAdapter reads
 * straight from the OfferManager singleton, and the bottom bar. downloadOffers clears OfferManager
 * and requests the first page, and each successful reply goes through loadOffers. loadOffers
 * refreshes the adapter and shows the load more footer only while OfferManager has more offers and
 * is not empty. Tapping load more requests the next page the same way, and tapping a row hands its
 * offer to DialogManager. release nulls most fields, which is why the public setters check topBar
 * first.
 */
package com.w3i.offerwall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.enums.SortOrder;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.OfferManager;

/**
 * The offer wall: top bar, the list of offers held by OfferManager (one OfferwallRow each, with a
 * load more button while the server has more) and the bottom bar, stacked like HistoryLayout.
 */
public class OfferwallLayout extends LinearLayout {
	private OfferwallTopBar topBar = null;
	private ListView list = null;
	private OfferwallBottomBar bottomBar = null;
	private OfferAdapter adapter = null;
	private LinearLayout loadMoreRow = null;
	private ImageView loadMore = null;
	private ProgressDialog progress = null;
	private DeviceScreenSize screenSize;

	private ScreenDependendSize topbarHeight = new ScreenDependendSize(40, 40, 40, 40);
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(25, 35, 40, 40);
	private ScreenDependendSize loadMoreHeight = new ScreenDependendSize(30, 30, 30, 30);
	private ScreenDependendSize loadMoreWidth = new ScreenDependendSize(100, 100, 100, 100);

	public OfferwallLayout(Context context, DeviceScreenSize screenSize) {
		super(context);
		this.screenSize = screenSize;

		// The sizes must be resolved before createViews and setupLayouts read their size fields.
		ScreenDependendSize.setScreensizes(screenSize, topbarHeight, bottomBarHeight, loadMoreHeight, loadMoreWidth);
		createViews(context);
		setupLayouts();
		setupViews();
	}

	private void createViews(Context context) {
		topBar = new OfferwallTopBar(context, screenSize);
		list = new ListView(context);
		bottomBar = new OfferwallBottomBar(context, screenSize);

		loadMoreRow = new LinearLayout(context);
		loadMore = new ImageView(context);
		loadMoreRow.addView(loadMore);
		// The footer must be in place before the adapter is set.
		list.addFooterView(loadMoreRow);
		adapter = new OfferAdapter();
		list.setAdapter(adapter);

		addView(topBar);
		addView(list);
		addView(bottomBar);
	}

	private void setupLayouts() {
		// The weights 0.1 + 99.8 + 0.1 match the weightSum of 100, so nearly all spare height goes
		// to the list and the bars stay close to their fixed heights.
		setWeightSum(100);
		setOrientation(LinearLayout.VERTICAL);

		topBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topbarHeight.size, 0.1f));
		list.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 99.8f));
		bottomBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomBarHeight.size, 0.1f));

		LayoutParams params = new LayoutParams(loadMoreWidth.size, loadMoreHeight.size);
		params.setMargins(0, 10, 0, 10);
		loadMore.setLayoutParams(params);
		loadMoreRow.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	private void setupViews() {
		// Theme colour 1004 is the list background; the cache colour hint matches it so the list
		// does not flash another colour while scrolling.
		setBackgroundColor(ThemeManager.getInstance().getColor(1004));
		list.setBackgroundColor(ThemeManager.getInstance().getColor(1004));
		list.setCacheColorHint(ThemeManager.getInstance().getColor(1004));

		loadMore.setBackgroundDrawable(new ImageService().getDrawableImage(getContext(), "load_more_btn.png"));
		// Stays hidden until loadOffers finds that more offers can be fetched.
		loadMore.setVisibility(View.GONE);
		loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getOffers();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on the footer row arrives with a position equal to the offer count, so
				// only positions below the count open an offer.
				if (position < OfferManager.getInstance().size()) {
					DialogManager.getInstance().selectOffer(getContext(), OfferManager.getInstance().get(position));
				}
			}
		});
	}

	public void setRewardsSelected() {
		if (topBar != null)
			topBar.setRewardsSelected();
	}

	public void setHistoryListener(OnClickListener listener) {
		if (topBar != null)
			topBar.setHistoryListener(listener);
	}

	public void setCloseListener(OnClickListener listener) {
		if (topBar != null)
			topBar.setCloseListener(listener);
	}

	/**
	 * Starts again from the first page.
	 */
	public void downloadOffers() {
		try {
			// Clearing and then calling loadOffers empties the list on screen and hides load more
			// before the request goes out.
			OfferManager.getInstance().clear();
			loadOffers();
			getOffers();
		} catch (Exception e) {
			Log.d("OfferwallLayout: Unexpected exception caught in downloadOffers().");
			e.printStackTrace();
		}
	}

	/**
	 * Requests the next page of offers; they are appended to OfferManager by the response handler.
	 */
	private void getOffers() {
		try {
			// With no network only the dialog is shown; no request is made and nothing is retried
			// later.
			if (!NetworkConnectionManager.getInstance().isConnected()) {
				DialogManager.getInstance().showNoNetrowkConnectivityDialog(getContext());
			} else {
				// Any dialog left from an earlier request is dismissed first, so only one progress
				// dialog is tracked at a time.
				dismissProgress();
				progress = DialogManager.getInstance().showProgressDialog(getContext());

				// OfferManager supplies the window of offers to fetch, and the order asked for
				// here is always by name.
				ServerRequestManager.getInstance().getQualifiedOffers(getContext(),
						OfferManager.getInstance().getDownloadParams(SortOrder.NAME), new ProcessCompleteListener() {

							@Override
							public void onSuccess() {
								dismissProgress();
								// Refreshes the adapter and recomputes load more visibility for
								// the longer list.
								loadOffers();
							}

							@Override
							public void onFailure() {
								// On failure the list stays as it was, and the user can tap load
								// more again if it is visible.
								dismissProgress();
							}
						});
			}
		} catch (Exception e) {
			Log.d("OfferwallLayout: Unexpected exception caught in getOffers().");
			e.printStackTrace();
		}
	}

	private void loadOffers() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// With 20 offers and more on the server, the button shows; with 0 offers it stays
			// hidden even if hasMore is true.
			loadMore.setVisibility(OfferManager.getInstance().hasMore() && !OfferManager.getInstance().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	public void release() {
		try {
			dismissProgress();
			if (topBar != null) {
				topBar.release();
				topBar = null;
			}
			if (bottomBar != null) {
				bottomBar.release();
				bottomBar = null;
			}
			if (list != null) {
				// Each attached OfferwallRow frees its own resources, and the footer row is
				// skipped because it is not an OfferwallRow.
				for (int i = 0; i < list.getChildCount(); i++) {
					if (list.getChildAt(i) instanceof OfferwallRow) {
						((OfferwallRow) list.getChildAt(i)).release();
					}
				}
				list.setOnItemClickListener(null);
				list = null;
			}
			if (loadMore != null) {
				loadMore.setBackgroundDrawable(null);
				loadMore.setOnClickListener(null);
				loadMore = null;
			}
			adapter = null;
			// Children are removed last, after each has let go of its resources.
			removeAllViews();
		} catch (Exception e) {
			Log.d("OfferwallLayout: Unexpected exception caught in release().");
			e.printStackTrace();
		}
	}

	/**
	 * One OfferwallRow per offer in OfferManager; rows are reused as the list scrolls.
	 */
	private class OfferAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return OfferManager.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return OfferManager.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever OfferManager is cleared.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused when it is an OfferwallRow, otherwise a new row is built;
			// either way it is refilled with the offer at this position.
			OfferwallRow row = (convertView instanceof OfferwallRow) ? (OfferwallRow) convertView
					: new OfferwallRow(getContext(), screenSize);
			row.settingListData(OfferManager.getInstance().get(position));
			return row;
		}
	}
}
