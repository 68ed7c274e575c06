package com.facebook.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.belbefen.MainActivity;
import com.belbefen.MainApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stripeapi.StripeApiServer;

/**
 * React Native's part, which cannot load on the JVM (its JS engine and bridge are native): takes
 * the packages from MainApplication's real ReactNativeHost, makes a ReactApplicationContext bound
 * to a MainActivity, creates the project's modules and view managers, and records what JavaScript
 * would receive. Lives in com.facebook.react because ReactNativeHost.getPackages() is protected.
 */
public class HostPart {
    /** Every event emitted through RCTDeviceEventEmitter, as "name payload". */
    public final List<String> events = new ArrayList<>();
    public final List<ReactPackage> packages;
    /**
     * buildActivity only constructs MainActivity. No lifecycle call runs until a test drives the
     * controller.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    public final MainActivity activity = controller.get();
    public final ReactApplicationContext reactContext;
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    public HostPart() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // This is the host's real list, MainReactPackage included, in the host's own order.
        packages = app.getReactNativeHost().getPackages();
        reactContext = new ReactApplicationContext(app);
        // The context gets its instance before any module is created, since modules may ask it for
        // JS modules or queues at construction.
        reactContext.initializeWithInstance(catalyst());
        // Resuming with MainActivity makes it the current activity that the modules see.
        reactContext.onHostResume(activity);
        for (ReactPackage reactPackage : packages) {
            // MainReactPackage holds React Native's own modules, which need the native bridge.
            if (!reactPackage.getClass().getName().startsWith("com.belbefen.")) continue;
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                // Keyed by getName(): a later module with the same name replaces the earlier one
                // but keeps its first position.
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    /** Creates a view as the UI manager would, in a themed context on the activity. */
    public View createView(String viewManagerName) {
        ThemedReactContext themed = new ThemedReactContext(reactContext, activity);
        // Tag 1 and no props, state or responder handler, so the view starts with its defaults.
        return viewManagers.get(viewManagerName).createView(1, themed, null, null, null);
    }

    /** Runs the main looper until the condition holds or 20 s pass: Stripe answers on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // On timeout this returns without failing, and the caller's next assertion reports it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what other threads posted to the main looper. The sleep gives them time to
            // post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last run, so work posted along with the answer that met the condition is done too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the activity that MainActivity started for a result (Stripe's relay) and hands its result
     * to React Native, as React Native's instance manager does.
     */
    @SuppressWarnings("unchecked")
    public void relayResult() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // getNext removes the intent, so each call handles one started activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Class<? extends Activity> relayClass =
                (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        // setup takes the relay through create, start and resume, where it must set its result.
        ShadowActivity relay = shadowOf(Robolectric.buildActivity(relayClass, started.intent).setup().get());
        // The original request code is kept, so the module that started the relay recognises its
        // answer.
        reactContext.onActivityResult(activity, started.requestCode, relay.getResultCode(), relay.getResultIntent());
    }

    /** Calls the Stripe API stand-in as the app's backend, or Google's gateway, would: POST with a form, else GET. */
    public static JSONObject stripeApi(String path, String form) throws Exception {
        StripeApiServer.start();
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.stripe.com" + path).openConnection();
        if (form != null) {
            // setDoOutput turns HttpURLConnection's default GET into a POST.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on getInputStream for status 400 and above, so error bodies are
        // read from getErrorStream.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The body must be a JSON object, or this throws JSONException.
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A promise that records, and prints, how it settles: "resolve {..}" or "reject code: message". */
    public static Promise promise(List<String> settled) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                (proxy, method, args) -> {
                    // resolve({a=1}) gives "resolve {a=1}". Any other method counts as a reject,
                    // so reject("E_FAIL", "No card") gives "reject E_FAIL: No card", and a
                    // one-argument reject ends in ": ".
                    String line = method.getName().equals("resolve") ? "resolve " + args[0]
                            : "reject " + args[0] + ": " + (args.length > 1 ? args[1] : "");
                    System.out.println("  promise: " + line);
                    settled.add(line);
                    // Promise's methods return void, so null is the only answer.
                    return null;
                });
    }

    private CatalystInstance catalyst() {
        Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RCTDeviceEventEmitter.class},
                (proxy, method, args) -> {
                    // emit(name, data) gives "name data"; a null payload prints as "null".
                    String event = args[0] + " " + args[1];
                    System.out.println("  event: " + event);
                    events.add(event);
                    return null;
                });
        return (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CatalystInstance.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Every JS module asked for gets this emitter, which implements only
                        // RCTDeviceEventEmitter. A cast to any other module interface throws
                        // ClassCastException.
                        case "getJSModule": return emitter;
                        case "getReactQueueConfiguration":
                            // All of React Native's queues are the main looper here.
                            MessageQueueThread main = MessageQueueThreadImpl.create(
                                    MessageQueueThreadSpec.mainThreadSpec(), e -> { throw new RuntimeException(e); });
                            // Every getter of the queue configuration returns this one main-looper
                            // thread.
                            return Proxy.newProxyInstance(getClass().getClassLoader(),
                                    new Class<?>[] {method.getReturnType()}, (p, m, a) -> main);
                        // Identity hash and equality keep the proxy usable as a map key.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        // A primitive boolean cannot be null, so boolean methods get false.
                        // Methods returning other primitives must not be called through this
                        // proxy.
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    /** Arguments' maps and arrays are React Native's Java-only ones, as native ones need the bridge. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        @Implementation
        protected static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    /**
     * The JVM has no native libraries to load: before the app is created, SoLoader is put in its
     * test mode, so that MainApplication's SoLoader.init finds it ready.
     */
    public static class NativeLibraries implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            SoLoader.setInTestMode();
        }
    }

    /** NativeArray's static initialiser loads libreactnativejni; here it does nothing. */
    @Implements(NativeArray.class)
    public static class ShadowNativeArray {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }
}
