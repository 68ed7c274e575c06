/*
 * Drives PlusStripeModule and the RCTPlusCardPicker view through HostPart and the Stripe API that
 * HostPart.stripeApi reaches, checking settlements in order as JavaScript would see them. A
 * created picker is the one MainActivity publishes in mCardInput, which the module reads, so tests
 * that add a card or blur create a picker first. Card confirmation settles only after relayResult
 * runs Stripe's relay activity.
 */
package com.belbefen.stripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.react.HostPart;
import com.stripe.android.R;
import com.stripe.android.view.CardMultilineWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The PlusStripe module and card picker as PlusStripePackage gives them, against the Stripe API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlusStripeTest {
    private static final String KEY = "pk_test_stripe";
    private final HostPart host = new HostPart();
    private final PlusStripeModule module = (PlusStripeModule) host.modules.get("PlusStripe");
    private final List<String> settled = new ArrayList<>();

    @Test
    public void cardPickerReportsValidityOnEveryChangeAndIsPublished() {
        CardMultilineWidget picker = (CardMultilineWidget) host.createView("RCTPlusCardPicker");
        assertTrue(picker.getUsZipCodeRequired());
        assertSame(picker, host.activity.mCardInput);
        // Validity is emitted on text changes, so typing here gives more than two events, all
        // invalid while the cvc is empty.
        type(picker, "4242424242424242", "1234", "", "");
        assertTrue(host.events.size() > 2);
        assertTrue(host.events.stream().allMatch(e -> e.equals("CardValidatorEvent {isValidCard=false}")));
        ((EditText) picker.findViewById(R.id.et_cvc)).setText("123");
        // Once the cvc is in, the last event reports a valid card though the postal code is still
        // empty.
        assertEquals("CardValidatorEvent {isValidCard=true}", host.events.get(host.events.size() - 1));
        // Dropping the view, as the UI manager does on unmount, clears the published picker.
        host.viewManagers.get("RCTPlusCardPicker").onDropViewInstance(picker);
        assertNull(host.activity.mCardInput);
    }

    @Test
    public void addPaymentMethodConfirmsTheSetupIntentWithTheCard() throws Exception {
        CardMultilineWidget picker = (CardMultilineWidget) host.createView("RCTPlusCardPicker");
        JSONObject intent = HostPart.stripeApi("/v1/setup_intents", "usage=off_session");
        String secret = intent.getString("client_secret");
        String path = "/v1/setup_intents/" + intent.getString("id") + "?client_secret=" + secret;
        // With nothing typed, the call rejects as invalid input.
        add(secret);
        // Without a postal code addPaymentMethod still rejects, though the picker's event called
        // the same input valid.
        type(picker, "4242424242424242", "1234", "123", "");
        add(secret);
        type(picker, "4000000000000002", "1234", "123", "12345");
        // Not idled: this confirm is still pending when add starts a second one, which is rejected
        // as already in progress.
        module.addPaymentMethod(KEY, secret, HostPart.promise(settled));
        add(secret);
        // Only after the relay runs does the first confirm settle, with the decline message Stripe
        // gives for this card.
        host.relayResult();
        HostPart.await(() -> settled.size() == 4);
        // The declined confirm leaves the intent needing a payment method, so the same secret can
        // be confirmed again.
        assertEquals("requires_payment_method", HostPart.stripeApi(path, null).getString("status"));
        type(picker, "4242424242424242", "1234", "123", "12345");
        module.addPaymentMethod(KEY, secret, HostPart.promise(settled));
        host.relayResult();
        HostPart.await(() -> settled.size() == 5);
        // The resolved id must be the payment method the intent now holds.
        assertEquals(List.of("reject error: Card input is not valid", "reject error: Card input is not valid",
                "reject error: Operation is already in progress",
                "reject error: Failed to add payment method, error = Your card was declined.",
                "resolve {paymentMethodId=" + HostPart.stripeApi(path, null).getString("payment_method") + "}"), settled);
    }

    @Test
    public void addPaymentMethodByGooglePayTokenCreatesACardPaymentMethod() throws Exception {
        String token = HostPart.stripeApi("/v1/tokens",
                "card[number]=5555555555554444&card[exp_month]=1&card[exp_year]=2035&card[cvc]=321").getString("id");
        module.addPaymentMethodByGooglePayToken(KEY, token, HostPart.promise(settled));
        HostPart.await(() -> settled.size() == 1);
        // An id Stripe does not know rejects with Stripe's own error text appended after the
        // module's prefix.
        module.addPaymentMethodByGooglePayToken(KEY, "tok_unknown", HostPart.promise(settled));
        HostPart.await(() -> settled.size() == 2);
        assertTrue(settled.get(0).matches("resolve \\{paymentMethodId=pm_\\w+}"));
        assertTrue(settled.get(1).startsWith("reject error: Unable to create payment method, error = "));
        assertTrue(settled.get(1).contains("No such token: 'tok_unknown'"));
    }

    @Test
    public void blurCardInputHidesTheKeyboard() {
        CardMultilineWidget picker = (CardMultilineWidget) host.createView("RCTPlusCardPicker");
        host.activity.setContentView(picker);
        // Made visible, with the number field focused, so the shadow keyboard can be shown for it.
        host.controller.visible();
        EditText number = picker.findViewById(R.id.et_card_number);
        number.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(number, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        module.blurCardInput();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        host.reactContext.onHostDestroy();
        // With no current activity after onHostDestroy, blurCardInput must return without
        // throwing; the test fails otherwise.
        module.blurCardInput();
    }

    private void add(String secret) {
        module.addPaymentMethod(KEY, secret, HostPart.promise(settled));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(CardMultilineWidget picker, String number, String expiry, String cvc, String zip) {
        ((EditText) picker.findViewById(R.id.et_card_number)).setText(number);
        ((EditText) picker.findViewById(R.id.et_expiry)).setText(expiry);
        ((EditText) picker.findViewById(R.id.et_cvc)).setText(cvc);
        ((EditText) picker.findViewById(R.id.et_postal_code)).setText(zip);
    }
}
