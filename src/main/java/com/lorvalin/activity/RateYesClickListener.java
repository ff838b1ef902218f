package com.lorvalin.activity;

import android.view.View;

/**
 * Opens the app's store page; RatingActivity finishes when it gets the result back.
 */
class RateYesClickListener implements View.OnClickListener
{
    /**
     * RatingActivity sees this request code when the store returns.
     */
    private static final int STORE_REQUEST = 1;

    private final RatingActivity activity;

    RateYesClickListener(RatingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        RatingActivity.openStorePage(activity, STORE_REQUEST);
    }
}
