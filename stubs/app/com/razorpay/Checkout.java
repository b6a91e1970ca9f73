// Stand-in for Razorpay Checkout (billing stand-in; no payment gateway is reachable). It answers
// unpaid: open() reports onPaymentError(0, "Payment cancelled", ...) to the activity, on the main
// thread, as a checkout the user closed. Only test code may replace `gateway`.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    /**
     * What open() does with the activity (which must implement PaymentResultWithDataListener)
     * and the checkout options.
     */
    public interface Gateway {
        void open(Activity activity, JSONObject options, PaymentResultWithDataListener listener);
    }

    public static final Gateway UNPAID = new Gateway() {
        @Override
        public void open(Activity activity, JSONObject options, final PaymentResultWithDataListener listener) {
            final PaymentData paymentData = new PaymentData();
            paymentData.setOrderId(options.optString("order_id", null));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPaymentError(0, "Payment cancelled", paymentData);
                }
            });
        }
    };

    /**
     * For tests only; everything else leaves it at UNPAID.
     */
    public static Gateway gateway = UNPAID;

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
    }

    public void open(Activity activity, JSONObject options) {
        gateway.open(activity, options, (PaymentResultWithDataListener) activity);
    }
}
