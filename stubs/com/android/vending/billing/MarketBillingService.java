// Stand-in for the Android Market in-app billing service (version 2 protocol) that the SDK's googleiap BillingService
// binds to: a billing service that can't be had here. It is the binder a bound client gets. It answers requests
// synchronously with RESPONSE_CODE / REQUEST_ID (/ PURCHASE_INTENT) and then, on the main thread, sends the
// broadcasts the market sends: RESPONSE_CODE, IN_APP_NOTIFY and PURCHASE_STATE_CHANGED (with an empty signature:
// nothing checks it). Every purchase answers unpaid (the user cancels on the buy page) unless a test sets it paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MarketBillingService extends IMarketBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static volatile boolean paid = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicLong ids = new AtomicLong(1);
    /** Paid orders not yet confirmed, by notification id. */
    private final Map<String, JSONObject> unconfirmed = new ConcurrentHashMap<String, JSONObject>();

    /** For tests only: whether later purchases are paid (false by default: the user cancels). */
    public static void setPaidForTests(boolean isPaid) {
        paid = isPaid;
    }

    public MarketBillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        long requestId = ids.getAndIncrement();
        int code = RESULT_OK;
        Bundle response = new Bundle();
        response.putLong("REQUEST_ID", requestId);
        try {
            if ("REQUEST_PURCHASE".equals(method)) {
                String itemId = request.getString("ITEM_ID");
                Intent buyPage = new Intent("com.android.vending.billing.BUY_PAGE").putExtra("ITEM_ID", itemId);
                response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId, buyPage,
                        PendingIntent.FLAG_IMMUTABLE));
                // Whether the order is paid is fixed here when the request arrives, and the buy
                // page is never shown. The market leaves that choice to the user on the page.
                if (paid) {
                    String notificationId = UUID.randomUUID().toString();
                    JSONObject order = new JSONObject().put("notificationId", notificationId)
                            .put("orderId", UUID.randomUUID().toString()).put("packageName", packageName)
                            .put("productId", itemId).put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0).put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
                    unconfirmed.put(notificationId, order);
                    answer(packageName, requestId, RESULT_OK);
                    send(packageName, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
                } else {
                    answer(packageName, requestId, RESULT_USER_CANCELED);
                }
            } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
                JSONArray found = new JSONArray();
                for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                    if (unconfirmed.containsKey(notificationId)) {
                        found.put(unconfirmed.get(notificationId));
                    }
                }
                answer(packageName, requestId, RESULT_OK);
                sendOrders(packageName, request.getLong("NONCE"), found);
            } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
                for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                    unconfirmed.remove(notificationId);
                }
                answer(packageName, requestId, RESULT_OK);
            } else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
                code = RESULT_DEVELOPER_ERROR;
            }
        } catch (JSONException e) {
            code = RESULT_DEVELOPER_ERROR;
        }
        response.putInt("RESPONSE_CODE", code);
        return response;
    }

    private void answer(String packageName, long requestId, int responseCode) {
        send(packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", responseCode));
    }

    private void sendOrders(String packageName, long nonce, JSONArray found) throws JSONException {
        send(packageName, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signature", "")
                .putExtra("inapp_signed_data", new JSONObject().put("nonce", nonce).put("orders", found).toString()));
    }

    private void send(String packageName, final Intent intent) {
        intent.setPackage(packageName);
        handler.post(() -> context.sendBroadcast(intent));
    }
}
