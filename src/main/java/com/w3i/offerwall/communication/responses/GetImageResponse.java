package com.w3i.offerwall.communication.responses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.w3i.common.Response;

import java.io.InputStream;

/**
 * Reply to GetImage: the body is decoded as a bitmap instead of read as text.
 */
public class GetImageResponse extends Response {

	private Bitmap bitmap = null;

	public GetImageResponse() {
		// OTHER so the body reaches setResponse(InputStream) as a stream rather than being read as
		// text.
		setResponseType(TYPE.OTHER);
	}

	@Override
	public void setResponse(InputStream response) {
		// Null when there is no body or it is not an image.
		bitmap = response == null ? null : BitmapFactory.decodeStream(response);
	}

	public Bitmap getBitmapResponse() {
		return bitmap;
	}
}
