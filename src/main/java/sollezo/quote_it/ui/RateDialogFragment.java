package sollezo.quote_it.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import sollezo.quote_it.R;

public class RateDialogFragment extends DialogFragment {

  private static String TAG = "AppRater";

  // Opens an e-mail chooser to send feedback together with app and device details.
  private static void sendFeedbackEmail(final Context context, final String category) {

    String device = DeviceInfo.getDeviceName();
    String version = Build.VERSION.RELEASE;
    String appPackageName = null;
    String shortVersion = null;
    int buildNumber = 0;

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      shortVersion = packageInfo.versionName;
      appPackageName = packageInfo.packageName;
      buildNumber = packageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException ex) {
      ex.printStackTrace();
    }

    final String subject = appPackageName + " " + category;

    final String text = "--\n" + "Product:" + appPackageName + "\n" + "Version:" +
        shortVersion + "-" + buildNumber + "\n" +
        "Phone Model:" + device + "\n" + "Android Version:" + version + "\n\n" +
        "--\n\n" + "Enter " + category + ":";

    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
    final Intent sendTo = new Intent(Intent.ACTION_SENDTO,
        Uri.fromParts("mailto","feedback@quoteapp.example",null));
    sendTo.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendTo.putExtra(Intent.EXTRA_TEXT, text);
    context.startActivity(Intent.createChooser(sendTo, "Send email..."));

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.app_rater, container, false);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    SharedPreferences prefs = getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE);

    // One editor is shared by all three buttons. Each button commits only the key it changes.
    final SharedPreferences.Editor editor = prefs.edit();

    // Love the app button
    Button lovebutton = (Button) view.findViewById(R.id.apprater_button_loveit);
    lovebutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Open the app's page in the Play Store
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.quoteapp")));

        // Remember setting to not show the app rating prompt next time the app is launched
        if (editor != null) {
          // Both "love" and "no" set this flag, so RatePrompt.shouldShowPrompt returns false from
          // then on.
          editor.putBoolean("doneshowagain", true);
          editor.commit();
        }

        RateDialogFragment.this.dismiss();

      }
    });

    // Don't like the app button
    Button nobutton = (Button) view.findViewById(R.id.apprater_button_no);
    nobutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The flag is still committed after this call, even though the chooser has already been
        // opened.
        sendFeedbackEmail(getActivity(), "feedback");

        // Remember setting to not show the app rating prompt next time the app is launched
        if (editor != null) {
          editor.putBoolean("doneshowagain", true);
          editor.commit();
        }

        RateDialogFragment.this.dismiss();

      }
    });

    // Not sure about the app button
    Button notsurebutton = (Button) view.findViewById(R.id.apprater_button_notsure);
    notsurebutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Log.e(TAG,"Clicked on Not Sure");

        // Remember this click so we can prompt them again in the future
        if (editor != null) {
          // Set count back to 0 so they won't get prompted again for a while
          editor.putLong("launchcount",0);
          editor.commit();
        }

        RateDialogFragment.this.dismiss();

      }
    });

    return view;

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////

}
