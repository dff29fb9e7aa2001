package sollezo.quote_it.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

// Only show the Dialog if the user has launched the app at least 10 times and at least
// 2 days have passed since the first launch
public class RatePrompt extends Fragment {

  // Decides whether to show the Dialog.
  public static boolean shouldShowPrompt(Context context) {

    // The file "apprater" and its keys "doneshowagain", "launchcount" and "datefirstlaunch" are
    // also written by RateDialogFragment. Names must match on both sides.
    SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

    // Don't show the prompt if the User has already acknowledged the AppRater.
    if (prefs.getBoolean("doneshowagain", false)) return false;

    SharedPreferences.Editor editor = prefs.edit();

    // Increment app launch counter.
    long launch_count = prefs.getLong("launchcount",0) + 1;
    editor.putLong("launchcount", launch_count);

    // Date of the first launch.
    Long date_firstLaunch = prefs.getLong("datefirstlaunch", 0);

    // If date_firstLaunch is not set, store the current time.
    if (date_firstLaunch == 0) {
      editor.putLong("datefirstlaunch", System.currentTimeMillis());
    }

    editor.commit();
    // date_firstLaunch still holds the value read before the store, which is 0 on the first call.
    // 2*24*60*60*1000 = 172,800,000 ms fits in an int.
    return launch_count >= 10 &&
           System.currentTimeMillis() >= (date_firstLaunch + (2 * 24 * 60 * 60 * 1000));  // 2 days.

  }

}
