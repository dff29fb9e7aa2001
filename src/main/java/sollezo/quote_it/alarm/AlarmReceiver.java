/*
 * Handles the daily alarm broadcast. It keeps the CPU awake with a partial wake lock, picks a new
 * quote index and saves it in shared preferences. When the user has turned on the quote-of-the-day
 * notification, it also reads that quote from the quote database, posts it as an ongoing
 * notification, and asks AlarmScheduler to cancel and re-arm the next daily alarm. The action
 * string checked here must match the one AlarmScheduler puts on its alarm intent, or the broadcast
 * only reaches the logging branch. The channel is created before every post, so it exists on
 * Android 8 and later.
 */
package sollezo.quote_it.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import sollezo.quote_it.MainActivity;
import sollezo.quote_it.R;
import sollezo.quote_it.database.QuoteDatabase;
import sollezo.quote_it.ui.RandomUtil;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private static String TAG = "AlarmReceiver";


    /**
     * Builds a channel with the given id and name, default importance, the package's raw
     * quotesound resource as its sound and no launcher badge. Below API 26 it does nothing, and
     * NotificationCompat ignores the channel id there.
     */
    public void createNotificationChannel(Context context, String notificationId, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel channel = new NotificationChannel(notificationId, name, NotificationManager.IMPORTANCE_DEFAULT);
            // The URI names the resource by type and entry name, so it resolves to raw/quotesound
            // inside this package.
            channel.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/raw/quotesound"),audioAttributes);
            channel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

    }



    @Override
    public void onReceive(Context context, Intent intent) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock;
        // A partial wake lock keeps the CPU running with the screen off while the preference
        // write, database read and notification post finish; it is released at the end of
        // onReceive on every path that returns normally.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"sollezo"+":TAG");
        wakeLock.acquire();

        if ("sollezo.quote_it.alarm.ACTION_ALARM".equals(intent.getAction())) {
            Log.e(TAG,"Alarm receiver fired");
            // These keys and defaults (8:00 AM when nothing was saved) are the same ones
            // AlarmScheduler reads to arm the alarm.
            int savedHour = prefs.getInt("quotehour", 8);
            int savedMin =  prefs.getInt("quotemin",0);
            int savedAmPm = prefs.getInt("quoteampm",Calendar.AM);


            // Today's configured time is built only to log how late the alarm fired; for example,
            // firing at 8:00:05 for an 8:00 setting gives a difference of about 5000 ms, and the
            // value is used for nothing but the log.
            Calendar cfg_calendar = Calendar.getInstance();
            cfg_calendar.setTimeInMillis(System.currentTimeMillis());
            cfg_calendar.set(Calendar.HOUR_OF_DAY,savedHour);
            cfg_calendar.set(Calendar.MINUTE,savedMin);
            cfg_calendar.set(Calendar.SECOND,0);
            cfg_calendar.set(Calendar.AM_PM,savedAmPm);
            Log.e(TAG,"cfg_calendar = " + cfg_calendar.getTimeInMillis() + " time-"+cfg_calendar.getTime().toString());
            Log.e(TAG,"current_+cal = " + Calendar.getInstance().getTimeInMillis() + " time-"+Calendar.getInstance().getTime().toString());
            long difference = Calendar.getInstance().getTimeInMillis()-cfg_calendar.getTimeInMillis();
            Log.e(TAG,"difference = " + difference);

            SharedPreferences.Editor prefEditor = prefs.edit();
            // A new index is drawn on every alarm and committed synchronously before the
            // notification check, so the stored quote of the day changes even when notifications
            // are off.
            int index  = RandomUtil.nextIndex(204500);
            prefEditor.putInt("quoteofday",index);
            prefEditor.commit();

            // Notifications default to off; in that case the receiver stops after saving the
            // index.
            Boolean doNotify = prefs.getBoolean("nfyquoteofday",false);
            if (doNotify) {
                /* get current quote from DB */

                /* set the quote as content within notification */
                String theQuote = "";
                String theAuthor = "";

                // Selects the author and quote of the row whose rownbr column MATCHes the drawn
                // index as text; only the first row of the result is read.
                String sel = "SELECT rowid as _id,author,quote FROM quotes WHERE rownbr MATCH '" + index + "'";
                QuoteDatabase hDB = new QuoteDatabase(context);
                SQLiteDatabase dbrdyr = hDB.getReadableDatabase();
                Cursor cursor = dbrdyr.rawQuery(sel,null);
                cursor.moveToFirst();
                theAuthor = cursor.getString(cursor.getColumnIndex("author"));
                theQuote = cursor.getString(cursor.getColumnIndex("quote"));
                cursor.close();
                hDB.close();

                // Example: quote Be brief with author Anon gives "Be brief" (Anon).
                String notification_txt = "\""+theQuote+"\" ("+theAuthor+")";

                String channel_id   = context.getResources().getString(R.string.channel_id);
                String channel_desc = context.getResources().getString(R.string.channel_desc);
                createNotificationChannel(context,channel_id,channel_desc);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,channel_id);
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


                //*** Open the app when the notification is clicked
                Intent notIntent =  new Intent(context,MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front
                // and hands it the intent instead of stacking a new copy.
                notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across days and
                // replaces its extras with those of notIntent.
                PendingIntent contentIntent =PendingIntent.getActivity(context,0,notIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                // The notification is marked ongoing and is not auto-cancelled, so it stays after
                // a tap. PRIORITY_MAX ranks it on releases before channels, and the timestamp is
                // hidden.
                notificationBuilder
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle("Quote It")
                    .setContentText(notification_txt)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true)
                    .setWhen(0)
                    .setShowWhen(false);
                // The fixed id 1 makes each day's post replace the previous day's notification
                // rather than adding another.
                notificationManager.notify(1,notificationBuilder.build());

                // rescheduleAlarm always moves at least one day ahead of today's slot. This cancel
                // and re-arm runs only inside the notification branch.
                AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                alarmScheduler.cancelAlarm();
                alarmScheduler.rescheduleAlarm();
            }


        } else {

            Log.e(TAG,"Inent not ACTION_ALARM - intent get action = "+intent.getAction());
        }


        // Paired with the acquire above; each receiver call holds the lock only for its own work.
        wakeLock.release();
    }
}
