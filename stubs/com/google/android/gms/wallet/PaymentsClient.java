package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Pay (a billing service that no registry serves). It never pays: readiness
 * is answered from the request, and payment data comes only from the payment sheet, whose answer
 * is the user's, delivered as an activity result.
 */
public class PaymentsClient {
    /** Succeeds when the request names at least one card network and one auth method. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        try {
            JSONObject json = new JSONObject(request.json);
            JSONArray networks = json.getJSONArray("allowedCardNetworks");
            JSONArray authMethods = json.getJSONArray("allowedAuthMethods");
            if (networks.length() == 0 || authMethods.length() == 0) {
                throw new JSONException("No card network or auth method is allowed");
            }
            return Tasks.forResult(true);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Fails with the need to show the payment sheet, which AutoResolveHelper opens. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new AutoResolveHelper.ResolutionRequired(request));
    }
}
