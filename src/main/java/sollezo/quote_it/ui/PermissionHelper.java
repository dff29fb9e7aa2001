/*
 * On Android M and later, checks whether write access to external storage is granted and, if not,
 * shows a dialog that cannot be cancelled; its OK button asks the system for the permission. Two
 * static fields carry state between calls: the last dialog, so a second one is not stacked on top,
 * and the message text, rebuilt before each showing. The context passed in must be an Activity,
 * because the request casts it.
 */
package sollezo.quote_it.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import sollezo.quote_it.R;

public class PermissionHelper {

  /**
   * Static, so it outlives the activity that created it; it is only read to see whether a dialog
   * is still showing.
   */
  public static AlertDialog permissionDialog;
  public static String missing_message = "";
  public static final String[] STORAGE_PERMISSIONS = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  public static void ensureStoragePermission(final Context context) {

    // Below M, permissions are granted at install time, so nothing is checked or shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      boolean hasStoragePermission = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (!hasStoragePermission) {
        // Cleared first so repeated calls do not append the same text again.
        missing_message = "";
        if (!hasStoragePermission) {
          missing_message += "\n\n" + context.getApplicationContext().getResources().getString(R.string.permission_storage);
        }
        showPermissionDialog(context);
      }
    }

  }

  public static boolean hasPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestPermission(Context context) {
    // The result comes back to the activity's onRequestPermissionsResult with request code 200.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ((Activity) context).requestPermissions(STORAGE_PERMISSIONS, 200);
    }
  }

  private static void showPermissionDialog(final Context context) {

    // Don't display a new dialog if there is already one that's showing
    if (permissionDialog != null && permissionDialog.isShowing()) {
      return;
    }

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    alertDialog.setTitle(context.getResources().getString(R.string.permission_needed));
    alertDialog.setMessage(missing_message);
    alertDialog.setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        requestPermission(context);
        dialog.dismiss();
      }
    });
    // The only way out is OK, so dismissing the dialog always goes through the permission request.
    alertDialog.setCancelable(false);
    permissionDialog = alertDialog.create();
    permissionDialog.show();

  }
}
