package sollezo.quote_it;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import sollezo.quote_it.contentprovider.QuoteItContentProvider;
import sollezo.quote_it.ui.QuoteCursorAdapter;
import sollezo.quote_it.ui.SqlUtil;

/**
 * Lists favorites with a full-text filter and switches to a pager for a single quote. The list and
 * the pager use the same cursor, so a list position is also a pager index.
 */
public class FavoriteFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    //tag for logging
    private String logTag = "Favorite_fragment";
    //This is the Adapter being used to display the list's data.
    private static FavQuotePageAdapter pagerAdapter;
    //pager that displays the individual quotes
    private ViewPager viewPager;
    //progress bar
    private ProgressBar progressBar;
    //list of quotes in folded in sections
    private static QuoteCursorAdapter quoteAdapter;
    //he list view that shows searched or listed quotes
    private ListView listView;
    //filter text
    EditText filterEdit;
    //position of the list
    int listPosition = 0;
    //position of the pager
    int pagerPosition = 0;
    //is pager visible?
    boolean pagerVisible = false;
    //search icon
    private ImageView searchIcon;
    //empty view
    private TextView emptyText;

    private Boolean didSearch = false;

    private String currentFilter = "";
    private String restoredFilter = "";

    /**
     * Columns in a quote summary view
     */
    static final String[] fromColumns = {"author", "profession", "nationality", "quote"};
    private Uri favoriteUri = Uri.parse(QuoteItContentProvider.CONTENT_URI + "/favorite");

    /**
     * These are paired by index with fromColumns, so both arrays must keep the same length and
     * order.
     */
    static final int[] toViewIds = {R.id.authorNameQuoteList, R.id.authorOccupationQuoteList,
            R.id.authorNationQuoteList, R.id.quoteTextSummary};

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // listView is only assigned once the first load finishes, which is why it can still be
        // null here.
        if(listView!=null){
            listView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        String whereClause = "";
        String[] filterArgs = null;
        if (currentFilter.length() == 0) {
            // "rowid as _id" gives the cursor the _id column that Android cursor adapters require.
            // Results are capped at 7000 rows. onLoadFinished treats exactly 7000 as the cap being
            // hit, so both numbers must change together.
            whereClause = "SELECT rowid as _id,author,profession,nationality,quote FROM favorite ORDER BY author LIMIT " + 7000;
        } else {
            emptyText.setVisibility(View.GONE);
            // The filter is bound as the MATCH parameter.
            whereClause = "SELECT rowid as _id,author,profession,nationality,quote FROM favorite WHERE favorite MATCH ?"
                    + " ORDER BY " + "author" + " LIMIT " + 7000;
            filterArgs = new String[]{currentFilter};
        }

        String projection[] = {
                "author",
                "profession",
                "nationality",
        };
        // The whole SELECT statement travels in the selection argument, alongside the projection.
        return new CursorLoader(getActivity().getApplicationContext(), favoriteUri, projection, whereClause, filterArgs, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.favorite_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vpPagerF);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        emptyText = (TextView) view.findViewById(R.id.emptyFavSearch);
        filterEdit = (EditText) view.findViewById(R.id.favoriteFilter);
        filterEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the filter returns to the list. Returning false leaves the touch to the
                // EditText, so focus and cursor placement still work.
                viewPager.setVisibility(View.GONE);
                pagerVisible = false;
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        filterEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (SqlUtil.isOnlyLetterO(s)) {
                    // Calling setText here runs this watcher again with the new text.
                    filterEdit.setText("o");
                    filterEdit.setSelection(filterEdit.getText().length());//set cursor at end of text
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the field after a search reloads the unfiltered list once. Resetting
                // didSearch stops later empty edits from reloading again.
                if (((s.toString().length() == 0 & didSearch))) {
                    emptyText.setVisibility(View.GONE);
                    applyFilter(s.toString());
                    didSearch = false;
                }
            }
        });
        // The watcher is already attached, so restoring the saved filter runs it.
        filterEdit.setText(restoredFilter);
        // currentFilter is read before the loader starts below, so the first load uses the
        // restored filter.
        currentFilter = filterEdit.getText().toString();
        searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filter = filterEdit.getText().toString().trim();
                // The filter is trimmed and needs at least 3 characters. "ab" shows the
                // minimum-length toast, and an empty field does nothing.
                if (SqlUtil.isSafeInput(filter) & (filter.length() > 2)) {
                    applyFilter(filter);
                    didSearch = true;
                } else if (filter.length() != 0) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getActivity().getString(R.string.min_filter_length), Toast.LENGTH_SHORT).show();
                }
                try {
                    // getCurrentFocus() returns null when no view has focus, and the catch turns
                    // that into a no-op.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    //do nothing here.
                }

            }
        });
        // Create an empty adapter we will use to display the loaded data.
        quoteAdapter = new QuoteCursorAdapter(
                getActivity(),
                R.layout.quote_list_lrg,
                null,
                fromColumns,
                toViewIds,
                0);
        // The adapter starts with no cursor and onLoadFinished supplies one. Loader id 5 below is
        // the same id that applyFilter uses.
        setListAdapter(quoteAdapter);
        // Prepare the loader.
        getLoaderManager().initLoader(5, null, this);
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These keys must match the ones written in onSaveInstanceState. A missing int key falls back to 0.
        if (bundle != null) {
            listPosition = bundle.getInt("fav_list_position");
            restoredFilter = bundle.getString("current_filter");
            pagerVisible = bundle.getBoolean("fav_pager_visible", false);
            pagerPosition = bundle.getInt("fav_pager_item");
            didSearch = bundle.getBoolean("did_search", false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        quoteAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        listView = getListView();
        quoteAdapter.swapCursorAndIndex(data, data.getColumnIndex("author"));
        // A new pager adapter is built on every load so that its pages follow the new cursor.
        pagerAdapter = new FavQuotePageAdapter(getActivity(), getChildFragmentManager(), data);
        viewPager.setAdapter(pagerAdapter);
        listView.setSelectionFromTop(listPosition, 0);
        progressBar.setVisibility(View.GONE);

        if ((data != null) && (data.getCount() > 0)) {
            emptyText.setVisibility(View.GONE);

            if (!pagerVisible) {
                listView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            } else {
                // If the pager was showing before, its saved page is restored without animation.
                viewPager.setCurrentItem(pagerPosition, false);
                listView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
            // Exactly 7000 rows means the LIMIT was reached and more matches may exist.
            if (data.getCount() == 7000) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getActivity().getString(R.string.max_search_results), Toast.LENGTH_SHORT).show();
            }


        } else {
            emptyText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The list position is valid as a pager index because both adapters hold the same cursor.
        viewPager.setCurrentItem(position, false);
        viewPager.setVisibility(View.VISIBLE);
        pagerVisible = true;
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the given filter and reloads the favorites with it.
     */
    public boolean applyFilter(String query) {
        // The filter is stored before loader id 5 is used again, so onCreateLoader builds its
        // query from the new value.
        currentFilter = query;
        getLoaderManager().restartLoader(5, null, this);
        return true;
    }

    /**
     * Hides the pager and shows the list again; returns true if the pager was visible.
     */
    public boolean handleBackPress() {
        // Before the views exist this returns false, leaving the back press to the caller.
        if (viewPager != null && listView != null) {
            if (viewPager.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.GONE);
                pagerVisible = false;
                listView.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Saves the list position, filter and pager state into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        // Nothing is saved until the first load has assigned listView. A restore before then keeps
        // the defaults.
        if (listView != null) {
            savedInstance.putInt("fav_list_position", listView.getFirstVisiblePosition());
            savedInstance.putString("current_filter", currentFilter);
            savedInstance.putBoolean("did_search", didSearch);
            savedInstance.putBoolean("fav_pager_visible", viewPager.getVisibility() == View.VISIBLE ? true : false);
            savedInstance.putInt("fav_pager_item", viewPager.getCurrentItem());
        }
    }
}
