/*
 * Mutable holder for the currency name, amount and icon that rateMyApp and upgradeMyApp in
 * W3iPublisher read to build the dialog's title, message and icon.
 */
package com.w3i.offerwall;

import android.graphics.drawable.Drawable;

/**
 * The DialogInputs is the bean for dialog information passed in W3iPublisher.
 *
 */
public class DialogInputs {
	private String currencyName;
	/**
	 * An amount of 0 makes the dialog message say "free" instead of a number.
	 */
	private int currencyAmount;
	private Drawable icon;	
	public String getCurrencyName() {
		return currencyName;
	}
	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}	
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public int getCurrencyAmount() {
		return currencyAmount;
	}
	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}
	
}
