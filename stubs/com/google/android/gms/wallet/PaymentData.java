package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Stand-in for Google Pay (a billing service that no registry serves): the payment data that the
 * payment sheet's result intent carries as JSON.
 */
public final class PaymentData {
    private static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    /** The payment data in a result intent, or null when it carries none. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA_PAYMENT_DATA, json);
    }

    public String toJson() {
        return json;
    }
}
