package com.jalvovio.crono.cronohelper;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A ListPreference that lets several entries be checked. The value is the checked entry values
 * joined by ", " in list order, or "" when none is checked.
 */
public class ListPreferenceMultiSelect extends ListPreference {
	/**
	 * split() treats this as a regular expression; it has no special characters, but an entry
	 * value holding ", " would split apart.
	 */
	private static final String SEPARATOR = ", ";

	/**
	 * One flag per entry; MultiChoiceListener updates it as the user clicks.
	 */
	public boolean[] checkedItems;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks the entries found in the current value and shows them as a multi-choice list.
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		// Rebuilt from the stored value on every opening, so clicks in a cancelled dialog do not
		// carry over.
		checkedItems = new boolean[entries.length];
		String value = getValue();
		if (value != null && !value.equals("")) {
			String[] selected = value.split(SEPARATOR);
			for (int i = 0; i < entryValues.length; i++) {
				for (String s : selected) {
					// Stored values that match no entry value stay unchecked and are dropped on
					// the next save.
					if (entryValues[i].toString().equals(s)) {
						checkedItems[i] = true;
					}
				}
			}
		}
		builder.setMultiChoiceItems(entries, checkedItems, new MultiChoiceListener(this));
	}

	/**
	 * On OK, stores the checked values through setValue so the SharedPreferences change listener
	 * fires.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			CharSequence[] entryValues = getEntryValues();
			StringBuilder value = new StringBuilder();
			// Values follow entry order, not click order: checking "c" and then "a" stores "a, c".
			for (int i = 0; i < entryValues.length; i++) {
				if (checkedItems[i]) {
					if (value.length() > 0) {
						value.append(SEPARATOR);
					}
					value.append(entryValues[i]);
				}
			}
			String newValue = value.toString();
			// A change listener can refuse the value, and then nothing is stored.
			if (callChangeListener(newValue)) {
				setValue(newValue);
			}
		}
	}
}
