package sollezo.quote_it;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sollezo.quote_it.ui.QuoteCursorAdapter;
import sollezo.quote_it.ui.SqlUtil;
import sollezo.quote_it.contentprovider.QuoteItContentProvider;

/**
 * Lists the authors using a Loader. The text typed into the filter field restarts the
 * Loader with a search term, the Loader retrieves a list (Cursor) of matching authors and
 * the cursor is put in an Adapter which populates the ListView.
 */
public class AuthorListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private Uri authorsUri = Uri
			.parse(QuoteItContentProvider.CONTENT_URI + "/authors");

	// This is the Adapter being used to display the list's data
	private static QuoteCursorAdapter cursorAdapter;

	private String logTag = "AuthorFragement";
	private ProgressBar progressBar;
	private TextView emptyView;
	private View rootView;
	private String filterText;
	private ListView listView;
	private boolean initialLoad = false;

	static final String[] fromColumns = { "author", "profession", "nationality" };

	static final int[] toViews = new int[] { R.id.authorName, R.id.authorOccupation,
			R.id.authorNation };
	EditText filterInput;
	int listPosition = 0;



	public boolean isFilterable() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// inflate the author_fragment layout and return its root
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.author_fragment, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		emptyView = (TextView) rootView.findViewById(R.id.emptyAuthSearch);

		filterInput = (EditText) rootView.findViewById(R.id.authorFilter);

		filterInput.setText(filterText);
		filterInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence input, int start, int before, int count) {
				final String filterTextInput = input.toString().trim();
				if (SqlUtil.isSafeInput(filterTextInput)) {
					applyFilter(filterTextInput);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (SqlUtil.isOnlyLetterO(s)) {
					filterInput.setText("o");
					filterInput.setSelection(filterInput.getText().length());
				}
			}
		});

		// setup adapter
		cursorAdapter = new QuoteCursorAdapter(getActivity(), R.layout.author_detail, null, fromColumns,
				toViews, 0);

		setListAdapter(cursorAdapter);

		// start loading
		getLoaderManager().initLoader(2, null, this);

        if (initialLoad) {
            progressBar.setVisibility(View.VISIBLE);
        }

		return rootView;
	}

	// restores the list position and filter
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
            initialLoad = true;
			// restore position on screen
            final SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());

            final boolean shown = sharedPref.getBoolean("aqshown",
                    false);
            if (shown) {
                listPosition = sharedPref.getInt("aqlistpos", 0);
                filterText = sharedPref.getString("aqlistfilter", null);
            }

		} else {
            initialLoad = false;
			listPosition = savedInstanceState.getInt("list_position");
		}
	}

	/**
	 * This is called when the Loader has finished loading data
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader,
			Cursor data) {

		progressBar.setVisibility(View.GONE);
		if (data.getCount() > 0) {
			emptyView.setVisibility(View.GONE);

		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		listView = getListView();
		cursorAdapter.swapCursor(data);
		listView.setSelectionFromTop(
                listPosition, 0);
	}

	// Saves the list state and opens the quotes of the chosen author.
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		progressBar.setVisibility(View.GONE);

		int absPos = listView.getFirstVisiblePosition();
		String filterKey = null;
		if (filterText != null) {
			filterKey = filterText;
		}

		// record the scrolling amount
		final SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor editor = sharedPref.edit();


		// record position in list
		editor.putBoolean("aqshown", true);
		editor.putInt("aqlistpos", absPos);
		editor.putString("aqlistfilter", filterKey);
		editor.commit();

		// Prepare the parameters to pass to the fragment
		TextView authorTextView = (TextView) v.findViewById(R.id.authorName);
		String authorName = authorTextView.getText().toString();

		Bundle bundle = new Bundle();
		bundle.putString("author", authorName);

		// Create new fragment and transaction
		AuthorQuoteFragment authorQuoteFragment = new AuthorQuoteFragment();
		FragmentTransaction transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();

		// Show the fragment in the frame
		authorQuoteFragment.setArguments(bundle);
		transaction.replace(R.id.frame, authorQuoteFragment, "author_quote_fragment");
		transaction.commit();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (listView != null) {
			outState.putInt("list_position", listView.getFirstVisiblePosition());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String rawQuery;
		String[] selSqlArgs = null;
		if (filterText != null) {
			emptyView.setVisibility(View.GONE);
			// Limit search to entries with given word in the author field
			 rawQuery = "SELECT rowid as _id,author,profession,nationality FROM authors WHERE " +
					 "authors MATCH ?";
			 selSqlArgs = new String[] { filterText };
		} else {
			// Return all entries
			rawQuery = "SELECT rowid as _id,author,profession,nationality FROM authors";
		}

		String[] projection = { "author", "profession", "nationality" };
		String selSql = rawQuery;
		String sortSql = null;

		Loader<Cursor> cursorLoader = new AuthorCursorLoader(
				getActivity().getApplicationContext(), authorsUri, projection, selSql,
				selSqlArgs, sortSql);
		return cursorLoader;
	}

	public boolean applyFilter(final String filter) {
		filterText = TextUtils.isEmpty(filter) ? null : filter;
		getLoaderManager().restartLoader(2, null, this);
		return true;
	}

	/**
	 * This is called when the last Cursor provided to onLoadFinished() above
	 * is about to be closed.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.e(logTag, "swap cursor to null");
		cursorAdapter.swapCursor(null);
	}

	/**
	 * A custom Loader that loads relevant cursor on
	 * search changes.
	 */
	private static final class AuthorCursorLoader extends CursorLoader {
		Context context;
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs;
		String sortOrder;


		public AuthorCursorLoader(Context context,
				Uri uri, String[] projection,
				String selection, String[] selectionArgs, String sortOrder) {
			super(context, uri, projection, selection,
					selectionArgs, sortOrder);
			this.context = context;
			this.uri = uri;
			this.projection = projection;
			this.selection = selection;
			this.selectionArgs = selectionArgs;
			this.sortOrder = sortOrder;

		}

		@Override
		public Cursor loadInBackground() {

			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query(uri, projection, selection, selectionArgs, sortOrder);

			// Make sure the Cursor is initialized
			cur.getCount();

			final int authorIndex = cur.getColumnIndex("author");

			// Hand the cursor and its author column to the adapter
			cursorAdapter.updateCursorAndIndex(cur, authorIndex);

			Log.e("LoadinBackgroud", "number of entries found in search = " + cur.getCount());

			return cur;

		}
	}
}
