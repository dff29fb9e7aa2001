/*
 * Feeds a pager with one FavQuoteFragment per row of a favorites cursor. The page count is the
 * cursor's row count, or 0 when no cursor was given. Each page gets its row's values plus its
 * position and the total count.
 */
package sollezo.quote_it;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import sollezo.quote_it.database.QuoteRecord;

import java.util.Random;

public class FavQuotePageAdapter extends FragmentCacheAdapter {

    Context context = null;
    private Cursor cursor;
    private static String tag = "FavQuotePageAdapter";
    private static int preloadLimit = 3;
    static Random random = new Random();

    public FavQuotePageAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Reads columns by name, so the cursor must carry _id, author, profession, nationality and
     * quote. The favorites query in FavoriteFragment provides _id by aliasing rowid.
     */
    private QuoteRecord createQuoteData(Cursor cursor, int total_rows, int position) {
        QuoteRecord data = new QuoteRecord();
        data.count = total_rows;
        data.position = position;

        data.id = cursor.getInt(cursor.getColumnIndex("_id"));
        data.author = cursor.getString(cursor.getColumnIndex("author"));
        data.profession = cursor.getString(cursor.getColumnIndex("profession"));
        data.nationality = cursor.getString(cursor.getColumnIndex("nationality"));
        data.quote = cursor.getString(cursor.getColumnIndex("quote"));

        return data;
    }

    @Override
    public Fragment getItem(int position) {
        // Moves the single shared cursor to the requested row; the fields must be read right after
        // the move, before any other page repositions it.
        cursor.moveToPosition(position);
        FavQuoteFragment fragment = FavQuoteFragment.newInstance(
                createQuoteData(cursor, getCount(), position),
                context
        );
        return fragment;
    }

    //Returns the number of views available.
    @Override
    public int getCount() {
        if (cursor == null)
            return 0;
        return cursor.getCount();
    }

}
