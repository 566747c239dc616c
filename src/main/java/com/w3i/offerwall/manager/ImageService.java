package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.w3i.common.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The {@link ImageService} is used to load drawable images located within the
 * application's asset directory. 
 */
public class ImageService {

	/**
	 * Retrieves a drawable object from an asset entry.
	 * 
	 * @param context Context
	 * @param fileName STRING
	 * @return	DRAWABLE
	 */
	public Drawable getDrawableImage(Context context, String fileName) {
		Drawable d = null;
		AssetManager assets = context.getAssets();
		try {
			InputStream is = assets.open(fileName);
			// Returns null if the asset cannot be decoded.
			d = Drawable.createFromStream(is, "image");
			is.close();
		} catch (IOException e) {
			Log.e("Exception caught in ImageService in getDrawableImage:"+e);
			e.printStackTrace();
		}
		
		return d;
	}

	/**
	 * Retrieves a NinePatchDrawable object from an asset entry.
	 * 
	 * @param context Context
	 * @param fileName String
	 * @return	NinePatchDrawable, or null if the asset cannot be decoded or has no nine-patch chunk
	 */
	public NinePatchDrawable getNinePatchDrawableImage(Context context, String fileName) {
		AssetManager assets = context.getAssets();
		NinePatchDrawable npd = null;
		try {
			InputStream is = assets.open(fileName);
			
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
			// Assets that cannot be decoded, or are stored without a compiled nine-patch chunk, return null.
			if(bitmap != null && bitmap.getNinePatchChunk() != null && NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()) == true) {
				NinePatch np	=	new NinePatch(bitmap, bitmap.getNinePatchChunk(), "image");
				npd = new NinePatchDrawable(np);
			}
		} catch (IOException e) {
			Log.e("Exception caught in ImageService in getNinePatchDrawableImage:"+e);
			e.printStackTrace();
		}
		
		return npd;
	}	
	
	/**
	 * Retrieves a movie object from an asset entry.
	 * 
	 * @param context Context
	 * @param filename String
	 * @return	Movie
	 */
	public Movie getMovie(Context context, String filename) {
		Movie movie = null;
		AssetManager assets = context.getAssets();
		try {			
			// Movie.decodeStream returns null when the data cannot be decoded.
			InputStream is = assets.open(filename);
			movie = Movie.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Log.e("Exception caught in ImageService in getDrawableImage:"+e);
			e.printStackTrace();
		}
		
		return movie;
	}	
}
