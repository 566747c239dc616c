/*
 * Offer summary filled by Gson, plus one field, selectedCurrency, which has no SerializedName and
 * records which entry of the currency list is chosen. selectDefaultCurrency sets that index from
 * the IsDefault flags, and getSelectedCurrency reads it back behind a bounds check. Until
 * selectDefaultCurrency runs, the index is 0 or whatever setSelectedCurrencyIndex stored.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The class having the basic offer details.
 *
 */
public class OfferBasic {
	
	@SerializedName("Currencies")
	private ArrayList<PublisherCurrency> publisherCurrencies;

	@SerializedName("Id")
	private long id;
	
	// Indicates the selected publisher currency
	private int selectedCurrency = 0;
	
	public int getSelectedCurrencyIndex() {
		return selectedCurrency;
	}

	/**
	 * Nothing is range-checked here, and an out-of-range index only shows later, when
	 * getSelectedCurrency returns null.
	 */
	public void setSelectedCurrencyIndex(int selectedCurrency) {
		this.selectedCurrency = selectedCurrency;
	}

	@SerializedName("DisplayName")
	private String displayName;
	
	@SerializedName("IsFeatured")
	private boolean isFeatured;
	
	@SerializedName("SmallIconUrl")
	private String smallIconUrl;
	
	@SerializedName("PurchasePrice")
	private String purchasePrice;
	
	@SerializedName("PublisherPayoutAmount")
	private String publisherPayoutAmount;
	
	@SerializedName("ShortConversionActionMessage")
	private String shortConversionActionMessage;
	
	@SerializedName("FullConversionActionMessage")	
	private String fullConversionActionMessage = null;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}

	public String getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getPublisherPayoutAmount() {
		return publisherPayoutAmount;
	}

	public void setPublisherPayoutAmount(String publisherPayoutAmount) {
		this.publisherPayoutAmount = publisherPayoutAmount;
	}

	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	public void setShortConversionActionMessage(String shortConversionActionMessage) {
		this.shortConversionActionMessage = shortConversionActionMessage;
	}

	public String getFullConversionActionMessage() {
		return this.fullConversionActionMessage;
	}
	
	public void setFullConversionActionMessage(String fullConversionActionMessage) {
		this.fullConversionActionMessage = fullConversionActionMessage;
	}

	public ArrayList<PublisherCurrency> getPublisherCurrencies() {
		// Returns the field's own list, so a caller that reorders it changes which currency the
		// stored index points to.
		return publisherCurrencies;
	}

	public void setPublisherCurrencies(
			ArrayList<PublisherCurrency> publisherCurrencies) {
		this.publisherCurrencies = publisherCurrencies;
	}
	
	/**
	 * Select a default currency.
	 */
	public void selectDefaultCurrency(){
		// A null list leaves selectedCurrency untouched, while any non-null list resets it,
		// including an empty one, which ends at 0.
		if(publisherCurrencies != null){
			for(int i = 0; i < publisherCurrencies.size(); i++){
				// The first match wins: with flags [false, true, true] the index becomes 1 and the
				// method returns at once.
				if(publisherCurrencies.get(i).getIsDefault()){
					selectedCurrency = i;
					return;
				}
			}
			
			// choose the index as first one, if default is not available
			selectedCurrency = 0;	
		}
	}
	
	/**
	 * returns the currency object at particular selected currency index
	 */
	public PublisherCurrency getSelectedCurrency(){
		// Checks null, the upper bound and the sign before indexing. With two currencies and index
		// 2, 2 > 2 fails and null comes back instead of an IndexOutOfBoundsException; an empty
		// list with index 0 also returns null.
		if(publisherCurrencies != null && publisherCurrencies.size() > selectedCurrency && selectedCurrency >= 0){
			return publisherCurrencies.get(selectedCurrency);
		}
		return null;
	}
}
