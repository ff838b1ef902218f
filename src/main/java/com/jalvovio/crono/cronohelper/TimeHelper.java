/*
 * Static helpers shared across the app. They convert between millisecond counts and the
 * hours:minutes:seconds:millis strings used for timing, pick the next firing time of a weekly
 * alarm, and arm and cancel alarms through AlarmManager. They also keep the system alarm
 * status-bar indicator in step with the per-alarm preference files. startAlarmWithPreference and
 * stopAlarmWithPreference must be given the same alarm number so the cancel matches the armed
 * PendingIntent. Stopping then recounts active alarms through calculateAlarmOnStatusBar, which
 * reads alarm ids from the lazily created DataHelper.
 */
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovio.crono.R;
import com.jalvovio.crono.broadcastreceiver.MyAlarmReceiver;
import com.jalvovio.crono.database.DataHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class TimeHelper {

    private static TimePreferences tp;
    private static DataHelper dh;

    /**
     * Built on the first call and reused afterwards, so the Context of that first call is the one
     * the DataHelper is created with; getTP follows the same pattern for TimePreferences.
     */
    public static DataHelper getDB(Context con) {
        if (dh == null) {
            dh = new DataHelper(con);
        }
        return dh;
    }

    public static TimePreferences getTP(Context con) {
        if (tp == null) {
            tp = new TimePreferences(con);
        }
        return tp;
    }

    /**
     * The colon-separated parts are read from the right as millis, seconds, minutes and hours, so
     * "1:02:03:004" gives 3600000 + 120000 + 3000 + 4 = 3723004. Null, any string containing "-"
     * and any part count other than 2 to 4 all yield 0. Only the hours part is parsed as a long.
     */
    public static long timeToMilliseconds(String chrono) {
        long res = 0;
        if (chrono != null) {
            if (!chrono.contains("-")) {
                String[] array = chrono.split(":");
                if (array.length == 2) {
                    res = Integer.parseInt(array[0]) * 1000
                            + Integer.parseInt(array[1]);
                } else if (array.length == 3) {
                    res = Integer.parseInt(array[0]) * 60 * 1000
                            + Integer.parseInt(array[1]) * 1000
                            + Integer.parseInt(array[2]);
                } else if (array.length == 4) {
                    res = Long.parseLong(array[0]) * 60 * 60 * 1000
                            + Integer.parseInt(array[1]) * 60 * 1000
                            + Integer.parseInt(array[2]) * 1000
                            + Integer.parseInt(array[3]);
                }
            }
        }
        return res;
    }

    /**
     * Splits the count into whole hours (not capped at 24), minutes and seconds, then zero-pads
     * minutes and seconds to two digits and millis to three. For example, 3723004 becomes
     * "1:02:03:004", the four-part form timeToMilliseconds reads back. Each non-null TextView gets
     * its own part, and the method locks on the class.
     */
    synchronized public static String formatTime(long milliseconds,
                                                 TextView time_h, TextView time_m, TextView time_s, TextView time_mill) {
        String output = "00:000";
        if (milliseconds >= 0) {
            long seconds = milliseconds / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;

            milliseconds = milliseconds % 1000;
            seconds = seconds % 60;
            minutes = minutes % 60;

            String millisDisplay = String
                    .valueOf(milliseconds);
            String secondsDisplay = String.valueOf(seconds);
            String minutesDisplay = String.valueOf(minutes);
            String hoursDisplay = String.valueOf(hours);

            // One builder is reused for each padded part and is cleared before it is reused for
            // seconds and minutes.
            StringBuilder sb = new StringBuilder();
            // Milliseconds
            if (milliseconds < 10) {
                sb.append("00").append(milliseconds);
                millisDisplay = sb.toString();
            } else if (milliseconds < 100) {
                sb.append("0").append(milliseconds);
                millisDisplay = sb.toString();
            }

            // Seconds
            if (seconds < 10) {
                sb.delete(0, sb.length()).append("0").append(seconds);
                secondsDisplay = sb.toString();
            }

            // Minutes
            if (minutes < 10) {
                sb.delete(0, sb.length()).append("0").append(minutes);
                minutesDisplay = sb.toString();
            }
            // Hours
            output = hoursDisplay + ":" + minutesDisplay + ":"
                    + secondsDisplay + ":" + millisDisplay;

            // The finished string is split again so that every view receives exactly the text that
            // is returned.
            String[] array = output.split(":");
            if (time_h != null) {
                time_h.setText(array[0]);
            }
            if (time_m != null) {
                time_m.setText(array[1]);
            }
            if (time_s != null) {
                time_s.setText(array[2]);
            }
            if (time_mill != null) {
                time_mill.setText(array[3]);
            }
        } else {
            // A negative count leaves the returned "00:000" unchanged and shows zeros in the
            // views.
            if (time_h != null) {
                time_h.setText("0");
            }
            if (time_m != null) {
                time_m.setText("00");
            }
            if (time_s != null) {
                time_s.setText("00");
            }
            if (time_mill != null) {
                time_mill.setText("000");
            }
        }
        return output;
    }

    /**
     * With pos -1 it returns the last entry unchanged. Otherwise it returns entry pos minus entry
     * pos+1, formatted; for example, "0:00:05:000" and "0:00:02:500" give "0:00:02:500". The list
     * must be non-empty and pos+1 must be a valid index, and a negative difference comes back as
     * "00:000".
     */
    public static String difTiempo(int pos, ArrayList<String> data) {

        long aux = 0, aux2 = 0;
        String ret = "";

        ret = data.get(data.size() - 1);

        if (pos != -1) {
            aux = timeToMilliseconds(data.get(pos + 1));
            aux2 = timeToMilliseconds(data.get(pos));
            aux2 -= aux;
            ret = formatTime(aux2, null, null, null, null);
        }

        return ret;
    }

    // Si mi servicio está corriendo devuelve true, si no, false
    public static boolean isMyServiceRunning(Context mContext) {
        // Asking for up to Integer.MAX_VALUE services returns every running service, which is then
        // matched by fully qualified class name.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if ("com.jalvovio.crono.services.MyCountDownService".equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Calcula la siguiente fecha más próxima
    public static Calendar calculateNextAlarmTime(Context con, String time, String next_day) {
        // The current time with seconds cleared; a candidate counts as upcoming only if it is
        // after this moment.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        Calendar next = Calendar.getInstance();
        // The year 5000 sentinel is later than any real candidate, so the first valid day replaces
        // it. The check further down detects that no day was chosen.
        next.set(5000, 1, 1);
        ArrayList<Integer> days = new ArrayList<Integer>();
        if (time.equals("")) {
            time = "08:00";
        }
        // time must have the form "H:MM"; an empty string falls back to 8:00.
        int alarmHour = Integer.valueOf(time.split(":")[0]);
        int alarmMinute = Integer.valueOf(time.split(":")[1]);
        //comprobar si next_day esta vacio
        if (next_day.equals("")) {

            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarmHour);
            c.set(Calendar.MINUTE, alarmMinute);
            c.set(Calendar.SECOND, 0);

            //Añadir hoy o mañana en caso de que la hora sea anterior a la actual
            int day = c.get(Calendar.DAY_OF_WEEK);
            // For a one-off alarm, a time already past today moves the target weekday on by one.
            // Saturday wraps to Sunday because Calendar numbers Sunday 1 and Saturday 7.
            if (c.getTime().before(cal.getTime())) {
                //Si hoy es sábado
                if (day == Calendar.SATURDAY) {
                    day = Calendar.SUNDAY;
                } else {
                    //si no es sábado
                    day += 1;
                }
            }
            days.add(day);

        } else {
            // Entries are compared with the localized day-name strings, so the list must use those
            // exact names joined by ", ". Names that match none of them are skipped.
            String[] split = next_day.split(", ");
            for (int i = 0; i < split.length; i++) {
                if (split[i].equals(con.getResources().getString(R.string.mon))) {
                    days.add(Calendar.MONDAY);
                } else if (split[i].equals(con.getResources().getString(R.string.tue))) {
                    days.add(Calendar.TUESDAY);
                } else if (split[i].equals(con.getResources().getString(R.string.wed))) {
                    days.add(Calendar.WEDNESDAY);
                } else if (split[i].equals(con.getResources().getString(R.string.thu))) {
                    days.add(Calendar.THURSDAY);
                } else if (split[i].equals(con.getResources().getString(R.string.fri))) {
                    days.add(Calendar.FRIDAY);
                } else if (split[i].equals(con.getResources().getString(R.string.sat))) {
                    days.add(Calendar.SATURDAY);
                } else if (split[i].equals(con.getResources().getString(R.string.sun))) {
                    days.add(Calendar.SUNDAY);
                }
            }
        }
        for (int h = 0; h < days.size(); h++) {
            Calendar newCal = Calendar.getInstance();
            newCal.set(Calendar.HOUR_OF_DAY, alarmHour);
            newCal.set(Calendar.MINUTE, alarmMinute);
            // Setting DAY_OF_WEEK keeps the date inside the current calendar week, so the
            // candidate can fall before now.
            newCal.set(Calendar.DAY_OF_WEEK, days.get(h));
            newCal.set(Calendar.SECOND, 0);
            if (newCal.getTime().after(cal.getTime())) {
                if (newCal.getTime().before(next.getTime())) {
                    next = newCal;
                }
            } else {
                // A past candidate moves one week ahead. For example, on Wednesday at 10:00 with
                // Monday and Friday at 09:00, Monday becomes next week's Monday and Friday of this
                // week wins as the earlier date.
                newCal.set(Calendar.DAY_OF_MONTH, newCal.get(Calendar.DAY_OF_MONTH) + 7);
                if (newCal.getTime().before(next.getTime())) {
                    next = newCal;
                }
            }
        }
        // The sentinel survives only when no day name matched, and the alarm then falls back to
        // tomorrow at the requested time.
        if (next.get(Calendar.YEAR) == 5000) {
            next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, alarmHour);
            next.set(Calendar.MINUTE, alarmMinute);
            next.add(Calendar.DAY_OF_MONTH, 1);
            next.set(Calendar.SECOND, 0);
        }
        return next;
    }

    // Muestra Toast de la próxima alarma
    public static void showToast(Context mContext, int day, int hour, int min) {
        // The prefix is followed by zero-padded HH:MM, and a non-zero day count is inserted first.
        // For example, day 2, hour 7 and minute 5 give "... 2d 07:05".
        String aux = mContext.getResources().getString(R.string.alarm_sonara_text);
        String h = String.valueOf(hour);
        String m = String.valueOf(min);
        if (hour < 10) {
            h = "0" + h;
        }
        if (min < 10) {
            m = "0" + m;
        }
        if (day == 0) {
            aux += " " + h + ":" + m;
        } else {
            aux += " " + day + "d " + h + ":" + m;
        }
        Toast.makeText(mContext, aux, Toast.LENGTH_SHORT).show();
    }

    // Activa una alarma
    public static void startAlarmWithPreference(Context mContext, long time_remaining, int number) {

        // Intent para el alarmMAnager.set
        Intent intent = new Intent(mContext, MyAlarmReceiver.class);
        // Activar alarma el sistema (alarm manager)
        intent.putExtra("AlarmNumber", number);
        // The alarm number is the request code, so each alarm has its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces any earlier one armed for that number.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, number,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // time_remaining arrives as a delay and is turned into an absolute wall-clock time, as
        // RTC_WAKEUP expects.
        time_remaining += System.currentTimeMillis();
        calendar.setTimeInMillis(time_remaining);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when the alarm fires, so MyAlarmReceiver gets the broadcast
        // even while the device is asleep.
        am.set(AlarmManager.RTC_WAKEUP, time_remaining, sender);

        // Enviar la notificación de la alarma para que aparezca en la barra de
        // notificaciones
        Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
        // alarmSet true asks the system to show its alarm indicator in the status bar.
        alarmChanged.putExtra("alarmSet", true);
        mContext.sendBroadcast(alarmChanged);

    }

    // Detiene una alarma
    public static void stopAlarmWithPreference(Context mContext, int number) {

        Intent intent = new Intent(mContext, MyAlarmReceiver.class);
        // The same receiver class and request code as in startAlarmWithPreference make this
        // PendingIntent match the armed one, because extras do not count when PendingIntents are
        // compared.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, number,
                intent, 0);
        // Cancelar la alarm manager
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        // Comprobar si hay alarmas activas y entonces, quitar la notificación de la barra superior
        calculateAlarmOnStatusBar(mContext);

    }

    // Calcula si una alarma está activa
    public static void calculateAlarmOnStatusBar(Context mContext) {
        // Recuperar ids de alarmas
        Vector<Integer> alarms = getDB(mContext).getAlarms();
        // Each alarm keeps its settings in a preference file named after its id, and an alarm
        // counts as active when its alarm_on_key flag is true.
        int counter = 0;
        for (int i = 0; i < alarms.size(); i++) {
            SharedPreferences sp = mContext.getSharedPreferences(
                    String.valueOf(alarms.get(i)), Context.MODE_PRIVATE);
            if (sp.getBoolean("alarm_on_key", false)) {
                counter += 1;
            }

        }
        // With no active alarm the indicator is cleared; with one or more it is shown.
        if (counter == 0) {
            // Enviar la no notificacion de la alarma al sistema (barra de notificaciones)
            Intent alarmChanged = new Intent(
                    "android.intent.action.ALARM_CHANGED");
            alarmChanged.putExtra("alarmSet", false);
            mContext.sendBroadcast(alarmChanged);
        } else {
            // Enviar la notificacion de la alarma al sistema (barra de notificaciones)
            Intent alarmChanged = new Intent(
                    "android.intent.action.ALARM_CHANGED");
            alarmChanged.putExtra("alarmSet", true);
            mContext.sendBroadcast(alarmChanged);
        }
    }

    public static Bitmap loadBitmapFromView(View v) {
        Resources r = v.getResources();
        // The bitmap is 70dp square, and the view is laid out as a 50dp square from 10dp to 60dp,
        // which leaves a 10dp black border. At density 2 that is a 140px bitmap with the view
        // drawn from 20px to 120px.
        float bitmapSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
        float frameSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        float viewStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        float viewEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
        Bitmap b = Bitmap.createBitmap((int) bitmapSize, (int) bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.parseColor("#000000"));

        // Setup the FrameLayout to do the measurement
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) frameSize, (int) frameSize);
        params.gravity = Gravity.CENTER;

        FrameLayout frame = new FrameLayout(v.getContext());
        frame.setLayoutParams(params);
        // v must not already have a parent, because addView rejects a child that is attached
        // elsewhere.
        frame.addView(v);
        v.layout((int) viewStart,
                (int) viewStart,
                (int) viewEnd,
                (int) viewEnd);
        frame.draw(c);
        return b;
    }

}
