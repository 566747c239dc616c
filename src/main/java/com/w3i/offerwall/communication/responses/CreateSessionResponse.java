package com.w3i.offerwall.communication.responses;

import com.w3i.common.Response;

/**
 * Reply to CreateSession; the handler parses the body text.
 */
public class CreateSessionResponse extends Response {
}
