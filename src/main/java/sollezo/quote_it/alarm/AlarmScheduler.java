/*
 * Arms, re-arms and cancels the single exact RTC_WAKEUP alarm that sends ACTION_ALARM to
 * AlarmReceiver. Every method rebuilds an equal PendingIntent (same receiver, same action, request
 * code 0), so AlarmManager treats them as one alarm: scheduling again replaces it, and cancelAlarm
 * removes it. The trigger time comes from the saved hour, minute and AM/PM preferences. It is
 * placed on today's date and pushed forward by whole days until it is no longer before now.
 * scheduleAlarm is called after boot, app update and time zone change; rescheduleAlarm is called
 * by AlarmReceiver right after the alarm fires.
 */
package sollezo.quote_it.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class AlarmScheduler {

    private  static String TAG = "Quote_Alarm";
    private  static String RESUBMIT_TAG = "Quote_Alarm - Resubmitt Alarm";
    private  Context context;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, so each interval is one day.
     */
    private static int INTERVAL_MS = 86400000;  /* daily */

    /* Alarm variables */
    private AlarmManager alarmManager ;
    /**
     * Both fields are reassigned by every public method before use, so the methods can be called
     * in any order.
     */
    private PendingIntent pendingIntent;


    /**
     * The context is used for preferences, system services and building the alarm intent.
     */
    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleAlarm() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        int savedHour = prefs.getInt("quotehour", 8);
        int savedMin =  prefs.getInt("quotemin",0);
        int savedAmPm = prefs.getInt("quoteampm",Calendar.AM);

        /* set the Alarm */
        alarmManager      = (AlarmManager)     this.context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this.context,AlarmReceiver.class);
        alarmIntent.setAction("sollezo.quote_it.alarm.ACTION_ALARM");

        // Flags 0 return the existing matching PendingIntent if there is one; matching depends on
        // component, action and request code, not on extras.
        pendingIntent = PendingIntent.getBroadcast(this.context,0,alarmIntent,0);

        /*
        ** Setup time for alarm
        */
        Calendar alarm_time = Calendar.getInstance();
        alarm_time.setTimeInMillis(System.currentTimeMillis());
        // Calendar.HOUR is the 12-hour field, so the saved hour is combined with the AM_PM value
        // set below; for example, hour 8, minute 30 and AM give 8:30 AM today.
        alarm_time.set(Calendar.HOUR,savedHour);
        alarm_time.set(Calendar.MINUTE,savedMin);
        alarm_time.set(Calendar.SECOND,0);
        alarm_time.set(Calendar.AM_PM,savedAmPm);

        Log.e(TAG,"Alarm Set : "+ savedHour + ":" + savedMin + " : " + savedAmPm);
        Log.e(TAG,"alarm calendar = " + alarm_time.getTimeInMillis() + " alarm set time-"+alarm_time.getTime().toString());
        Log.e(TAG,"current calendar  = " + Calendar.getInstance().getTimeInMillis() + " time-"+Calendar.getInstance().getTime().toString());

        // Example: with a setting of 8:00 AM and a current time of 10:15 AM, today's candidate is
        // in the past, so one day is added and the result is 8:00 AM tomorrow.
        if(Calendar.getInstance().getTimeInMillis() > alarm_time.getTimeInMillis()) {
            /* resubmit the alarm for later time basd on alarm intaraval time */

            alarm_time.setTimeInMillis(alarm_time.getTimeInMillis()+INTERVAL_MS);

            /* just in case this calendar stil fall short of current date and time
               push it further by as many intervals as needed */
            if(alarm_time.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                float myNr = 0;
                myNr = Calendar.getInstance().getTimeInMillis()-alarm_time.getTimeInMillis();
                // The remaining gap is divided by one day and rounded up, so a gap of 1.5 days
                // adds 2 intervals and the time lands after now; the float keeps the fraction that
                // integer division would drop.
                int NrOfIntervals =   (int) Math.ceil(myNr / INTERVAL_MS);
                Log.e(TAG, "alarm time  short of current time by " + NrOfIntervals + " intervals");
                alarm_time.setTimeInMillis(alarm_time.getTimeInMillis() + NrOfIntervals * INTERVAL_MS);

            }
            Log.e(TAG,"alarm calendar  new time = " + alarm_time.getTimeInMillis() + " alarm set time-"+alarm_time.getTime().toString());

        } else {
            Log.e(TAG,"Setting for after current time in mill");
        }

        // Exact wake-up alarm on wall-clock time. Setting it with an equal PendingIntent replaces
        // any alarm already pending.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(), pendingIntent);

        Log.e(TAG,"time in mill"+alarm_time.getTimeInMillis() + "  "+alarm_time.getTime().toString() );
        Log.e(TAG,"curr in mill"+Calendar.getInstance().getTimeInMillis()+ "  "+Calendar.getInstance().getTime().toString());
    }

    /**
     * Unlike scheduleAlarm, this method adds one day unconditionally, because it runs right after
     * the alarm fired; an alarm firing at or just after its set time therefore never re-arms for
     * the same moment.
     */
    public void rescheduleAlarm() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        int savedHour = prefs.getInt("quotehour", 8);
        int savedMin =  prefs.getInt("quotemin",0);
        int savedAmPm = prefs.getInt("quoteampm",Calendar.AM);

        /* set the Alarm */
        alarmManager      = (AlarmManager)     this.context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this.context,AlarmReceiver.class);
        alarmIntent.setAction("sollezo.quote_it.alarm.ACTION_ALARM");

        pendingIntent = PendingIntent.getBroadcast(this.context,0,alarmIntent,0);

        /*
         ** Setup time for alarm
         */
        Calendar alarm_time = Calendar.getInstance();
        alarm_time.setTimeInMillis(System.currentTimeMillis());
        alarm_time.set(Calendar.HOUR,savedHour);
        alarm_time.set(Calendar.MINUTE,savedMin);
        alarm_time.set(Calendar.SECOND,0);
        alarm_time.set(Calendar.AM_PM,savedAmPm);

        Log.e(RESUBMIT_TAG,"Alarm Set : "+ savedHour + ":" + savedMin + " : " + savedAmPm);
        Log.e(RESUBMIT_TAG,"alarm calendar = " + alarm_time.getTimeInMillis() + " alarm resumbitted for-"+alarm_time.getTime().toString());
        Log.e(RESUBMIT_TAG,"current calendar  = " + Calendar.getInstance().getTimeInMillis() + " time-"+Calendar.getInstance().getTime().toString());

        /* alarm has been triggered - hence just increment once by the interval time */
        alarm_time.setTimeInMillis(alarm_time.getTimeInMillis()+INTERVAL_MS);

        // Catch-up branch: if the time is still short, for example by 0.25 of a day, ceil gives 1
        // interval and the alarm moves one more day ahead.
        if(alarm_time.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            Log.e(RESUBMIT_TAG, "alarm time  short by:" + (float)
                    (Calendar.getInstance().getTimeInMillis() - alarm_time.getTimeInMillis()) / INTERVAL_MS);
            /** ----------------- **
             ** get intervals count (ceil round up to integer)*/
            float temp = (float)(Calendar.getInstance().getTimeInMillis() - alarm_time.getTimeInMillis()) / INTERVAL_MS;
            int NrOfIntervals = (int) Math.ceil(temp);

            Log.e(RESUBMIT_TAG, "alarm time  short of current time by " + NrOfIntervals + " intervals");
            alarm_time.setTimeInMillis(alarm_time.getTimeInMillis() + NrOfIntervals * INTERVAL_MS);

        }
        Log.e(RESUBMIT_TAG,"alarm calendar  new time = " + alarm_time.getTimeInMillis() + " alarm resumbitted for-"+alarm_time.getTime().toString());

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(), pendingIntent);

    }

    /**
     * Rebuilds the PendingIntent with the same action and request code as the scheduling methods,
     * so cancel matches the armed alarm; a different action or request code would leave that alarm
     * in place.
     */
    public void cancelAlarm()
    {
        alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this.context, AlarmReceiver.class);
        alarmIntent.setAction("sollezo.quote_it.alarm.ACTION_ALARM");
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, alarmIntent, 0);

        if (alarmManager != null){
            alarmManager.cancel(pendingIntent);
            Log.e(TAG,"Alarm canceled ");
        } else {
            Log.e(TAG,"Alarm not found ");

        }
    }
}
