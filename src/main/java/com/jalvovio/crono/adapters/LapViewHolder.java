/*
 * Holds the four text views of one lap row, kept in the row's tag.
 */
package com.jalvovio.crono.adapters;

import android.widget.TextView;

class LapViewHolder {
	TextView lapTime;
	TextView lapNum;
	TextView lapTimeDiff;
	TextView plusTime;
}
