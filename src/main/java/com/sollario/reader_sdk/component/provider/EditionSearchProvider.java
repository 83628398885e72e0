package com.sollario.reader_sdk.component.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Serves the recent edition searches as search suggestions; the navigation bar's search field
 * saves each submitted query here.
 */
public class EditionSearchProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.sollario.reader_sdk.component.provider.EditionSearchProvider";

    public EditionSearchProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
