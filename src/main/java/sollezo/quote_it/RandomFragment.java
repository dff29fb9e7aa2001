/*
 * Shows a random set of quotes in a ViewPager. onCreateView wires the pager to an adapter with no
 * cursor and starts loader 1. onCreateLoader shows the progress bar and builds a MATCH query
 * around a clause from RandomUtil. onLoadFinished hides the bar, hands the cursor to the adapter
 * and returns to the page saved under "frag_position".
 */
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
import sollezo.quote_it.ui.RandomUtil;

public class RandomFragment extends Fragment 
	implements LoaderManager.LoaderCallbacks<Cursor> {
	private ViewPager	 												pager;
	private QuotePageAdapter		 										adapter;
	private String 														tag						= "RandomFragement";
	private boolean														fresh					= false;
	/**
	 * Page to restore once the cursor loads; 0 unless onCreate read a saved value.
	 */
	int 																position      			= 0;
	private ProgressBar													progressBar;
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view														= inflater.inflate(R.layout.random_fragment, container, false);
       pager															= (ViewPager)view.findViewById(R.id.vpPager);
       adapter                                                          = new QuotePageAdapter(getActivity(),getChildFragmentManager(), null);
       pager.setAdapter(adapter);
       progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
       progressBar.setVisibility(View.GONE);
       // progressBar must already be assigned here, because initLoader may call onCreateLoader
       // straight away and that method shows the bar.
       getLoaderManager().initLoader(1, null, this);
       return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//Restore state when restarted
        if(savedInstanceState == null){
   	        //start fresh
   	        fresh = true;
        }else{
   	        //restore
   	        fresh = false;
            position = savedInstanceState.getInt("frag_position");
        }		
	}
	
	/*
	 * When the cursor is loaded, hand it to the pager adapter and restore the page
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		progressBar.setVisibility(View.GONE);
		adapter.swapCursor(cursor);
		// Restores the saved page without animation; on a fresh start this is page 0.
		pager.setCurrentItem(position,false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	
	/*
	 * Query here!
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		progressBar.setVisibility(View.VISIBLE);
        String[] projection = {"rowid","author","profession","nationality","quote"};
        // The random clause is only built when a new loader is created. A loader reused after
        // recreation keeps its cursor, so the restored page index still refers to the same set of
        // quotes.
        String selectionClause = "SELECT rowid as _id,author,profession,nationality,quote FROM quotes WHERE rownbr MATCH '" 
        		+ RandomUtil.randomOrClause(101,200000)
        		+ "'";        
        CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(), QuoteItContentProvider.CONTENT_URI, projection, selectionClause, null, null);
		return loader;
	}
	
	public boolean isFiltered(){
		return false;
	}
	
	/*
	 * Save state when leaving
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// When the view was never created nothing is saved, and the next restore starts at page 0.
		if(pager!=null){
			outState.putInt("frag_position", pager.getCurrentItem());
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
