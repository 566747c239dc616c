/*
 * Callback that receives a downloaded file's URL and its untyped image source.
 */
package com.w3i.offerwall.listeners;

public interface OnDownloadComplete {
	public void setOnDownloadComplete(String fileUrl, Object imageSource);
}
