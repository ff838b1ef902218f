package com.jalvovio.crono.activities;

import android.content.DialogInterface;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

class ClearSearchHistoryListener implements
		android.content.DialogInterface.OnClickListener {
	final MisTiempos timesActivity;
	ClearSearchHistoryListener(MisTiempos mistiempos) {
		timesActivity=mistiempos;
	}

	/**
	 * The authority string and mode have to match the ones the suggestion provider was set up
	 * with, or a different history is cleared.
	 */
	public void onClick(DialogInterface dialog,
			int which) {
		// Clear history of user's searches
		SearchRecentSuggestions
		suggestions
		=
			new
			SearchRecentSuggestions(timesActivity.getApplicationContext(),
					"com.jalvovio.search.MySuggestionProvider",
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		suggestions.clearHistory();
	}

}
