package com.w3i.offerwall.communication.responses;

import com.w3i.common.Response;

/**
 * Reply to GetDeviceBalance; the handler parses the body text.
 */
public class GetDeviceBalanceResponse extends Response {
}
