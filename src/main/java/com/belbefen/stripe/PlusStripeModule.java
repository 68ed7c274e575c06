/*
 * Exposes Stripe card setup to React Native as the PlusStripe module. addPaymentMethod stores the
 * caller's promise, reads the card from the widget that PlusCardPicker placed on MainActivity, and
 * starts a setup-intent confirmation. The outcome arrives later through onActivityResult, which
 * resolves or rejects the stored promise and clears it, so the promise field acts as a
 * one-at-a-time lock shared by both paths. addPaymentMethodByGooglePayToken works separately: it
 * creates a payment method from a token and settles its own promise directly.
 */
package com.belbefen.stripe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.belbefen.MainActivity;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;

public class PlusStripeModule extends ReactContextBaseJavaModule {

    private static final String KEY_ERROR = "error";
    private static final String MODULE_NAME = "PlusStripe";
    private static final String TAG = "PlusStripeModule";

    /**
     * Shared by both payment paths and by the activity-result listener; addPaymentMethod replaces
     * it on every call, while initializeStripe only fills it when it is empty.
     */
    private Stripe stripe;
    /**
     * Holds the promise of the one setup flow in progress; non-null means busy, and every
     * completion path must reset it to null or later calls are refused.
     */
    private Promise promise;

    PlusStripeModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered once per module so that the activity result produced by the Stripe
        // confirmation reaches this module.
        reactContext.addActivityEventListener(new PlusStripeActivityEventListener());
    }

    /**
     * Hides the soft keyboard from the card input.
     */
    @ReactMethod
    public void blurCardInput() {
        hideKeyboard();
    }


    private void initializeStripe(String publicKey) {
        // Keeps the first instance, so a later call with a different key still uses the earlier
        // key, and a client created by addPaymentMethod is reused as well.
        if (stripe != null) {
            return;
        }
        Log.d(TAG, "Initializing Stripe... public key = " + publicKey);
        stripe = new Stripe(getReactApplicationContext(), publicKey);
    }

    @ReactMethod
    public void addPaymentMethodByGooglePayToken(
            String publicKey,
            String token,
            final Promise promise
    ) {
        Log.d(TAG, "Adding payment method by Google Pay token...");
        initializeStripe(publicKey);
        // The token string is passed as the card token for the new payment method; no setup intent
        // or stored promise is involved, so calls may overlap.
        PaymentMethodCreateParams params = PaymentMethodCreateParams.create(
                PaymentMethodCreateParams.Card.create(token));
        stripe.createPaymentMethod(params, new ApiResultCallback<PaymentMethod>() {
            @Override
            public void onSuccess(PaymentMethod result) {
                Log.d(TAG, "Payment method has been created, paymentMethodId = " + result.id);
                WritableMap map = Arguments.createMap();
                map.putString("paymentMethodId", result.id);
                promise.resolve(map);
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Unable to create payment method, error =  " + e);
                promise.reject(KEY_ERROR, "Unable to create payment method, error =  " + e);
            }
        });
    }

    @ReactMethod
    public void addPaymentMethod(String publicKey, String setupIntentSecret, Promise promise) {
        Log.d(TAG, "Adding payment method...");

        // Example: if a first call is still waiting for its activity result, a second call is
        // rejected here and the first promise stays stored.
        if (this.promise != null) {
            Log.d(TAG, "Operation is already in progress...");
            promise.reject(KEY_ERROR, "Operation is already in progress");
            return;
        }

        this.promise = promise;
        try {
            // A fresh client is made per call, so the key passed here is the one used when
            // onActivityResult hands the result to Stripe.
            stripe = new Stripe(getReactApplicationContext(), publicKey);
            addPaymentMethod(setupIntentSecret);
        } catch (Exception e) {
            // Construction or posting failed, so the stored promise is rejected and the lock is
            // released.
            completeWithError("Failed to add payment method " + e.getMessage());
        }
    }

    private void addPaymentMethod(final String setupIntentSecret) {

        // The card widget is read on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // React methods run off the UI thread, hence the post; the rest of the flow
                // continues inside this runnable.
                Log.d(TAG, "Getting card input");
                PaymentMethodCreateParams.Card card = getCardInputData();
                // Null covers a missing activity, no mounted picker, or a widget that yields no
                // card, and all of these are reported as invalid input.
                if (card == null) {
                    Log.d(TAG, "Card input is not valid");
                    completeWithError("Card input is not valid");
                    return;
                }
                Log.d(TAG, "Getting card input obtained");
                if (getMainActivity() == null) {
                    completeWithError("Activity is unavailable");
                    return;
                }
                // Billing details are built empty.
                PaymentMethod.BillingDetails billingDetails =
                        new PaymentMethod.BillingDetails.Builder().build();
                PaymentMethodCreateParams params = PaymentMethodCreateParams.create(card, billingDetails);
                ConfirmSetupIntentParams confirmSetupIntentParams =
                        ConfirmSetupIntentParams.create(params, setupIntentSecret);

                Log.d(TAG, "Confirming payment method");
                // Confirmation runs against the activity, and the promise stays pending until
                // onActivityResult completes it.
                stripe.confirmSetupIntent(getMainActivity(), confirmSetupIntentParams);
            }
        });
    }

    private void completeWithError(String error) {
        Log.d(TAG, "Completed with error: " + error);
        // Rejects with the code error and the message, then frees the lock for the next call.
        promise.reject(KEY_ERROR, error);
        promise = null;
    }

    private PaymentMethodCreateParams.Card getCardInputData() {
        MainActivity currentActivity = getMainActivity();
        if (currentActivity == null) {
            return null;
        }
        if (currentActivity.mCardInput == null) {
            return null;
        }
        return currentActivity.mCardInput.getPaymentMethodCard();
    }

    private MainActivity getMainActivity() {
        Activity currentActivity = getCurrentActivity();
        // instanceof also rejects null, so with no current activity this returns null instead of
        // throwing.
        if (!(currentActivity instanceof MainActivity)) {
            return null;
        }

        return (MainActivity) currentActivity;
    }

    private void hideKeyboard() {
        try {
            MainActivity currentActivity = getMainActivity();
            if (currentActivity == null) {
                return;
            }
            InputMethodManager inputManager =
                    (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = currentActivity.getCurrentFocus();
            if (v == null) {
                // Without a focused view, a fresh View supplies the window token; failures are
                // swallowed because blurCardInput returns nothing to JavaScript.
                v = new View(currentActivity);
            }
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    private class PlusStripeActivityEventListener extends BaseActivityEventListener {
        @Override
        public void onActivityResult(
                Activity activity,
                final int requestCode,
                final int resultCode,
                final Intent data) {
            Log.d(TAG, "onActivityResult invoked");
            // Ignores results that arrive before either payment path has created a client.
            if (stripe == null) {
                return;
            }

            // Every activity result delivered to this listener is handed to Stripe with its
            // request code and data.
            stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(SetupIntentResult result) {
                    SetupIntent intent = result.getIntent();
                    StripeIntent.Status status = intent.getStatus();
                    // Only Succeeded resolves; any other status is rejected, with the status in
                    // the message.
                    if (status == StripeIntent.Status.Succeeded) {
                        String paymentId = intent.getPaymentMethodId();
                        Log.d(TAG, "Payment method added, paymentId = " + paymentId);
                        // A succeeded intent without a payment method id is still treated as a
                        // failure.
                        if (paymentId == null) {
                            completeWithError("PaymentMethodId is empty");
                            return;
                        }
                        WritableMap map = Arguments.createMap();
                        map.putString("paymentMethodId", paymentId);

                        promise.resolve(map);
                        // Cleared after resolving so the next addPaymentMethod call is accepted.
                        promise = null;

                    } else {
                        Log.d(TAG, "Failed to add payment method, status = " + status);
                        completeWithError("Failed to add payment method, status = " + status);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "Failed to add payment method, error = " + e.getMessage());
                    completeWithError("Failed to add payment method, error = " + e.getMessage());
                }
            });
        }
    }
}
