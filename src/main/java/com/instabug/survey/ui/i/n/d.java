package com.instabug.survey.ui.i.n;

/**
 * Presenter of the welcome screen: decides on the powered-by footer as the thanks screen's does.
 */
public class d extends com.instabug.survey.ui.i.m.d {

    /**
     * Adds nothing; the constructor only narrows the view to the welcome contract.
     */
    public d(c view) {
        super(view);
    }
}
