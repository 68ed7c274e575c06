package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Pay (a billing service that no registry serves). It never pays: readiness
 * is answered from the request, and payment data comes only from the payment sheet, whose answer
 * is the user's, delivered as an activity result.
 */
public class PaymentsClient {
    /** Whether this device and account can pay with Google Pay; a test may set it false. */
    public static boolean deviceCanPay = true;

    /**
     * Fails on a request that is not API version 2 with a CARD payment method naming at least one
     * card network and one auth method; else answers whether this device can pay.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        try {
            JSONObject json = new JSONObject(request.json);
            JSONObject card = json.getJSONArray("allowedPaymentMethods").getJSONObject(0);
            JSONObject parameters = card.getJSONObject("parameters");
            if (json.getInt("apiVersion") != 2 || !"CARD".equals(card.getString("type"))
                    || parameters.getJSONArray("allowedCardNetworks").length() == 0
                    || parameters.getJSONArray("allowedAuthMethods").length() == 0) {
                throw new JSONException("Not an API version 2 card request");
            }
            return Tasks.forResult(deviceCanPay);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Fails with the need to show the payment sheet, which AutoResolveHelper opens. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new AutoResolveHelper.ResolutionRequired(request));
    }
}
