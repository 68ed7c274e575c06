package com.instabug.survey.ui.i.n;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

/**
 * Contract of the welcome screen of surveys.
 */
public interface c extends BaseContract.View<Fragment> {

    void showPoweredByFooter();

    void hidePoweredByFooter();
}
