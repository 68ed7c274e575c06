package com.belbefen;

import android.os.Bundle;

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
    return "belbefen";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The launch screen shows until React Native's root view replaces it.
    setContentView(R.layout.launch_screen);
    super.onCreate(savedInstanceState);
  }
}
