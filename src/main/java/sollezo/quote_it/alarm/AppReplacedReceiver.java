/*
 * Re-arms the daily quote alarm after this app's package has been replaced by an update. It holds
 * a partial wake lock while AlarmScheduler.scheduleAlarm computes the next trigger time and sets
 * it.
 */
package sollezo.quote_it.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class AppReplacedReceiver extends BroadcastReceiver {


    private  static String TAG = "AppReplacedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG,"app replace intent = "+intent.getAction());

        // Only MY_PACKAGE_REPLACED leads to scheduling; other actions are just logged.
        // scheduleAlarm replaces any alarm still armed, because it reuses an equal PendingIntent.
        if(intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")){

            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

            PowerManager.WakeLock wakeLock;
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"sollezo"+":TAG");
            wakeLock.acquire();

            /* start the alarm */
            Log.e(TAG,"set the alarm after app update");
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.scheduleAlarm();

            wakeLock.release();

        }
    }
}
