package com.jalvovio.crono.cronohelper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MyTextView;
import android.widget.Toast;

import com.jalvovio.crono.R;
import com.jalvovio.crono.broadcastreceiver.MyAlarmReceiver;
import com.jalvovio.crono.broadcastreceiver.MyTimerReceiver;
import com.jalvovio.crono.database.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class AlarmHelper {

	/** Shared database instance*/
	private static DatabaseManager mDatabaseManager;

	/** Shared settings instance*/
	private static SettingsStore mSettingsStore;

	/**Parses the duration in String to an long number for scheduling a timer*/
	public static long parseDuration(String duration){
		// Null input, or input holding "-", yields 0.
		long durationMillis = 0;

		if(duration!=null && !duration.contains("-")){

			String[] time = duration.split(":");
			// The number of ":" parts picks the layout: 2 parts are s:fraction, 3 are
			// m:s:fraction, 4 are h:m:s:fraction.
			if(time.length == 2){
				// The last part is scaled by precision, for example "1:05:250" with precision 1
				// gives 60000+5000+250 = 65250 ms.
				durationMillis = 
						(Integer.parseInt(time[0])*1000) +
						(Integer.parseInt(time[1])*(AlarmHelper.precision));
			}
			if(time.length == 3){
				durationMillis = 
						(Integer.parseInt(time[0])*60*1000) +
						(Integer.parseInt(time[1])*1000) +
						(Integer.parseInt(time[2])*(AlarmHelper.precision));

			}
			if(time.length == 4){
				// Hours are parsed as a long so that the hour term does not overflow int.
				durationMillis = 
						(Long.parseLong(time[0])*60*60*1000) + 
						(Integer.parseInt(time[1])*60*1000) +
						(Integer.parseInt(time[2])*1000) +
						(Integer.parseInt(time[3])*(AlarmHelper.precision));
			}
		}
		return durationMillis;
	}

	public static Bitmap viewToBitmap(View view, Context context) {


		Resources R = context.getResources();


		//image size
		float mThumbWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 70, R.getDisplayMetrics());
		// The values computed here are discarded.
		TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, R.getDisplayMetrics());
		TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, R.getDisplayMetrics());

		float point65Width = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65, R.getDisplayMetrics());



		//create bitmap with desired dimensions and
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		// The bitmap is square, 70 dp on each side.
		Bitmap bitmap = Bitmap.createBitmap((int) mThumbWidth,(int) mThumbWidth, bitmapConfig);
		//Create canvas to draw on
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor( Color.parseColor("#000000"));

		//fill the frame and center the view
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		FrameLayout layout = new FrameLayout(context);

		layout.setLayoutParams(params);

		layout.addView(view, params);

		// The view is laid out from 5 px to 65 dp, leaving a small margin inside the 70 dp bitmap.
		view.layout(5, 5, (int) point65Width, (int) point65Width);

		//draw view on canvas
		layout.draw(canvas);
		return bitmap;
	}

	/**
	 * Get the database used for storing all the data needed
	 * @param context
	 * @return Database 
	 */
	public static DatabaseManager getDatabase(Context context) {
		// Lazily created and never reset, so the first context passed is the one the manager
		// keeps.
		if (mDatabaseManager == null) {
			mDatabaseManager = new DatabaseManager(context);
		}
		return mDatabaseManager;
	}

	/**The stopwatch precision*/
	public static int precision=1;

	/**
	 * Retrieves the difference of a lap to the next one and formats it
	 * to show it on a textView
	 * @return mTimeTopText text time in ui
	 */
	public static String getLapTimeDiff(int arrayPosition, ArrayList times){

		// -1 means no lap is selected, and then the last entry is shown as is.
		int position = arrayPosition;

		long timeFaltante;
		String timeText = null;

		/*
		 *if no lap is selected (last element clicked) 
		 *show absolut time spun
		 */
		if (position == -1){

			//sets the largest value (the last element)
			timeText = (String) times.get(times.size() - 1);

		} else {
			/*
			 * show the difference between largest value 
			 * and spun time and convert to String again
			 */
			//get the time spun
			long mTimeSpun = 
					AlarmHelper.parseDuration((String)times.get(position + 1));

			//get the selected lap 
			long mTimeText = 
					AlarmHelper.parseDuration((String)times.get(position));

			// Entries are read as cumulative times, and the next entry is subtracted from the
			// selected one.
			timeFaltante = mTimeText - mTimeSpun;

			//format to text
			timeText = formatTime(timeFaltante, null, null, null, null);
		}

		return timeText;
	}

	/**
	 * Method used for formatting the time millis to String
	 * @param millisUntilFinished
	 * @return formatedTime
	 */
	public static String formatTime(long millisUntilFinished, MyTextView hourstv, MyTextView minutestv, MyTextView secondstv, MyTextView msecondstv) {

		String formatedTime = "00:000";

		// This value is not used.
		long toSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

		// A negative time shows zeros in the views but still returns "00:000".
		if (millisUntilFinished >= 0){

			//convert millis into minutes hours and days
			long millis = millisUntilFinished;
			long seconds = millis / 1000;
			long minutes = seconds / 60;
			long hours = minutes / 60;
			//convert milliseconds to the stopwatch milliseconds
			millis = millis % 1000 / AlarmHelper.precision;
			seconds = seconds % 60;
			minutes = minutes % 60;

			String millisChain =  String.valueOf(millis);
			String secondsChain = String.valueOf(seconds);
			String minutesChain = String.valueOf(minutes);
			String hoursChain = String.valueOf(hours);

			/*
			 * generate the string for showing time in selected units (millis, seconds, minutes)
			 * depending on the desired precision will generate the corresponding amount of "0"
			 * if the timer has reached or close to zero
			 */
			StringBuilder buff = new StringBuilder();

			// The padding gives 3 digits at precision 1 and 2 at precision 10; other precisions
			// get none.
			if(AlarmHelper.precision==1){
				if(millis<10){
					millisChain = buff.append("00").append(millis).toString();
				} else if(millis<100){
					millisChain = buff.append("0").append(millis).toString();
				}

			} else if (AlarmHelper.precision==10){
				if(millis<10){
					millisChain = buff.append("0").append(millis).toString();
				}
			}
			if(seconds<10){
				secondsChain = "0"+seconds;
			}
			if(minutes<10){
				minutesChain = "0"+minutes;
			}

			// For example, 3723004 ms with precision 1 gives "1:02:03:004"; hours are not padded.
			formatedTime = hoursChain + ":" + minutesChain + ":" + secondsChain + ":" + millisChain;

			//change every unit on the stopwatch ui

			if (hourstv!=null){
				hourstv.setText(hoursChain);
			}
			if (minutestv!=null){
				minutestv.setText(minutesChain);
			}
			if (secondstv!=null){
				secondstv.setText(secondsChain);
			}
			if (msecondstv!=null){
				msecondstv.setText(millisChain);
			}
		} else {
			if (hourstv!=null){
				hourstv.setText("0");
			}
			if (minutestv!=null){
				minutestv.setText("00");
			}
			if (secondstv!=null){
				secondstv.setText("00");
			}
			if (msecondstv!=null){
				msecondstv.setText("000");
			}
		}

		return formatedTime;
	}

	/**
	 * Computes the next time the alarm goes off from its time
	 * and its repeat days
	 * @param context
	 * @return nextTime 
	 */
	public static Calendar nextAlarmTime(Context context,String timePreferenceText, String repeatDays){
		// set alarm
		Calendar mCalendarNow = Calendar.getInstance();
		Calendar nextTime = Calendar.getInstance();
		// The year 5000 is a sentinel larger than any real candidate, so the first match always
		// replaces it.
		nextTime.set(5000, 1, 1);
		
		
		ArrayList<Integer> repeatDaysArray = new ArrayList<Integer>();
		
		//if it is blank set the default time for the alarm
		if(timePreferenceText.equals("")){
			timePreferenceText= "08:00";
		}
		

		// The time must be "H:M"; a missing ":" throws an index error.
		int hour = Integer.valueOf(timePreferenceText.split(":")[0]);
		int minute = Integer.valueOf(timePreferenceText.split(":")[1]);
		
		
		//set to the next day if it is a oneShotDay
		if (repeatDays.equals("")){
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar.set(Calendar.MINUTE, minute);
			mCalendar.set(Calendar.SECOND, 0);

			int day = mCalendar.get(Calendar.DAY_OF_WEEK);
			//if the time is already past, set to the next day
			
			if (mCalendar.getTime().before(mCalendarNow.getTime()) ){
				
				if(day == Calendar.SATURDAY){
					day = Calendar.SUNDAY;
				} else {
					day = day + 1;
				}
			} 
			
			repeatDaysArray.add(day);
		} else {

			// Days are split on ", ", so the text must use exactly that separator and the current
			// locale's day names.
			String[] days = repeatDays.split(", ");

			for(int i=0;i<days.length;i++){
				if(days[i].equals(context.getResources().getString(R.string.mon))){
					repeatDaysArray.add(Calendar.MONDAY);
				}
				else if(days[i].equals(context.getResources().getString(R.string.tue))){
					repeatDaysArray.add(Calendar.TUESDAY);
				}
				else if(days[i].equals(context.getResources().getString(R.string.wed))){
					repeatDaysArray.add(Calendar.WEDNESDAY);
				}
				else if(days[i].equals(context.getResources().getString(R.string.thu))){
					repeatDaysArray.add(Calendar.THURSDAY);
				}
				else if(days[i].equals(context.getResources().getString(R.string.fri))){
					repeatDaysArray.add(Calendar.FRIDAY);
				}
				else if(days[i].equals(context.getResources().getString(R.string.sat))){
					repeatDaysArray.add(Calendar.SATURDAY);
				}
				else if(days[i].equals(context.getResources().getString(R.string.sun))){
					repeatDaysArray.add(Calendar.SUNDAY);
				}
			}
		}

		// find the nearest day
		for(int i=0;i < repeatDaysArray.size();i++){

			Calendar mCalendar = Calendar.getInstance();
			mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar.set(Calendar.MINUTE, minute);
			// Setting DAY_OF_WEEK stays within the current week, so the resulting date may already
			// be in the past.
			mCalendar.set(Calendar.DAY_OF_WEEK, repeatDaysArray.get(i));
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MILLISECOND, 0);


			// if the alarm time of this day is already past, move it to the next week
			// for example setting an alarm that goes off monday at 18:00 when
			// it is tuesday at 23:00
			if(mCalendar.getTime().after(mCalendarNow.getTime())){
				if (mCalendar.getTime().before(nextTime.getTime())){
					nextTime = mCalendar;
				}
			} else {
				// A time at or before now moves one week ahead.
				mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH) + 7);
				if(mCalendar.getTime().before(nextTime.getTime())){
					nextTime = mCalendar;
				}
			}
		}
		
		// if the year is the default then the alarm is set to the next day
		if (nextTime.get(Calendar.YEAR) == 5000){
			
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar.set(Calendar.MINUTE, minute);
			
			mCalendar.add(Calendar.DATE, 1);
			
			nextTime = mCalendar;
		}
		
		// Seconds are zeroed here because the fallback path does not zero them.
		nextTime.set(Calendar.SECOND, 0);
		
		return nextTime;
	}


	/**
	 * Cancel the alarm in the alarm manager
	 */
	public static void cancelAlarm(Context context, int alarmNumber) {
		Intent intent = new Intent(context, MyAlarmReceiver.class);
		// The request code must equal the one used in scheduleAlarm for the same PendingIntent to
		// match and be cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,alarmNumber,intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		Log.i("STOPING ALARM", "STOPING ALARM");
		// After the cancel, the system is told again whether any alarm remains enabled.
		refreshAlarmState(context);
	}

	/**
	 * show the remaining time to the alarm to go off in a toast
	 * @param context
	 * @param diffDays
	 * @param diffHours
	 * @param diffMinutes
	 */
	public static void showRemainingToast(Context context, int diffDays, int diffHours, int diffMinutes){

		String textToast = context.getResources().getString(R.string.alarm_sonara_text);
		String mHour= String.valueOf(diffHours);
		String mMinute= String.valueOf(diffMinutes);
		// Hours and minutes are padded to two digits, for example 1d, 5h, 7m gives "1d 05:07".
		if (diffHours <10){
			mHour= "0"+mHour;
		}
		if(diffMinutes<10){
			mMinute = "0"+mMinute;
		}

		String temporaryString="";
		if(diffDays==0){
			temporaryString = textToast + " " + mHour + ":" +mMinute;
			Toast.makeText(context, temporaryString, Toast.LENGTH_SHORT).show();
		} else{
			temporaryString = textToast + " " + diffDays + "d "+ mHour + ":" + mMinute;
			Toast.makeText(context, temporaryString, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Method used for setting the specified alarm on the AlarmManager
	 * @param timeToAlarm time in milliseconds from now after which the alarm goes off
	 * @param alarmNumber identification used for cancelling the alarm
	 */
	public static void scheduleAlarm(Context context, long timeToAlarm, int alarmNumber) {
		Intent intentToFire = new Intent(context, MyAlarmReceiver.class);
		intentToFire.putExtra("AlarmNumber", alarmNumber);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so its
		// extras are fresh.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,alarmNumber,intentToFire, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar mCalendar = Calendar.getInstance();

		// timeToAlarm is a delay, not an absolute time.
		long timerInMillis = System.currentTimeMillis() + timeToAlarm;

		mCalendar.setTimeInMillis(timerInMillis);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at wall-clock time, and MyAlarmReceiver then takes a wake
		// lock.
		alarmManager.set(AlarmManager.RTC_WAKEUP,timerInMillis, pendingIntent);
		
		Log.i("SETTING ALARM", "ALARM IS SETTED TO: "+ timerInMillis);

		//notify that an alarm is set

		Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
		alarmChanged.putExtra("alarmSet", true);
		context.sendBroadcast(alarmChanged);

	}


	/**
	 * Verifies if a service is running
	 * @param context
	 * @param serviceClassName
	 * @return if service is running
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName){
		//get a reference to the activitymanager
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		boolean isRunning = false;
		//check if the service is running
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
				isRunning = true;
			}
		}
		return isRunning;

	}

	public static SettingsStore getSettings(Context context) {
		if (mSettingsStore == null) {
			// Lazily created and shared like the database.
			mSettingsStore = new SettingsStore(context);
		}
		return mSettingsStore;
	}
	
	/**
	 * Formats a time in String = "HH:MM" to 12 hours format with AM,PM
	 * 
	 * @param time24String
	 * @return time in 12 hours
	 */
	public static String to12HourFormat(String time24String){
		
		String time12String = time24String;
		
		// On a parse failure the input is returned unchanged.
		try { 
			java.util.Date dateObj;
			// original 24 hour format:
	        SimpleDateFormat fmt = new	 SimpleDateFormat("HH:mm", Locale.US); 
	        dateObj = fmt.parse(time24String); 
	        // formatting to 12 hour
	        time12String = new SimpleDateFormat("h:mm a", Locale.US).format(dateObj).toLowerCase(Locale.US); 
		} catch (final ParseException e) {

		}  
		
		return time12String;
	}

	
	/**
	 * Cancel the timer in the alarm manager
	 */
	public static void cancelTimer(Context context, int position) {
		Intent i = new Intent(context, MyTimerReceiver.class);
		// The request code must match scheduleTimer's position for the cancel to take effect.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,position,i, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Method used for setting the specified timer on the AlarmManager
	 * @param computeTime time in milliseconds to which the timer must be setted
	 * @param position identification used for cancelling the timer
	 */
	public static void scheduleTimer(Context context, long computeTime, int position) {
		Intent intentToFire = new Intent(context, MyTimerReceiver.class);
		intentToFire.putExtra("position", position);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,position,intentToFire, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar mCalendar = Calendar.getInstance();

		// Unlike scheduleAlarm, computeTime is already an absolute epoch time in ms.
		mCalendar.setTimeInMillis(computeTime);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,computeTime, pendingIntent);
	}
	
	/**
	 * Broadcasts whether any alarm is enabled
	 * @param context used for sending broadcast
	 */
	public static void refreshAlarmState(Context context){
		
		//count the active alarms

		Vector<Integer> alarmElements = AlarmHelper.getDatabase(context).getAlarmPositions();
		int alarmsCount=0;
		for(int j=0; j < alarmElements.size();j++){

			// get data from every alarm
			SharedPreferences mSharedPreferences;
			mSharedPreferences = 
					context.getSharedPreferences(String.valueOf(
							alarmElements.get(j)), Context.MODE_PRIVATE);

			// The count comes from the stored alarm_on_key flags, not from what is registered in
			// AlarmManager.
			if (mSharedPreferences.getBoolean("alarm_on_key", false)){
				alarmsCount++;
			}
		}
		
		if(alarmsCount==0){
			Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
			alarmChanged.putExtra("alarmSet", false);
			context.sendBroadcast(alarmChanged);
		} else {
			Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
			alarmChanged.putExtra("alarmSet", true);
			context.sendBroadcast(alarmChanged);
		}
	}
	
}
