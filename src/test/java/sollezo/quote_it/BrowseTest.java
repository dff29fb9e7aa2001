/*
 * Checks the reading side of the app through its real screens: Quote of the Day, the daily toggle
 * and clock, the Random pager, search and the author list. Each UI test starts MainActivity with
 * AppRunner.start, clicks views found by id and waits on the main looper while loaders run. Text
 * on screen is compared with rows fetched straight through the content provider by quotes(). The
 * last tests call SqlUtil, RandomUtil, QuoteCursorAdapter and the provider directly without any
 * screen.
 */
package sollezo.quote_it;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import sollezo.quote_it.contentprovider.QuoteItContentProvider;
import sollezo.quote_it.ui.QuoteCursorAdapter;
import sollezo.quote_it.ui.RandomUtil;
import sollezo.quote_it.ui.SqlUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sollezo.quote_it.AppRunner.click;
import static sollezo.quote_it.AppRunner.find;
import static sollezo.quote_it.AppRunner.page;
import static sollezo.quote_it.AppRunner.text;
import static sollezo.quote_it.AppRunner.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    static Cursor quotes(String sql) {
        // The whole SELECT statement goes in the selection argument with no projection; the tests
        // read columns by their position in that SELECT list.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(QuoteItContentProvider.CONTENT_URI, null, sql, null, null);
    }

    static View shown(MainActivity activity, int id) {
        // Gives null when the view is missing or any view above it is not visible.
        return find(activity.getWindow().getDecorView(), id);
    }

    static ViewPager pager(MainActivity activity, int id) {
        // Waits until the pager exists, has pages and its current page fragment has a view, so
        // callers can read page text at once.
        waitUntil(() -> {
            ViewPager pager = (ViewPager) activity.findViewById(id);
            return pager != null && pager.getAdapter().getCount() > 0 && page(pager) != null;
        });
        // Looked up again because the pager found inside the lambda cannot leave it.
        return (ViewPager) activity.findViewById(id);
    }

    static ListView list(MainActivity activity, int minimum) {
        waitUntil(() -> {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            // At least one child must be laid out, so callers can read getChildAt(0) without a
            // null check.
            return list != null && list.getAdapter() != null && list.getCount() >= minimum && list.getChildCount() > 0;
        });
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static void search(MainActivity activity, int field, String query) {
        ((EditText) activity.findViewById(field)).setText(query);
        // click idles the looper only once, so results may still be loading; callers wait with
        // list().
        click(activity, R.id.searchIcon);
    }

    @Test
    public void quoteOfTheDayShowsTheStoredQuote() {
        MainActivity activity = AppRunner.start();
        // The index is stored after start, so the menu action below must reload the quote rather
        // than keep the one already shown.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("quoteofday", 7).commit();

        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.quoteofday, 0);

        Cursor expected = quotes("SELECT author, quote FROM quotes WHERE rownbr MATCH '7'");
        expected.moveToFirst();
        // Loading runs off the main thread, so the text is polled until it matches row 7.
        waitUntil(() -> expected.getString(1).equals(text(activity, R.id.quoteText)));
        assertEquals(expected.getString(0), text(activity, R.id.authorName));
        assertEquals("Quote of the day", text(activity, R.id.toolbar_title));
    }

    @Test
    public void dailyToggleStoresTheFlagAndSetsOrCancelsTheAlarm() {
        MainActivity activity = AppRunner.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Starting the app already arms the alarm while the daily quote is on.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Each click flips the flag and, with it, cancels or re-arms the alarm.
        click(activity, R.id.tb_enable_qod);
        assertFalse(prefs.getBoolean("nfyquoteofday", true));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        click(activity, R.id.tb_enable_qod);
        assertTrue(prefs.getBoolean("nfyquoteofday", false));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void clockSetsTheReminderTimeAndRearmsTheAlarm() {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.qod_clock);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:30 must be stored as hour 1, minute 30, ampm 1.
        picker.updateTime(13, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(1, prefs.getInt("quotehour", -1));
        assertEquals(30, prefs.getInt("quotemin", -1));
        assertEquals(1, prefs.getInt("quoteampm", -1));
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 13);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        // When 13:30 has already passed today, the alarm is expected at 13:30 tomorrow.
        if (next.getTimeInMillis() < System.currentTimeMillis()) next.add(Calendar.DAY_OF_MONTH, 1);
        long trigger = shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
        // Compared in seconds because the trigger keeps milliseconds that the expected Calendar
        // also carries.
        assertEquals(next.getTimeInMillis() / 1000, trigger / 1000);
    }

    @Test
    public void randomShowsAPagerOfQuotesWithTheirAuthors() {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.home_random_button);
        assertEquals("Random", text(activity, R.id.toolbar_title));
        assertTrue(activity.findViewById(R.id.home_random_button).isSelected());

        ViewPager pager = pager(activity, R.id.vpPager);
        int count = pager.getAdapter().getCount();
        assertTrue(count > 1);
        View page = page(pager);
        // The position label counts from one, so the first page reads "1 of " and the page count.
        assertEquals("1 of " + count, text(page, R.id.quotePosition));
        Cursor row = quotes("SELECT author, profession, nationality FROM quotes WHERE quote = '"
                + text(page, R.id.quoteText).replace("'", "''") + "'");
        assertTrue(row.moveToFirst());
        assertEquals(row.getString(0), text(page, R.id.authorName));
        assertEquals(row.getString(1), text(page, R.id.authorOccupation));
        assertEquals(row.getString(2), text(page, R.id.authorNation));
    }

    @Test
    public void searchListsMatchesOpensOneAndGoesBack() {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.home_search_button);
        search(activity, R.id.searchFilter, "imagination");

        // The bundled data gives exactly two matches for this word.
        ListView list = list(activity, 2);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.searchHelpSV).getVisibility());
        // ORDER BY author gives the list's order, so the first row here belongs to the first list
        // item.
        Cursor first = quotes("SELECT profession, nationality FROM quotes WHERE quotes MATCH 'imagination' ORDER BY author");
        first.moveToFirst();
        assertEquals(first.getString(0), text(list.getChildAt(0), R.id.authorOccupationQuoteList));
        assertEquals(first.getString(1), text(list.getChildAt(0), R.id.authorNationQuoteList));
        // Opening the second match must show the pager at the same position, 1.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ViewPager pager = pager(activity, R.id.vpPagerS);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(text(page(pager), R.id.quoteText).toLowerCase().contains("imagination"));

        // The first back hides the pager and shows the list again; the second goes back to Quote
        // of the Day without finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        activity.onBackPressed();
        waitUntil(() -> AppRunner.screen(activity) instanceof QuoteOfDayFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restartedSearchShowsTheSearchedMatchesNotUnsearchedText() {
        ActivityController<MainActivity> controller = AppRunner.launcher().setup();
        waitUntil(() -> text(controller.get(), R.id.quoteText) != null);
        click(controller.get(), R.id.home_search_button);
        search(controller.get(), R.id.searchFilter, "imagination");
        list(controller.get(), 2);
        ((EditText) controller.get().findViewById(R.id.searchFilter)).setText("it's");

        assertEquals(2, list(AppRunner.restart(controller), 2).getCount());
    }

    @Test
    public void searchRefusesShortQueriesAndShowsHelpWithoutMatches() {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.home_search_button);
        // Too short a query is refused with a toast and nothing is searched.
        search(activity, R.id.searchFilter, "ab");
        assertEquals(activity.getString(R.string.min_filter_length), ShadowToast.getTextOfLatestToast());

        search(activity, R.id.searchFilter, "xylophone");
        // The progress bar hides once the empty result arrives; only then may the help view and
        // the hidden list be checked.
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchHelpSV).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void authorsFilterAndOpenTheQuotesOfAnAuthor() {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.home_authors_button);
        // The unfiltered list has one row for each row of the authors table.
        Cursor authors = quotes("SELECT count(*) FROM authors");
        authors.moveToFirst();
        assertEquals(authors.getInt(0), list(activity, 2).getCount());

        ((EditText) activity.findViewById(R.id.authorFilter)).setText("Voltaire");
        waitUntil(() -> ((ListView) activity.findViewById(android.R.id.list)).getCount() == 1);
        ListView list = list(activity, 1);
        assertEquals("Voltaire", text(list.getChildAt(0), R.id.authorName));
        Cursor row = quotes("SELECT profession, nationality FROM authors WHERE author MATCH 'Voltaire'");
        row.moveToFirst();
        assertEquals(row.getString(0), text(list.getChildAt(0), R.id.authorOccupation));
        assertEquals(row.getString(1), text(list.getChildAt(0), R.id.authorNation));

        // Opening an author shows a pager that holds every quote of that author.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitUntil(() -> AppRunner.screen(activity) instanceof AuthorQuoteFragment);
        ViewPager pager = pager(activity, R.id.vpPager);
        Cursor voltaire = quotes("SELECT quote FROM quotes WHERE author MATCH 'Voltaire'");
        assertEquals(voltaire.getCount(), pager.getAdapter().getCount());
        assertEquals("Voltaire", text(page(pager), R.id.authorName));

        // Back returns to the author list with the filter still applied.
        activity.onBackPressed();
        waitUntil(() -> AppRunner.screen(activity) instanceof AuthorListFragment);
        assertEquals("Voltaire", text(list(activity, 1).getChildAt(0), R.id.authorName));
    }

    @Test
    public void sqlUtilRefusesInjectionEndingsAndEscapesQuotes() {
        // Inputs ending in uppercase OR, a quote mark, a semicolon or a hyphen are refused;
        // lowercase or and a lone semicolon pass.
        assertFalse(SqlUtil.isSafeInput("love OR"));
        assertFalse(SqlUtil.isSafeInput("love '"));
        assertFalse(SqlUtil.isSafeInput("love'\""));
        assertFalse(SqlUtil.isSafeInput("love;"));
        assertFalse(SqlUtil.isSafeInput("love-"));
        assertTrue(SqlUtil.isSafeInput("love or"));
        assertTrue(SqlUtil.isSafeInput(";"));
        // Only single quotes are doubled; double quotes are kept.
        assertEquals("O''Reily said \"hi\"", SqlUtil.escapeQuotes("O'Reily said \"hi\""));
        // True only for a single uppercase O; a lowercase o or two letters give false.
        assertTrue(SqlUtil.isOnlyLetterO(new SpannableStringBuilder("O")));
        assertFalse(SqlUtil.isOnlyLetterO(new SpannableStringBuilder("o")));
        assertFalse(SqlUtil.isOnlyLetterO(new SpannableStringBuilder("OO")));
    }

    @Test
    public void randomOrClauseGivesAsManyNumbersAsAskedBelowTheBound() {
        // Asks for 101 numbers below 200000 joined by " OR "; a request for one number gives no
        // separator.
        String[] numbers = RandomUtil.randomOrClause(101, 200000).split(" OR ");
        assertEquals(101, numbers.length);
        assertEquals(1, RandomUtil.randomOrClause(1, 200000).split(" OR ").length);
        for (String number : numbers) {
            int value = Integer.parseInt(number);
            // Every number must lie in [0, bound - count), so here below 199899.
            assertTrue(value >= 0 && value < 200000 - 101);
        }
    }

    @Test
    public void quoteListShortensLongQuotesAndCountsRows() {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "author", "quote"});
        String longQuote = "123456789012345678901234567890123456789012345678901234567890";
        rows.addRow(new Object[] {1, "A", longQuote});
        rows.addRow(new Object[] {2, "B", "Short."});
        QuoteCursorAdapter adapter = new QuoteCursorAdapter(RuntimeEnvironment.getApplication(),
                R.layout.quote_list_lrg, null, new String[] {"author", "quote"},
                new int[] {R.id.authorNameQuoteList, R.id.quoteTextSummary}, 0);
        // With index argument 1, the first row is labelled "1 of 2".
        adapter.swapCursorAndIndex(rows, 1);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View first = adapter.getView(0, null, parent);
        // The 60-character quote is cut to its first 50 characters followed by " ...".
        assertEquals(longQuote.substring(0, 50) + " ...", text(first, R.id.quoteTextSummary));
        assertEquals("1 of 2", text(first, R.id.quotePosition));
        // A short quote is shown unchanged.
        assertEquals("Short.", text(adapter.getView(1, null, parent), R.id.quoteTextSummary));
    }

    @Test
    public void providerRefusesUnknownColumnsAndUris() {
        AppRunner.start();
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            // A projection naming a column the provider does not know throws
            // IllegalArgumentException.
            resolver.query(QuoteItContentProvider.CONTENT_URI, new String[] {"author", "secret"},
                    "SELECT author FROM quotes", null, null);
            fail("unknown column");
        } catch (IllegalArgumentException expected) {
        }
        Uri unknown = Uri.parse(QuoteItContentProvider.CONTENT_URI + "/nothing");
        // A query on an unknown path gives null, while an insert on the same path throws.
        assertNull(resolver.query(unknown, null, "SELECT author FROM quotes", null, null));
        try {
            resolver.insert(unknown, new ContentValues());
            fail("unknown uri");
        } catch (IllegalArgumentException expected) {
        }
    }
}
