package com.lorvalin.market.links;

import android.content.Context;

/**
 * Builds links to app pages in the store.
 */
public class MarketLinks
{

    /**
     * Returns the store page link of the given package, e.g. "market://details?id=com.example".
     */
    public static String getAppUrl(Context context, String packageName)
    {
        // The context is unused and the package name is not encoded.
        return "market://details?id=" + packageName;
    }
}
