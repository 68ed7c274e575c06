package com.instabug.survey.h;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.instabug.survey.R;

/**
 * Stand-in for the Instabug survey powered-by footer helper.
 */
public class e {

    /** Hides the footer under the given root view. */
    public static void a(View rootView) {
        View footer = rootView.findViewById(R.id.instabug_pbi_container);
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    /** Shows the footer container with its logo. */
    public static void a(Context context, LinearLayout footer) {
        footer.setVisibility(View.VISIBLE);
        ImageView logo = footer.findViewById(R.id.image_instabug_logo);
        if (logo != null) {
            logo.setImageResource(R.drawable.ibg_core_ic_instabug_logo);
        }
    }
}
