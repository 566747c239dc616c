/*
 * Loads a bitmap from a URL into ImageViews. It serves from ImageCacheManager when it can;
 * otherwise it queues the view under its URL and starts an asynchronous GetImageRequest. On
 * completion the listener caches the bitmap, sets it on each view queued for that URL, removes the
 * URL's queue and reports the outcome through the optional callback. The storage map of pending
 * views per URL is the state shared between the request call and its completion listener.
 */
package com.w3i.offerwall.manager;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.w3i.common.AsyncTaskManager;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.requests.GetImageRequest;
import com.w3i.offerwall.communication.responses.GetImageResponse;
import com.w3i.offerwall.interfaces.IImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloadManager implements IImageDownloader {
	
	/**
	 * A nested callback, separate from the listeners package's OnDownloadComplete. On success it
	 * receives each view that was set; on failure it receives a null view.
	 */
	public interface OnDownloadComplete {
		public void downloadComplete(View imageView, boolean downloadSuccess);
	}

	private	HashMap<String, ArrayList<ImageView>> storage  = null;
	
	private static 	ImageDownloadManager instance = null;

	public static synchronized ImageDownloadManager getInstance() {
		if(instance == null) {
			instance = new ImageDownloadManager();
		}
		
		return instance;
	}
	
	private	ImageDownloadManager() {
		storage = new HashMap<String, ArrayList<ImageView>>();
	}
	
	@Override
	public void downloadBitmapToImageView(ImageView imageView, String url) {
		// Delegates with no callback, so the result shows only in the view.
		downloadBitmapToImageView(imageView, url, null);
	}
	
	public void downloadBitmapToImageView(ImageView imageView, String url, OnDownloadComplete onDownloadCallback) {
		try {
			Bitmap bitmap = ImageCacheManager.getInstance().get(url);
			
			//Check our cache first
			if(bitmap != null) {
				// A cache hit sets the image synchronously and calls back with success straight
				// away.
				setImageViewBitmap(imageView, bitmap, onDownloadCallback);
			} else {
				//Check for an existing download queue entry
				if(storage != null) {
					ArrayList<ImageView> images = storage.get(url);
					
					if(images == null) {
						images = new ArrayList<ImageView>();
						storage.put(url, images);
					}
					
					images.add(imageView);
					
					// A request starts on every call, even when the URL already has views queued.
					// For example, when two views ask for the same uncached URL, two requests run;
					// the first completion fills both views and removes the queue, so the second
					// finds no views.
					downloadBitmap(url, onDownloadCallback);
				}
			}
		} catch (Exception e) {
			Log.d("ImageDownloadManager: Unexpected exception caught in downloadBitmapToImageView()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Every exception from setting the bitmap or calling back is logged and swallowed here, so one
	 * failing view does not stop the loop over the others.
	 */
	private	void setImageViewBitmap(ImageView imageView, Bitmap bitmap, OnDownloadComplete onDownloadCallback) {
		try {
			imageView.setImageBitmap(bitmap);
			
			if(onDownloadCallback != null) {
				onDownloadCallback.downloadComplete(imageView, true);
			}
		} catch (Exception e) {
			Log.d("ImageDownloadManager: Unexpected exception caught in setImageViewBitmap()");
			e.printStackTrace();
		}
	}
	
	private	void downloadBitmap(final String url, final OnDownloadComplete onDownloadCallback) {
		try {
			GetImageRequest getImageRequest =	new GetImageRequest(url);
			getImageRequest.setListener(new OnRequestCompletedListener() {

				@Override
				public void requestCompleted(boolean requestState, Response response) {
					try {
						boolean	bitmapSet 	=	false;
						
						if (requestState == true) {
							if(storage != null) {
								ArrayList<ImageView> images = storage.get(response.getUrl());
								
								if(null != images && images.size() > 0) {
									GetImageResponse getImageResponse = (GetImageResponse)response;
									Bitmap bitmap = getImageResponse.getBitmapResponse();
									
									// A null bitmap is cached too, which restarts the purge timer;
									// a later get still returns null, so it counts as a miss.
									ImageCacheManager.getInstance().add(response.getUrl(), bitmap);
									
									if(bitmap != null) {
										// The callback fires once for each view, so a URL shared
										// by three views reports success three times.
										for (ImageView imageView : images) {
											setImageViewBitmap(imageView, bitmap, onDownloadCallback);
											bitmapSet = true;
										}
									}
								}
							}							
						}
						
						// The queue is cleared after any response, success or failure, so a later
						// call for this URL starts a fresh queue.
						if (storage != null && response != null)
							storage.remove(response.getUrl());
						
						// Failure is reported with a null view. A later response for a URL whose views an
						// earlier response already filled, its bitmap now cached, is no failure.
						if(bitmapSet == false && onDownloadCallback != null && ImageCacheManager.getInstance().get(url) == null) {
							onDownloadCallback.downloadComplete(null, false);
						}
					} catch (Exception e) {
						Log.d("ImageDownloadManager: Unexpected exception caught in downloadBitmap() requestCompleted()");
						e.printStackTrace();
					}
				}
				
			});
			
			AsyncTaskManager.getInstance().executeImmediate(getImageRequest);
		} catch (Exception e) {
			Log.d("ImageDownloadManager: Unexpected exception caught in downloadBitmap()");
			e.printStackTrace();
		}
	}
	
	@Override
	public void clear() {
		if (storage != null) {
			storage.clear();
		}
	}

	@Override
	public void release() {
		clear();
		
		// Unlike ImageCacheManager.release, this drops only the pending view queues and keeps
		// cached bitmaps.
		instance =	null;
	}
}
