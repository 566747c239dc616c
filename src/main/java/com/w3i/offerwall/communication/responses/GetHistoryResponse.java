package com.w3i.offerwall.communication.responses;

import com.w3i.common.Response;

/**
 * Reply to GetHistory; the handler parses the body text.
 */
public class GetHistoryResponse extends Response {
}
