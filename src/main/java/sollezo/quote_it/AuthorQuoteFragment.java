package sollezo.quote_it;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import sollezo.quote_it.contentprovider.QuoteItContentProvider;

/**
 * Shows the quotes of one author in a swipeable pager.
 */
public class AuthorQuoteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


	// Handles swiping between views
	private ViewPager pager;
	private QuotePageAdapter pagerAdapter;
	private ProgressBar progressBar;

	private String logTag = "AuthorQuoteFragement";

	private boolean initialLoad = false;
	int position = 0;
  private String authorName = "";


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// inflate the random_fragment layout and return its root
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View v = inflater.inflate(R.layout.random_fragment, container, false);
		pager = (ViewPager)v.findViewById(R.id.vpPager);
		pagerAdapter = new QuotePageAdapter(getActivity(), getChildFragmentManager(), null);
		pager.setAdapter(pagerAdapter);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		getLoaderManager().initLoader(3, null, this);

		return v;
	}


	// reads the author name and restores the pager position
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authorName = getArguments().getString("author", "Voltaire");

		if (savedInstanceState == null) {
      initialLoad = true;

		} else {
      initialLoad = false;
			position = savedInstanceState.getInt("frag_position");
		}
	}

	/**
	 * This is called when the Loader has finished loading data
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		progressBar.setVisibility(View.GONE);
		pagerAdapter.swapCursor(data);
		pager.setCurrentItem(position, false);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("frag_position", pager.getCurrentItem());
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String rawQuery;
      // Limit search to entries with given word for the author field
			 rawQuery = "SELECT rowid as _id,author,profession,nationality,quote FROM quotes " +
					 "WHERE author MATCH \"" + authorName.replace("\"", "\"\"") + "\"";


		String[] projection = { "_id", "author", "profession", "nationality", "quote" };
		String selSql = rawQuery;
		String[] selSqlArgs = null;
		String sortSql = null;

		Loader<Cursor> cursorLoader = new CursorLoader(getActivity().
            getApplicationContext(), QuoteItContentProvider.CONTENT_URI,
                projection, selSql, selSqlArgs, sortSql);
		return cursorLoader;
	}


	/**
	 * This is called when the last Cursor provided to onLoadFinished() above
	 * is about to be closed.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
    pagerAdapter.swapCursor(null);
	}

}
