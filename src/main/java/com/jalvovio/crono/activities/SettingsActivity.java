package com.jalvovio.crono.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

/**
 * Settings screen. Each toggle stores its new value through the settings object and mirrors that
 * stored value in the matching field and checkbox.
 */
public class SettingsActivity extends Activity
{
	private CheckBox
	screenCheckBox,
	soundCheckBox,
	ringTimeCheckBox,
	vibrationCheckBox,
	alertCheckBox;
	
	private RelativeLayout ringTimeLayout;
	
	private TextView
	ringTimeTextView,
	ringTimeSubTextView;
	
	private SeekBar soundLevelSeekBar;
	
	private boolean
	screenOn = false,
	soundOn = true,
	ringTimeOn = false,
	vibrationOn = true,
	alertOn = true;
	
	/**
	 * In-app billing helper, created only when removing ads is requested and released in
	 * onDestroy.
	 */
	com.a.a.a.a.d billingHelper;

	boolean adsRemoved = false;
	
	com.a.a.a.a.j inventoryListener = new InventoryListener(SettingsActivity.this);
	com.a.a.a.a.h purchaseListener = new PurchaseListener(SettingsActivity.this);
	
	
	/**
	 * Initializes all the UI references that are to be used and
	 * updates the visibility of the ads
	 */
	private void initViews()
	{
		screenCheckBox = (CheckBox)findViewById(R.id.screenCheckBox);
		soundCheckBox = (CheckBox)findViewById(R.id.soundCheckBox);
		soundLevelSeekBar = (SeekBar)findViewById(R.id.soundLevelSeekBar);
		ringTimeCheckBox = (CheckBox)findViewById(R.id.ringTimeCheckBox);
		vibrationCheckBox = (CheckBox)findViewById(R.id.vibrationCheckBox);
		alertCheckBox = (CheckBox)findViewById(R.id.alertCheckBox);
		ringTimeLayout = (RelativeLayout)findViewById(R.id.ringTimeLayout);
		ringTimeTextView = (TextView)findViewById(R.id.ringTimeTextView);
		ringTimeSubTextView = (TextView)findViewById(R.id.ringTimeSubTextView);
		
		updateAdsVisibility();
	}
	
	
	/**
	 * Updates the visibility of the AdView
	 */
	final void updateAdsVisibility()
	{
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.adsLayout);
		
		if(AlarmHelper.getSettings(SettingsActivity.this).isAdsRemoved())
			rl.setVisibility(View.GONE);
		else
			rl.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Binds a listener to each setting
	 */
	private void setupListeners()
	{
		screenCheckBox.setOnClickListener(new ScreenClickListener(SettingsActivity.this));		
		soundCheckBox.setOnClickListener(new SoundClickListener(SettingsActivity.this));
		soundLevelSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(SettingsActivity.this));
		ringTimeCheckBox.setOnClickListener(new RingTimeClickListener(SettingsActivity.this));
		vibrationCheckBox.setOnClickListener(new VibrationClickListener(SettingsActivity.this));
		alertCheckBox.setOnClickListener(new AlertClickListener(SettingsActivity.this));
	}
	
	
	private void loadSettings()
	{
		screenOn = AlarmHelper.getSettings(SettingsActivity.this).isScreenOn();
		screenCheckBox.setChecked(screenOn);
		
		soundOn = AlarmHelper.getSettings(SettingsActivity.this).isSoundOn();
		soundCheckBox.setChecked(soundOn);
		
		soundLevelSeekBar.setProgress(AlarmHelper.getSettings(SettingsActivity.this).getSoundLevel());
		
		ringTimeOn = AlarmHelper.getSettings(SettingsActivity.this).isRingTimeOn();
		ringTimeCheckBox.setChecked(ringTimeOn);
		
		vibrationOn = AlarmHelper.getSettings(SettingsActivity.this).isVibrationOn();
		vibrationCheckBox.setChecked(vibrationOn);
		
		alertOn = AlarmHelper.getSettings(SettingsActivity.this).isAlertOn();
		alertCheckBox.setChecked(alertOn);
		
		// With alerts off, ringTimeOn is forced true and then toggled through ringTimePressed,
		// which stores false, and the ring-time controls are disabled.
		if(!alertOn)
		{
			ringTimeOn = true;
			ringTimePressed(null);
			
			ringTimeLayout.setClickable(false);
			ringTimeLayout.setEnabled(false);
			ringTimeCheckBox.setClickable(false);
			ringTimeCheckBox.setEnabled(false);
			ringTimeTextView.setEnabled(false);
			ringTimeSubTextView.setEnabled(false);
		}
	}
	
	
	/**
	 * Uncheck or check the alertOn setting and updates the views accordingly
	 * to the new setting
	 * @param v the view which invoked the method
	 */
	public void alertPressed(View v)
	{
		// The stored value is what the setter returns, and the checkbox is updated from it rather
		// than from the click.
		alertOn = AlarmHelper.getSettings(SettingsActivity.this).setAlertOn(!alertOn);
		alertCheckBox.setChecked(alertOn);
		
		if(alertOn)
		{
			ringTimeLayout.setClickable(true);
			ringTimeLayout.setEnabled(true);
			ringTimeCheckBox.setClickable(true);
			ringTimeCheckBox.setEnabled(true);
			ringTimeTextView.setEnabled(true);
			ringTimeSubTextView.setEnabled(true);
		}
		else
		{
			ringTimeOn = true;
			ringTimePressed(null);
			
			ringTimeLayout.setClickable(false);
			ringTimeLayout.setEnabled(false);
			ringTimeCheckBox.setClickable(false);
			ringTimeCheckBox.setEnabled(false);
			ringTimeTextView.setEnabled(false);
			ringTimeSubTextView.setEnabled(false);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // The billing helper gets the result first; only results it does not handle reach the
	    // ringtone code.
	    if (billingHelper == null || (billingHelper != null && !billingHelper.a(requestCode, resultCode, data)))
	    {
		    super.onActivityResult(requestCode, resultCode, data); 
		    
		    if (resultCode == Activity.RESULT_OK) 
		    {
		        // Request code 10 is the ringtone picker started in ringtonePressed.
		        if (requestCode == 10) 
		        {
		            // A null uri, for example when no ringtone was picked, leaves the saved
		            // ringtone as it was.
		            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		            
		            if (uri != null)
		                AlarmHelper.getSettings(SettingsActivity.this).setRingtone(uri);
		        }
		    }
	    }
	 }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(AlarmHelper.getSettings(SettingsActivity.this).isDarkTheme())
			setTheme(R.style.MyTheme);
		else
			setTheme(R.style.MyTheme_Light);
		
		setContentView(R.layout.settings);
		
		initViews();
		
		setupListeners();
		loadSettings();
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(billingHelper != null)
			billingHelper.a();
		
		billingHelper = null;
	}
	
	
	/**
	 * Shows a dialog to select the precision in a single choice list
	 * @param v the view that invoked this method
	 */
	public void precisionPressed(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(this.getResources().getString(R.string.settings_precision));
		
		int position = 0;
		
		int precision = AlarmHelper.getSettings(SettingsActivity.this).getPrecision();
		
		// Precision 1 maps to choice 0 and 10 maps to choice 1; any other value selects choice 2.
		if(precision == 1)
			position = 0;
		else if(precision == 10)
			position = 1;
		else
			position = 2;
		
		builder.setSingleChoiceItems(R.array.precision_values, position, new StepSelectListener(SettingsActivity.this));
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	/**
	 * Creates the billing helper and starts its setup process
	 * @param view the view that invoked the method
	 */
	public void removeAdsPressed(View view)
	{    
	    String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
	
	    // Each press creates a new helper, replacing any earlier one without releasing it.
	    billingHelper = new com.a.a.a.a.d(this, base64EncodedPublicKey);
	    billingHelper.a(new SetupListener(SettingsActivity.this));
	}
	
	
	/**
	 * Checks/unchecks the ringTimeOn setting
	 * @param v the view that invoked the method
	 */
	public void ringTimePressed(View v)
	{
		ringTimeOn = AlarmHelper.getSettings(SettingsActivity.this).setRingTimeOn(!ringTimeOn);
		ringTimeCheckBox.setChecked(ringTimeOn);
	}
	
	
	/**
	 * Shows a RingtonePicker to select the desired alert sound
	 */
	public void ringtonePressed(View view)
	{
		// Any failure to start the picker, for example when no app handles the action, shows a
		// toast instead.
		try
		{
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			startActivityForResult(intent, 10);
		}
		catch(Throwable t)
		{
			Toast.makeText(SettingsActivity.this, this.getResources().getString(R.string.settings_ringtone_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Checks/unchecks the screenOn setting
	 * @param view the view that invoked this method
	 */
	public void screenPressed(View view)
	{
		screenOn = AlarmHelper.getSettings(SettingsActivity.this).setScreenOn(!screenOn);
		screenCheckBox.setChecked(screenOn);
	
		// The main screen's keep-screen-on state is updated right away as well as stored.
		MainActivity.setKeepScreenOn(SettingsActivity.this, screenOn);
	}
	
	
	/**
	 * Checks/unchecks the soundOn setting
	 * @param view the view that invoked this method
	 */
	public void soundPressed(View view)
	{
		soundOn = AlarmHelper.getSettings(SettingsActivity.this).setSoundOn(!soundOn);
		soundCheckBox.setChecked(soundOn);
	}
	
	
	/**
	 * Checks/unchecks the theme setting and restarts the Activity and MainActivity to apply
	 * the selected theme.
	 * @param view the view that invoked the method
	 */
	public void themePressed(View view)
	{
		AlarmHelper.getSettings(SettingsActivity.this).setDarkTheme(!AlarmHelper.getSettings(SettingsActivity.this).isDarkTheme());
		
		// The launcher activity is restarted so it picks up the new theme;
		// getLaunchIntentForPackage can return null, and then addFlags throws.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    this.startActivity(intent);
	    
	    // Reloads current activity 
	    intent = new Intent(SettingsActivity.this, SettingsActivity.class);
	    // This screen is also restarted and the current instance finished, since a theme only
	    // applies at creation.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	}
	
	
	/**
	 * Checks/unchecks the vibrationOn setting
	 * @param v the view that invoked the method
	 */
	public void vibrationPressed(View v)
	{
		vibrationOn = AlarmHelper.getSettings(SettingsActivity.this).setVibrationOn(!vibrationOn);
		vibrationCheckBox.setChecked(vibrationOn);
	}
}
