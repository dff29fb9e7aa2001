package sollezo.quote_it.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Writes the picture of a view as a PNG file.
public class QuoteImageSaver {

  private static String TAG = "QuoteImageSaver";

  // Writes the view as <public Pictures>/quotes/<name>.png.
  public static boolean createImage(View view, String name, Context context) {
    File folder = new File(Environment
        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "quotes");
    return writePng(view, new File(folder, name + ".png"));
  }

  // Writes the view as <filesDir>/documents/<name>.png, the folder the FileProvider shares.
  public static boolean saveViewAsImage(View view, String name, Context context) {
    return writePng(view, new File(new File(context.getFilesDir(), "documents"), name + ".png"));
  }

  private static boolean writePng(View view, File file) {
    // A view that has not been laid out has no size to draw.
    if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
      return false;
    }
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      Log.e(TAG, "Could not write " + file + ": " + e.getMessage());
      return false;
    } finally {
      bitmap.recycle();
    }
  }

}
