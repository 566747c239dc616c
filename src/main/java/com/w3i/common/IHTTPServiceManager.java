/*
 * Runs a Request and returns its Response, throwing on protocol or IO failure; release frees
 * resources after use.
 */
package com.w3i.common;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Sends requests over HTTP.
 */
public interface IHTTPServiceManager {
	public Response execute(Request request) throws ClientProtocolException, IOException;

	public void release();
}
