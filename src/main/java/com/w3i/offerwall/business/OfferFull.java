package com.w3i.offerwall.business;

/**
 * The featured offer, with the same fields as a basic offer.
 */
public class OfferFull extends OfferBasic {
}
