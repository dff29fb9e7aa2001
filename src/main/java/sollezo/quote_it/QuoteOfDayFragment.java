/*
 * Shows the quote of the day in a ViewPager and lets the user turn its daily notification on or
 * off or open the reminder time picker. onCreateView builds the views and starts loader 0.
 * onCreateLoader builds a MATCH query from the stored "quoteofday" preference. onLoadFinished
 * hands the cursor to the QuotePageAdapter and jumps to the page index that onCreate read from
 * saved state. The enable toggle keeps the "nfyquoteofday" preference and the AlarmScheduler alarm
 * in step.
 */
package sollezo.quote_it;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import sollezo.quote_it.alarm.AlarmScheduler;
import sollezo.quote_it.contentprovider.QuoteItContentProvider;
import sollezo.quote_it.ui.ReminderTimeDialog;

public class QuoteOfDayFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private ViewPager	 												pager;
	private QuotePageAdapter		 										adapter;
	private ToggleButton												enableToggle;
	private ImageView													clockIcon;
	private String 														tag						= "QuoteOfDayFragement";
	/**
	 * Page index to show once the cursor arrives; it stays 0 on a fresh start and is read back
	 * from the "qod_frag_position" key after recreation.
	 */
	int 																position      			= 0;
	boolean																fresh					= false;
	/**
	 * Assigned in onCreateView and read again by the toggle's click listener, so that listener
	 * depends on onCreateView having run first.
	 */
	private static SharedPreferences									prefs;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view														= inflater.inflate(R.layout.quote_of_day_fragment, container, false);
       pager															= (ViewPager)view.findViewById(R.id.vpPagerQoD);
       adapter                                                          = new QuotePageAdapter(getActivity(),getChildFragmentManager(), null);
       pager.setAdapter(adapter);
       prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
       enableToggle = (ToggleButton) view.findViewById(R.id.tb_enable_qod);
       // Defaults to true, so the toggle starts checked until the user has switched notifications
       // off at least once.
       Boolean isEnabled = prefs.getBoolean("nfyquoteofday", true);
       enableToggle.setChecked(isEnabled);
       enableToggle.setOnClickListener(new View.OnClickListener(){

   		@Override
   		public void onClick(View v) {
   			SharedPreferences.Editor edit = prefs.edit();
   			AlarmScheduler scheduler = new AlarmScheduler(getContext());
   			// A ToggleButton flips its checked state before it calls its click listener, so
   			// isChecked here is the state the user just chose.
   			if(enableToggle.isChecked()){
   				edit.putBoolean("nfyquoteofday", true);
   				scheduler.scheduleAlarm();
   			}else{
   				edit.putBoolean("nfyquoteofday", false);
   				scheduler.cancelAlarm();
   			}
   			edit.commit();
   		}
       
       });
       clockIcon = (ImageView) view.findViewById(R.id.qod_clock);
       clockIcon.setOnClickListener(new View.OnClickListener(){

  		@Override
  		public void onClick(View v) {
  			ReminderTimeDialog rtd = new ReminderTimeDialog();
  			rtd.show(getFragmentManager(), "TimePicker");

  		}

       });

       
       // If a loader with id 0 already exists, as after a rotation, initLoader reuses it and
       // delivers its cursor again instead of calling onCreateLoader.
       getLoaderManager().initLoader(0, null, this);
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
            position = savedInstanceState.getInt("qod_frag_position");
        }		
	}
	
	/*
	 * When the cursor is loaded, hand it to the pager adapter
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		// Jumps straight to the restored page without a scroll animation; on a fresh start this is
		// page 0.
		pager.setCurrentItem(position, false);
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
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String[] projection = {"rowid","author","profession","nationality","quote"};
        // The stored int is pasted into the MATCH term, so a preference value of 1234 ends the
        // statement with "WHERE rownbr MATCH '1234'". When the preference is unset, the built-in
        // default is used.
        String selectionClause = "SELECT rowid as _id,author,profession,nationality,quote FROM quotes WHERE rownbr MATCH '" 
        		+ prefs.getInt("quoteofday",201569)
        		+ "'";        
        CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(), QuoteItContentProvider.CONTENT_URI, projection, selectionClause, null, null);
		return loader;
	}
	
	/*
	 * Save state when leaving
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// pager is null if onCreateView never ran; then nothing is stored and getInt falls back to
		// 0 on restore.
		if(pager!=null){
			outState.putInt("qod_frag_position", pager.getCurrentItem());
		}
	}

}
