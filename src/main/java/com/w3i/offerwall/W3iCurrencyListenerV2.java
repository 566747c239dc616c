package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

/**
 * Receives the receipt id and the redeemed balances.
 */
public interface W3iCurrencyListenerV2 extends W3iListener {
	/**
	 * receiptId comes first; balances hold one entry per currency.
	 */
	public void onRedeem(String receiptId, List<Balance> balances);
}
