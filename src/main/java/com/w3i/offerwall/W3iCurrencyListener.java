package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

/**
 * Receives the redeemed balances. Use W3iCurrencyListenerV2 to get the receipt id too.
 */
@Deprecated
public interface W3iCurrencyListener extends W3iListener {
	/**
	 * Receives no receipt id; W3iCurrencyListenerV2.onRedeem adds it as the first argument.
	 */
	public void onRedeem(List<Balance> balances);
}
