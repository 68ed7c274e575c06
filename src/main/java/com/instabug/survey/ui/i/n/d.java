package com.instabug.survey.ui.i.n;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.BasePresenter;

/**
 * Presenter of the welcome screen: decides on the powered-by footer.
 */
public class d extends BasePresenter<c> {

    public d(c view) {
        super(view);
    }

    /**
     * Shows the powered-by footer unless white labeling is enabled.
     */
    public void a() {
        c view = this.view.get();
        if (view == null) return;
        if (InstabugCore.getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED) {
            view.hidePoweredByFooter();
        } else {
            view.showPoweredByFooter();
        }
    }
}
