/*
 * Hosts the React Native runtime for the app: a ReactNativeHost is built when the Application
 * object is constructed, and its package list combines the autolinked packages with two packages
 * that are added by hand. onCreate stores the instance in a static field, loads native libraries
 * through SoLoader and then sets up Instabug. The host object is created once and returned on
 * every getReactNativeHost call.
 */
package com.belbefen;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.instabug.reactlibrary.RNInstabugReactnativePackage;
import com.belbefen.googlepay.GooglePayPackage;
import com.belbefen.stripe.PlusStripePackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  public static Application app;
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
          
        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support follows the generated DEBUG flag, which is false in this build
          // configuration.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that are not autolinked are added manually here:
          packages.add(new PlusStripePackage());
          // Manual packages are appended after the autolinked list, so they come after it in the
          // order React Native receives them.
          packages.add(new GooglePayPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          // The JavaScript bundle is entered through the module named "index".
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    
    super.onCreate();
    // The static reference is set before anything else so that classes which read
    // MainApplication.app during their own loading, such as SplashGradient's colour table, find it
    // non-null.
    app = this;
    SoLoader.init(this, /* native exopackage */ false);
    initializeFlipper(this);
    initializeInstabug();
  }

  private void initializeInstabug() {
    String primaryColor = getString(R.string.instabugColor);
    String token = getString(R.string.instabugToken);
    // Both the token and the colour come from string resources; the built object is not kept, so
    // build() is called only for what it does.
    new RNInstabugReactnativePackage.Builder(token, this)
      .setInvocationEvent("none")
      .setPrimaryColor(primaryColor)
      .build();

  }
  
  /**
   * Flipper is not loaded in this build; this is a no-op.
   */
  private static void initializeFlipper(Context context) {
   
  }

}
