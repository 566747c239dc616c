package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * The PublisherCurrency data class.
 *
 */
public class PublisherCurrency {

	/**
	 * Id and ExternalCurrencyId are separate keys; getId and getCurrencyId return different
	 * values.
	 */
	@SerializedName("Id")
	private String id;
	
	@SerializedName("ExternalCurrencyId")
	private String currencyId;
	
	@SerializedName("DisplayName")
	private String displayName;
	
	/**
	 * The JSON key is DevicePayoutAmount, kept as a string with no numeric parsing.
	 */
	@SerializedName("DevicePayoutAmount")
	private String amount;
	
	/**
	 * Primitive, so it is false when the response omits the key; OfferBasic picks the first true
	 * one as default.
	 */
	@SerializedName("IsDefault")
	private boolean isDefault;
	
	/**
	 * returns the id of the Currency
	 * @return id of the currency
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * set the currency id
	 * @param mId currency id
	 */
	public void setId(String mId) {
		this.id = mId;
	}
	
	/**
	 * returns the external currency id
	 * @return external id of the currency
	 */
	public String getCurrencyId() {
		return currencyId;
	}
	
	/**
	 * sets the external currency id
	 * @param mCurrencyId 
	 */
	public void setCurrencyId(String mCurrencyId) {
		this.currencyId = mCurrencyId;
	}
	
	/**
	 * returns the currency display name
	 * @return display name of currency
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * sets the display Name of the currency
	 * @param mDisplayName
	 */
	public void setDisplayName(String mDisplayName) {
		this.displayName = mDisplayName;
	}
	
	/**
	 * returns the amount
	 * @return amount
	 */
	public String getAmount() {
		return amount;
	}
	
	/**
	 * sets the amount
	 * @param mAmount amount
	 */
	public void setAmount(String mAmount) {
		this.amount = mAmount;
	}
	public boolean getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(boolean mIsDefault) {
		this.isDefault = mIsDefault;
	}
}
