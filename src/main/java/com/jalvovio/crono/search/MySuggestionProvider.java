/*
 * Keeps recent search queries for the search suggestion list, stored under the given authority in
 * queries-only mode.
 */
package com.jalvovio.crono.search;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider(){
        setupSuggestions("com.jalvovio.search.MySuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
