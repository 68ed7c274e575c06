/*
 * Provides a React Native view manager, registered under the name "RCTGooglePayButton", whose
 * views are inflated from a layout resource. Tapping a view emits "GooglePayClickEvent" with an
 * empty map through the global device event emitter.
 */
package com.belbefen.googlepay

import android.view.LayoutInflater
import android.view.View

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.belbefen.R

import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule

class GooglePayButtonViewManager : SimpleViewManager<View>() {

    companion object {
        private const val NAME = "RCTGooglePayButton"
        private const val GOOGLE_PAY_BUTTON_CLICK_EVENT = "GooglePayClickEvent"
    }

    override fun getName(): String {
        return NAME
    }

    override fun createViewInstance(reactContext: ThemedReactContext): View {
        return LayoutInflater.from(reactContext).inflate(R.layout.googlepay_button_no_shadow, null).apply {
            // Each inflated instance gets its own listener. The event carries no view identifier,
            // so JavaScript listeners cannot tell which button was tapped.
            setOnClickListener {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(GOOGLE_PAY_BUTTON_CLICK_EVENT, Arguments.createMap())
            }
        }
    }
}
