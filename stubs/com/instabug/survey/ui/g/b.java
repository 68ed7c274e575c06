package com.instabug.survey.ui.g;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Instabug survey gesture helper: a vertical swipe over a fifth of the view's
 * height is a dismissal when it goes down and an expansion when it goes up, each if allowed.
 */
public class b {

    /** Receives what the gestures mean. */
    public interface b_2 {
        void a();

        void e();
    }

    private static float downY;

    public static void a(View view, MotionEvent event, boolean canExpand, boolean canDismiss, b_2 listener) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float distance = event.getRawY() - downY;
            if (canDismiss && distance > view.getHeight() / 5f) {
                listener.e();
            } else if (canExpand && -distance > view.getHeight() / 5f) {
                listener.a();
            }
        }
    }
}
