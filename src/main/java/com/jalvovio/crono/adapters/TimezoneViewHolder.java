/*
 * Caches a time zone row's label; TimezoneSearchAdapter.getView stores it as the view tag.
 */
package com.jalvovio.crono.adapters;

import android.widget.TextView;

class TimezoneViewHolder 
{
	TextView label;
}
