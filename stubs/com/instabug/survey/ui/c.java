package com.instabug.survey.ui;

import androidx.fragment.app.FragmentManager;

import com.instabug.survey.R;
import com.instabug.survey.models.Survey;

/**
 * Stand-in for the Instabug survey navigator. The question pages are not in this project, so
 * taking a survey leads straight to its thanks screen.
 */
public class c {

    public static void b(FragmentManager fragmentManager, Survey survey) {
        fragmentManager.beginTransaction()
                .replace(R.id.instabug_fragment_container, com.instabug.survey.ui.i.m.a.f(survey))
                .commit();
    }
}
