// Stand-in for Razorpay Checkout's PaymentData (billing stand-in; see Checkout). The setters are
// for test gateways that answer paid.
package com.razorpay;

public class PaymentData {

    private String mPaymentId;
    private String mOrderId;
    private String mSignature;

    public String getPaymentId() {
        return mPaymentId;
    }

    public void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }
}
