// Stand-in for the Samsung Apps IAP v1 "Plasma" SDK's Plasma class (a billing service that can't be had here).
// Written from its callers. Every purchase answers unpaid (status 100, cancelled by the user) unless a test
// sets another status; 0 means paid.
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.UUID;

public class Plasma {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static volatile int answer = 100;

    private final String itemGroupId;
    private final Activity activity;
    private PlasmaListener listener;
    private int developerFlag;

    /** For tests only: the status every later purchase finishes with (100 = cancelled, 0 = paid). */
    public static void setAnswerForTests(int status) {
        answer = status;
    }

    public Plasma(String itemGroupId, Activity activity) {
        this.itemGroupId = itemGroupId;
        this.activity = activity;
    }

    public void setPlasmaListener(PlasmaListener listener) {
        this.listener = listener;
    }

    public void setDeveloperFlag(int developerFlag) {
        this.developerFlag = developerFlag;
    }

    /**
     * Returns false when the request can't be sent (no listener, item or activity); otherwise the
     * listener hears onPurchaseItemInitialized then onPurchaseItemFinished on the main thread.
     */
    public boolean requestPurchaseItem(final int transactionId, final String itemId) {
        final PlasmaListener target = listener;
        if (target == null || itemId == null || activity == null) {
            return false;
        }
        final int status = answer;
        // No purchase screen appears; the real SDK answers after the user acts.
        HANDLER.post(() -> {
            target.onPurchaseItemInitialized(transactionId, 0, new PurchaseTicket(itemId, UUID.randomUUID().toString()));
            target.onPurchaseItemFinished(transactionId, status,
                    status == 0 ? new PurchasedItemInformation(UUID.randomUUID().toString(), new Date()) : null);
        });
        return true;
    }
}
