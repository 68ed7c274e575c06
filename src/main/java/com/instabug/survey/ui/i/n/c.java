package com.instabug.survey.ui.i.n;

/**
 * Contract of the welcome screen of surveys: the powered-by footer, as on the thanks screen.
 */
public interface c extends com.instabug.survey.ui.i.m.c {
}
