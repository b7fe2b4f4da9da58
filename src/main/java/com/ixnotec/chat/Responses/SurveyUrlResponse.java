/*
 * Two plain string fields beside Response's status code and raw JSON; both stay null until set.
 */
package com.ixnotec.chat.Responses;

/**
 * Post-chat survey address and the data to launch it with.
 */
public class SurveyUrlResponse extends Response {
    private String surveyUrl;
    private String surveyLaunchData;

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getSurveyLaunchData() {
        return surveyLaunchData;
    }

    public void setSurveyLaunchData(String surveyLaunchData) {
        this.surveyLaunchData = surveyLaunchData;
    }
}
