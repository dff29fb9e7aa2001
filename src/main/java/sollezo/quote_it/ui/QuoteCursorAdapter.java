package sollezo.quote_it.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import sollezo.quote_it.R;

/*
Custom SimpleCursorAdapter so we can use a AlphabetIndexer to display the first letter of each
entry in the ListView.  Also add custom formatting code.
 */
public class QuoteCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

  private AlphabetIndexer indexer;
  private Cursor cursor;
  private Context context;
  private static String TAG = "QuoteSimpleAdapter";

  public QuoteCursorAdapter(Context new_context,
                            int layout,
                            Cursor c,
                            String[] from,
                            int[] to,
                            int flags) {

    // Call the SimpleCursorAdapter constructor
    super(new_context, layout, c, from, to, flags);

    cursor = c;
    context = new_context;

  }

  /**
   * This returns the cursor last passed to this class. After updateCursorAndIndex, that can differ
   * from the one the base class binds rows from.
   */
  @Override
  public Cursor getCursor() {
    return cursor;
  }

  // Swaps in the new cursor and rebuilds the alphabet index
  public Cursor swapCursorAndIndex(Cursor c, int columnToIndex) {

    // A null cursor leaves the previous indexer in place. The section methods below need a
    // non-null cursor to have been passed at least once, because indexer starts null.
    if (c != null) {
      // The alphabet starts with a space, so section 0 is the space and 'A' is section 1.
      indexer = new AlphabetIndexer(c, columnToIndex, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    cursor = c;

    return super.swapCursor(c);

  }

  // Keeps the new cursor and rebuilds the alphabet index without swapping the adapter's cursor
  public void updateCursorAndIndex(Cursor c, int columnToIndex) {

    if (c != null) {
      // Here 'A' is section 0, because this alphabet has no leading space.
      indexer = new AlphabetIndexer(c, columnToIndex, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    cursor = c;

  }

  @Override
  public int getPositionForSection(int section) {
    return indexer.getPositionForSection(section);
  }

  @Override
  public int getSectionForPosition(int position) {
    return indexer.getSectionForPosition(position);
  }

  @Override
  public Object[] getSections() {
    return indexer.getSections();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // Call Super so the default Views are created
    View view = super.getView(position, convertView, parent);

    TextView quote_num = (TextView) view.findViewById(R.id.quotePosition);
    TextView quote_text = (TextView) view.findViewById(R.id.quoteTextSummary);

    // Display the quote's position in the List
    if (quote_num != null) quote_num.setText((position + 1) + " of " + cursor.getCount());

    // Trim down the quote so it doesn't display more than 50 letters
    if (quote_text != null) {

      String new_quote_text = quote_text.getText().toString();

      // A 60-character quote becomes its first 50 characters plus " ...", which is 54 in all.
      if (new_quote_text.length() > 50) {
        new_quote_text = new_quote_text.subSequence(0,50).toString() + " ...";
      }

      quote_text.setText(new_quote_text);

    }

    return view;

  }

}
