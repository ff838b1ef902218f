package com.lorvalin.activity;

import android.view.View;

/**
 * Never asks again: stores -1 as the count, then closes the prompt.
 */
class RateNeverClickListener implements View.OnClickListener
{
    private final RatingActivity activity;

    RateNeverClickListener(RatingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // -1 marks never, which is distinct from the 0 that Not now stores.
        RatingActivity.setRateTimes(activity, -1);
        activity.finish();
    }
}
