package com.w3i.offerwall.business;

/*
 * Response Data class for AppWasRunV2 service call.
 *
 */
public class AppWasRunV2ResponseData {

}
