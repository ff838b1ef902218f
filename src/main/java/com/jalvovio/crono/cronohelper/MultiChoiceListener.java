/*
 * Copies each checkbox toggle from a multi-choice dialog into the preference's checkedItems array,
 * at the clicked item's index.
 */
package com.jalvovio.crono.cronohelper;

import android.content.DialogInterface;

class MultiChoiceListener
implements DialogInterface.OnMultiChoiceClickListener {
	final ListPreferenceMultiSelect preference;

	MultiChoiceListener(ListPreferenceMultiSelect pref) {
		preference = pref;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int which, boolean val) {
		preference.checkedItems[which] = val;
	}
}
