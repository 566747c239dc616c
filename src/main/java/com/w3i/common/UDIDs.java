package com.w3i.common;

import java.util.ArrayList;

/**
 * Device identifiers, sent as a JSON list of { "Type": ..., "Value": ... }.
 */
public class UDIDs extends ArrayList<UDID> {
	private static final long serialVersionUID = 1L;

	/**
	 * Duplicates are kept: adding the same type twice sends it twice.
	 */
	public void addUDID(String type, String value) {
		add(new UDID(type, value));
	}
}
