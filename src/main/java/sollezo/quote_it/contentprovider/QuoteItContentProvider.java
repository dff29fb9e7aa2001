/*
 * Serves quotes and saved favourites to other components through one content authority, backed by
 * a quote database and a separate favourite database that onCreate opens. A UriMatcher turns each
 * incoming URI into a numeric code, and every operation switches on that code. query runs
 * caller-supplied SQL against the database that the code selects. insert adds a favourite only
 * when no row with the same author and quote exists. delete clears favourites. delete and update
 * notify observers of the URI they were given, and query cursors register for notifications on
 * that URI.
 */
package sollezo.quote_it.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import sollezo.quote_it.database.FavoriteDatabaseHelper;
import sollezo.quote_it.database.QuoteDatabase;

import java.util.Arrays;
import java.util.HashSet;

public class QuoteItContentProvider extends ContentProvider {

    /**
     * Shared by all instances and filled once by the static block; match returns NO_MATCH for any
     * URI it does not know, which sends each operation to its default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Both helpers are created in onCreate, so every operation relies on onCreate having run
     * first.
     */
    private QuoteDatabase quoteDb;
    private FavoriteDatabaseHelper favoriteDb;

    public QuoteItContentProvider() {

    }

    // Authority of this provider
    static final String PROVIDER_NAME =
            "sollezo.com.quote_it.contentprovider";

    /* Build the Full URI */
    static final String URI =
            "content://" + PROVIDER_NAME + "/quoteit";

    // Base Content Uri
    public static final Uri CONTENT_URI =
            Uri.parse(URI);

    static {
        // Codes: 10 is the whole quote set, 30 the authors, 50 the favourites; the "#" forms (20,
        // 40, 60) match the same path followed by one numeric segment, for example
        // "quoteit/favorite/5" gives 60.
        uriMatcher.addURI(PROVIDER_NAME, "quoteit", 10);
        uriMatcher.addURI(PROVIDER_NAME, "quoteit/#", 20);
        uriMatcher.addURI(PROVIDER_NAME, "quoteit/authors", 30);
        uriMatcher.addURI(PROVIDER_NAME, "quoteit/authors/#", 40);
        uriMatcher.addURI(PROVIDER_NAME, "quoteit/favorite", 50);
        uriMatcher.addURI(PROVIDER_NAME, "quoteit/favorite/#", 60);
    }


    /**
     * Rejects a projection that names any column outside the fixed list; it only validates and
     * never narrows the SQL that query runs.
     */
    private void checkProjection(String[] projection) {

        HashSet<String> requestedColumns, availableColumns;

        String[] allColumns = new String[]
                {"_id", "rowid", "author", "profession", "nationality", "quote", "keywords"};

        // A null projection means "all columns" and passes without a check; duplicate names
        // collapse in the set, so {"quote","quote"} is accepted.
        if (projection != null) {
            requestedColumns =
                    new HashSet<>(Arrays.asList(projection));
            availableColumns =
                    new HashSet<>(Arrays.asList(allColumns));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Only code 50 removes rows, using the caller's selection as the WHERE clause; a null
     * selection deletes every favourite. Code 60 matches but leaves the count at 0, and any other
     * URI throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Default for invalid use case
        int deletedCount = 0;

        int uriType = uriMatcher.match(uri);
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it before the exception is thrown.
        SQLiteDatabase db = favoriteDb.getWritableDatabase();
        switch (uriType) {
            case 50: // All favorites
                deletedCount = db.delete("favorite", selection, selectionArgs);

                break;

            case 60: // Single favorite, nothing is deleted
                uri.getLastPathSegment();
                TextUtils.isEmpty(selection);

                break;
            default:

                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the exact URI are told of a change even when code 60 deleted nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedCount;
    }

    @Override
    public String getType(Uri uri) {
        // Not implementing at this time
        return null;
    }

    /**
     * Inserts into the favourite table only for code 50, after checking for an existing row with
     * the same author and quote, so repeated inserts of one quote leave a single row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Uri _uri = null;

        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = favoriteDb.getWritableDatabase();
        switch (uriType) {
            case 50: // all favorites
                String sql = "SELECT author FROM favorite WHERE author = ? AND quote = ?";
                // String.valueOf turns a missing author or quote into the text "null", and the
                // lookup then compares against that text.
                Cursor cursor = db.rawQuery(sql, new String[]{
                        String.valueOf(contentValues.getAsString("author")),
                        String.valueOf(contentValues.getAsString("quote"))});

                // A new row id is appended to "favorite", for example row 7 gives "favorite7"; a
                // duplicate gives "favorite0", and a failed SQLiteDatabase.insert returns -1,
                // giving "favorite-1".
                _uri = Uri.parse("favorite" + (cursor != null  & cursor.getCount() < 1 ?
                        db.insert("favorite", null, contentValues) : 0L));
                cursor.close();

                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return _uri;
    }

    @Override
    public boolean onCreate() {

        quoteDb = new QuoteDatabase(this.getContext());
        favoriteDb = new FavoriteDatabaseHelper(this.getContext());

        return false;
    }

    /**
     * Expects the whole SQL statement in selection, with selectionArgs binding its "?"
     * placeholders; projection and sortOrder do not reach the SQL. Codes 10 and 30 read the quote
     * database and code 50 reads the favourites. An SQL error is logged and yields null, as does
     * any other URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Runs before the URI is matched, so a bad projection throws even for an unknown URI.
        checkProjection(projection);

        Cursor cursor = null;

        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case 10: // Use Full Quote database

                SQLiteDatabase db = quoteDb.getReadableDatabase();
                try {
                    cursor = db.rawQuery(selection, selectionArgs);

                    // Android cursors run their query lazily; counting forces execution here, so a
                    // bad statement raises SQLiteException inside this try rather than later in
                    // the caller.
                    cursor.getCount();

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLiteException ex) {
                    Log.e("QuoteContent_Provider", "SQL Error URI = " + uri);
                    Log.e("QuoteContent_Provider", "SQL Error " + ex.getMessage());
                }
                break;
            case 30:
                SQLiteDatabase authorDB = quoteDb.getReadableDatabase();

                try {
                    cursor = authorDB.rawQuery(selection, selectionArgs);

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLiteException ex) {
                    Log.e("QuoteContent_Provider", "SQL Error "+ex.getMessage());
                }

                break;

            case 50: // Favorite database
                SQLiteDatabase favorite =  favoriteDb.getReadableDatabase();

                try {
                    cursor = favorite.rawQuery(selection, selectionArgs);

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLiteException ex) {
                    Log.e("QuoteContent_Provider", "SQL Error "+ex.getMessage());
                }
                break;

            // The "#" codes and unknown URIs fall through here and return a null cursor instead of
            // throwing.
            default:
                Log.e("QuoteContent_Provider", "SQL Error - Unknown URI: " + uri);
        }
        return cursor;
    }

    /**
     * Accepts codes 50 and 60 without changing any rows and always returns 0, but still notifies
     * observers; any other URI throws.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        int uriType = uriMatcher.match(uri);
        favoriteDb.getWritableDatabase();
        switch (uriType) {
            case 50: // All favorites, nothing is updated

                break;

            case 60: // Single favorite, nothing is updated

                uri.getLastPathSegment();
                break;
            default:

                throw new IllegalArgumentException("Update:Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 0;

    }
}
