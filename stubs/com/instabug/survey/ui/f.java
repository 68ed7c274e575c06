package com.instabug.survey.ui;

/**
 * Stand-in for the Instabug survey view types: how the survey host presents its screens.
 */
public enum f {
    PRIMARY, SECONDARY
}
