/*
 * Declares an empty response type with no fields or behaviour.
 */
package com.w3i.offerwall.communication.responses;

public class AppWasRunV2Response {
}
