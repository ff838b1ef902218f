/*
 * Deletes the world-clock row whose id the tapped icon's parent view carries, as bindView sets it
 * from _id, then reloads the adapter's cursor.
 */
package com.jalvovio.crono.adapters;

import android.view.View;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class DeleteClickListener implements View.OnClickListener {

	final WorldCityCursorAdapter owner;

	DeleteClickListener(WorldCityCursorAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		View parentView = (View) view.getParent();
		String rowId = Integer.toString(parentView.getId());
		AlarmHelper.getDatabase(owner.context).deleteMundialClock(rowId);
		owner.reloadCursor();
	}

}
