package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Pay (a billing service that no registry serves): opens the payment sheet
 * for a task that needs it, with startActivityForResult; the sheet's answer comes back to the
 * activity as the result for that request code.
 */
public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    public static final String ACTION_PAYMENT_SHEET = "com.google.android.gms.wallet.PAYMENT_SHEET";
    public static final String EXTRA_REQUEST = "com.google.android.gms.wallet.PaymentDataRequest";
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    static final class ResolutionRequired extends Exception {
        final PaymentDataRequest request;

        ResolutionRequired(PaymentDataRequest request) {
            super("The payment sheet must be shown");
            this.request = request;
        }
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(done -> {
            // Only a needed sheet opens here. Google Pay's helper also reports success and failure
            // through onActivityResult.
            if (done.getException() instanceof ResolutionRequired) {
                Intent sheet = new Intent(ACTION_PAYMENT_SHEET)
                        .putExtra(EXTRA_REQUEST, ((ResolutionRequired) done.getException()).request.toJson());
                activity.startActivityForResult(sheet, requestCode);
            }
        });
    }

    /** The status an error result carries, or null. */
    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }
}
