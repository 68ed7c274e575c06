/*
 * Gives React Native the project's Stripe pieces: PlusStripeModule, built on the context it is
 * handed, and the PlusCardPicker view manager, one of each per call.
 */
package com.belbefen.stripe;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the Stripe native module and its card picker view manager.
 */
public class PlusStripePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a fresh module, so every React context gets its own.
        return Collections.<NativeModule>singletonList(new PlusStripeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new PlusCardPicker());
    }
}
