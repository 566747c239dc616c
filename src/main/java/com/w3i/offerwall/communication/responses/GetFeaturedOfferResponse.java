package com.w3i.offerwall.communication.responses;

import com.w3i.common.Response;

/**
 * Reply to GetFeaturedOffer; the handler parses the body text.
 */
public class GetFeaturedOfferResponse extends Response {
}
