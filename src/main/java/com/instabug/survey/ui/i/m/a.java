/*
 * Thank-you screen shown after a survey. The static factory f stores the survey in the fragment
 * arguments, and getSurvey reads it back from there each time it is needed. onCreate creates the
 * presenter d, and initViews then looks up the views, fills the title and subtitle from the
 * presenter, colours them by theme, calls presenter.a(), starts the entry animations and adjusts
 * the image margin. showPoweredByFooter and hidePoweredByFooter are the callbacks of interface c
 * that change the footer. Every step checks for missing views, context or presenter and quietly
 * returns.
 */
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
     * The same key is used to write the survey in f and to read it in getSurvey, so both must keep
     * matching.
     */
    private static String KEY_SURVEY = "key_survey";
    private ImageView thanksImageView;
    private LinearLayout poweredByContainer;
    private TextView titleTextView;
    private TextView subTitleTextView;

    /**
     * Arguments survive fragment re-creation, so the survey is stored there and not in a field;
     * the Survey must be Serializable for putSerializable.
     */
    public static a f(Survey survey) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_SURVEY, survey);
        a thanksFragment = new a();
        thanksFragment.setArguments(args);
        return thanksFragment;
    }

    private Survey getSurvey() {

        if (getArguments() != null) {
            // Returns null when the fragment was created without arguments, which makes both text
            // updates skip.
            return (Survey) getArguments().getSerializable(KEY_SURVEY);
        }
        return null;
    }



    /**
     * Update the title of the thanks screen to the appropriate title.
     */
    private void updateTitle() {

        if (presenter == null || getSurvey() == null || titleTextView == null) return;

        // The presenter decides the title from the survey; a null result keeps whatever text the
        // layout already shows.
        String title = presenter.b(getSurvey());

        if (title != null) {
            titleTextView.setText(title);
        }
    }

    private void updateSubTitle() {

        if (presenter == null || getSurvey() == null || subTitleTextView == null) return;

        // As with the title, a null subtitle from the presenter leaves the layout text in place.
        String subTitle = presenter.a(getSurvey());

        if (subTitle != null) {
            subTitleTextView.setText(subTitle);
        }
    }

    /**
     * Initiate and start the animations of this fragment.
     */
    private void startAnimations() {
        if (getContext() == null) return;

        final Animation fadeInScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fade_in_scale);
        final Animation titleFlyInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        final Animation subTitleFlyInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        // Offsets are counted from the moment startAnimation is called, so the image starts at
        // once, the title after 300 ms and the subtitle after 400 ms.
        titleFlyInAnimation.setStartOffset(300);
        subTitleFlyInAnimation.setStartOffset(400);

        // The animations are loaded before this check, but without the title view none of them is
        // started.
        if (titleTextView == null) return;

        // Start animation after the fragment is rendered
        titleTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so that only the first layout pass starts the
                // animations; later relayouts would otherwise restart them.
                titleTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (titleTextView != null && thanksImageView != null && subTitleTextView != null) {
                    thanksImageView.startAnimation(fadeInScaleAnim);
                    titleTextView.startAnimation(titleFlyInAnimation);
                    subTitleTextView.startAnimation(subTitleFlyInAnimation);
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

        thanksImageView = findViewById(R.id.instabug_img_thanks);
        titleTextView = findViewById(R.id.txt_thanks_title);
        subTitleTextView = findViewById(R.id.txtSubTitle);
        // If any of the three views is missing, titles, colours, the presenter call, animations
        // and the margin change are all skipped.
        if (titleTextView == null || thanksImageView == null || subTitleTextView == null) return;

        updateTitle();
        updateSubTitle();
        // showPoweredByFooter needs this container; if it is not found, that callback does
        // nothing.
        poweredByContainer = findViewById(R.id.instabug_pbi_container);

        if (getContext() == null) return;

        // In the light theme the title takes the Instabug primary colour; in any other theme it is
        // white.
        if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
            titleTextView.setTextColor(Instabug.getPrimaryColor());
        } else {
            titleTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        thanksImageView.setColorFilter(Instabug.getPrimaryColor());
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ibg_survey_ic_thanks_background);
        if (drawable != null) {
            // The background is tinted with the primary colour only when the drawable resource
            // loads.
            thanksImageView.setBackgroundDrawable(Colorizer.getPrimaryColorTintedDrawable(drawable));
        }

        if (presenter != null) {
            presenter.a();
        }

        startAnimations();

        adjustBottomMargin();
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new d(this);
    }



    @Override
    public void showPoweredByFooter() {

        if (getContext() == null || poweredByContainer == null) return;

        e.a(getContext(), poweredByContainer);
    }

    /**
     * Adjust the bottom margin of the thanks image when shown in the primary activity.
     */
    private void adjustBottomMargin() {

        if (getActivity() == null) return;
        if (((SurveyActivity) getActivity()).f() == null || thanksImageView == null) {
            return;
        }

        // Only the PRIMARY mode of the host activity gets the margin change; the cast above
        // requires the host to be a SurveyActivity.
        if (((SurveyActivity) getActivity()).f() == f.PRIMARY) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thanksImageView.getLayoutParams();
            // setMargins takes pixels, so the 16 bottom margin is not scaled for screen density.
            layoutParams.setMargins(0, 0, 0, 16);
            thanksImageView.setLayoutParams(layoutParams);
        }
    }
}
