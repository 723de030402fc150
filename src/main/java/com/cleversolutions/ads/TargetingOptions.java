package com.cleversolutions.ads;

/**
 * Targeting data passed on to the ad networks.
 */
public final class TargetingOptions {
    private String userID;
    private String contentUrl;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The URL of the content shown next to the ads.
     */
    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
