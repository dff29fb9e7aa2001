/*
 * Checks the daily quote alarm under Robolectric, reading the reminder time and other settings
 * from default shared preferences and the scheduled alarm from the shadow AlarmManager. A test
 * either fires the scheduled alarm's PendingIntent or sends a broadcast (the alarm action, boot,
 * package update or time zone change). It then runs the main looper through AppRunner.waitUntil
 * before checking the stored quote index, the posted notification and the next trigger time.
 * Expected times are compared in whole seconds, so the milliseconds of the current time never
 * affect a result.
 */
package sollezo.quote_it;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import sollezo.quote_it.alarm.AlarmReceiver;
import sollezo.quote_it.alarm.AlarmScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sollezo.quote_it.AppRunner.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /** Stores the reminder time in the app's 12-hour form. */
    static void remindAt(int hour24, int minute) {
        // Splits a 24-hour time into the three stored keys, so 23 gives hour 11 with ampm 1 and 0
        // gives hour 0 with ampm 0; commit() writes at once, so a broadcast sent next already sees
        // the values.
        prefs().edit().putInt("quotehour", hour24 % 12).putInt("quotemin", minute)
                .putInt("quoteampm", hour24 / 12).commit();
    }

    /** The time of day hour24:minute, days after today. */
    static long at(int hour24, int minute, int days) {
        Calendar time = Calendar.getInstance();
        // Days are added before the fields are set, so at(0, 0, 1) is midnight at the start of
        // tomorrow in the default zone.
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour24);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        // Milliseconds are left as they are and dropped by the division, matching alarmSecond,
        // which truncates the same way.
        return time.getTimeInMillis() / 1000;
    }

    static long alarmSecond() {
        // An alarm must be scheduled when this is called; peekNextScheduledAlarm gives null
        // otherwise and the field access throws.
        return alarms().peekNextScheduledAlarm().triggerAtTime / 1000;
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Delivery is queued on the main looper; one idle pass of waitUntil lets the receiver run
        // before the assertions.
        waitUntil(() -> true);
    }

    @Test
    public void theAlarmStoresANewQuoteOfTheDayPostsItAndSetsTheNextOne() throws Exception {
        AppRunner.start();
        // Clearing the index first lets the wait below tell when the receiver has stored a fresh
        // one.
        prefs().edit().putInt("quoteofday", -1).commit();
        // Sending the PendingIntent directly stands in for the AlarmManager reaching the trigger
        // time.
        alarms().peekNextScheduledAlarm().operation.send();
        waitUntil(() -> prefs().getInt("quoteofday", -1) != -1);

        int index = prefs().getInt("quoteofday", -1);
        assertTrue(index >= 0 && index < 204500);
        // rownbr is matched as full-text, so the row is looked up by its stored index.
        Cursor row = BrowseTest.quotes("SELECT author, quote FROM quotes WHERE rownbr MATCH '" + index + "'");
        row.moveToFirst();
        Notification posted = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
        // The notification text is the quote in double quotes followed by the author in brackets.
        assertEquals("\"" + row.getString(1) + "\" (" + row.getString(0) + ")",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app().getString(R.string.channel_id), posted.getChannelId());
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // With no reminder time stored, the receiver re-arms for 08:00 on the next day.
        assertEquals(at(8, 0, 1), alarmSecond());
    }

    @Test
    public void theReceiverIgnoresOtherActionsAndPostsNothingWhenTheDailyQuoteIsOff() {
        prefs().edit().putInt("quoteofday", -1).putBoolean("nfyquoteofday", false).commit();
        // An intent aimed at the receiver with another action must leave the stored index at -1.
        broadcast(new Intent("sollezo.quote_it.alarm.OTHER").setClass(app(), AlarmReceiver.class));
        assertEquals(-1, prefs().getInt("quoteofday", -1));

        // With the daily quote turned off, the alarm action still picks a quote but posts no
        // notification and arms no new alarm.
        broadcast(new Intent("sollezo.quote_it.alarm.ACTION_ALARM").setClass(app(), AlarmReceiver.class));
        assertTrue(prefs().getInt("quoteofday", -1) >= 0);
        assertNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bootRearmsTheAlarmForTheStoredTime() {
        remindAt(0, 0);
        // The intent names no component, so it reaches the receiver through its manifest filter.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Midnight today has always passed, so the only correct next trigger is midnight tomorrow.
        assertEquals(at(0, 0, 1), alarmSecond());
    }

    @Test
    public void anUpdateRearmsTheAlarmForTheStoredTime() {
        remindAt(0, 0);
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(at(0, 0, 1), alarmSecond());
    }

    static String zoneWithOffset(boolean sameAsDefault) {
        long now = System.currentTimeMillis();
        // Offsets are taken at the current instant, so daylight saving in force now counts.
        int offset = TimeZone.getDefault().getOffset(now);
        for (String id : TimeZone.getAvailableIDs()) {
            // The default zone's own id is skipped so that the stored id always differs from the
            // current one.
            if (!id.equals(TimeZone.getDefault().getID())
                    && (TimeZone.getTimeZone(id).getOffset(now) == offset) == sameAsDefault) {
                return id;
            }
        }
        // Fails the test when no other zone has the wanted relation to the default offset.
        throw new AssertionError("no zone");
    }

    @Test
    public void aTimeZoneChangeRearmsTheAlarmWhenTheOffsetDiffers() {
        remindAt(0, 0);
        // A stored zone whose offset differs makes the receiver re-arm the alarm and then store
        // the default zone's id.
        prefs().edit().putString("timezone", zoneWithOffset(false)).commit();
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(at(0, 0, 1), alarmSecond());
        assertEquals(TimeZone.getDefault().getID(), prefs().getString("timezone", null));
    }

    @Test
    public void aTimeZoneChangeWithTheSameOffsetLeavesTheAlarm() {
        // Same offset: the alarm is left alone, so none is scheduled.
        prefs().edit().putString("timezone", zoneWithOffset(true)).commit();
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertNull(alarms().peekNextScheduledAlarm());

        // With no stored zone, a zone change re-arms the alarm.
        prefs().edit().remove("timezone").commit();
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(alarms().peekNextScheduledAlarm() != null);
    }

    @Test
    public void schedulingReadsTheTwelveHourTimeWithItsHalfOfTheDay() {
        // 23:59 is stored as hour 11, minute 59, ampm 1; the scheduler must add the half of the
        // day back to reach 23:59 and not 11:59.
        remindAt(23, 59);
        new AlarmScheduler(app()).scheduleAlarm();

        long today = at(23, 59, 0);
        // If 23:59 today is still ahead (with one second of slack for the run time) it is expected
        // today, otherwise tomorrow; at 23:59:30 today lies 30 seconds in the past, so tomorrow is
        // expected.
        assertEquals(today * 1000 >= System.currentTimeMillis() - 1000 ? today : at(23, 59, 1), alarmSecond());
    }
}
