package com.belbefen;

import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactActivity;
import com.stripe.android.view.CardMultilineWidget;

public class MainActivity extends ReactActivity {

  /**
   * The card picker that PlusCardPicker shows, read by PlusStripeModule; null when none is shown.
   */
  public CardMultilineWidget mCardInput;

  /**
   * Name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    // Must equal the name the JavaScript bundle passes to AppRegistry.registerComponent, or
    // nothing is rendered.
    return "belbefen";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs first, so React's root view exists before the launch screen is slipped beneath it.
    super.onCreate(savedInstanceState);
    // The launch screen lies under React Native's root view, which stays clear until the JS app draws.
    ((ViewGroup) findViewById(android.R.id.content))
        .addView(getLayoutInflater().inflate(R.layout.launch_screen, null), 0);
  }
}
