// Stand-in for Paytm's TransactionManager (billing stand-in; no payment gateway is reachable). It
// answers unpaid: startTransaction() calls onTransactionResponse on the main thread with
// STATUS "TXN_FAILURE" and RESPMSG "User has not completed transaction.", which the app shows as a
// cancelled transaction and sends nowhere. Only test code may replace `gateway`.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TransactionManager {

    /**
     * What startTransaction() does with the order and the app's callback.
     */
    public interface Gateway {
        void startTransaction(Activity activity, int requestCode, PaytmOrder order,
                              PaytmPaymentTransactionCallback callback);
    }

    public static final Gateway UNPAID = new Gateway() {
        @Override
        public void startTransaction(Activity activity, int requestCode, PaytmOrder order,
                                     final PaytmPaymentTransactionCallback callback) {
            final Bundle bundle = new Bundle();
            bundle.putString("STATUS", "TXN_FAILURE");
            bundle.putString("RESPMSG", "User has not completed transaction.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onTransactionResponse(bundle);
                }
            });
        }
    };

    /**
     * For tests only; everything else leaves it at UNPAID.
     */
    public static Gateway gateway = UNPAID;

    private final PaytmOrder mOrder;
    private final PaytmPaymentTransactionCallback mCallback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        mOrder = order;
        mCallback = callback;
    }

    public void setShowPaymentUrl(String url) {
    }

    public void setAppInvokeEnabled(boolean enabled) {
    }

    public void startTransaction(Activity activity, int requestCode) {
        gateway.startTransaction(activity, requestCode, mOrder, mCallback);
    }
}
