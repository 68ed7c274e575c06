/*
 * Drives the survey host under Robolectric. Each test starts SurveyActivity with a serialized
 * Survey and an optional view type in its intent, checks the welcome screen, and then clicks
 * through to the thanks screen or ends the survey by button or swipe. Instabug's global settings
 * (custom texts, white labeling, colour theme) are set before the activity that should show them
 * starts, and they stay in force for activities started later in the same test, as the last footer
 * check of the thanks test relies on.
 */
package com.instabug.survey.ui.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The welcome and thanks screens in their survey host, after MainApplication started Instabug. */
@RunWith(RobolectricTestRunner.class)
public class SurveyScreensTest {
    /**
     * Filled only by the pre-draw listener that thanks() installs. It is a set, so repeated draw
     * passes that see the same Animation count it once. JUnit builds a fresh test instance per
     * test method, so it starts empty in each test.
     */
    private final Set<Animation> started = new HashSet<>();

    @Test
    public void welcomeScreenShowsItsTextsAndLeadsToTheSurvey() {
        InstabugCustomTextPlaceHolder placeholders = new InstabugCustomTextPlaceHolder();
        // The welcome title comes from this placeholder rather than from the survey, which is why
        // the survey below can carry no texts at all.
        placeholders.set(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_TITLE, "Hello");
        Instabug.setCustomTextPlaceHolders(placeholders);
        InstabugCore.setFeatureState(Feature.WHITE_LABELING, Feature.State.DISABLED);
        // A null view type leaves the extra empty, so SurveyActivity.f() falls back to PRIMARY.
        SurveyActivity activity = start(new Survey(null, null), null);
        assertEquals("Hello", text(activity, R.id.ib_welcome_survey_title));
        assertEquals(activity.getString(R.string.instabug_survey_welcome_feedback_msg),
                text(activity, R.id.ib_welcome_survey_text));
        Button take = activity.findViewById(R.id.ib_welcome_survey_take_survey);
        assertEquals(activity.getString(R.string.instabug_survey_welcome_button), take.getText().toString());
        assertEquals(Color.WHITE, take.getCurrentTextColor());
        // The take-survey button's background is a GradientDrawable filled with Instabug's primary
        // colour, so the colour is read from it rather than from the view.
        assertEquals(Instabug.getPrimaryColor(), ((GradientDrawable) take.getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instabug_pbi_container).getVisibility());

        take.performClick();
        // commit() only schedules the fragment replace, so the main looper must be idled before
        // the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container)
                instanceof com.instabug.survey.ui.i.m.a);
        // Taking the survey swaps the fragment but must leave the host running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeButtonAndDismissGestureEndTheSurvey() {
        // The close button ends the survey through SurveyActivity.g, which finishes the activity.
        SurveyActivity closed = start(new Survey(null, null), null);
        closed.findViewById(R.id.survey_partial_close_btn).performClick();
        assertTrue(closed.isFinishing());

        SurveyActivity swiped = start(new Survey(null, null), null);
        View dialog = swiped.findViewById(R.id.instabug_dialog_survey_container);
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A 20 px downward drag (5 to 25) stays below the dismissal threshold of a fifth of the
        // view's height as long as the dialog is taller than 100 px, so the survey stays open.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 25, 0));
        assertFalse(swiped.isFinishing());
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Dragging by half the height always exceeds the fifth needed, e.g. 200 px against 80 px
        // for a 400 px dialog, so this gesture dismisses.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5 + dialog.getHeight() / 2f, 0));
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void thanksScreenFollowsTheSurveyAndInstabugsTheme() {
        // Read up front so that the light screen is compared with the colour in force when it was
        // built.
        int primary = Instabug.getPrimaryColor();
        InstabugCore.setFeatureState(Feature.WHITE_LABELING, Feature.State.DISABLED);
        SurveyActivity light = thanks(new Survey("Thanks a lot", "See you"), null);
        assertEquals("Thanks a lot", text(light, R.id.txt_thanks_title));
        assertEquals("See you", text(light, R.id.txtSubTitle));
        TextView title = light.findViewById(R.id.txt_thanks_title);
        assertEquals(primary, title.getCurrentTextColor());
        ImageView icon = light.findViewById(R.id.instabug_img_thanks);
        assertEquals(new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        // One distinct animation each for the icon, the title and the subtitle, seen before the
        // first draw.
        assertEquals(3, started.size());
        assertEquals(16, ((LinearLayout.LayoutParams) icon.getLayoutParams()).bottomMargin);
        assertEquals(View.VISIBLE, light.findViewById(R.id.instabug_pbi_container).getVisibility());

        Instabug.setColorTheme(InstabugColorTheme.InstabugColorThemeDark);
        InstabugCore.setFeatureState(Feature.WHITE_LABELING, Feature.State.ENABLED);
        // With a null title and the dark theme, the screen falls back to its default text and a
        // white title. The SECONDARY view type drops the icon's bottom margin to 0, and white
        // labeling hides the footer.
        SurveyActivity dark = thanks(new Survey(null, null), f.SECONDARY);
        assertEquals("Thank you!", text(dark, R.id.txt_thanks_title));
        assertEquals(Color.WHITE, dark.<TextView>findViewById(R.id.txt_thanks_title).getCurrentTextColor());
        assertEquals(0, ((LinearLayout.LayoutParams) dark.findViewById(R.id.instabug_img_thanks).getLayoutParams()).bottomMargin);
        assertEquals(View.GONE, dark.findViewById(R.id.instabug_pbi_container).getVisibility());
        // White labeling is still enabled from above, so even a fresh welcome screen hides its
        // footer.
        assertEquals(View.GONE, start(new Survey(null, null), null).findViewById(R.id.instabug_pbi_container).getVisibility());
        // The colour theme is process-wide Instabug state, so it is set back to light before the
        // test ends.
        Instabug.setColorTheme(InstabugColorTheme.InstabugColorThemeLight);
    }

    private static SurveyActivity start(Survey survey, f viewType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class)
                .putExtra("survey", survey).putExtra("viewType", viewType);
        // setup() drives the activity through create, start and resume to visible, so the welcome
        // fragment added in onCreate is attached when this returns.
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
    }

    /** Shows the thanks screen, keeping the animations that its views have before they are drawn. */
    private SurveyActivity thanks(Survey survey, f viewType) {
        SurveyActivity activity = start(survey, viewType);
        // Registered before the click so that it runs on the draw pass after the thanks fragment
        // replaces the welcome one, while the views still hold their entrance animations.
        // Returning true lets each draw go ahead.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(() -> {
            for (int id : new int[] {R.id.instabug_img_thanks, R.id.txt_thanks_title, R.id.txtSubTitle}) {
                View view = activity.findViewById(id);
                // The welcome screen has none of these views, so earlier passes find null and add
                // nothing.
                if (view != null && view.getAnimation() != null) started.add(view.getAnimation());
            }
            return true;
        });
        // The click assumes the welcome screen is showing, which start() guarantees for a new
        // activity.
        activity.findViewById(R.id.ib_welcome_survey_take_survey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(SurveyActivity activity, int id) {
        // Throws if the id is missing or not a TextView, which fails the calling test.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
