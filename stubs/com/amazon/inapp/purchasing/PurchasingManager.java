// Stand-in for the Amazon In-App Purchasing v1 SDK's PurchasingManager (a billing service that can't be had here).
// Written from its callers. Every purchase answers unpaid (FAILED) unless a test sets another answer.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PurchasingManager {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final String USER_ID = UUID.randomUUID().toString();
    private static volatile BasePurchasingObserver observer;
    private static volatile PurchaseResponse.PurchaseRequestStatus answer = PurchaseResponse.PurchaseRequestStatus.FAILED;

    /** For tests only: the status every later purchase request answers with (FAILED by default). */
    public static void setAnswerForTests(PurchaseResponse.PurchaseRequestStatus status) {
        answer = status;
    }

    /** Responses go to the last registered observer, on the main thread. */
    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        // Always reports live mode here; the SDK reports sandbox mode when run with its tester.
        HANDLER.post(() -> purchasingObserver.onSdkAvailable(false));
    }

    /** Returns the request id at once; the response follows on the main thread. */
    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = UUID.randomUUID().toString();
        final BasePurchasingObserver target = observer;
        final PurchaseResponse.PurchaseRequestStatus status = answer;
        if (target != null) {
            HANDLER.post(() -> target.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, status,
                    status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(sku, UUID.randomUUID().toString()) : null)));
        }
        return requestId;
    }
}
