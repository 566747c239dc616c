package com.w3i.advertiser.communication;

import com.w3i.common.Response;

/**
 * Plain text response of ActionTaken; the caller looks for "SUCCESS" in it.
 */
public class ActionTakenResponse extends Response {
}
