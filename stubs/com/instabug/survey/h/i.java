package com.instabug.survey.h;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Stand-in for the Instabug survey text sizing helper: keeps a title to two lines.
 */
public class i {

    public static void a(TextView textView) {
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
