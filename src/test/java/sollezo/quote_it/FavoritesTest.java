/*
 * Robolectric tests drive the favorites feature end to end, through MainActivity and through the
 * app's content provider. Static helpers insert rows straight into the provider's favorite table
 * and read them back in author order. Each test can then seed favorites without the UI and check
 * both the screens and the stored rows. AppRunner starts the activity and reads views, and
 * BrowseTest supplies the list and pager lookups. Several helpers here are static so other test
 * classes can reuse them.
 */
package sollezo.quote_it;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sollezo.quote_it.contentprovider.QuoteItContentProvider;
import sollezo.quote_it.photoedit.ManipulateTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sollezo.quote_it.AppRunner.click;
import static sollezo.quote_it.AppRunner.page;
import static sollezo.quote_it.AppRunner.screen;
import static sollezo.quote_it.AppRunner.text;
import static sollezo.quote_it.AppRunner.waitUntil;
import static sollezo.quote_it.BrowseTest.list;
import static sollezo.quote_it.BrowseTest.pager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    /**
     * Path of the favorite table under the provider's content URI; every insert, query and delete
     * in these tests goes through it.
     */
    static final Uri FAVORITES = Uri.parse(QuoteItContentProvider.CONTENT_URI + "/favorite");

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Inserts one favorite with a fixed profession and nationality, so tests vary only author and
     * quote; the last test expects a second identical insert to add no row.
     */
    static Uri addFavorite(String author, String quote) {
        ContentValues values = new ContentValues();
        values.put("author", author);
        values.put("profession", "Writer");
        values.put("nationality", "French");
        values.put("quote", quote);
        return resolver().insert(FAVORITES, values);
    }

    /**
     * The whole SQL statement goes in the selection slot, and tests read columns by index: 0 is
     * _id, 1 author, 2 profession, 3 nationality, 4 quote, with rows ordered by author.
     */
    static Cursor favorites() {
        return resolver().query(FAVORITES, null,
                "SELECT rowid as _id,author,profession,nationality,quote FROM favorite ORDER BY author", null, null);
    }

    /** Opens Favorites from the toolbar star and waits for at least this many rows. */
    static ListView openFavorites(MainActivity activity, int rows) {
        // The title check confirms the star switched screens before the list is awaited.
        click(activity, R.id.favorite);
        assertEquals("Favorites", text(activity, R.id.toolbar_title));
        return list(activity, rows);
    }

    /**
     * Current page of the Quote of the Day pager, whose footer holds the favorite, share and edit
     * buttons used below.
     */
    static View quoteOfDayPage(MainActivity activity) {
        return page(pager(activity, R.id.vpPagerQoD));
    }

    /**
     * A share passes when the PNG in documents/ShareQuote.png under the files directory has the
     * shared view's width and height, and when the next started activity is an image/png send
     * whose stream is that file's URI under the app's FileProvider authority.
     */
    static void assertSharedPicture(MainActivity activity, View shared) throws Exception {
        File file = new File(activity.getFilesDir(), "documents/ShareQuote.png");
        byte[] png = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);

        assertEquals(shared.getWidth(), picture.getWidth());
        assertEquals(shared.getHeight(), picture.getHeight());

        // getNextStartedActivity takes the intent off Robolectric's queue, so each share is
        // checked once, before the next share starts.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(FileProvider.getUriForFile(activity, "sollezo.com.quote_it.fileprovider", file),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savingAQuoteAddsItOnceToTheFavorites() {
        MainActivity activity = AppRunner.start();
        View page = quoteOfDayPage(activity);
        page.findViewById(R.id.favoriteFooter).performClick();
        // The second click saves the same quote again, and the count of 1 below shows a repeat
        // save adds no duplicate.
        page.findViewById(R.id.favoriteFooter).performClick();

        Cursor saved = favorites();
        assertEquals(1, saved.getCount());
        // Each stored column must equal the matching text on the page: 1 author, 2 occupation, 3
        // nation, 4 quote.
        saved.moveToFirst();
        assertEquals(text(page, R.id.authorName), saved.getString(1));
        assertEquals(text(page, R.id.authorOccupation), saved.getString(2));
        assertEquals(text(page, R.id.authorNation), saved.getString(3));
        assertEquals(text(page, R.id.quoteText), saved.getString(4));

        // A save on the Search pager's second page leaves the pager shown, on that page.
        click(activity, R.id.home_search_button);
        BrowseTest.search(activity, R.id.searchFilter, "imagination");
        ListView results = list(activity, 2);
        // Opening the second result makes the Search pager start on page 1.
        results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
        ViewPager pager = pager(activity, R.id.vpPagerS);
        page(pager).findViewById(R.id.favoriteFooter).performClick();
        // Waits a full second of wall-clock time because no condition marks the reload as done;
        // the checks then show it neither hid the pager nor moved it off page 1.
        long reloaded = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > reloaded);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void sharingSendsThePictureOfTheQuoteFromBothPages() throws Exception {
        MainActivity activity = AppRunner.start();
        View page = quoteOfDayPage(activity);
        page.findViewById(R.id.shareFooter).performClick();
        assertSharedPicture(activity, page.findViewById(R.id.shareQuoteView));

        // Same share check on the favorites pager, after seeding one row and opening it from the
        // list.
        addFavorite("Voltaire", "We must cultivate our garden.");
        ListView list = openFavorites(activity, 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        View favorite = page(pager(activity, R.id.vpPagerF));
        favorite.findViewById(R.id.shareFooter).performClick();
        assertSharedPicture(activity, favorite.findViewById(R.id.shareQuoteView));
    }

    @Test
    public void editOpensTheCreateScreenWithTheQuoteFromBothPages() {
        MainActivity activity = AppRunner.start();
        View page = quoteOfDayPage(activity);
        String quote = text(page, R.id.quoteText);
        page.findViewById(R.id.editQuote).performClick();
        assertEditing(activity, quote, text(page, R.id.authorName));

        addFavorite("Seneca", "While we are postponing, life speeds by.");
        click(activity, R.id.favorite);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView list = list(activity, 1);

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The favorites page has its own edit button id, separate from the Quote of the Day one.
        page(pager(activity, R.id.vpPagerF)).findViewById(R.id.editFavQuote).performClick();
        assertEditing(activity, "While we are postponing, life speeds by.", "Seneca");
    }

    /**
     * Waits for the Create screen, then checks the quote in the editable text view, the author
     * field, the selected Create home button and the toolbar title.
     */
    static void assertEditing(MainActivity activity, String quote, String author) {
        waitUntil(() -> screen(activity) instanceof QuoteFragment);
        assertEquals(quote, ((ManipulateTextView) activity.findViewById(R.id.quoteText)).getText().toString());
        assertEquals(author, text(activity, R.id.authorText));
        assertTrue(activity.findViewById(R.id.home_custom_quote_button).isSelected());
        assertEquals("Create", text(activity, R.id.toolbar_title));
    }

    @Test
    public void favoritesAreListedFilteredAndOpened() {
        MainActivity activity = AppRunner.start();
        addFavorite("Voltaire", "Common sense is not so common.");
        addFavorite("Mark Twain", "Man is the only animal that blushes. Or needs to.");
        addFavorite("Aristotle", "Man is by nature a political animal.");
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.favorite, 0);
        // Rows come ordered by author: Aristotle at 0, Mark Twain at 1, Voltaire at 2, each with
        // the fixed profession and nationality.
        ListView list = list(activity, 3);
        assertEquals("Aristotle", text(list.getChildAt(0), R.id.authorNameQuoteList));
        assertEquals("Writer", text(list.getChildAt(0), R.id.authorOccupationQuoteList));
        assertEquals("French", text(list.getChildAt(0), R.id.authorNationQuoteList));
        assertEquals("Voltaire", text(list.getChildAt(2), R.id.authorNameQuoteList));

        EditText filter = (EditText) activity.findViewById(R.id.favoriteFilter);
        // Two letters are below the minimum length, so search only shows a toast; "animal" then
        // matches the Twain and Aristotle quotes, leaving 2 rows.
        filter.setText("ab");
        click(activity, R.id.searchIcon);
        assertEquals(activity.getString(R.string.min_filter_length), ShadowToast.getTextOfLatestToast());
        filter.setText("animal");
        click(activity, R.id.searchIcon);
        waitUntil(() -> list.getCount() == 2);
        // Clearing the text brings back all three rows without pressing search.
        filter.setText("");
        waitUntil(() -> list.getCount() == 3);

        // Row 1 is Mark Twain in author order.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ViewPager pager = pager(activity, R.id.vpPagerF);
        assertEquals("Mark Twain", text(page(pager), R.id.authorName));
        // Back hides the pager and shows the list again instead of leaving Favorites.
        activity.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void restartedFavoritesKeepTheSearchedFilterNotUnsearchedText() {
        ActivityController<MainActivity> controller = AppRunner.launcher().setup();
        waitUntil(() -> text(controller.get(), R.id.quoteText) != null);
        addFavorite("Voltaire", "Common sense is not so common.");
        addFavorite("Aristotle", "Man is by nature a political animal.");
        ListView list = openFavorites(controller.get(), 2);
        EditText filter = (EditText) controller.get().findViewById(R.id.favoriteFilter);
        filter.setText("animal");
        click(controller.get(), R.id.searchIcon);
        waitUntil(() -> list.getCount() == 1);
        // Typed but never searched, so after the restart the last searched filter, "animal", still
        // applies and only Aristotle is listed.
        filter.setText("Voltaire's");

        ListView shown = list(AppRunner.restart(controller), 1);
        assertEquals(1, shown.getCount());
        assertEquals("Aristotle", text(shown.getChildAt(0), R.id.authorNameQuoteList));
    }

    @Test
    public void deletingAFavoriteAsksFirstThenRemovesIt() {
        MainActivity activity = AppRunner.start();
        addFavorite("Voltaire", "Common sense is not so common.");
        addFavorite("Seneca", "While we are postponing, life speeds by.");
        ListView list = openFavorites(activity, 2);
        // Row 0 is Seneca, which sorts before Voltaire.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        page(pager(activity, R.id.vpPagerF)).findViewById(R.id.deleteFooter).performClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted while the dialog waits for an answer.
        assertEquals(2, favorites().getCount());
        // In this dialog the negative button is the one that confirms; afterwards only Voltaire is
        // left, both in the list's cursor and in the table.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> list.getCount() == 1);
        assertEquals("Voltaire", ((Cursor) list.getItemAtPosition(0)).getString(1));
        assertEquals(1, favorites().getCount());
    }

    @Test
    public void providerKeepsFavoritesUniqueDeletesByAuthorAndQuoteAndRefusesUnknownUris() {
        AppRunner.start();
        addFavorite("Voltaire", "Common sense is not so common.");
        // Same author and quote again; the count of 2 shows the repeat adds no row.
        addFavorite("Voltaire", "Common sense is not so common.");
        addFavorite("Voltaire", "We must cultivate our garden.");
        assertEquals(2, favorites().getCount());

        // Delete matches author and quote together: the right quote under another author removes 0
        // rows, and the exact pair removes 1.
        assertEquals(0, resolver().delete(FAVORITES, "author=? AND quote=?",
                new String[] {"Seneca", "Common sense is not so common."}));
        assertEquals(1, resolver().delete(FAVORITES, "author=? AND quote=?",
                new String[] {"Voltaire", "Common sense is not so common."}));
        Cursor left = favorites();
        left.moveToFirst();
        assertEquals("We must cultivate our garden.", left.getString(4));
        // A favorite URI with an appended id deletes no row here.
        assertEquals(0, resolver().delete(Uri.withAppendedPath(FAVORITES, "1"), null, null));

        // A path the provider does not serve makes delete and update throw
        // IllegalArgumentException; reaching fail means no exception was thrown.
        Uri unknown = Uri.withAppendedPath(QuoteItContentProvider.CONTENT_URI, "authors");
        try {
            resolver().delete(unknown, null, null);
            fail("delete");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver().update(unknown, new ContentValues(), null, null);
            fail("update");
        } catch (IllegalArgumentException expected) {
        }
    }
}
