package com.lorvalin.resources;

import android.content.Context;

/**
 * Finds resources of the app's own package by name, for code that cannot refer to its R class.
 */
public class ResourceLookup
{

    /**
     * Like every lookup here, this returns 0 when no resource of that name exists.
     */
    public static int getLayout(Context context, String name)
    {
        return getIdentifier(context, name, "layout");
    }

    /**
     * Returns the text of the named string resource.
     */
    public static String getString(Context context, String name)
    {
        // A missing name gives identifier 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }

    public static int getId(Context context, String name)
    {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name)
    {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type)
    {
        // Returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
