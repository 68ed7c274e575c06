/*
 * Runs the payment path once, in the order the app's JavaScript would: HostPart builds the context
 * and modules from MainApplication's packages, then Google Pay's availability, button and sheet
 * are driven, the sheet's token becomes a Stripe payment method, and a card typed into the picker
 * confirms a setup intent. Each promise settles into one shared list, so the awaits count
 * settlements: three after the token call, four after the card.
 */
package com.belbefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belbefen.googlepay.GooglePayModule;
import com.belbefen.stripe.PlusStripeModule;
import com.facebook.react.HostPart;
import com.google.android.gms.wallet.PaymentData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric creates MainApplication and runs its onCreate; this example does React
 * Native's part and calls the native modules and views as JavaScript would, printing what each
 * promise settles to and every event emitted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final String PUBLIC_KEY = "pk_test_example";

    @Test
    public void start() throws Exception {
        HostPart host = new HostPart();
        System.out.println("packages: " + host.packages);
        System.out.println("modules: " + host.modules.keySet() + ", view managers: " + host.viewManagers.keySet());
        List<String> settled = new ArrayList<>();
        GooglePayModule googlePay = (GooglePayModule) host.modules.get("GooglePay");
        PlusStripeModule stripe = (PlusStripeModule) host.modules.get("PlusStripe");

        System.out.println("GooglePay.isGooglePayAvailable()");
        googlePay.isGooglePayAvailable(HostPart.promise(settled));
        // All of React Native's queues are the main looper here, so idling it lets the call finish
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("RCTGooglePayButton: tap");
        host.createView("RCTGooglePayButton").performClick();

        System.out.println("GooglePay.startGooglePayFlow(\"12.50\")");
        googlePay.startGooglePayFlow(PUBLIC_KEY, "12.50", HostPart.promise(settled));
        shadowOf(Looper.getMainLooper()).idle();
        // The module opens the sheet for a result on MainActivity; its request code is the one the
        // answer must come back under.
        ShadowActivity.IntentForResult sheet = shadowOf(host.activity).getNextStartedActivityForResult();
        System.out.println("  payment sheet opened with request code " + sheet.requestCode);
        // The user pays in the sheet: Google's gateway asks Stripe for a token, the sheet answers.
        JSONObject token = HostPart.stripeApi("/v1/tokens",
                "card[number]=4242424242424242&card[exp_month]=12&card[exp_year]=2034&card[cvc]=123");
        // The sheet's answer carries the whole token JSON as tokenization data; the flow's promise
        // resolves with just its id, which is then handed to PlusStripe as JavaScript would.
        Intent answer = new Intent();
        PaymentData.fromJson(new JSONObject().put("paymentMethodData", new JSONObject().put("tokenizationData",
                new JSONObject().put("token", token.toString()))).toString()).putIntoIntent(answer);
        host.reactContext.onActivityResult(host.activity, sheet.requestCode, Activity.RESULT_OK, answer);

        System.out.println("PlusStripe.addPaymentMethodByGooglePayToken(" + token.getString("id") + ")");
        stripe.addPaymentMethodByGooglePayToken(PUBLIC_KEY, token.getString("id"), HostPart.promise(settled));
        // Stripe answers on other threads, so this waits for the third settlement: availability,
        // flow, then payment method.
        HostPart.await(() -> settled.size() == 3);

        System.out.println("RCTPlusCardPicker: type 4242424242424242, 12/34, 123, 12345");
        View picker = host.createView("RCTPlusCardPicker");
        type(picker, com.stripe.android.R.id.et_card_number, "4242424242424242");
        // Expiry is typed as digits only; the widget takes 1234 as 12/34.
        type(picker, com.stripe.android.R.id.et_expiry, "1234");
        type(picker, com.stripe.android.R.id.et_cvc, "123");
        type(picker, com.stripe.android.R.id.et_postal_code, "12345");

        // The setup intent is created as the app's backend would, and only its client secret goes
        // to the module.
        JSONObject setupIntent = HostPart.stripeApi("/v1/setup_intents", "usage=off_session");
        System.out.println("PlusStripe.addPaymentMethod(" + setupIntent.getString("id") + ")");
        stripe.addPaymentMethod(PUBLIC_KEY, setupIntent.getString("client_secret"), HostPart.promise(settled));
        // Confirming goes through an activity Stripe starts for a result; relayResult runs it and
        // hands its result back through the React context.
        host.relayResult();
        HostPart.await(() -> settled.size() == 4);

        System.out.println("PlusStripe.blurCardInput()");
        // The picker was never attached to a window; this only shows that the call returns without
        // throwing.
        stripe.blurCardInput();
    }

    private static void type(View picker, int id, String text) {
        ((EditText) picker.findViewById(id)).setText(text);
    }
}
