package com.w3i.offerwall;

/**
 * Common type of the listeners given to W3iPublisher.redeemCurrency.
 */
public interface W3iListener {
}
