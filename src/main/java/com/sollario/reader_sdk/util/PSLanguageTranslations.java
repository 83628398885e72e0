package com.sollario.reader_sdk.util;

import com.google.gson.Gson;

/**
 * The reader's own words in the publication's language, set from the host's translations JSON
 * (keys named as the fields). getInstance is null until translations are given.
 */
public class PSLanguageTranslations
{
    private static PSLanguageTranslations sInstance;

    public String article;
    public String backPage;
    public String close;
    public String firstArticle;
    public String frontPage;
    public String lastArticle;
    public String next;
    public String of;
    public String page;
    public String pageBrowser;
    public String previous;
    public String viewAllPages;

    public static PSLanguageTranslations getInstance()
    {
        return sInstance;
    }

    /**
     * Replaces the translations with those in the JSON; null or empty JSON clears them.
     */
    public static void setTranslations(final String json)
    {
        sInstance = PSUtils.isValidString(json) ? new Gson().fromJson(json, PSLanguageTranslations.class) : null;
    }
}
