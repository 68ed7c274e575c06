/*
 * Supplies React Native with a Stripe multiline card entry view under the name RCTPlusCardPicker.
 * Creating a view inflates the card widget, reports each validity change to JavaScript as a
 * CardValidatorEvent, and stores the widget on MainActivity, where the payment module later reads
 * the card. Dropping the view clears that reference.
 */
package com.belbefen.stripe;

import android.app.Activity;
import android.view.LayoutInflater;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.belbefen.MainActivity;
import com.belbefen.R;
import com.stripe.android.view.CardMultilineWidget;
import com.stripe.android.view.CardValidCallback;

import java.util.Set;

public class PlusCardPicker extends SimpleViewManager<CardMultilineWidget> {

    private static final String NAME = "RCTPlusCardPicker";

    @Override
    protected CardMultilineWidget createViewInstance(final ThemedReactContext context) {
        MainActivity currentActivity = (MainActivity) context.getCurrentActivity();
        // Inflated without a parent, because React attaches the returned view itself.
        final CardMultilineWidget widget = (CardMultilineWidget) LayoutInflater.from(context).inflate(R.layout.layout_input_card, null);
        // With this on, a card only counts as valid once the postal field holds a US ZIP code.
        widget.setUsZipCodeRequired(true);
        widget.setCardValidCallback(new CardValidCallback() {
            @Override
            public void onInputChanged(boolean isValid, Set<? extends CardValidCallback.Fields> history) {
                // Fires on every input change; only the overall flag is sent, and the set of
                // changed fields is dropped.
                WritableMap payload = Arguments.createMap();
                payload.putBoolean("isValidCard", isValid);
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("CardValidatorEvent", payload);
            }
        });
        // Publishes the widget so PlusStripeModule can pull card data from the activity; a newer
        // picker overwrites an older one.
        currentActivity.mCardInput = widget;
        return widget;
    }

    @Override
    public void onDropViewInstance(CardMultilineWidget view) {
        // The view's context is the themed React context; the picker was published to its current
        // activity, which is checked rather than cast.
        Activity activity = ((ThemedReactContext) view.getContext()).getCurrentActivity();
        if (activity instanceof MainActivity) {
            MainActivity currentActivity = (MainActivity) activity;
            // After this, the module's card lookup yields null and reports invalid input.
            currentActivity.mCardInput = null;
        }
        super.onDropViewInstance(view);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
