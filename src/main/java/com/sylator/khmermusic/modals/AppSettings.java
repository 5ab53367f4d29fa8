package com.sylator.khmermusic.modals;

/**
 * A row of the settings list: a title and a subtitle.
 */
public class AppSettings {
    private final String mTitle, mSubTitle;

    public AppSettings(String mTitle, String mSubTitle) {
        this.mTitle = mTitle;
        this.mSubTitle = mSubTitle;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmSubTitle() {
        return mSubTitle;
    }
}
