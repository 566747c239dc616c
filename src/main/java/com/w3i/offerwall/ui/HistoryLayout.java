/*
 * Stacks a top bar, a history table and a bottom bar vertically and fills the table from
 * HistoryManager. downloadHistory clears the shared list and requests it again, while the table's
 * load-more button calls getHistory without clearing. Each request shows a progress dialog when
 * the device is connected, and the server callback loads HistoryManager into the table and
 * dismisses the dialog. The constructor steps run in order: sizes, then views, then their layout
 * params, then listeners. After release the child fields are null, so the listener setters do
 * nothing.
 */
package com.w3i.offerwall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.ItemManager;

public class HistoryLayout extends LinearLayout {
	private ProgressDialog progress = null;
	private OfferwallTopBar topBar = null;
	private HistoryTable table = null;
	private OfferwallBottomBar bottomBar = null;

    /**
     * init hands both sizes to ScreenDependendSize.setScreensizes before setupLayouts reads their
     * size fields.
     */
    private ScreenDependendSize topbarHeight = new ScreenDependendSize(40, 40, 40, 40);
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(25, 35, 40, 40);

	public HistoryLayout(Context context, DeviceScreenSize screenSize) {
		super(context);

        init(screenSize);
		createViews(context, screenSize);
		setupLayouts();
		setupViews();

	}

    private void init(DeviceScreenSize screenSize) {
        ScreenDependendSize.setScreensizes(screenSize, topbarHeight, bottomBarHeight);
    }

    private void createViews(Context context, DeviceScreenSize screenSize) {
		topBar = new OfferwallTopBar(context, screenSize);
		table = new HistoryTable(context, screenSize);
		bottomBar = new OfferwallBottomBar(context, screenSize);

		addView(topBar);
		addView(table);
		addView(bottomBar);
	}

	private void setupLayouts() {
		// The weights 0.1 + 99.8 + 0.1 add up to this sum of 100, so almost all spare height goes
		// to the table while the bars keep their set heights.
		setWeightSum(100);
		setOrientation(LinearLayout.VERTICAL);

		LayoutParams topBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                topbarHeight.size, 0.1f);
		topBar.setLayoutParams(topBarParams);

		LayoutParams tableParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 99.8f);
		table.setLayoutParams(tableParams);

		LayoutParams bottomBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				bottomBarHeight.size, 0.1f);
		bottomBar.setLayoutParams(bottomBarParams);

	}
	
	private void setupViews(){
		topBar.setHistorySelected();
		
		setBackgroundColor(Color.WHITE);
		
		//set the load more button
		table.setOnLoadMore(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getHistory();
			}
		});
		
	}

	public void loadHistory(ItemManager<GetOfferHistoryResponseData> historyList) {
		try{
			// The dialog is also dismissed here, so a direct call does not leave it showing.
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
			
			if(table != null){
				table.loadHistory(historyList);
			}
		}catch(Exception e){
			Log.d("HistoryLayout: Unexpected exception caught in loadHistory().");
			e.printStackTrace();
		}
	}

	/**
	 * Each field is nulled after its release, so a second call skips it and the setters below
	 * become no-ops.
	 */
	public void release() {
		try{
			if (topBar != null) {
				topBar.release();
				topBar = null;
			}
			
			if(table != null){
				table.release();
				table = null;
			}
			
			if(bottomBar != null){
				bottomBar.release();
				bottomBar = null;
			}
			
			if(progress != null){
				progress.dismiss();
				progress  = null;
			}
			
			removeAllViews();
		} catch(Exception e){
			Log.d("HistoryLayout: Unexpected exception caught in release().");
			e.printStackTrace();
		}
	}

	public void downloadHistory() {
		try{
			// Clearing first means the reload starts from an empty HistoryManager.
			HistoryManager.getInstance().clear(); //clear the previously loaded history items
			getHistory();
		}catch(Exception e){
			Log.d("HistoryLayout: Unexpected exception caught in downloadHistory().");
			e.printStackTrace();
		}
	}

    /**
     * Requests the history from the server. This method is also called when the "Load More" button of the
     * history table is clicked. Without network access it shows the NoNetworkConnectivity dialog instead.
     * The progress dialog is dismissed once onTaskCompleted() is triggered.
     */
	private void getHistory() {
		try {
			// Offline, no request is sent and no progress dialog is shown.
			if (!NetworkConnectionManager.getInstance().isConnected()) {
				DialogManager.getInstance().showNoNetrowkConnectivityDialog(getContext());

			} else {// there is internetConnection
				// Each call replaces progress; the callback dismisses whichever dialog is stored
				// when it runs.
				progress = DialogManager.getInstance().showProgressDialog(getContext());
				
				ServerRequestManager.getInstance().getHistory(getContext(),
						new OnTaskCompletedListener() {

							@Override
							public void onTaskCompleted(String result) {
								try{
									// A null result means the request failed: the table keeps its
									// rows, but the progress dialog is still dismissed below.
									if (result != null) 
										loadHistory(HistoryManager.getInstance());
									
									if(progress != null){
										progress.dismiss();
										progress = null;
									}
								}catch(Exception e){
									Log.d("HistoryLayout: Unexpected exception caught in getHistoy() onTaskCompleted().");
									e.printStackTrace();
								}

							}
						});
			}
		} catch(Exception e){
			Log.d("HistoryLayout: Unexpected exception caught in getHistory().");
			e.printStackTrace();
		}
	}
	
	public void setOnRewardClick(OnClickListener listener){
		if(topBar != null)
			topBar.setRewardsListener(listener);
	}
	
	public void setOnCloseClick(OnClickListener listener){
		if(topBar != null)
			topBar.setCloseListener(listener);
	}
	
	public void setOnLoadMore(OnClickListener listener){
		if(topBar != null)
			table.setOnLoadMore(listener);
	}

	
}
