package sollezo.quote_it;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The launcher's part, with Robolectric as the Android host: starts MainActivity from the
 * manifest's launcher intent, lets the first launch finish, prints what the screen shows and
 * saves a picture of the window as target/quote-it.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.start();
        System.out.println("Title:  " + AppRunner.text(activity, R.id.toolbar_title));
        System.out.println("Quote:  " + AppRunner.text(activity, R.id.quoteText));
        System.out.println("Author: " + AppRunner.text(activity, R.id.authorName));

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/quote-it.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + file.getAbsolutePath());
    }
}
