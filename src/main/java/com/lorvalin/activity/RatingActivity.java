/*
 * Shows a dialog-styled prompt asking the user to rate the app, picking light or dark layout and
 * window background from the dark-theme flag in AlarmHelper's settings. onCreate drops the title
 * bar, dims and styles the window, fills the prompt text with the app name and gives each of three
 * buttons its own listener. openStorePage opens the app's store URL for a result, and
 * onActivityResult closes this screen when any result returns. Two static helpers read and write a
 * counter in the "pref_intro" preferences.
 */
package com.lorvalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvovio.crono.cronohelper.AlarmHelper;

public class RatingActivity extends Activity
{

    /**
     * Any returning result ends this activity, whatever its request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A dim amount of 0.60 darkens the content behind the dialog to 60 percent of full
        // dimming.
        applyDialogWindow(getWindow(), 0.60f);

        int dialogLayout = com.lorvalin.resources.ResourceLookup.getLayout(this, "rate_light");
        if(AlarmHelper.getSettings(this).isDarkTheme())
            dialogLayout = com.lorvalin.resources.ResourceLookup.getLayout(this, "rate");
        setContentView(dialogLayout);


        String template = com.lorvalin.resources.ResourceLookup.getString(this, "rate_text");
        String appName = com.lorvalin.resources.ResourceLookup.getString(this, "app_name");
        // The template's format specifier receives the app name.
        final String text = String.format(template, appName);

        TextView rateText = (TextView) findViewById(com.lorvalin.resources.ResourceLookup.getId(this, "rate_text"));
        rateText.setText(text);

        findViewById(com.lorvalin.resources.ResourceLookup.getId(this, "rate_yes")).setOnClickListener(new RateYesClickListener(this));

        findViewById(com.lorvalin.resources.ResourceLookup.getId(this, "rate_not_now")).setOnClickListener(new RateNotNowClickListener(this));

        findViewById(com.lorvalin.resources.ResourceLookup.getId(this, "rate_never")).setOnClickListener(new RateNeverClickListener(this));
    }


    private void applyDialogWindow(Window window, float dimAmount)
    {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = dimAmount;
        getWindow().setAttributes(layoutParams);

        // The light background is the default and is replaced only when the dark-theme setting is
        // on.
        int res = com.lorvalin.resources.ResourceLookup.getDrawable(this, "bg_dialog_light");
        boolean isDark = AlarmHelper.getSettings(this).isDarkTheme();
        if(isDark)
            res = com.lorvalin.resources.ResourceLookup.getDrawable(this, "bg_dialog");


        getWindow().setBackgroundDrawableResource(res);

        // not available on every platform version; failures are ignored
        try
        {
            setFinishOnTouchOutside(false);
        }catch(Throwable ignored){}

    }

    public static void setRateTimes(Context context, int times)
    {
        // commit writes synchronously, so the value is stored before this method returns.
        context.getSharedPreferences("pref_intro", Context.MODE_PRIVATE).edit()
                .putInt("rate_times", times).commit();
    }

    public static int getRateTimes(Context context)
    {
        // Yields 0 until setRateTimes has stored a value.
        return context.getSharedPreferences("pref_intro", Context.MODE_PRIVATE)
                .getInt("rate_times", 0);
    }

    public static void openStorePage(Activity activity, int requestCode)
    {
        String url = com.lorvalin.market.links.MarketLinks.getAppUrl(activity, activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The result comes back to the given activity's onActivityResult, which for this class
        // finishes it.
        activity.startActivityForResult(intent, requestCode);
    }
}
