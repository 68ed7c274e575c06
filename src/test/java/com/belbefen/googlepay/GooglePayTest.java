/*
 * Drives GooglePayModule and the RCTGooglePayButton view through HostPart and checks what
 * JavaScript would get back. Every promise appends one line to settled in the order it settles,
 * and each test asserts that whole list, so a test's calls and results read as one sequence.
 * startFlow and result are the two halves of a sheet round trip: the module opening the sheet
 * under request code 53, and the activity result coming back under it.
 */
package com.belbefen.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.facebook.react.HostPart;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.stripe.android.GooglePayConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The GooglePay module and button as GooglePayPackage gives them. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private static final String KEY = "pk_test_googlepay";
    /**
     * JUnit builds a new instance per test, so each test gets a fresh activity, context, module
     * and event list.
     */
    private final HostPart host = new HostPart();
    private final GooglePayModule module = (GooglePayModule) host.modules.get("GooglePay");
    private final List<String> settled = new ArrayList<>();

    @Test
    public void availabilityAnswersFromTheRequestAndNeedsAnActivity() {
        module.isGooglePayAvailable(HostPart.promise(settled));
        PaymentsClient.deviceCanPay = false;
        // The flag is read when the call is made: the second answer is false though the flag is
        // back to true before the looper runs.
        module.isGooglePayAvailable(HostPart.promise(settled));
        PaymentsClient.deviceCanPay = true;
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the host leaves the context without a current activity, so the third call
        // rejects at once, with no looper run.
        host.reactContext.onHostDestroy();
        module.isGooglePayAvailable(HostPart.promise(settled));
        assertEquals(List.of("resolve {isAvailable=true}", "resolve {isAvailable=false}",
                "reject error: Unable to create IsReadyToPay request"), settled);
    }

    @Test
    public void paymentSheetGetsTheRequestForTheAmount() throws Exception {
        JSONObject request = startFlow("12.50");
        JSONObject transaction = request.getJSONObject("transactionInfo");
        assertEquals("FINAL", transaction.getString("totalPriceStatus"));
        assertEquals("12.50", transaction.getString("totalPrice"));
        assertEquals("USD", transaction.getString("currencyCode"));
        JSONObject card = request.getJSONArray("allowedPaymentMethods").getJSONObject(0);
        assertEquals(new GooglePayConfig(KEY).getTokenizationSpecification().toString(),
                card.getJSONObject("tokenizationSpecification").toString());
        for (String unknown : new String[] {"", "--"}) {
            // The previous flow is still open; a cancelled result closes it, since otherwise the
            // next start is rejected as already in progress.
            result(Activity.RESULT_CANCELED, null);
            // An amount that is empty or not a number leaves the total unknown and omits
            // totalPrice.
            transaction = startFlow(unknown).getJSONObject("transactionInfo");
            assertEquals("NOT_CURRENTLY_KNOWN", transaction.getString("totalPriceStatus"));
            assertFalse(transaction.has("totalPrice"));
        }
    }

    @Test
    public void flowSettlesFromTheSheetsResult() throws Exception {
        // The token that Google's gateway asks Stripe for.
        JSONObject token = HostPart.stripeApi("/v1/tokens",
                "card[number]=4242424242424242&card[exp_month]=12&card[exp_year]=2034&card[cvc]=123");
        String id = token.getString("id");
        startFlow("1.00");
        // A result under another request code is ignored, so the flow stays pending and the next
        // start is rejected; the later result still settles the first promise.
        host.reactContext.onActivityResult(host.activity, 54, Activity.RESULT_OK, null);
        module.startGooglePayFlow(KEY, "1.00", HostPart.promise(settled));
        result(Activity.RESULT_OK, token.toString());
        startFlow("1.00");
        // Payment data whose token lacks an id rejects instead of resolving.
        token.remove("id");
        result(Activity.RESULT_OK, token.toString());
        startFlow("1.00");
        result(Activity.RESULT_CANCELED, null);
        startFlow("1.00");
        result(AutoResolveHelper.RESULT_ERROR, null);
        startFlow("1.00");
        // A result code that is none of OK, CANCELED or RESULT_ERROR rejects as unknown.
        result(7, null);
        assertEquals(List.of("reject error: Google Pay flow is already in progress", "resolve {token=" + id + "}",
                "reject error: Stripe token is null or empty", "resolve {isCancelled=true}",
                "resolve {isSilentError=true}", "reject error: Unknown Google Pay response"), settled);
    }

    @Test
    public void buttonTapEmitsTheClickEvent() {
        Button button = (Button) host.createView("RCTGooglePayButton");
        assertFalse(button.getText().toString().isEmpty());
        button.performClick();
        assertEquals(List.of("GooglePayClickEvent {}"), host.events);
    }

    /** Starts a flow and returns the request that the payment sheet was opened with. */
    private JSONObject startFlow(String amount) throws Exception {
        module.startGooglePayFlow(KEY, amount, HostPart.promise(settled));
        // Idled first so that anything the module queued on the main looper, which all React
        // Native queues are here, has run before the sheet is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sheet = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(53, sheet.requestCode);
        return new JSONObject(sheet.intent.getStringExtra(AutoResolveHelper.EXTRA_REQUEST));
    }

    /** The sheet's answer, the user's: payment data carrying the gateway's token, if any. */
    private void result(int resultCode, String token) throws Exception {
        Intent data = new Intent();
        if (token != null) {
            PaymentData.fromJson(new JSONObject().put("paymentMethodData", new JSONObject()
                    .put("tokenizationData", new JSONObject().put("token", token))).toString()).putIntoIntent(data);
        }
        host.reactContext.onActivityResult(host.activity, 53, resultCode, data);
    }
}
