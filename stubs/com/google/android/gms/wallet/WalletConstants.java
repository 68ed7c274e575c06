package com.google.android.gms.wallet;

/**
 * Stand-in for Google Pay (a billing service that no registry serves): its constants.
 */
public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
}
