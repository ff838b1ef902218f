/*
 * Handles the rename and delete entries of a multiple chrono or timer row's popup menu, working on
 * the adapter reached through the owning TimerMenuListener. MultipleChronoTimerList.listType
 * selects chronos when it is 0 and timers otherwise.
 */
package com.jalvovio.crono.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.jalvovio.crono.R;
import com.jalvovio.crono.activities.MultipleChronoTimerList;
import com.jalvovio.crono.activities.MultipleRename;
import com.jalvovio.crono.cronohelper.AlarmHelper;

class MultipleItemMenuListener implements PopupMenu.OnMenuItemClickListener {
	private final int position;
	final TimerMenuListener owner;

	MultipleItemMenuListener(TimerMenuListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.multiple_rename:
			// Rename passes the list type and row position to MultipleRename, whose result comes
			// back under request code 11.
			Intent intent = new Intent(owner.adapter.context, MultipleRename.class);
			intent.putExtra("from", MultipleChronoTimerList.listType);
			intent.putExtra("position", position);
			((Activity) owner.adapter.context).startActivityForResult(intent, 11);
			break;
		case R.id.multiple_delete:
			// The last remaining item cannot be deleted. The stored list is cleared, rewritten
			// from the trimmed items and reloaded, and the ticker at the same index is removed so
			// tickers stay aligned with items; deleting position 1 of three leaves two of each.
			if (owner.adapter.items.size() > 1) {
				owner.adapter.items.remove(position);
				if (MultipleChronoTimerList.listType == 0) {
					AlarmHelper.getDatabase(owner.adapter.context).clearMultipleChronos();
					AlarmHelper.getDatabase(owner.adapter.context).insertAllMultipleChronos(owner.adapter.items);
					owner.adapter.setItems(AlarmHelper.getDatabase(owner.adapter.context)
							.getMultipleChronos());
					owner.adapter.timers.remove(position);
				} else {
					AlarmHelper.getDatabase(owner.adapter.context).clearMultipleTimers();
					AlarmHelper.getDatabase(owner.adapter.context).insertAllMultipleTimers(owner.adapter.items);
					owner.adapter.setItems(AlarmHelper.getDatabase(owner.adapter.context)
							.getMultipleTimers());
					owner.adapter.countdownTimers.remove(position);
				}
			}
			owner.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return false;
	}

}
