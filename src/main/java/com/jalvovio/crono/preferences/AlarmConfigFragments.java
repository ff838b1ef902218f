/*
 * Hosts the header-based settings screen for one alarm. onCreate maps the intent's list position
 * to a database alarm id and stores it in the static selectedAlarm. Prefs1Fragment and
 * Prefs2Fragment read that field to pick the preferences file they edit.
 */
package com.jalvovio.crono.preferences;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi")
public class AlarmConfigFragments extends PreferenceActivity {
	/**
	 * Only assigned when the intent carries a valid position, so otherwise it keeps whatever id an
	 * earlier launch left.
	 */
	static String selectedAlarm;

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return Prefs1Fragment.class.getName().equals(fragmentName)
				|| Prefs2Fragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vector<Integer> ids = AlarmHelper.getDatabase(this).getAlarmPositions();
		String from = getIntent().getStringExtra("from");
		int position = getIntent().getIntExtra("position", -1);
		if (from != null && from.equals("alarm") && position != -1
				&& ids.size() > position) {
			selectedAlarm = String.valueOf(ids.get(position));
		}
	}

}
