/*
 * Holds offer history items through ItemManager. Its single instance is stored in
 * ManagementService rather than in a static field, so getInstance returns whatever
 * ManagementService currently holds and creates a new one only when that is null. calculateDate
 * turns a server date string into month/day/two-digit-year text.
 */
package com.w3i.offerwall.manager;

import com.w3i.common.Log;
import com.w3i.offerwall.business.GetOfferHistoryResponseData;

import java.util.Date;

/**
 * The {@link HistoryManager} class is a singleton that holds the downloaded offer history items.
 */
public class HistoryManager extends ItemManager<GetOfferHistoryResponseData> {
	
	public static synchronized HistoryManager getInstance() {
		HistoryManager historyManager = ManagementService.getInstance().getHistoryManager();
		
		if(historyManager == null) {
			historyManager = new HistoryManager();
			ManagementService.getInstance().setHistoryManager(historyManager);
		}
		
		return historyManager;
	}
	
	private HistoryManager() {
		// Batch size, original maximum and items available all start at 20.
		super.setBatchSize(20);
		super.setOriginalMax(20);
		super.setMaxItemsAvailable(20);
	}
	
	public int count() {
		return super.size();
	}
	
	@Override
	public HistoryDownloadParams getDownloadParams() {
		// Wraps the base parameters so callers receive the history-specific HistoryDownloadParams
		// type.
		return new HistoryDownloadParams(super.getDownloadParams());
	}

	public static String calculateDate(String input) {
		String calculatedDate;
		
		try {
			//The timestamp in milliseconds sits at characters 6 to 19
			String dateSubString = input.substring(6, 19);
			// An input shorter than 19 characters, or one with a non-digit in that span, throws
			// here and the method returns "Unknown".
			Long date = Long.parseLong(dateSubString);
			Date d = new Date(date);
			// %1$ reuses the single Date argument three times, giving two-digit month, day and
			// year in the default time zone.
			calculatedDate = String.format("%1$tm/%1$td/%1$ty",
					d);
		} catch (Exception e) {
			Log.d("Problem parsing the date: " + e.getMessage());
			calculatedDate = "Unknown";
		}
		
		return calculatedDate;
	}
}
