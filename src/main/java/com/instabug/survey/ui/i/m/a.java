package com.instabug.survey.ui.i.m;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.Colorizer;
import com.instabug.survey.R;
import com.instabug.survey.h.e;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.f;

/**
 * Fragment for the "Thanks" screen of surveys.
 */
public class a extends InstabugBaseFragment<d> implements c {

    /**
     * Bundle key under which the survey is stored and read back. The factory and the getter both
     * use it, so changing it here stays consistent.
     */
    private static String e_3 = "key_survey";
    private ImageView a;
    private LinearLayout d;
    private TextView b;
    private TextView c;

    /**
     * Pass the survey through fragment arguments, not a constructor, so it is restored when the
     * system recreates the fragment.
     */
    public static a f(Survey survey) {
        Bundle args = new Bundle();
        args.putSerializable(e_3, survey);
        a thanksFragment = new a();
        thanksFragment.setArguments(args);
        return thanksFragment;
    }

    /**
     * Returns null when the fragment was created without arguments; every caller checks for that
     * before using the survey.
     */
    private Survey e() {

        if (getArguments() != null) {
            return (Survey) getArguments().getSerializable(e_3);
        }
        return null;
    }



    /**
     * Update the title of the thanks screen to the appropriate title.
     */
    private void g() {

        // Any missing piece leaves the title from the layout unchanged instead of failing.
        if (presenter == null || e() == null || b == null) return;

        // A null title from the presenter also keeps the layout's default text.
        String title = presenter.b(e());

        if (title != null) {
            b.setText(title);
        }
    }

    /**
     * Subtitle counterpart of the title update, with the same null guards and fallback.
     */
    private void f() {

        if (presenter == null || e() == null || c == null) return;

        String subTitle = presenter.a(e());

        if (subTitle != null) {
            c.setText(subTitle);
        }
    }

    /**
     * Initiate and start the animations of this fragment.
     */
    private void h() {
        if (getContext() == null) return;

        final Animation fadeInScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fade_in_scale);
        final Animation titleFlyInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        final Animation subTitleFlyInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        // Staggered offsets play the icon first, then the title at 300 ms, then the subtitle at
        // 400 ms.
        titleFlyInAnimation.setStartOffset(300);
        subTitleFlyInAnimation.setStartOffset(400);

        // The listener hangs off the title's tree observer, so without the title no animation
        // starts.
        if (b == null) return;

        // Start animation after the fragment is rendered
        b.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                b.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (b != null && a != null && c != null) {
                    a.startAnimation(fadeInScaleAnim);
                    b.startAnimation(titleFlyInAnimation);
                    c.startAnimation(subTitleFlyInAnimation);
                }
            }
        });
    }


    @Override
    protected int getLayout() {
        return R.layout.instabug_survey_fragment_thanks_dialog;
    }

    @Override
    public void hidePoweredByFooter() {
        if (getView() == null) return;

        e.a(getView());
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        a = (ImageView) findViewById(R.id.instabug_img_thanks);
        b = (TextView) findViewById(R.id.txt_thanks_title);
        c = (TextView) findViewById(R.id.txtSubTitle);
        // All three views are needed, so a layout missing one skips text, tinting, footer lookup
        // and animation.
        if (b == null || a == null || c == null) return;

        g();
        f();
        // This is looked up after the early return, so the footer container stays null when a view
        // is missing, and showPoweredByFooter then does nothing.
        d = (LinearLayout) findViewById(R.id.instabug_pbi_container);

        if (getContext() == null) return;

        // The light theme shows the primary colour on the title; other themes use white.
        if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
            b.setTextColor(Instabug.getPrimaryColor());
        } else {
            b.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        a.setColorFilter(Instabug.getPrimaryColor());
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ibg_survey_ic_thanks_background);
        if (drawable != null) {
            a.setBackgroundDrawable(Colorizer.getPrimaryColorTintedDrawable(drawable));
        }

        // The presenter is asked to act only after the footer container has been looked up,
        // because the footer callbacks depend on it.
        if (presenter != null) {
            ((d) presenter).a();
        }

        h();

        a();
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new d(this);
    }



    @Override
    public void showPoweredByFooter() {

        if (getContext() == null || d == null) return;

        e.a(getContext(), d);
    }

    /**
     * Adjust the bottom margin of the thanks image when shown in the primary activity.
     */
    private void a() {

        if (getActivity() == null) return;
        // This cast assumes the host is always a SurveyActivity; any other activity throws
        // ClassCastException.
        if (((SurveyActivity) getActivity()).f() == null || a == null) {
            return;
        }

        if (((SurveyActivity) getActivity()).f() == f.PRIMARY) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) a.getLayoutParams();
            // The value 16 is in raw pixels, not dp, so its visible size depends on screen
            // density.
            layoutParams.setMargins(0, 0, 0, 16);
            a.setLayoutParams(layoutParams);
        }
    }
}
