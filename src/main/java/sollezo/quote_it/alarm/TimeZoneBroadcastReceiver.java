/*
 * On a time zone change, compares the UTC offsets of the stored zone and the current zone at this
 * instant. When they differ, or when no zone was stored yet, it saves the current zone and cancels
 * and re-schedules the daily alarm, so the alarm follows the configured local time in the new
 * zone.
 */
package sollezo.quote_it.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.TimeZone;

public class TimeZoneBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set by onReceive before handleTimeZoneChange runs; handleTimeZoneChange reads preferences
     * through it, so it must not run before onReceive.
     */
    private Context context = null;

    private void handleTimeZoneChange() {
        String storedTimeZone = null;
        String currentTimeZone = null;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        storedTimeZone = sharedPrefs.getString("timezone",null);
        currentTimeZone = TimeZone.getDefault().getID();

        long currenTimeInMills = System.currentTimeMillis();

        // Offsets are compared, not zone ids. Moving between two zones that share the same offset
        // right now, for example both UTC+1, keeps the current alarm; moving from UTC+1 to UTC+2
        // re-arms it.
        if (storedTimeZone == null || (TimeZone.getTimeZone(storedTimeZone).getOffset(currenTimeInMills)
                != TimeZone.getTimeZone(currentTimeZone).getOffset(currenTimeInMills))) {

            //reschedule the ALARM
    /* save the new timezone */
            sharedPrefs.edit().putString("timezone",currentTimeZone).commit();
            Log.e("TimeZoneReceiver","TimeZone time change");
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.cancelAlarm();
            alarmScheduler.scheduleAlarm();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("TimeZoneReceiver","OnTimeChange");
        this.context = context;
        if (intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")) {

            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

            PowerManager.WakeLock wakeLock;
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"sollezo"+":TAG");
            wakeLock.acquire();

            Log.e("TimeZoneReceiver","TimeZoneChanged");

            handleTimeZoneChange();
            wakeLock.release();
        }
    }
}
