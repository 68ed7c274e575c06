package com.instabug.survey.models;

import java.io.Serializable;

/**
 * Stand-in for the Instabug survey model: the texts that the survey screens show.
 */
public class Survey implements Serializable {
    private final String thankYouTitle;
    private final String thankYouMessage;

    public Survey(String thankYouTitle, String thankYouMessage) {
        this.thankYouTitle = thankYouTitle;
        this.thankYouMessage = thankYouMessage;
    }

    public String getThankYouTitle() {
        return thankYouTitle;
    }

    public String getThankYouMessage() {
        return thankYouMessage;
    }
}
