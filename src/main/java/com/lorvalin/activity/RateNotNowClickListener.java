package com.lorvalin.activity;

import android.view.View;

/**
 * Asks again later: resets the stored count to 0 so it starts over, then closes the prompt.
 */
class RateNotNowClickListener implements View.OnClickListener
{
    private final RatingActivity activity;

    RateNotNowClickListener(RatingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // A count of 0 starts the count over, so the prompt can appear again.
        RatingActivity.setRateTimes(activity, 0);
        activity.finish();
    }
}
