/*
 * Stacks a VideoView, a centered ProgressBar and a close ImageView in one RelativeLayout, with the
 * close button sized from the device screen size before the views are built. setVideoSource shows
 * the spinner and passes the URI to the VideoView, and the prepared listener hides the spinner
 * again. Completion and errors both go to the single OnVideoCompleted held in a field, and the
 * hasError flag tells them apart. Callers play with start or replay and finish with release, which
 * stops playback and drops the listeners and the close image.
 */
package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.w3i.common.Log;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.ui.DeviceScreenSize;
import com.w3i.offerwall.ui.ScreenDependendSize;
import com.w3i.offerwall.ui.ThemeManager;

/**
 * Full-screen video player: a VideoView, a spinner shown until the video is ready and a close
 * button in the top-right corner. Completion and playback errors both reach OnVideoCompleted.
 */
public class CustomVideoViewLayout extends RelativeLayout {

	public static interface OnVideoCompleted {
		public void videoCompleted(MediaPlayer mp, boolean hasError);
	}

	private static final int ID_VIDEO = 4001;
	private static final int ID_CLOSE = 4002;

	private VideoView video = null;
	private ProgressBar progress = null;
	private ImageView close = null;
	private OnVideoCompleted onVideoCompleted = null;

	private ScreenDependendSize closeSize = new ScreenDependendSize(30, 30, 40, 40);

	public CustomVideoViewLayout(Context context, DeviceScreenSize screenSize) {
		super(context);
		// Must run before createViews, which reads closeSize.size for the close button's layout
		// params.
		ScreenDependendSize.setScreensizes(screenSize, closeSize);
		createViews(context);
		setupViews();
	}

	private void createViews(Context context) {
		video = new VideoView(context);
		progress = new ProgressBar(context);
		close = new ImageView(context);

		video.setId(ID_VIDEO);
		close.setId(ID_CLOSE);

		// Added first so it is drawn under the spinner and the close button, since later children
		// of a RelativeLayout draw on top.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(video, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progress, params);

		params = new LayoutParams(closeSize.size, closeSize.size);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// These margins are raw pixel values and are not scaled per screen the way closeSize is.
		params.setMargins(0, 5, 5, 0);
		addView(close, params);
	}

	private void setupViews() {
		setBackgroundColor(Color.BLACK);
		close.setImageDrawable(new ImageService().getDrawableImage(getContext(), ThemeManager.getInstance().getCloseButton()));

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(View.GONE);
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With no listener set, or after release, the event is dropped.
				if (onVideoCompleted != null) {
					onVideoCompleted.videoCompleted(mp, false);
				}
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("CustomVideoViewLayout: Video playback error " + what + "/" + extra);
				// The spinner is hidden here too because an error can arrive before onPrepared
				// ever fires.
				progress.setVisibility(View.GONE);
				if (onVideoCompleted != null) {
					onVideoCompleted.videoCompleted(mp, true);
				}
				// Handled here, so the system error dialog is not shown.
				return true;
			}
		});
	}

	public void setVideoSource(String url) {
		// The spinner is shown for every new source and stays until onPrepared or onError hides
		// it.
		progress.setVisibility(View.VISIBLE);
		video.setVideoURI(Uri.parse(url));
	}

	public void start() {
		video.start();
	}

	public void replay() {
		// Rewinding first makes replay work both after completion and in the middle of playback.
		video.seekTo(0);
		video.start();
	}

	public boolean isPlaying() {
		return video.isPlaying();
	}

	public int getCurrentPosition() {
		return video.getCurrentPosition();
	}

	public void seekTo(int position) {
		video.seekTo(position);
	}

	public void setOnCompletionListener(OnVideoCompleted listener) {
		onVideoCompleted = listener;
	}

	public void setOnCloseListener(View.OnClickListener listener) {
		close.setOnClickListener(listener);
	}

	/**
	 * The views stay attached; afterwards completion and errors reach no listener and the close
	 * button shows no image.
	 */
	public void release() {
		video.stopPlayback();
		video.setOnPreparedListener(null);
		video.setOnCompletionListener(null);
		video.setOnErrorListener(null);
		close.setImageDrawable(null);
		onVideoCompleted = null;
	}
}
