/*
 * Opens a delete dialog when a row in the times list is tapped. The dialog offers deleting that
 * row's time, deleting its whole group, or cancelling.
 */
package com.jalvovio.crono.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvovio.crono.R;

class TimeItemClickListener implements AdapterView.OnItemClickListener {
	final MisTiempos timesActivity;
	TimeItemClickListener(MisTiempos mistiempos) {
		timesActivity=mistiempos;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// ES NECESARIO PODER BORRAR =)
		final String time_name = ((TextView) view.findViewById(R.id.mistiempos_list_time)).getText().toString();
		final String group_name = ((TextView) view.findViewById(R.id.mistiempos_list_name)).getText().toString();
		
		// The builder is shared through the activity, and each tap replaces its title, message and
		// the listeners on all three buttons.
		timesActivity.dialogBuilder.setTitle(R.string.borrarTitle);
		// With setCancelable(false), the dialog can only be closed through one of its three
		// buttons.
		timesActivity.dialogBuilder.setMessage(R.string.borrarMessage)
			   .setCancelable(false)
			   .setPositiveButton(R.string.borraractividad,
			new DeleteActivityListener(this,time_name))
		   .setNeutralButton(R.string.borrargrupo,
				new DeleteGroupListener(this,group_name)
		   )
		   .setNegativeButton(R.string.cancelar,
			new ItemDialogCancelListener(this)
		   );
		
		timesActivity.dialogBuilder.create();
		timesActivity.dialogBuilder.show();			
	}

}
