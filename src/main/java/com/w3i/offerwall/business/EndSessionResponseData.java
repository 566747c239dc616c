package com.w3i.offerwall.business;

/**
 * Reply to EndSession; nothing in it is read.
 */
public class EndSessionResponseData {
}
