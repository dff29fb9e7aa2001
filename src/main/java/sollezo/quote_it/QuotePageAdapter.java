package sollezo.quote_it;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import sollezo.quote_it.database.QuoteRecord;

/**
 * One QuotePageFragment is built per cursor row. The page count is the cursor's row count, or 0 when
 * there is no cursor.
 */
public class QuotePageAdapter extends FragmentCacheAdapter {
	
	private Cursor cursor;
	private static String TAG = "QuotePageAdapter";
	Context context = null;
	
	/*
	 * Constructor for cursor pager adapter takes a cursor arg
	 */
	public QuotePageAdapter(Context context, FragmentManager fm,  Cursor cursor) {
		super(fm);
		this.context = context;
		this.cursor = cursor;
	}	
	
	/**
	 * This reads whatever row the cursor currently points at, so the caller must move it first.
	 * count and i are copied into the record unchanged.
	 */
	private QuoteRecord buildQuote(Cursor cursor, int count, int i){
		QuoteRecord quote = new QuoteRecord();
		quote.count = count;
		quote.position = i;
		quote.id = cursor.getInt(cursor.getColumnIndex("_id"));
		quote.author = cursor.getString(cursor.getColumnIndex("author"));
		quote.profession = cursor.getString(cursor.getColumnIndex("profession"));
		quote.nationality = cursor.getString(cursor.getColumnIndex("nationality"));
		quote.quote = cursor.getString(cursor.getColumnIndex("quote"));
		return quote;
	}

	@Override
	public Fragment getItem(int position) {
        // The cursor is shared by all pages, so it is positioned for this page before its row is
        // read.
        cursor.moveToPosition(position);
		QuoteRecord quote = buildQuote(cursor, getCount(), position);
		QuotePageFragment qf = QuotePageFragment.newInstance(quote, context);
        return qf;
	}

    /**
     * Swap in a new Cursor and refresh the pages. The old Cursor is
     * <em>not</em> closed. Nothing happens if the given Cursor is the
     * one already set.
     *
     * @param newCursor The new cursor to be used.
     */
    public void swapCursor(Cursor newCursor) {
        if (cursor == newCursor) {
        	return;
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		  int count = 0;
	        if (cursor == null) {
                return 0;
        } else {
                count = cursor.getCount();
        }
        return count;
	}

}
