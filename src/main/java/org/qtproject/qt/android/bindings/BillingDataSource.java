/*
 * Wraps one Play Billing client whose connection and purchase callbacks all return to this same
 * object, and those callbacks only log the response code. The constructor builds the client with
 * pending one-time purchases enabled. resume() opens a connection when the client is not ready,
 * and destroy() sets the flag and ends the connection. The flag lets a holder decide to build a
 * fresh instance, as MyGoogleInApp.refreshBillingDataSource does.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The app's connection to Play Billing.
 */
public class BillingDataSource implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Package-visible; BillingTest reads its connection state directly.
     */
    final BillingClient billingClient;
    private boolean isDestroyed = false;

    public BillingDataSource(Context context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();
    }

    public boolean isDestroyed() { return isDestroyed; }

    /** Connects, or reconnects, when the client is not ready. */
    public void resume() {
        // The ready check keeps resume() from starting a second connection while the client is
        // already ready.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    public void destroy() {
        // refreshBillingDataSource replaces any instance that has this flag set the next time it
        // runs.
        isDestroyed = true;
        billingClient.endConnection();
    }

    @Override public void onBillingSetupFinished(BillingResult billingResult) {
        // BillingTest counts these log lines by their exact tag and text, so changing either
        // format breaks its counts.
        Log.d("Bubble Buster: Android", "onBillingSetupFinished " + billingResult.getResponseCode());
    }

    @Override public void onBillingServiceDisconnected() {
        Log.d("Bubble Buster: Android", "onBillingServiceDisconnected");
    }

    @Override public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("Bubble Buster: Android", "onPurchasesUpdated " + billingResult.getResponseCode());
    }
}
