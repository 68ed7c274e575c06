package com.google.android.gms.wallet;

import android.app.Activity;

/**
 * Stand-in for Google Pay (a billing service that no registry serves): hands out the payments
 * client.
 */
public final class Wallet {

    /**
     * The client ignores the options' environment, which Google Pay's client uses.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
