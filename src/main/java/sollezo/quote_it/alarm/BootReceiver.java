/*
 * After the device finishes booting, sets the daily quote alarm again through
 * AlarmScheduler.scheduleAlarm under a partial wake lock, because alarms registered with
 * AlarmManager do not survive a reboot.
 */
package sollezo.quote_it.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    private static String TAG = "AlarmBootReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action leaves the alarm untouched.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

            PowerManager.WakeLock wakeLock;
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"sollezo"+":TAG");
            wakeLock.acquire();

            /* start the alarm */
            Log.e(TAG,"set the alarm after the boot");
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            // A configured time already past today is pushed to the same time tomorrow.
            alarmScheduler.scheduleAlarm();

            wakeLock.release();
        }

    }
}
