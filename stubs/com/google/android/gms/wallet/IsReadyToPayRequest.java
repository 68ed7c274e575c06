package com.google.android.gms.wallet;

/**
 * Stand-in for Google Pay (a billing service that no registry serves): an is-ready-to-pay
 * request, kept as its JSON.
 */
public final class IsReadyToPayRequest {
    final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
