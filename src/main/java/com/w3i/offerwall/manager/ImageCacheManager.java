/*
 * Caches bitmaps in memory under a string key, usually a URL, as a process-wide singleton. The
 * whole cache is emptied once 15 minutes pass with no new additions. Each add cancels any pending
 * purge message on the Handler and queues a new one, so only the latest add sets the deadline, and
 * when that message arrives the handler clears the map. release clears the map, cancels any
 * pending purge and drops the instance, so the next getInstance builds a fresh, empty cache.
 */
package com.w3i.offerwall.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.w3i.common.Log;
import com.w3i.offerwall.interfaces.IImageCacheManager;

import java.util.HashMap;

public class ImageCacheManager implements IImageCacheManager {
	
	private	static	final 	int 					MSG_PURGE		= 2342;
	/**
	 * 60000 ms is one minute, so the delay is 15 * 60000 = 900000 ms.
	 */
	private static 	final 	int 					PURGE_PERIOD	= 15 * 60000;	//Purge 15 minutes after the last add
	
	private static 	ImageCacheManager instance = null;
	private	HashMap<String, Bitmap> 	storage 	= null;
	
	public static synchronized ImageCacheManager getInstance() {
		if(instance == null) {
			instance = new ImageCacheManager();
		}
		
		return instance;
	}

	private	ImageCacheManager() {
		storage =	new HashMap<String, Bitmap>();
	}
	
	@Override
	public Bitmap get(String key) {
		return storage != null ? storage.get(key) : null;
	}

	@Override
	public void clear() {
		if (storage != null) {
			storage.clear();
		}
	}

	@Override
	public void release() {
		try {
			clear();
			
			if (handler != null) {
				handler.removeMessages(MSG_PURGE);
			}
			
			// Only the static reference is dropped; a caller that still holds the old object keeps
			// using its now-empty map.
			instance =	null;
		} catch (Exception e) {
			Log.d("ImageCacheManager: Unexpected exception caught in release()");
			e.printStackTrace();
		}
	}

	@Override
	public void add(String key, Bitmap value) {
		try {
			if(storage != null) {
				storage.put(key, value);
				
				/*
				 * By removing and adding a delayed message everytime we add a bitmap
				 * we will purge our cache after a specific period of time has elapsed after
				 * we last added a bitmap.
				 */
				handler.removeMessages(MSG_PURGE);
				handler.sendEmptyMessageDelayed(MSG_PURGE, PURGE_PERIOD);
			}
		} catch (Exception e) {
			Log.d("ImageCacheManager: Unexpected exception caught in add()");
			e.printStackTrace();
		}
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's Looper, so the first
	 * getInstance must run on a thread that has one, and the purge then runs on that thread.
	 */
	private	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what) {
				case MSG_PURGE:
					// Drops any duplicate purge still queued before clearing the map.
					removeMessages(MSG_PURGE);
					clear();
					break;
				}
			} catch (Exception e) {
				Log.d("ImageCacheManager: Unexpected exception caught in handler");
				e.printStackTrace();
			}
		}
	};
}
