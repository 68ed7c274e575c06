/*
 * Welcome screen shown before a survey is taken. The static factory f puts the survey in the
 * arguments under "survey", and onCreate reads it into a field and creates the presenter d.
 * initViews wires the touch and click listeners, colours the take-survey button and sets the
 * texts, and onViewCreated then calls presenter.a(). Tapping take-survey runs g, which removes the
 * fragment in the container and passes the survey to c.b. The close button goes through f to e,
 * which hands the survey to SurveyActivity.g. Touches on the container are passed to g.b.a with
 * this fragment as the callback.
 */
package com.instabug.survey.ui.i.n;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.DrawableUtils;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.survey.R;
import com.instabug.survey.h.i;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

/**
 * Welcome screen shown before a survey is taken.
 */
public class a extends InstabugBaseFragment<d> implements c, View.OnClickListener, View.OnTouchListener,
        com.instabug.survey.ui.g.b.b_2 {

    private Button takeSurveyButton;
    private TextView titleTextView;
    private TextView welcomeTextView;
    private LinearLayout surveyContainer;
    private ImageView closeButton;
    private Survey survey;

    public static a f(Survey survey) {
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        a welcomeFragment = new a();
        welcomeFragment.setArguments(args);
        return welcomeFragment;
    }

    private void setTexts() {
        // Set welcome screen title
        if (titleTextView != null) {
            // Each text gets a placeholder key plus the bundled string resource, which is passed
            // as the default.
            titleTextView.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_TITLE, getString(R.string.instabug_survey_welcome_feedback)));
        }

        // Set welcome text
        if (welcomeTextView != null) {
            welcomeTextView.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_SUBTITLE, getString(R.string.instabug_survey_welcome_feedback_msg)));
        }

        // Set take survey button text
        if (takeSurveyButton != null) {
            takeSurveyButton.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_BUTTON, getString(R.string.instabug_survey_welcome_button)));
        }
    }



    @Override
    public void e() {

        // Closing needs both the host activity and the survey; the cast requires the host to be a
        // SurveyActivity.
        if (getActivity() == null || survey == null) return;

        ((SurveyActivity) getActivity()).g(survey);
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_survey_fragment_welcome_dialog;
    }

    @Override
    public void hidePoweredByFooter() {

        // rootView is the base fragment's view field, so hiding the footer works only after the
        // view exists.
        if (rootView == null) return;

        rootView.findViewById(R.id.instabug_pbi_container).setVisibility(View.GONE);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        takeSurveyButton = findViewById(R.id.ib_welcome_survey_take_survey);
        closeButton = findViewById(R.id.survey_partial_close_btn);
        surveyContainer = findViewById(R.id.instabug_dialog_survey_container);
        titleTextView = findViewById(R.id.ib_welcome_survey_title);
        welcomeTextView = findViewById(R.id.ib_welcome_survey_text);

        // Without a context, listeners and styling are skipped entirely, but the texts are set
        // only by the setTexts() call below.
        if (getContext() == null) return;

        if (surveyContainer != null){
            // The container consumes its touches through onTouch, which hands them to g.b.a.
            surveyContainer.setOnTouchListener(this);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if (takeSurveyButton != null) {
            takeSurveyButton.setOnClickListener(this);

            takeSurveyButton.setTextColor(ContextCompat.getColor(getContext(),
                    android.R.color.white));

            // The button background takes the Instabug primary colour and its text is white.
            DrawableUtils.setColor(takeSurveyButton, Instabug.getPrimaryColor());
        }

        // setTexts runs only when a context was present, so without one the layout's own texts
        // stay.
        setTexts();
    }

    @Override
    public void onClick(View v) {

        // One listener serves both buttons, so the action is chosen by view id.
        int id = v.getId();
        if (id == R.id.ib_welcome_survey_take_survey) {
            g();
        } else if (id == R.id.survey_partial_close_btn) {
            f();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing argument leaves survey null, which turns the take and close actions into no-ops.
        if (getArguments() != null) {
            //noinspection ConstantConditions
            survey = (Survey) getArguments().getSerializable("survey");
        }

        presenter = new d(this);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (presenter != null) {
            // The presenter call is made after the base onViewCreated, once the views from
            // initViews exist.
            presenter.a();
        }
    }

    @Override
    public void showPoweredByFooter() {

        // The container is shown first; the logo and text styling below can still stop early if
        // their views or the activity are missing.
        if (findViewById(R.id.instabug_pbi_container) != null) {
            findViewById(R.id.instabug_pbi_container).setVisibility(View.VISIBLE);
        }

        TextView pbiTextView = findViewById(R.id.text_view_pb);
        ImageView logoImageView = findViewById(R.id.image_instabug_logo);

        if (logoImageView == null || pbiTextView == null) return;

        if (getActivity() == null) return;

        // The dark theme makes the logo and text white; any other theme uses the survey footer
        // colour for both.
        if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeDark) {
            logoImageView.setImageResource(R.drawable.ibg_core_ic_instabug_logo);
            // SRC_ATOP tints the logo pixels with the colour and leaves transparent areas clear.
            logoImageView.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            pbiTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

        } else {
            logoImageView.setImageResource(R.drawable.ibg_core_ic_instabug_logo);
            logoImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.instabug_survey_pbi_color), PorterDuff.Mode.SRC_ATOP);
            pbiTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.instabug_survey_pbi_color));
        }
    }

    public void g() {

        if (getActivity() == null) return;
        if (survey == null) return;

        if (getActivity().getSupportFragmentManager() == null) return;

        // Whatever fragment currently fills the container is removed, with animations set to 0 so
        // it leaves without a transition.
        Fragment welcomeFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        if (welcomeFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0)
                    .remove(welcomeFragment).commit();
        }

        // The removal is committed before c.b is called with the same fragment manager.
        com.instabug.survey.ui.c.b(getActivity().getSupportFragmentManager(), survey);
    }

    @Override
    public void a() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true consumes every touch on the container; the event goes to g.b.a together
        // with two true flags and this fragment.
        com.instabug.survey.ui.g.b.a(v, event, true, true, this);
        return true;
    }

    public void f() {
        // The close button ends in the same path as e, so it closes only when the activity and
        // survey are present.
        e();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (titleTextView != null) {
            // Runs on every resume, not only the first one.
            i.a(titleTextView);
        }
    }
}
