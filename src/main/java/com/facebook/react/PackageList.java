package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The autolinked packages, as React Native's autolinking writes this class.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    // A fresh, modifiable list on every call, so callers can append packages without touching this
    // one.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage()
    ));
  }
}
