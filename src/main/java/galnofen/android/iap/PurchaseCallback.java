package galnofen.android.iap;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.listener.GalnofenCallback;

/**
 * Each method receives the transaction id the purchase was started with, so callers can match
 * results to requests.
 */
public interface PurchaseCallback extends GalnofenCallback{
	
	/***
	 * 
	 * @param transactionId
	 * 
	 * When Iap has purchased this item successfully this is called
	 */
	public void onPurchaseComplete(String transactionId);
	
	/**
	 * 
	 * @param transactionId 
	 * @param e
	 * 
	 * When IAP fails to obtain the requested item
	 */
	public void onPurchaseFail(String transactionId, GalnofenException e);
	
	/**
	 * 
	 * @param transactionId 
	 * 
	 * When a user opts out of purchasing the requested item
	 */
	public void onPurchaseCancel(String transactionId);

}
