package com.belbefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbefen.googlepay.GooglePayModule;
import com.facebook.react.HostPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric creates MainApplication and runs its onCreate; this example does React
 * Native's part and calls the native modules as JavaScript would, printing what they return.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        HostPart host = new HostPart();
        System.out.println("packages: " + host.packages);
        System.out.println("modules: " + host.modules.keySet());
        System.out.println("view managers: " + host.viewManagers.keySet());
        List<String> settled = new ArrayList<>();

        System.out.println("GooglePay.isGooglePayAvailable()");
        ((GooglePayModule) host.modules.get("GooglePay")).isGooglePayAvailable(HostPart.promise(settled));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
