/*
 * Runs the main screen of a business and people search app, whose three tabs hold a business form,
 * a people form and a results list. Search buttons, keyboard actions and the search menu item all
 * call btnSearch. It checks the form, sends a request through PerformRequestTask and passes the
 * newline-separated reply to populateResults, which fills listAdapter; updateResultsTab then shows
 * either the list or a message. The GPS buttons wait for a location fix and send a reverse-geocode
 * request whose reply fills the where field or the county spinner. The raw reply of a successful
 * search is stored in shared preferences and parsed again by loadPrefs whenever the UI is built.
 */
package ro.galtazo.pg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daltalio.tools.AndTools;
import com.daltalio.tools.StringTools;

import java.util.ArrayList;
import java.util.Locale;

import ro.galtazo.pg.data.ExtArrayAdapter;
import ro.galtazo.pg.data.SearchResult;
import ro.galtazo.pg.net.GPSRequest;
import ro.galtazo.pg.net.PerformRequestTask;
import ro.galtazo.pg.net.PostExecute;
import ro.galtazo.pg.net.SearchBusinessRequest;
import ro.galtazo.pg.net.SearchBusinessResponse;
import ro.galtazo.pg.net.SearchPeopleRequest;
import ro.galtazo.pg.net.SearchPeopleResponse;

/**
 * Extends TabActivity so getTabHost returns the tab host inflated from R.layout.main; tab content
 * views are looked up by position in the order TABS lists them.
 */
public class MainActivity extends TabActivity 
{	
    /**
     * Tag strings passed to newTabSpec; they also mark which form the last search came from,
     * through searchTab.
     */
    private static final String TAB_BUSINESS           = "TAB_BUSINESS";
    private static final String TAB_PEOPLE             = "TAB_PEOPLE";
    private static final String TAB_RESULTS            = "TAB_RESULTS";

    /**
     * Preference keys written by savePrefs and read by loadPrefs: the raw reply text, whether it
     * was a business search, and whether a saved search exists at all.
     */
    private static final String PREF_SEARCHDATA        = "searchdata";    
    private static final String PREF_SEARCHBIZ         = "searchbiz";    
    private static final String PREF_SAVEDSEARCH       = "savedsearch";

    /**
     * Order here must match the order the tabs are added in initUI, because the tab-change
     * animation uses these indices as child positions in the tab content view.
     */
    static final String[] TABS = new String[] { TAB_BUSINESS, TAB_PEOPLE, TAB_RESULTS };

    /**
     * PROGRESS ids select a ProgressDialog in showProgressDialog, while the other ids go through
     * showDialog to onCreateDialog and onPrepareDialog.
     */
    private static final int PROGRESS_SEARCH_DLG       = 0;
    private static final int PROGRESS_GPSFIX_DLG       = 2;
    private static final int PROGRESS_GEOCODE_DLG      = 3;
    private static final int SEARCHERR_DLG             = 1;
    private static final int GEOCODEERR_DLG            = 4;
    private static final int ABOUT_DLG                 = 5;
    private static final int NA_DLG                    = 6;
    
    /**
     * Item ids for the result row context menu, read back in onContextItemSelected.
     */
    private static final int MID_VIEW                  = 1;
    private static final int MID_CALL                  = 2;
    private static final int MID_MAP                   = 3;
    private static final int MID_EMAIL                 = 4;
    private static final int MID_WEB                   = 5;
    private static final int MID_SMS                   = 6;
    private static final int MID_ADD                   = 7;
    private static final int MID_SHARE                 = 8;
    
    /**
     * Tag of the form the current or restored search came from; null means no search has run. Back
     * key, new-search menu, savePrefs and the empty-results message all branch on it.
     */
    String      searchTab = null;
    /**
     * Set when the geocode progress dialog is cancelled so the late reply in onGPSFix is dropped.
     */
    boolean     geocodeCancelled;
    TabHost     th;
    /**
     * Set when the search progress dialog is cancelled; the search callback then returns without
     * touching the list, and updateResultsTab shows the cancelled message.
     */
    boolean     searchCancelled;
    /**
     * Most recent progress dialog, replaced on every showProgressDialog call; callbacks dismiss
     * whatever it holds at that moment.
     */
    ProgressDialog progressDialog;
	/**
	 * Error text of the last search, or null on success; shown in the error dialog and in the
	 * empty results view, and it stops savePrefs from storing the reply.
	 */
	String      searchErrorMsg;
	String      geocodeErrorMsg;
    /**
     * Tag of the tab on screen, kept by the tab-change listener; used to pick the slide direction
     * and which menu and search to use.
     */
    String      currentTab = null;
    private ListView    listView;
    private TextView    emptyView;
    /**
     * Loaded once per initUI and reused for every tab switch.
     */
    Animation   slideLeftIn;
    Animation   slideLeftOut;
    Animation   slideRightIn; 
    Animation   slideRightOut;
    
    /**
     * Holds the parsed results; filled by populateResults and read by list, click and context-menu
     * code through the row position in ViewHolder.
     */
    ArrayAdapter<SearchResult> listAdapter;
    ArrayAdapter<CharSequence> spinnerAdapter;

    /**
     * Row padding in pixels, 0 until the first row is drawn; computed from the screen density in
     * getView.
     */
    int         resultItemPadding = 0;
    private LocationListener gpsLocationListener;
    private LocationListener networkLocationListener;
    private SharedPreferences prefs;
    /**
     * Latest coordinates from setLatLng, sent with the reverse-geocode request.
     */
    private double lat;
    private double lng;
    /**
     * Raw reply and its kind from the last populateResults call, written to preferences by
     * savePrefs.
     */
    private String searchResultString;
    private boolean searchResultBusiness;
    /**
     * Row whose context menu is open, set in onCreateContextMenu and reset to null when the menu
     * closes.
     */
    private SearchResult selectedItem;
    
    /**
     * Cached views of a recycled result row, stored as the row's tag so getView skips findViewById
     * on reuse.
     */
    class ViewHolder
    {
    	/**
    	 * List position the row currently shows; updated on each getView because recycled rows
    	 * move between positions.
    	 */
    	int         position;
    	TextView    name;
    	TextView    address;
    	boolean     pressed;
    }
    
    /**
     * A single instance is shared by all rows; the row itself is found through its ViewHolder tag,
     * not through the listener.
     */
    class ListItemClickedListener implements OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
        	ViewHolder vh = (ViewHolder)v.getTag();
            listItemClicked(listAdapter.getItem(vh.position)); 
        }
    }
    
    /**
     * Repaints rows when keyboard or trackball selection moves, since row backgrounds are set by
     * hand instead of by a selector.
     */
    class ListItemSelectedListener implements OnItemSelectedListener
	{
    	/**
    	 * Previous selected row and its position, so its background can be restored when selection
    	 * moves away; -1 and null mean none.
    	 */
    	private int lastPosition = -1;
    	private View lastSelectedView = null;

    	@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
    		// setItemBackground reads the view's selected state, so calling it on the old row
    		// repaints it with its normal stripe and calling it on the new row gives the selector
    		// background.
    		if (lastSelectedView != null) 
    		{
                // Let the view we had selected go back to normal.
    			setItemBackground(lastSelectedView, lastPosition);
    		}

            // Make the new view be selected.
    		setItemBackground(view, position);

            lastSelectedView = view;
            lastPosition = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			if (lastSelectedView != null) 
			{
                // Let the view we had selected go back to normal.
				setItemBackground(lastSelectedView, lastPosition);
			}

            // Forget the old row so a later selection does not repaint a view that may since be
            // recycled.
            lastSelectedView = null;
            lastPosition = -1;
		}
	}
    
	@Override
	protected void onDestroy() 
	{
    	// Clearing waitingForFix stops setLatLng from starting a geocode request after the
    	// activity is gone.
    	gpsLocationListener = null;
    	networkLocationListener = null;
    	waitingForFix = false;
    	// Pairs with the Constants.loadAssets call in onCreate.
    	Constants.unloadAssets();
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
    	// Location updates stop while the activity is paused and start again in onResume.
    	LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	lm.removeUpdates(gpsLocationListener);
    	lm.removeUpdates(networkLocationListener);
    	// When finishing, the back key has already cleared the saved-search flag, and saving here
    	// would set it again.
    	if (!isFinishing())
    	{
    		savePrefs();
    	}
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
    	LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Minimum time and distance of 0 ask for every update; both providers report to the
		// listeners made in initGPS.
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
	}

	/**
	 * Rewrites the whole preference set; results are saved only after a search that ended without
	 * an error, otherwise the saved flag is set to false.
	 */
	private void savePrefs() 
	{
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first drops any older reply, so the three keys always describe the same search.
        editor.clear();
        if (searchTab != null && searchErrorMsg == null) 
        {
        	editor.putBoolean(PREF_SAVEDSEARCH, true);
        	editor.putBoolean(PREF_SEARCHBIZ, searchResultBusiness);
        	editor.putString(PREF_SEARCHDATA, searchResultString);
        } 
        else 
        {
        	editor.putBoolean(PREF_SAVEDSEARCH, false);
        }

        // commit writes synchronously, so the values are stored before onPause or setLanguage goes
        // on.
        editor.commit();
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Assets must be loaded before initUI, which sets Constants.helveticaFont on views.
		Constants.loadAssets(getAssets());

		// Preferences file named after the app name string, private to the app.
		prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

    	// initGPS runs first so a last known location can set fix before any GPS button is
    	// pressed.
    	initGPS();
		initUI();
	}
    
    /**
     * Switches the app locale and rebuilds the whole UI so texts come from the new language
     * resources.
     */
    private void setLanguage(String lang) 
    {
    	String oldLang = Locale.getDefault().getLanguage();
    	if (!oldLang.equals(lang)) 
    	{
    		// The current results are saved first because initUI makes a new adapter and ends with
    		// loadPrefs, which parses the saved reply again into the rebuilt list.
    		savePrefs();
            Locale locale = new Locale(lang); 
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            Resources res = getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(config, dm);
    	}
        
    	// Runs even when the language did not change; the list is then restored from whatever was
    	// saved last.
    	initUI();
    }
    
    /**
     * Creates both location listeners and seeds lat and lng from the last known location, GPS
     * before network; if neither provider has one, fix stays false until an update arrives.
     */
    private void initGPS() 
    {
    	LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	gpsLocationListener = new PGLocationListener(this);
    	networkLocationListener = new PGLocationListener(this);
    	Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	if (gpsLocation != null) 
    	{
    		setLatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
    	}
    	else
    	{
        	Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	if (networkLocation != null) 
        	{
        		setLatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
        	}
    	}
    }

	/**
	 * Builds every view and listener from scratch; it runs from onCreate and again after each
	 * language change, and ends by restoring saved results.
	 */
	private void initUI()
	{
		/* Tab initialization */
        setContentView(R.layout.main);

        // The three tabs are added in TABS order, which the tab-change listener depends on.
        th = getTabHost();
        
        TabHost.TabSpec ts = th.newTabSpec(TAB_BUSINESS);
        ts.setIndicator(getString(R.string.tab_business),
        		        getResources().getDrawable(R.drawable.tab_business_icon));
        ts.setContent(R.id.tabid_business);
        th.addTab(ts);

        ts = th.newTabSpec(TAB_PEOPLE);
        ts.setIndicator(getString(R.string.tab_people),
        		        getResources().getDrawable(R.drawable.tab_people_icon));
        ts.setContent(R.id.tabid_people);
        th.addTab(ts);
        
        ts = th.newTabSpec(TAB_RESULTS);
        ts.setIndicator(getString(R.string.tab_results),
        		        getResources().getDrawable(R.drawable.tab_results_icon));
        ts.setContent(R.id.tabid_results);
        th.addTab(ts);

        // Starting on the business tab; currentTab is set by hand because the listener is attached
        // afterwards.
        th.setCurrentTabByTag(TAB_BUSINESS);
        currentTab = TAB_BUSINESS;
        
		slideLeftIn  = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn  = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		
		// Slides the old and new tab contents in the direction of travel. Moving from business,
		// index 0, to results, index 2, gives oldPos 0 below newPos 2, so both slide left; going
		// back from results to people, 2 to 1, slides right.
		th.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String newTab) 
			{
				if (currentTab == newTab) 
				{
					return;
				}
				
				// Hides any keyboard left open by the form being left.
				AndTools.hideKeyboard(MainActivity.this);
				
				int newPos = -1;
				int oldPos = -1;
								
				// Both indices come from TABS; they stay -1 for a tag not in the array.
				for (int i = 0; i < TABS.length; i++) 
				{
					if (TABS[i].equals(newTab)) 
					{
						newPos = i;
					}
					if (TABS[i].equals(currentTab)) 
					{
						oldPos = i;
					}
				}
				
			    // Tab content children are in the order the tabs were added, so TABS indices
			    // address them directly.
			    final View oldView = th.getTabContentView().getChildAt(oldPos);
			    final View newView = th.getTabContentView().getChildAt(newPos);
			    
			    if (oldPos < newPos) 
			    {
			    	oldView.startAnimation(slideLeftOut);
			    	newView.startAnimation(slideLeftIn);
			    }
			    else 
			    {
			    	oldView.startAnimation(slideRightOut);
			    	newView.startAnimation(slideRightIn);
			    }
			    
			    currentTab = newTab;
			}
		});

        // Pressing done in the where field runs the business search without the button.
        EditText whereEdit = (EditText)findViewById(R.id.search_where);
		whereEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
                    btnSearch(true);
                    handled = true;
                }
                return handled;
			}
		});
		
        // Next on last name moves to first name; next on first name moves to city and opens the
        // county spinner; next on street moves to number; done on number runs the people search.
        final EditText lnEdit = (EditText)findViewById(R.id.search_lastname);
        final EditText fnEdit = (EditText)findViewById(R.id.search_firstname);
		
		lnEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) 
				{
					fnEdit.requestFocus();
                    handled = true;
                }
                return handled;
			}
		});
		
        final Spinner countySpinner = (Spinner)findViewById(R.id.search_county);
		final EditText cityEdit = (EditText)findViewById(R.id.search_city);
		
		fnEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) 
				{
					cityEdit.requestFocus();
					// performClick opens the spinner's choice list so the county can be picked
					// right after the names.
					countySpinner.performClick();
                    handled = true;
                }
                return handled;
			}
		});

        final EditText strEdit = (EditText)findViewById(R.id.search_street);
		final EditText noEdit = (EditText)findViewById(R.id.search_no);
		
		strEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) 
				{
					noEdit.requestFocus();
                    handled = true;
                }
                return handled;
			}
		});
		
		noEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
                    btnSearch(false);
                    handled = true;
                }
                return handled;
			}
		});
				
		// County names come from a string array; position 0 counts as no county chosen in
		// btnSearch.
		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.array_counties, R.layout.spinner_view);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countySpinner.setAdapter(spinnerAdapter);
		
		/* Result list */
		
		listView = (ListView)findViewById(R.id.resultlist);
        // The empty view and the list take turns as the results tab's content in updateResultsTab.
        emptyView = (TextView)findViewById(R.id.resultempty);
        emptyView.setTypeface(Constants.helveticaFont);        

        // Selected rows get their background set by hand.
    	listView.setOnItemSelectedListener(new ListItemSelectedListener());

        // Rows get this click listener in getView; the ListView's own item click is not used.
        final ListItemClickedListener itemClickListener = new ListItemClickedListener();
        
        // Row views are built here instead of by a plain ArrayAdapter so each row gets stripes,
        // padding, a call button and a context menu.
        listAdapter = new ExtArrayAdapter<SearchResult>(this, R.layout.result)
    	{
	    	@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{
	    		/* 
	    		 * Use ViewHolders so that Android only inflates max number of visible elements.  
	    		 * Store the list position on the item so it is available to the onClick event handler.
	    		 */
	            final SearchResult item = getItem(position);
	            ViewHolder viewHolder;
                // Only new rows are inflated and registered for the context menu; recycled rows
                // keep their registration and ViewHolder.
                if (convertView == null) 
                {
                    convertView = getLayoutInflater().inflate(R.layout.result, null);
                    registerForContextMenu(convertView);
                    viewHolder = new ViewHolder();
                    viewHolder.name = (TextView)convertView.findViewById(R.id.result_name);
                    viewHolder.name.setTypeface(Constants.helveticaFont);
                    viewHolder.address = (TextView)convertView.findViewById(R.id.result_address);
                    convertView.setTag(viewHolder);
                } 
                else 
                {
                    viewHolder = (ViewHolder)convertView.getTag();
                }
                
                // Lines are joined with newlines and empty parts are left out: with no address and
                // a phone, the text is the city line, a newline, then the phone.
                viewHolder.name.setText(item.getName());
                String text = "";
                String address = item.getAddress();
                if (address.length() > 0) 
                {
                	text += address + "\n";
                }
                text += item.getCityCounty();
                String phone = item.getPhone();
                if (phone.length() > 0) 
                {
                	text += "\n" + phone;
                }
                
                viewHolder.address.setText(text);
                
                // Position is saved on every bind because click and context-menu code read it from
                // the tag.
                viewHolder.position = position;
                // 10 dp converted to pixels once, with 0.5 for rounding: at density 1.5, 10 × 1.5
                // + 0.5 = 15.5, stored as 15.
                if (resultItemPadding == 0) 
                {
            		final float scale = getResources().getDisplayMetrics().density;
            		resultItemPadding = (int)(10 * scale + 0.5f);
                }

                // Background and padding depend on position parity and selection, so they are
                // reset on every bind of a recycled row.
                setItemBackground(convertView, position);
                
                convertView.setOnClickListener(itemClickListener);
                
                final View resultCall = convertView.findViewById(R.id.result_call);

                // Call buttons alternate between two drawables by position parity, matching the
                // row stripes.
                resultCall.setBackgroundDrawable(getResources().getDrawable(position % 2 == 0 ? R.drawable.yellow_button_1 : R.drawable.yellow_button_2));
                resultCall.setOnClickListener(new OnClickListener()
 	            {
	                @Override
                    public void onClick(View v) 
                    {
 	                	AndTools.dialPhone(MainActivity.this, item.getPhoneForDialing());
 	                }
                });

                return convertView;
            }
        };
        
        listView.setAdapter(listAdapter);
        // Puts the list or empty view in place for the new adapter before any saved results are
        // loaded.
        updateResultsTab();

        /* Search button */
        
        findViewById(R.id.btn_search_business).setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	btnSearch(true);
            }
        });

        findViewById(R.id.btn_search_people).setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	btnSearch(false);
            }
        });
        
        /* GPS button */

        findViewById(R.id.search_gps_business).setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	btnGPS(true);
            }
        });

        findViewById(R.id.search_gps_people).setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	btnGPS(false);
            }
        });
        
        // Restoring runs last, after listAdapter and the results tab views exist.
        loadPrefs();
    }

	/**
	 * Rebuilds the results list from the reply stored by savePrefs and points searchTab at the
	 * form it came from, so back and new search act as after a live search.
	 */
	private void loadPrefs() 
	{
		boolean savedSearch = prefs.getBoolean(PREF_SAVEDSEARCH, false);
		if (savedSearch) 
		{
			// With the saved flag set, a missing business flag defaults to a business search.
			boolean searchBusiness = prefs.getBoolean(PREF_SEARCHBIZ, true);
			searchTab = searchBusiness ? TAB_BUSINESS : TAB_PEOPLE;
            try
            {
	            populateResults(prefs.getString(PREF_SEARCHDATA, ""), searchBusiness);
	            updateResultsTab();
            } 
            catch(Exception ex) 
            {
            	// A stored reply that no longer parses leaves an empty list with the parse error
            	// as its message.
            	searchErrorMsg = ex.getMessage();
                listAdapter.clear();
                listAdapter.notifyDataSetChanged();
            	updateResultsTab();
            }
		}
	}
	
	/**
	 * Called with each new coordinate pair; the first call sets fix, and if a GPS button is
	 * waiting, starts the geocode at once.
	 */
	void setLatLng(double lat, double lng) 
	{
		this.lat = lat;
		this.lng = lng;
		this.fix = true;
		// onGPSFix runs before the flag is cleared; cancelling the fix dialog clears the flag
		// first, so a later fix does not start a request.
		if (waitingForFix) 
		{
			onGPSFix();
			waitingForFix = false;
		}
	}
	
	/**
	 * Keeps the results tab showing the list when there are results and the empty view with a
	 * reason when there are none; does nothing if the tab container has no child.
	 */
	void updateResultsTab() 
	{
        	ViewGroup tabLayout = (ViewGroup)findViewById(R.id.tabid_results);
        	if (tabLayout.getChildCount() > 0) 
        	{
	        	// The first child tells which view is shown, so views are swapped only when the
	        	// count and the shown view disagree.
	        	boolean listShown = (tabLayout.getChildAt(0) instanceof ListView);
	        	int numResults = listAdapter.getCount();
	        	if (numResults == 0 && listShown) 
	        	{
	        		tabLayout.removeAllViews();
	        		tabLayout.addView(emptyView);
	        	}
	        	if (numResults > 0 && !listShown) 
	        	{
	        		tabLayout.removeAllViews();
	        		tabLayout.addView(listView);
	        	}
	        	if (numResults == 0) 
	        	{
	        		// Reason order: no search yet, then cancelled, then the stored error text,
	        		// then a plain not-found message for a search that returned zero rows.
	        		if (searchTab == null) 
	        		{
	        			emptyView.setText(getString(R.string.search_error_no_results));
	        		} 
	        		else if (searchCancelled) 
	        		{
		        		emptyView.setText(getString(R.string.search_error_cancelled));
		        	} 
	        		else if (searchErrorMsg != null) 
		        	{
		        		emptyView.setText(searchErrorMsg);
		        	} 
		        	else 
		        	{
		        		emptyView.setText(getString(R.string.search_error_not_found));
		        	}
	        	}
        	}
	}

	/**
	 * Back from the results tab returns to the form of the last search. Back anywhere else clears
	 * the saved flag and finishes, so the next start opens without old results.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (th.getCurrentTabTag().equals(TAB_RESULTS) && searchTab != null)
            {
                th.setCurrentTabByTag(searchTab);
                handled = true;
            }
            else
            {
				// Only the flag is changed; the stored reply stays but loadPrefs ignores it while
				// the flag is false.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PREF_SAVEDSEARCH, false);
				editor.commit();
				finish();
                handled = true;
            }
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Selected rows use the system list selector; other rows take one of two drawables by position
     * parity so rows alternate. Padding is set again because changing the background drawable can
     * replace the view's padding.
     */
    void setItemBackground(View convertView, int position) 
    {
        if (convertView.isSelected()) 
        {
        	convertView.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.list_selector_background));
        }
        else 
        {
        	convertView.setBackgroundDrawable(getResources().getDrawable(position % 2 == 0 ? R.drawable.listitem_odd : R.drawable.listitem_even));
        }

        convertView.setPadding(resultItemPadding, resultItemPadding, resultItemPadding, resultItemPadding);
    }
    
	/**
	 * Reads and checks the form, then sends the request in the background. Business needs a
	 * non-empty what field; people needs a last name and a county other than position 0. On a
	 * failed check a toast is shown and nothing else changes except searchTab.
	 */
	void btnSearch(final boolean isBusiness) 
	{
    	// Set before validation, so even a rejected search changes which form back and new search
    	// return to.
    	searchTab = isBusiness ? TAB_BUSINESS : TAB_PEOPLE;
        String what = null;
        String where = null;
        String lastname = null;
        String firstname = null;
        String county = null;
        String city = null;
        String street = null;
        String no = null;
        if (isBusiness) 
        {
            EditText whatEdit = (EditText)findViewById(R.id.search_what);
            what = whatEdit.getText().toString().trim();
            if (what.length() == 0) 
        	{
        		Toast.makeText(getApplicationContext(), getString(R.string.search_error_what_empty), Toast.LENGTH_LONG).show();
        		return;
        	}
            EditText whereEdit = (EditText)findViewById(R.id.search_where);
            where = whereEdit.getText().toString().trim();
        } 
        else 
        {
            EditText lastnameEdit = (EditText)findViewById(R.id.search_lastname);
            lastname = lastnameEdit.getText().toString().trim();
            if (lastname.length() == 0) 
        	{
        		Toast.makeText(getApplicationContext(), getString(R.string.search_error_lastname_empty), Toast.LENGTH_LONG).show();
        		return;
        	}
            Spinner countySpinner = (Spinner)findViewById(R.id.search_county);
            if (countySpinner.getSelectedItemPosition() == 0) 
        	{
        		Toast.makeText(getApplicationContext(), getString(R.string.search_error_county_empty), Toast.LENGTH_LONG).show();
        		return;
        	}
            // The trimmed county text from the spinner is what goes into the request.
            county = ((String)countySpinner.getSelectedItem()).trim();
            EditText firstnameEdit = (EditText)findViewById(R.id.search_firstname);
            firstname = firstnameEdit.getText().toString().trim();
            EditText cityEdit = (EditText)findViewById(R.id.search_city);
            city = cityEdit.getText().toString().trim();
            EditText streetEdit = (EditText)findViewById(R.id.search_street);
            street = streetEdit.getText().toString().trim();
            EditText noEdit = (EditText)findViewById(R.id.search_no);
            no = noEdit.getText().toString().trim();
        }
		// Now proceed with searching
        AndTools.hideKeyboard(this);
        // Flags are reset before the dialog opens so an earlier cancel or error does not affect
        // this search.
        searchCancelled = false;
        searchErrorMsg = null;
        showProgressDialog(PROGRESS_SEARCH_DLG);
        // Runs when the request task finishes. A cancelled search is ignored, and its dialog is
        // already closed. A null reply is shown as a network error with an emptied list; a reply
        // that fails to parse leaves its message in searchErrorMsg.
        PostExecute pe = new PostExecute()
        {
        	public void process(final String s)
        	{
        		if (searchCancelled)
        		{
        			return;
        		}
        		progressDialog.dismiss();
				if (s == null) 
				{
					searchErrorMsg = getString(R.string.search_error_network_down);
	                listAdapter.clear();
	                listAdapter.notifyDataSetChanged();
	            	updateResultsTab();
					showDialog(SEARCHERR_DLG);
				} 
				else 
				{
					try 
					{
						// On success the results tab is selected only after the list and its view
						// are updated.
						populateResults(s, isBusiness);
		            	updateResultsTab();
						th.setCurrentTabByTag(TAB_RESULTS);
					} 
					catch (final Exception ex) 
					{
		            	searchErrorMsg = ex.getMessage();
		            	listAdapter.clear();
		                listAdapter.notifyDataSetChanged();
		            	updateResultsTab();
	                    // The too-many case is matched by its message text; it gets no dialog and
	                    // the results tab shows the message in the empty view.
	                    if (!getString(R.string.search_error_too_many).equals(searchErrorMsg)) 
	                    {
	                    	showDialog(SEARCHERR_DLG);
	                    } 
	                    else 
	                    { 
	                        th.setCurrentTabByTag(TAB_RESULTS);
	                    }
	                }
				}
			}
		};
        
        // Each search builds its request object and sends only its request data to a new task.
        if (isBusiness) 
        {
        	new PerformRequestTask(pe).execute(new SearchBusinessRequest(what, where, false).getRequest());
        } 
        else
        {
        	new PerformRequestTask(pe).execute(new SearchPeopleRequest(lastname, firstname, county, city, street, no).getRequest());
        }
	}
	
	/**
	 * Remembers which form the GPS reply should fill, read later by populateGPSResults.
	 */
	boolean gpsBusiness;
	
	/**
	 * Starts the locate-and-geocode flow for one form; clears old geocode state and hides the
	 * keyboard first.
	 */
	void btnGPS(boolean isBusiness) 
	{
		gpsBusiness = isBusiness;

        geocodeCancelled = false;
        geocodeErrorMsg = null;
        
        AndTools.hideKeyboard(this);
		
		waitForFix();
	}

	/**
	 * Fills a form from the reverse-geocode reply, read line by line: a county code, where ERR
	 * means no match; a county name; and for business searches a third line with the place, unless
	 * the code is B, where the county name is used.
	 */
	void populateGPSResults(final String s) throws Exception
	{
		String[] splits = StringTools.split(s, '\n');
		if (splits.length < 1) 
		{
			throw new Exception(getString(R.string.search_error_invalid_response));
		}
		String countyCode = splits[0].trim();
		
        Log.i(getString(R.string.app_name), "Reverse geocoded county: " + countyCode);
        
        if (countyCode.equals("ERR")) 
        {
        	throw new Exception(getString(R.string.geocode_error_not_found));
        }
		String countyName = splits[1].trim();
		if (gpsBusiness) 
		{
			String place = countyCode.equals("B") ? countyName : splits[2].trim(); 
			((EditText)findViewById(R.id.search_where)).setText(place);
		} 
		else 
		{
			// The spinner is matched by the exact county name text from the array resource.
			int position = spinnerAdapter.getPosition(countyName);
			((Spinner)findViewById(R.id.search_county)).setSelection(position);
		}
	}
	
	/**
	 * Parses a search reply whose first line is the result count: -1 means too many matches and 0
	 * means none, and any other number is passed with all lines to the business or people parser.
	 * An unreadable count throws the invalid-response message.
	 */
	void populateResults(final String s, final boolean isBusiness) throws Exception
	{
		// The raw response and its kind are kept before parsing so savePrefs can store them and
		// loadPrefs can parse it again on the next start.
		searchResultString = s;
		searchResultBusiness = isBusiness;
		String[] splits = StringTools.split(s, '\n');
		if (splits.length < 1)
		{
			throw new Exception(getString(R.string.search_error_invalid_response));
		}
		int numResults;
		try
		{
			numResults = Integer.parseInt(splits[0]);
		}
		catch (NumberFormatException e)
		{
			throw new Exception(getString(R.string.search_error_invalid_response));
		}
		if (numResults == -1)
		{
			throw new Exception(getString(R.string.search_error_too_many));
		}
		// Both branches clear the adapter, so each reply fully replaces the previous results.
		if (numResults != 0) 
		{
			ArrayList<? extends SearchResult> newResults;
			if (isBusiness) 
			{
				newResults = new SearchBusinessResponse().parse(splits, numResults);
			} 
			else
			{
				newResults = new SearchPeopleResponse().parse(splits, numResults);
			}
			listAdapter.clear();
			for (SearchResult res : newResults) 
			{
				listAdapter.add(res);
			}
			// Results are copied into the adapter, so the parser's list is emptied after the loop.
			newResults.clear();
			listAdapter.notifyDataSetChanged();
		}
		else
		{
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * showDialog keeps dialogs after first creation, so the current error text is set again each
	 * time the dialog is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg) 
	{
		switch (id) 
		{
			case SEARCHERR_DLG:
				((AlertDialog)dlg).setMessage(searchErrorMsg);
				break;
			case GEOCODEERR_DLG:
				((AlertDialog)dlg).setMessage(geocodeErrorMsg);
				break;
		}
	}
	
    /**
     * Builds a new cancelable spinner dialog for the given id and stores it in progressDialog.
     * Each cancel listener sets the flag its own flow checks: search cancelled, waiting for a fix,
     * or geocode cancelled.
     */
    private void showProgressDialog(int id)
    {
        switch (id) 
    	{
        case PROGRESS_SEARCH_DLG:
    		progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getString(R.string.search_wait));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setCancelable(true);
    		progressDialog.setOnCancelListener(new OnCancelListener() 
    		{
    			@Override
    			public void onCancel(DialogInterface dialog) 
    			{
    				// The list is refreshed right away so the empty view can show the cancelled
    				// message.
    				searchCancelled = true;
    				updateResultsTab();
    			}
    		});
    		progressDialog.show();
    		break;
        case PROGRESS_GPSFIX_DLG:
    		progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getString(R.string.gpsfix_wait));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setCancelable(true);
    		progressDialog.setOnCancelListener(new OnCancelListener() 
    		{
    			@Override
    			public void onCancel(DialogInterface dialog) 
    			{
    				// Without this flag setLatLng would start a geocode for a fix the user stopped
    				// waiting for.
    				waitingForFix = false;
    			}
    		});
    		progressDialog.show();
    		break;
        case PROGRESS_GEOCODE_DLG:
    		progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getString(R.string.geocode_wait));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setCancelable(true);
    		progressDialog.setOnCancelListener(new OnCancelListener() 
    		{
    			@Override
    			public void onCancel(DialogInterface dialog) 
    			{
    				geocodeCancelled = true;
    			}
    		});
    		progressDialog.show();
    		break;
        }
    }

    /**
     * Runs once per id while the activity keeps the dialog; the error texts set here are refreshed
     * by onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	switch (id) 
    	{
            case SEARCHERR_DLG:
				alertDialog.setTitle(getString(R.string.search_error));
				alertDialog.setMessage(searchErrorMsg);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            	break;
            case GEOCODEERR_DLG:
				alertDialog.setTitle(getString(R.string.geocode_error));
				alertDialog.setMessage(geocodeErrorMsg);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            	break;
            case ABOUT_DLG:
				alertDialog.setTitle(getString(R.string.about_title));
				alertDialog.setMessage(getString(R.string.about_text, 
												 getString(R.string.app_name), 
												 getString(R.string.version_name), 
												 getString(R.string.last_updated)));
				alertDialog.setIcon(android.R.drawable.ic_dialog_info);
				break;
            case NA_DLG:
				alertDialog.setTitle(getString(R.string.error_not_implemented));
				alertDialog.setMessage(getString(R.string.error_not_implemented_text));
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        }
        return alertDialog.create();
    }
    
    /**
     * The row's ViewHolder gives the result; call and SMS appear only with a dialable phone, map,
     * email and web only when their fields are not empty, while details, add contact and share are
     * always offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);    	
    	Log.d(getString(R.string.app_name), "onCreateContextMenu");
    	ViewHolder vh = (ViewHolder)v.getTag();
    	selectedItem = listAdapter.getItem(vh.position);
    	menu.add(Menu.NONE, MID_VIEW, Menu.NONE, getString(R.string.action_details));
    	String dialPhone = selectedItem.getPhoneForDialing();
        if (dialPhone.length() > 0) 
        {
        	menu.add(Menu.NONE, MID_CALL, Menu.NONE, getString(R.string.action_call));
        }
        if (selectedItem.getMapLink().length() > 0) 
        {
        	menu.add(Menu.NONE, MID_MAP, Menu.NONE, getString(R.string.action_viewmap_menu));
        }
        if (selectedItem.getEmail().length() > 0) 
        {
        	menu.add(Menu.NONE, MID_EMAIL, Menu.NONE, getString(R.string.action_email));
        }
        if (selectedItem.getWebsite().length() > 0) 
        {
        	menu.add(Menu.NONE, MID_WEB, Menu.NONE, getString(R.string.action_website));
        }
        if (dialPhone.length() > 0) 
        {
        	menu.add(Menu.NONE, MID_SMS, Menu.NONE, getString(R.string.action_sms));
        }
        menu.add(Menu.NONE, MID_ADD, Menu.NONE, getString(R.string.action_addcontact));
    	menu.add(Menu.NONE, MID_SHARE, Menu.NONE, getString(R.string.action_share));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean handled;
        switch (item.getItemId()) 
        {
    	    case MID_VIEW:
    	    	listItemClicked(selectedItem);
    	    	handled = true;
    	    	break;
            case MID_CALL:
            	AndTools.callPhone(this, selectedItem.getPhoneForDialing());
            	handled = true;
                break;
            case MID_MAP:
            	AndTools.openWebsite(this, selectedItem.getMapLink());
            	handled = true;
                break;
            case MID_EMAIL:
            	AndTools.sendEmail(this, getString(R.string.choose_email), selectedItem.getEmail());
            	handled = true;
                break;
            case MID_WEB:
            	AndTools.openWebsite(this, selectedItem.getWebsite());
            	handled = true;
                break;
            case MID_SMS:
            	AndTools.sendSMS(this, selectedItem.getPhoneForDialing(), "");
            	handled = true;
                break;
            case MID_ADD:
            	// The result adds itself to contacts, given this activity as context.
            	selectedItem.addContact(this);
            	handled = true;
                break;
            case MID_SHARE:
            	// Share text is the result's toString and a branding line, put into the share_body
            	// format.
            	AndTools.send(this, getString(R.string.choose_share), 
            			      getString(R.string.share_body, 
            			    		  	  selectedItem.toString(),
            			    		  	  getString(R.string.share_body_branding)));
            	handled = true;
            	break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }
    
    /**
     * Drops the reference so a closed menu leaves no result held.
     */
    @Override
    public void onContextMenuClosed(Menu menu) 
    {
    	selectedItem = null;
    	super.onContextMenuClosed(menu);
    }

    /**
     * Rebuilt each time the menu opens: the results menu on the results tab, the search menu on
     * either form.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	menu.clear();
    	if (!currentTab.equals(TAB_PEOPLE) && !currentTab.equals(TAB_BUSINESS))
    	{
    		getMenuInflater().inflate(R.menu.menu_results, menu);
    	} 
    	else 
    	{
    		getMenuInflater().inflate(R.menu.menu_search, menu);
    	}
    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Empties the fields of one form and resets the county spinner to position 0; any tag other
     * than the business one clears the people form.
     */
    void clearForm(String tab) 
    {
    	if (tab.equals(TAB_BUSINESS)) 
    	{
    		((TextView)findViewById(R.id.search_what)).setText("");
    		((TextView)findViewById(R.id.search_where)).setText("");
    	} 
    	else 
    	{
    		((TextView)findViewById(R.id.search_firstname)).setText("");
    		((TextView)findViewById(R.id.search_lastname)).setText("");
    		((Spinner)findViewById(R.id.search_county)).setSelection(0);
    		((TextView)findViewById(R.id.search_city)).setText("");
    		((TextView)findViewById(R.id.search_street)).setText("");
    		((TextView)findViewById(R.id.search_no)).setText("");
    	}
    	AndTools.hideKeyboard(MainActivity.this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean handled;
        switch (item.getItemId()) 
        {
            case R.id.menuitem_newsearch:
            	// A new search goes back to the last searched form, or to business when nothing
            	// has been searched.
            	String tab = searchTab == null ? TAB_BUSINESS : searchTab;
            	th.setCurrentTabByTag(tab);
            	clearForm(tab);
            	handled = true;
                break;
            case R.id.menuitem_share:
            	AndTools.send(this, getString(R.string.choose_share_app), getString(R.string.share_app_body));
            	handled = true;
                break;
            case R.id.menuitem_settings:
            	// Toggles between Romanian and English; any language other than ro switches to ro.
            	String lang = Locale.getDefault().getLanguage();
            	setLanguage(lang.equals("ro") ? "en" : "ro");
                handled = true;
                break;
            case R.id.menuitem_about:
                showDialog(ABOUT_DLG);
                handled = true;
                break;
            case R.id.menuitem_search:
            	// Any tab other than business runs the people search.
            	if (currentTab.equals(TAB_BUSINESS)) 
            	{
            		btnSearch(true);
            	} 
            	else 
            	{
            		btnSearch(false);
            	}                    
            	handled = true;
            	break;
            case R.id.menuitem_clear:
            	clearForm(currentTab);
            	handled = true;
            	break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
	
    void listItemClicked(SearchResult item) 
    {
        Intent intent = new Intent(this, DetailsActivity.class);
        // putExtra takes the result only because SearchResult is Serializable or Parcelable;
        // DetailsActivity reads it under the key item.
        intent.putExtra("item", item);
        startActivity(intent);
	}

	/**
	 * fix becomes true once any coordinates are known and stays true; waitingForFix is true only
	 * between a GPS button press without a fix and the next location or a cancel.
	 */
	private boolean fix;
	boolean waitingForFix;
	
	/**
	 * Closes the fix dialog if open, opens the geocode dialog and sends lat, lng and the form
	 * kind. The reply callback ignores cancelled requests, reports a null reply as network down,
	 * and shows parse errors in the geocode error dialog.
	 */
	private void onGPSFix() 
	{
		if (progressDialog != null && progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
		}
		geocodeCancelled = false;
        geocodeErrorMsg = null;
		showProgressDialog(PROGRESS_GEOCODE_DLG);
		PostExecute pe = new PostExecute()
        {
        	public void process(final String s)
        	{
        		if (geocodeCancelled)
        		{
        			return;
        		}
        		progressDialog.dismiss();
				if (s == null) 
				{
					geocodeErrorMsg = getString(R.string.search_error_network_down);
					showDialog(GEOCODEERR_DLG);
				} 
				else 
				{
					try 
					{
						Log.d(getString(R.string.app_name), "Error msg is " + geocodeErrorMsg);
						populateGPSResults(s);
					} 
					catch (final Exception ex) 
					{
		            	geocodeErrorMsg = ex.getMessage();
	                    showDialog(GEOCODEERR_DLG);
	                }
				}
			}
		};
		
        // lat and lng are read when the request is built, so later updates do not change a request
        // already sent.
        new PerformRequestTask(pe).execute(new GPSRequest(lat, lng, gpsBusiness).getRequest());
	}

	/**
	 * With coordinates already known the geocode starts at once with them; otherwise a cancelable
	 * wait dialog opens and setLatLng starts the geocode when the first fix arrives.
	 */
	public void waitForFix() 
	{
		if (fix) 
		{
			onGPSFix();
		}
		else 
		{
			showProgressDialog(PROGRESS_GPSFIX_DLG);
			waitingForFix = true;
		}
	}
}
