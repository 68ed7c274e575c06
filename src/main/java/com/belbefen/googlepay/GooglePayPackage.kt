/*
 * Registers a new GooglePayModule and GooglePayButtonViewManager with React Native each time the
 * package is asked for its modules or view managers.
 */
package com.belbefen.googlepay

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class GooglePayPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(GooglePayModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(GooglePayButtonViewManager())
}
