/*
 * Runs a full-text search over the quotes and shows the hits both as a list and as a swipeable
 * pager, with a help panel when there is nothing to list. The search icon sends the typed text to
 * submitQuery, which restarts loader 4. onCreateLoader binds the stored query, and onLoadFinished
 * feeds the same cursor to the list adapter and to a new QuotePageAdapter, then decides which of
 * list, pager or help is visible. Tapping a list row opens that row in the pager. The list
 * position, query, pager visibility and page survive recreation.
 */
package sollezo.quote_it;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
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
import android.widget.ScrollView;
import android.widget.Toast;

import sollezo.quote_it.contentprovider.QuoteItContentProvider;
import sollezo.quote_it.ui.QuoteCursorAdapter;
import sollezo.quote_it.ui.SqlUtil;

public class SearchFragment extends ListFragment 
	implements LoaderManager.LoaderCallbacks<Cursor> {
	private ViewPager	 												pager;
	private static QuotePageAdapter	 										pagerAdapter;
	private static QuoteCursorAdapter listAdapter;
	private static ListView 											resultList;
	private ScrollView													helpScroll;
	private ProgressBar													progressBar;
	
	EditText															searchFilter;
	/**
	 * Last submitted search text; onCreateLoader binds it, and onSaveInstanceState stores it as
	 * the filter to restore.
	 */
	private String 														query;
	private String 														tag						= "SearchFragement";
	int 																listPosition  			= 0;
	int 																pagerItem  				= 0;
	private boolean														fresh					= false;
	/**
	 * Whether the pager rather than the list should be shown once results arrive; submitQuery
	 * clears it.
	 */
	boolean																pagerVisible			= false;
	private String 														currentFilter 			= "";
    private ImageView													searchIcon;
    private Uri															contentUri				= QuoteItContentProvider.CONTENT_URI;
	
	// Columns and the list row views they are bound to
	static final String[] fromColumns = {"author","profession","nationality","quote"};
	static final int[] toViews = {R.id.authorNameQuoteList,R.id.authorOccupationQuoteList,
        R.id.authorNationQuoteList,R.id.quoteTextSummary};
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view														= inflater.inflate(R.layout.search_fragment, container, false);
       pager															= (ViewPager)view.findViewById(R.id.vpPagerS);
       progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
       progressBar.setVisibility(View.GONE);
       helpScroll = (ScrollView) view.findViewById(R.id.searchHelpSV);
       helpScroll.setVisibility(View.VISIBLE);
       searchFilter = (EditText) view.findViewById(R.id.searchFilter);
       searchFilter.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View touchedView, MotionEvent event) {
			// Touching the filter leaves the single-quote pager and returns to the list. Returning
			// false lets the EditText still handle the touch itself.
			pager.setVisibility(View.GONE);
            if(resultList!=null) resultList.setVisibility(View.VISIBLE);
			return false;
		}
	});
       searchFilter.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing the text brings back the help panel but does not change the loaded results.
			if(s.toString().length() == 0 ){
				helpScroll.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Replaces the text with "o" and moves the caret to its end, because setText would
			// otherwise leave the caret at the start.
			if(SqlUtil.isOnlyLetterO(s)){
				searchFilter.setText("o");
				searchFilter.setSelection(searchFilter.getText().length());
			}
		};
	});
       // On a restart currentFilter holds the saved query, so copying it into query makes
       // initLoader below rerun the previous search.
       searchFilter.setText(currentFilter);
       query = searchFilter.getText().toString();
       searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
       searchIcon.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String rawQuery = searchFilter.getText().toString().trim();
			// Needs SqlUtil's check and at least three characters after trimming: "ab" only shows
			// the toast, while "abc" is submitted.
			if((SqlUtil.isSafeInput(rawQuery)) & (rawQuery.length()>2)){
				submitQuery(rawQuery);
			}else{
				Toast.makeText(getActivity().getApplicationContext(),getActivity().getString(R.string.min_filter_length), Toast.LENGTH_SHORT).show();
			}
			// Any failure while hiding the keyboard, such as there being no focused view, is
			// ignored so that it cannot affect the search.
			try{
				/* Hide Soft Keyboard */
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 
								 0);
			}catch(Exception e){
				
			}
		}
       });

       
       
       // Starts with no cursor; onLoadFinished supplies the cursor for each search.
       listAdapter = new QuoteCursorAdapter(getActivity(),R.layout.quote_list_lrg,
       		null, fromColumns,toViews,0);
       

		
        setListAdapter(listAdapter); 
        // Uses the same id 4 that submitQuery restarts, so a new search replaces this loader
        // instead of running beside it.
        getLoaderManager().initLoader(4, null, this);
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
            // These four keys match those written in onSaveInstanceState; without them a restart
            // shows the list from the top with an empty filter.
            listPosition = savedInstanceState.getInt("search_list_position");
   	        currentFilter = savedInstanceState.getString("current_filter");
   	        pagerVisible = savedInstanceState.getBoolean("pager_visible",false);
   	        pagerItem = savedInstanceState.getInt("pager_item");
        }
	}
	
	/*
	 * When search cursor is finished, set search pager adapters to display it
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		resultList = getListView();
        // The author column index is passed along with the cursor, so the adapter can index rows
        // by author.
        listAdapter.swapCursorAndIndex(cursor, cursor.getColumnIndex("author"));
        // The list and the pager share one cursor, so list row i and pager page i are always the
        // same quote.
        pagerAdapter = new QuotePageAdapter(getActivity(), getChildFragmentManager(), cursor);
        pager.setAdapter(pagerAdapter);
        resultList.setSelectionFromTop(listPosition,0);
        progressBar.setVisibility(View.GONE);
        if(cursor!=null){
            if(cursor.getCount()>0){
            	// With hits, either the list or the pager at the saved page is shown, depending on
            	// what was visible before recreation.
            	if(!pagerVisible){
                	resultList.setVisibility(View.VISIBLE);
                	helpScroll.setVisibility(View.GONE);
                	pager.setVisibility(View.GONE);
            	}else{
            		pager.setCurrentItem(pagerItem,false);
            		resultList.setVisibility(View.GONE);
                	helpScroll.setVisibility(View.GONE);
            		pager.setVisibility(View.VISIBLE);
            	}
           }else{
        	   // No results for query. Put up help screen.
        	   helpScroll.setVisibility(View.VISIBLE);
        	   resultList.setVisibility(View.GONE);
           }
           // Exactly 7000 rows means the LIMIT in onCreateLoader was reached and some matches are
           // not shown, so the user is told.
           if(cursor.getCount()==7000){
        	   Toast.makeText(getActivity().getApplicationContext(),getActivity().getString(R.string.max_search_results), Toast.LENGTH_SHORT).show();
           }
        }else{
     	   // No cursor for the search: put up help screen
     	   helpScroll.setVisibility(View.VISIBLE);
     	   resultList.setVisibility(View.GONE);
        }

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the list adapter's cursor is released here.
		listAdapter.swapCursor(null);
	}

	/*
	 * Query here!
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The list is hidden and the progress bar shown while the new search runs; onLoadFinished
		// hides the bar again.
		if(resultList!=null) resultList.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
        String[] projection = {"_id","author","profession","nationality","quote"};
        // This is a full-text MATCH over the whole quotes table, ordered by author and capped at
        // 7000 rows. query is bound as the MATCH parameter.
        String selectionClause = "SELECT rowid as _id,author,profession,nationality,quote FROM quotes WHERE quotes MATCH ?"
        		+ " ORDER BY author LIMIT 7000";        
        // The query field is read when the loader is created, so submitQuery must set it before it
        // restarts the loader.
        CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(), contentUri, projection, selectionClause, new String[]{query}, null);
		return loader;
	}
	
	/*
	 * Load single quote when clicked in list
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Works because the pager was built over the same cursor as the list, so the clicked
		// position opens the same quote.
		pager.setCurrentItem(position,false);
		pager.setVisibility(View.VISIBLE);
		resultList.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

    public boolean submitQuery(String query) {
            helpScroll.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            // Cleared so that onLoadFinished shows the new results as a list rather than jumping
            // into the pager.
            pagerVisible = false;
            // Empty text becomes null rather than an empty string.
            this.query = TextUtils.isEmpty(query) ? null : query;
            // restartLoader drops the old loader and calls onCreateLoader again, which reads the
            // query just stored.
            getLoaderManager().restartLoader(4, null, this);
            return true;
    	
    }

    public boolean hidePagerIfShown(){
    	// Returns true only when the pager was visible and both views exist, after switching back
    	// to the list; otherwise it changes nothing.
    	if (pager != null && resultList != null && pager.getVisibility() == View.VISIBLE){
    		pager.setVisibility(View.GONE);
    		pagerVisible = false;
    		resultList.setVisibility(View.VISIBLE);
    		return true;
    	}else{
    		return false;
    	} 	
    }
    
	/*
	 * Save state when leaving
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// resultList is only set after the first load finishes; before that nothing is saved and a
		// restart begins with an empty search.
		if(resultList!=null){
			outState.putInt("search_list_position", resultList.getFirstVisiblePosition());
			// Saves the last submitted query, not the text currently in the filter field.
			outState.putString("current_filter", query);
			outState.putBoolean("pager_visible",pager.getVisibility() == View.VISIBLE);
			outState.putInt("pager_item",pager.getCurrentItem());
		}
	}
	


}
