/*
 * Shows the stored watchlist as a list and lets the user open, remove or clear entries. init shows
 * the layout and a progress spinner, builds the adapter from the repository on a background
 * thread, then binds it to the list on the UI thread. Removing one entry or clearing all writes to
 * the repository and reruns init, so the list is rebuilt from storage each time. Tapping an entry
 * asks the display controller for an intent and falls back through two rewritten class names if it
 * cannot be started. mEmpty, set when the list loads empty, hides the clear menu entry.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.Collections;
import java.util.List;

/**
 * Shows the user's watchlist
 *
 */
public class WatchlistActivity extends ListActivity implements AdapterView.OnItemClickListener {

    private static final int MENU_CLEAR = Menu.FIRST;
    private static final int MENU_REMOVE = Menu.FIRST + 1;
    private WatchlistRepository mWatchlistHandler;
    private ListAdapter mListAdapter;
    private boolean mFastScrollEnabled;
	/**
	 * Only initList writes it, and only to true.
	 */
	private boolean mEmpty = false;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        mFastScrollEnabled = true;

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        this.setTitle(R.string.m_desc_watchlist);
        
    	// The action bar setup runs from API 12 on, and only when the window has an action bar.
    	if (android.os.Build.VERSION.SDK_INT  > android.os.Build.VERSION_CODES.HONEYCOMB && getActionBar() != null )
    	{
    		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
    		getActionBar().setHomeButtonEnabled(true);
    		getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
      
        init();
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        // The clear entry is removed and re-added each time the menu is shown, so it appears only
        // while the list is not empty.
        menu.removeItem(MENU_CLEAR);
        
        if (!mEmpty)
        {
        	menu.add(0, MENU_CLEAR, 0, R.string.watchlist_clear).setIcon( android.R.drawable.ic_menu_close_clear_cancel);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        
        menu.add(0, MENU_CLEAR, 0, R.string.watchlist_clear).setIcon( android.R.drawable.ic_menu_close_clear_cancel);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            case MENU_CLEAR:
                clearWatchlist();
                retVal = true;
                break;
            default:
            {
            	
            	 // Home opens the start screen and then still falls through to the default
            	 // handling.
            	 if(item.getItemId()==android.R.id.home)
            	    {
            	    	FooterHelper.showHome(this);
            	    }
            	
                retVal = super.onOptionsItemSelected(item);
            }
                break;
        }

        return retVal;
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_REMOVE, 0, R.string.watchlist_remove);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
	public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo ctxMenuInfo;
        TravelItem travelItem;

        switch (item.getItemId()) {
            case MENU_REMOVE: {
                ctxMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The long-pressed row's position indexes mListAdapter, so it must be the adapter
                // shown in the list.
                travelItem = (TravelItem) mListAdapter.getItem(ctxMenuInfo.position);
                removeItem(travelItem);
                break;
                }
            default:
        }

        return super.onContextItemSelected(item);
    }
    
    @Override
	public void onStart() {
        super.onStart();
        
        // Reports a screen view to analytics under the activity title.
        if (getTitle() != null)
        {	
        	EasyTracker.getInstance().setContext(getApplicationContext());
        	EasyTracker.getTracker().sendView((String)getTitle());
        }
    }
    
    void init() {
    	setContentView(R.layout.main);
    	setProgressBarIndeterminateVisibility(true);
    	
        // make this a background thread to avoid UI slow downs
        Thread thread = new Thread(new Runnable() {
            // The repository read runs off the UI thread; list views may only be touched on the UI
            // thread, hence runOnUiThread for binding.
            public void run() {
                initAdapter();

                runOnUiThread(new Runnable() {
                    public void run() {
                        initList();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        },"Loading");
        thread.start();
    }


    void initAdapter() {
        try {
            mWatchlistHandler = new WatchlistRepository(this);
            List<TravelItem> aTravelItems = mWatchlistHandler.getWatchlist();
            // A null watchlist becomes an empty list, so the adapter is built with an empty list
            // rather than null.
            if (aTravelItems == null)
            {
            	aTravelItems = Collections.emptyList();
            }
            mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
        }catch(Exception ex)
        {
        	// On failure mListAdapter keeps its previous value, which is null on the first load.
        	Log.e(WatchlistActivity.class.getName(), "failed to init watchlist adapter", ex);
        }
    }


    void initList() {
        ListView aListView = getListView();
        aListView.setAdapter(mListAdapter);
        aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(mFastScrollEnabled);
        registerForContextMenu(aListView);
        
        // With no entries the progress bar is hidden and its text row is turned into a message box
        // saying the watchlist is empty.
        if (mListAdapter.getCount() == 0)
        {
            ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
            aProgressBar.setVisibility(View.GONE);
            TextView aTextView = (TextView) findViewById(R.id.progresstext);
            aTextView.setPadding(10, 10, 10, 10);
            aTextView.setBackgroundResource(R.drawable.view_item_bg);
            aTextView.setText(R.string.watchlist_none);
            this.mEmpty = true;
        }
    }


	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TravelItem aTravelItem =(TravelItem) adapterView.getItemAtPosition(position);
        showTavelDetail(aTravelItem);
		
	}

    /**
     * Starts the intent the display controller builds for the item. If starting fails, the class's
     * simple name is moved under this app's package: a component ending ".DetailActivity" in
     * package "com.a.b" becomes "com.a.b.DetailActivity". If that fails too, it is tried under a
     * sibling "ttg" package, giving "com.a.ttg.DetailActivity". A third failure is only logged.
     */
    private void showTavelDetail(TravelItem pTravelItem) {

		Intent aIntent = null;
        try
        {
        	aIntent = DisplayController.handle(this, pTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			startActivity(aIntent);
		} catch (Exception e) {

			try {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName()
						+ classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e1) {

				try {
					String classNameforIntent = aIntent.getComponent()
							.getClassName()
							.substring(
									aIntent.getComponent().getClassName()
											.lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName()
							.substring(0, getPackageName().lastIndexOf('.') + 1)
							+ "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
					Log.e(getClass().getName(), "failed", e3);
				}
			}

		}
		
	}
    /**
     * Clearing empties storage and then reloads, so the empty state and its message come from the
     * fresh load.
     */
    private void clearWatchlist() {
			this.mWatchlistHandler.clearWatchlist();

        init();
    }

    private void removeItem(TravelItem pTravelItem) {
    	this.mWatchlistHandler.removeWatchItem(pTravelItem);
    	
        init();
    }



}
