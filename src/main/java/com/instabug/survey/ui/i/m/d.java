package com.instabug.survey.ui.i.m;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.survey.models.Survey;

/**
 * Presenter of the "Thanks" screen: its texts for a survey and the powered-by footer.
 */
public class d extends BasePresenter<c> {

    public d(c view) {
        super(view);
    }

    /**
     * Shows the powered-by footer unless white labeling is enabled.
     */
    public void a() {
        // With no view attached, neither footer method is called.
        c view = this.view.get();
        if (view == null) return;
        // Any state other than ENABLED shows the footer.
        if (InstabugCore.getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED) {
            view.hidePoweredByFooter();
        } else {
            view.showPoweredByFooter();
        }
    }

    /**
     * Subtitle of the thanks screen for the survey, or null to keep the layout's text.
     */
    public String a(Survey survey) {
        // Expects a non-null survey; the thanks screen checks before calling.
        return survey.getThankYouMessage();
    }

    /**
     * Title of the thanks screen for the survey, or null to keep the layout's text.
     */
    public String b(Survey survey) {
        // Note the letters: b is the title and a the subtitle.
        return survey.getThankYouTitle();
    }
}
