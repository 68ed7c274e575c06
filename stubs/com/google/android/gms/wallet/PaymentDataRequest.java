package com.google.android.gms.wallet;

/**
 * Stand-in for Google Pay (a billing service that no registry serves): a payment data request,
 * kept as its JSON.
 */
public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
