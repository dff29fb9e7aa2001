/*
 * Robolectric checks of MainActivity's first launch: one compares the title, the shown fragment
 * and the quote and author text with a row read through the content provider; the other holds
 * background AsyncTask work, recreates the activity mid-setup, then releases the work.
 */
package sollezo.quote_it;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sollezo.quote_it.contentprovider.QuoteItContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheQuoteOfTheDayFromTheShippedDatabase() {
        MainActivity activity = AppRunner.start();

        assertEquals("Quote of the day", AppRunner.text(activity, R.id.toolbar_title));
        assertTrue(AppRunner.screen(activity) instanceof QuoteOfDayFragment);
        // Expected text comes from this provider query, not literals, so the check follows
        // whatever row it returns.
        Cursor row = activity.getContentResolver().query(QuoteItContentProvider.CONTENT_URI, null,
                "SELECT author, quote FROM quotes WHERE rownbr MATCH '201569'", null, null);
        row.moveToFirst();
        assertEquals(row.getString(1), AppRunner.text(activity, R.id.quoteText));
        assertEquals(row.getString(0), AppRunner.text(activity, R.id.authorName));
    }

    @Test
    public void turningTheScreenDuringSetupEndsItOnTheNewScreenOnly() {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on this executor instead of running, so the recreate below happens
        // before setup's background work finishes.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> controller = AppRunner.launcher().setup();
        controller.recreate();
        background.runAll();

        MainActivity activity = controller.get();
        AppRunner.waitUntil(() -> AppRunner.text(activity, R.id.quoteText) != null);
        // Exactly 1 shows the recreation did not count a second launch.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launchcount", 0));
    }
}
