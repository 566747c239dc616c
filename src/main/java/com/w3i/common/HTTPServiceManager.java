/*
 * Sends one Request over HTTP through a single HttpClient and reports the outcome in a Response
 * that the request itself creates. execute checks the request and its URL first, and marks local
 * failures with negative codes: -10 for a null request, -11 for a null URL and -12 for a bad
 * scheme or action. Valid GET and POST requests go to helpers that build a fresh Response, fill it
 * from the server reply and drain the reply entity. release shuts down the client's connection
 * manager and clears the client, so every execute call belongs before release; the batch task
 * calls release once, after all its requests.
 */
package com.w3i.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPServiceManager implements IHTTPServiceManager {
	// ================================================================================================================
	// | PRIVATE MEMBERS |
	// ================================================================================================================

	private HttpClient client = null;

	// ================================================================================================================
	// | CONSTRUCTORS |
	// ================================================================================================================

	/**
	 * Constructor.
	 */
	public HTTPServiceManager() {
		// AsyncTaskManager builds a new manager for each batch and each immediate request, so a
		// default client is never shared between tasks.
		client = new DefaultHttpClient();
	}

	/**
	 * Constructor.
	 */
	public HTTPServiceManager(HttpClient pHttpClient) {
		// The caller hands over the client, for example request.getHttpClient() in
		// executeImmediate; release later shuts down its connection manager as well.
		client = pHttpClient;
	}

	// ================================================================================================================
	// | IHTTPServiceManager INTERFACE |
	// ================================================================================================================

	@Override
	public Response execute(Request pRequest) throws ClientProtocolException, IOException {
		Response oResponse = null;
		if (pRequest == null) {
			oResponse = new Response(-10, StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_NULL, null);
		} else {
			// This Response carries the error codes set below; for a valid GET or POST, the
			// helper's own new Response replaces it.
			oResponse = pRequest.generateResponse();
			oResponse.setUrl(pRequest.getUrl());

			if (pRequest.getUrl() == null) {
				oResponse.setStatusCode(-11);
				oResponse.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_URL_NULL);
			} else {
				if (pRequest.getUrl().startsWith("http://") || pRequest.getUrl().startsWith("https://")) {
					switch (pRequest.getHttpAction()) {
					case GET:
						oResponse = httpGet(pRequest);
						break;
					case POST:
						oResponse = httpPost(pRequest);
						break;
					// An action other than GET or POST gets the same -12 code as a bad URL, so the
					// two cases look alike to the caller.
					default:
						oResponse.setStatusCode(-12);
						oResponse.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_URL_INVALID);
						break;
					}
				} else {
					oResponse.setStatusCode(-12);
					oResponse.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_URL_INVALID);
				}
			}
		}

		return oResponse;
	}

	@Override
	public void release() {
		// The null check makes a second release call do nothing.
		if (client != null) {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	// ================================================================================================================
	// | PRIVATE METHODS |
	// ================================================================================================================

	/**
	 * Executes a GET request on the application server.
	 * 
	 * @param pRequest
	 *            The request to be executed.
	 * @return The response from the server.
	 * @throws ClientProtocolException
	 *             Client protocol exception.
	 * @throws IOException
	 *             IO exception.
	 */
	private Response httpGet(Request pRequest) throws ClientProtocolException, IOException {
		Response oResponse = pRequest.generateResponse();
		oResponse.setUrl(pRequest.getUrl());

		HttpGet oHttpGet = new HttpGet(pRequest.getUrl());
		oHttpGet.addHeader("Accept-Encoding", "gzip");

		HttpResponse oHttpResponse = client.execute(oHttpGet);
		HttpEntity oHttpEntity = oHttpResponse.getEntity();

		// setResponse receives the stream before consumeContent() drains and closes it, so the
		// Response must read it inside setResponse. A reply without a body gives a null response.
		oResponse.setResponse(oHttpEntity != null ? oHttpEntity.getContent() : null);
		oResponse.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_SUCCESS);
		// The status text stays SUCCESS even for a 404 or 500 reply; BaseAsyncTask judges success
		// by this code and counts only 200 to 399.
		oResponse.setStatusCode(oHttpResponse.getStatusLine().getStatusCode());

		if (oHttpEntity != null) {
			oHttpEntity.consumeContent();
		}

		return oResponse;
	}

	/**
	 * Executes a POST request on the application server.
	 * 
	 * @param pRequest
	 *            The request to be executed.
	 * @return The response from the server.
	 * @throws ClientProtocolException
	 *             Client protocol exception.
	 * @throws IOException
	 *             IO exception.
	 */
	private Response httpPost(Request pRequest) throws ClientProtocolException, IOException {
		Response oResponse = pRequest.generateResponse();
		oResponse.setUrl(pRequest.getUrl());

		// A null body is reported as -2 and no network call is made; an empty string is still
		// sent.
		if (pRequest.getRequest() == null) {
			Log.d("RESTServiceManager.httpPost(): " + pRequest.getRequestType() + " is null");
			oResponse.setStatusCode(-2);
			oResponse.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_NULL);
			oResponse.setResponse(null);
		} else {
			HttpPost oHttpRequest = new HttpPost(pRequest.getUrl());
			oHttpRequest.addHeader("Accept", "application/json");
			oHttpRequest.addHeader("Content-Type", "application/json");
			oHttpRequest.addHeader("Accept-Encoding", "gzip");

			try {
				oHttpRequest.setEntity(new StringEntity(pRequest.getRequest(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.d("RESTServiceManager.httpPost(): UnsupportedEncodingException -> failed to request entity");
				e.printStackTrace();
				// The body could not be encoded, so -1 is returned before any network call is
				// made.
				oResponse.setStatusCode(-1);
				oResponse.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_CANNOT_CONVERT_UTF8);
				oResponse.setResponse(null);
				return oResponse;
			}

			// Protocol and IO exceptions propagate to the caller; BaseAsyncTask catches them for
			// each request, so the rest of the batch still runs.
			HttpResponse oHttpResponse = client.execute(oHttpRequest);
			HttpEntity oHttpEntity = oHttpResponse.getEntity();

			oResponse.setResponse(oHttpEntity != null ? oHttpEntity.getContent() : null);
			oResponse.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_SUCCESS);
			oResponse.setStatusCode(oHttpResponse.getStatusLine().getStatusCode());

			if (oHttpEntity != null) {
				oHttpEntity.consumeContent();
			}
		}
		return oResponse;
	}
}
