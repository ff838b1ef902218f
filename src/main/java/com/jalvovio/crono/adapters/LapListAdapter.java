/*
 * Shows stopwatch laps, one row per string in the list, with the lap time, the difference from the
 * following lap and a lap number counting down from the list size. Rows are reused through a
 * LapViewHolder kept in the view tag, and the row at position 0 fades in each time it is bound.
 */
package com.jalvovio.crono.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.util.ArrayList;

public class LapListAdapter extends ArrayAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList laps;
	boolean inflated = false;
	
	public LapListAdapter(Context context, int resourceId, ArrayList data) {
		super(context, resourceId, data);
		this.context = context;
		this.laps = data;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		LapViewHolder viewHolder = null;
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		// A new row is inflated, and its views are looked up and given the Roboto Light face once;
		// a recycled row gets its holder back from the tag.
		if (view == null) {
			viewHolder = new LapViewHolder();
			view = inflater.inflate(R.layout.listinflater, parent, false);
			viewHolder.lapTime = (TextView) view
					.findViewById(R.id.txt_lap_time);
			viewHolder.lapNum = (TextView) view.findViewById(R.id.txt_lap_num);
			viewHolder.lapTimeDiff = (TextView) view
					.findViewById(R.id.txt_lap_time_dif);
			viewHolder.plusTime = (TextView) view
					.findViewById(R.id.txt_plus_time);
			viewHolder.lapTime.setTypeface(tf);
			viewHolder.lapNum.setTypeface(tf);
			viewHolder.lapTimeDiff.setTypeface(tf);
			viewHolder.plusTime.setTypeface(tf);
			view.setTag(viewHolder);
			inflated = true;
		} else {
			viewHolder = (LapViewHolder) view.getTag();
			inflated = false;
		}

		// One fade-in set of 666 ms is shared by all four views of the row it animates.
		AnimationSet set = new AnimationSet(true);
		Animation animation = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
		animation.setDuration(666);
		set.addAnimation(animation);
		set.setStartOffset(0);

		// Position 0 looks its views up again into a fresh holder and starts the fade on each of
		// them.
		if (pos == 0) {
			viewHolder = new LapViewHolder();
			viewHolder.lapTime = (TextView) view
					.findViewById(R.id.txt_lap_time);
			viewHolder.lapNum = (TextView) view.findViewById(R.id.txt_lap_num);
			viewHolder.lapTimeDiff = (TextView) view
					.findViewById(R.id.txt_lap_time_dif);
			viewHolder.plusTime = (TextView) view
					.findViewById(R.id.txt_plus_time);
			viewHolder.lapNum.startAnimation(set);
			viewHolder.lapTime.startAnimation(set);
			viewHolder.lapTimeDiff.startAnimation(set);
			viewHolder.plusTime.startAnimation(set);
		}

		String lapTime = (String) laps.get(pos);
		// If the hh.mm.ss.ms > 59m 59s, then cut the milliseconds
		if (lapTime.length() > 11) {
			lapTime = lapTime.substring(0, lapTime.length() - 4);
		}
		viewHolder.lapTime.setText(lapTime);

		// True for every row but the last: with three laps, positions 0 and 1 get
		// getLapTimeDiff(pos, laps), and position 2 takes the branch that passes -1.
		boolean hasDiff = (laps.size() > 1) & (pos < laps.size() - 1);
		if (hasDiff) {
			String timeLeft = AlarmHelper.getLapTimeDiff(pos, laps);
			if (timeLeft.length() > 11) {
				timeLeft = timeLeft.substring(0, timeLeft.length() - 4);
			}
			viewHolder.lapTimeDiff.setText(timeLeft);
		} else {
			String timeLeft = AlarmHelper.getLapTimeDiff(-1, laps);
			if (timeLeft.length() > 11) {
				timeLeft = timeLeft.substring(0, timeLeft.length() - 4);
			}
			viewHolder.lapTimeDiff.setText(timeLeft);
		}
		// Numbers run backwards: with three laps, position 0 shows 3 and position 2 shows 1.
		viewHolder.lapNum.setText(String.valueOf(laps.size() - pos));
		return view;
	}
}
