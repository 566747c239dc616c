/*
 * Handles in-app purchases through the Plasma library. requestPurchase creates or reuses one
 * Plasma per Activity, sends the purchase under a random transaction id, and registers the request
 * under that id as a decimal string. The inner proxy is the single listener for every Plasma. It
 * matches callbacks back to requests by the same string key: a non-zero init status reports
 * failure, and the finished callback removes the request and then reports success, cancel or
 * failure. init must run before requestPurchase, because the proxy it builds is what each new
 * Plasma gets as its listener.
 */
package galnofen.android.plugins;

import android.app.Activity;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.BaseIapPlugin;
import galnofen.android.iap.IapPlugin;
import galnofen.android.iap.IapRequest;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class SamsungiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {
    
    /**
     * Envars key for the item group id; it is passed to every new Plasma, and isIapAvailable
     * depends on its presence.
     */
    private static final String KEY_ITEMGROUPID = "itemGroupId";
    /**
     * Envars key for the developer flag; it is re-read and applied to the Plasma before each
     * purchase, defaulting to 0.
     */
    private static final String KEY_DEVELOPERFLAG = "developerFlag";
    private SamsungIapProxy samsungIapProxy;
    private Logger logger = new Logger(SamsungiapPlugin.class);

    /**
     * One instance serves all Plasma objects, so callbacks carry no activity; each is tied to its
     * request only through transactionId.
     */
    class SamsungIapProxy implements PlasmaListener {

        /**
         * Holds the ticket from the most recent init callback; onPurchaseItemFinished reads this
         * field rather than a per-transaction ticket.
         */
        private PurchaseTicket purchaseTicket;

        @Override
        public void onItemInformationListReceived(int statusCode, int totalCount, ArrayList<ItemInformation> itemInfoList) {
            logger.d("onItemInformationListReceived");
        }

        @Override
        public void onPurchasedItemInformationListReceived(int statusCode, int totalCount, ArrayList<PurchasedItemInformation> itemInfoList) {
            logger.d("onPurchasedItemInformationListReceived");
        }

        @Override
        public void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket purchaseTicket) {
            // Stored before the status check, so the field is updated on failed inits as well as
            // successful ones.
            this.purchaseTicket = purchaseTicket;
            switch (statusCode) {
                case 0:
                    break;
                default:
                    // Lookup uses the same decimal-string key that requestPurchase registered,
                    // e.g. transactionId -42 is looked up as "-42".
                    IapRequest iapReq = getIapRequest(Integer.toString(transactionId));
                    if (iapReq != null) {
                        // Built with no purchased-item details, so the JSON holds only the ids,
                        // the status and whatever ticket fields are present.
                        iapReq.getIapTransaction().setPurchaseResponse(getPurchaseResponse(transactionId, statusCode, null, purchaseTicket).toString());
                        iapReq.getIapPluginListener().onIapFailed(iapReq, new GalnofenException("failed to init iap request"));
                    }
            }
        }

        @Override
        public void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation) {
            String requestId = Integer.toString(transactionId);
            IapRequest iapRequest = getIapRequest(requestId);
            // Removed before dispatch, so a second finished callback for the same id finds no
            // request and only logs a warning.
            removeIapRequest(requestId);
            if (iapRequest == null) {
                logger.w("no previous record for amazon purchase response, requestId: " + requestId);
            } else {
                switch (statusCode) {
                    case 0:
                        iapRequest.getIapTransaction().setPurchaseResponse(getPurchaseResponse(transactionId, statusCode, purchasedItemInformation, purchaseTicket).toString());
                        // The transaction is saved to the store before onIapSuccess runs, so the
                        // listener sees it already persisted.
                        iapRequest.getManager().getIapStore().save(iapRequest.getIapTransaction());
                        iapRequest.getIapPluginListener().onIapSuccess(iapRequest);
                        break;
                    case 100:
                        // purchase canceled
                        iapRequest.getIapPluginListener().onIapCanceled(iapRequest);
                        break;
                    default:
                        iapRequest.getIapPluginListener().onIapFailed(iapRequest, new GalnofenException("errorCode=" + statusCode));
                }
            }
        }

    }

    /**
     * Maps each Activity to its own Plasma; requestPurchase reads and fills this map through
     * get().
     */
    private AtomicReference<HashMap<Activity, Plasma>> plasmas = new AtomicReference<HashMap<Activity, Plasma>>(new HashMap<Activity, Plasma>());

    @Override
    public void init() {
        super.init();
        samsungIapProxy = new SamsungIapProxy();
    }

    @Override
    public void requestPurchase(IapRequest iapRequest) {
        // When prepareIap returns false, nothing is sent and no listener is called here.
        if (prepareIap(iapRequest)) {
            Activity activity = iapRequest.getActivity();
            // A Plasma is built only on an activity's first purchase, and its listener is set at
            // that time; later purchases reuse it.
            if (!plasmas.get().containsKey(activity)) {
                Plasma plasma = new Plasma(getEnvars().optString(KEY_ITEMGROUPID), activity);
                plasma.setPlasmaListener(samsungIapProxy);
                plasmas.get().put(activity, plasma);
            }
            Plasma currentPlasma = plasmas.get().get(activity);
            currentPlasma.setDeveloperFlag(getEnvars().optInt(KEY_DEVELOPERFLAG, 0));
            // The id comes from a time-seeded Random and can be negative; its decimal string
            // becomes the request key.
            int transactionId = new Random(System.currentTimeMillis()).nextInt();
            boolean success = currentPlasma.requestPurchaseItem(transactionId, iapRequest.getIapTransaction().getAppStoreSku());
            // The request is registered only after Plasma accepts it; on rejection the failure is
            // reported at once and nothing is stored.
            if (success) {
                addIapRequest(Integer.toString(transactionId), iapRequest);
            } else {
                iapRequest.getIapPluginListener().onIapFailed(iapRequest, new GalnofenException("failed to send iap request"));
            }
        }
    }

    @Override
    public boolean isIapAvailable() {
        // optString with a null default returns null when the key is absent, so availability means
        // the itemGroupId envar exists.
        return getEnvars().optString(KEY_ITEMGROUPID, null) != null;
    }

    /**
     * The ids and status are written as strings. Payment fields are added only when item
     * information is given (the success path), and ticket fields only when a ticket is non-null.
     * On a JSONException, the fields put so far are returned.
     */
    private JSONObject getPurchaseResponse(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation, PurchaseTicket purchaseTicket) {
        JSONObject jsonObject = new JSONObject();
        try {            
            jsonObject.put("transactionId", Integer.toString(transactionId));
            jsonObject.put("statusCode", Integer.toString(statusCode));
            if (purchasedItemInformation != null) {
                jsonObject.put("paymentId", purchasedItemInformation.getPaymentId());
                jsonObject.put("purchaseDate", purchasedItemInformation.getPurchaseDate().toString());
            }
            if (purchaseTicket != null) {
                jsonObject.put("itemId", purchaseTicket.getItemId());
                jsonObject.put("purchaseId", purchaseTicket.getPurchaseId());
                jsonObject.put("param1", purchaseTicket.getParam1());
                jsonObject.put("param2", purchaseTicket.getParam2());
                jsonObject.put("param3", purchaseTicket.getParam3());
                jsonObject.put("verifyUrl", purchaseTicket.getVerifyUrl());
            }
        } catch (JSONException ex) {
        }
        return jsonObject;
    }

   
}
