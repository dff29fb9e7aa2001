package sollezo.quote_it.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Calendar;

import sollezo.quote_it.alarm.AlarmScheduler;

public class ReminderTimeDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

  /**
   * This is set only in onCreateDialog. onTimeSet relies on the dialog having been created there first.
   */
  SharedPreferences prefs;  // Default shared preferences holding the reminder time
  int hour, minute, amPm;
  boolean is24Hour = false;

///////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Use the stored reminder time as the default values for the picker
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // The stored hour is on a 12-hour clock (0-11), with quoteampm 0 for AM and 1 for PM. Defaults
    // are 8:00 AM.
    hour = prefs.getInt("quotehour",8);
    minute  = prefs.getInt("quotemin", 0);
    amPm = prefs.getInt("quoteampm",Calendar.AM);

    // Get if device is in 24hr format.
    if (DateFormat.is24HourFormat(getActivity())) {
      is24Hour = true;
      if (amPm == Calendar.PM) {
        if (hour < 12) {
          hour = hour + 12; // Convert hours from 12hr PM to 24hr
        }
        else {
          hour = 0;
        }
      }
    }

    // The picker's start hour comes from HOUR_OF_DAY, so the 24-hour adjustment above does not
    // change it. Stored 3 with PM gives 15 in both modes.
    final Calendar calendar = Calendar.getInstance();
    // HOUR takes 0-11, the half of the day comes from AM_PM
    calendar.set(Calendar.HOUR, hour % 12);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.AM_PM, amPm);

    // Create a new instance of TimePickerDialog and return it
    return new TimePickerDialog(getActivity(), this,
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        is24Hour);

  }

///////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onTimeSet(TimePicker view, int _hour, int _minute) {

    // this.hour keeps the 24-hour value. Only the local hour is converted to 12-hour form before
    // storing.
    this.hour = _hour;
    this.minute = _minute;
    int hour = _hour;

    // This is 24hr time format so split it into a 12hr time
    if (_hour > 11) {
      amPm = Calendar.PM;
      hour -= 12;  // Change from 24hr to 12hr
    }
    else {
      amPm = Calendar.AM;
    }

    Log.e("TimePicker","Time selected =  " + Integer.toString(hour) + ":" + Integer.toString(minute) + "  am/pm:" + amPm);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("quotehour", hour); //update value
    editor.putInt("quotemin", minute); //update value
    editor.putInt("quoteampm", amPm); //update value
    // commit() writes synchronously, so the new values are stored before the alarm is cancelled
    // and rescheduled.
    editor.commit();

    // Set AlarmManager to use the new time
    AlarmScheduler scheduler = new AlarmScheduler(getActivity());
    scheduler.cancelAlarm(); // Cancels pending notifications
    scheduler.scheduleAlarm();  // Create new notification

  }

}
