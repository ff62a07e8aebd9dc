/*
 * Drives a search list and detail pane from the host activity's intent. A view intent opens the
 * chosen item in the detail pane and finishes the activity. A search intent sets up the adapter,
 * progress views and title, then starts a background thread that scans each searchable resource
 * for items whose headline, category or description contains the query, posting each resource's
 * matches to the UI thread. When the scan ends, the first result is shown in the detail pane, or
 * an empty fragment if there is none. mSearchThread acts as a token: every posted runnable checks
 * it, and cancelSearch clears it.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * basic skeleton for search activity
 *
 */
public class SearchResultList extends ListFragment implements AdapterView.OnItemClickListener {

	private TextView mSearchProgressText;
	private Thread mSearchThread;
	private MenuScreenSearchAdapter mSearchResultsAdapter;
	private ProgressBar mSearchProgressBar;
	/**
	 * Set by search from the intent's SearchManager.QUERY extra and read by the worker thread in
	 * findMatches.
	 */
	protected String mQuery;
	protected String mHeaderTemplate;
	/**
	 * When true, a click on an item with a location moves the map already in the detail pane
	 * instead of replacing it; launchDetail paths and showDetail reset it to false.
	 */
	public boolean isMapView= false;

	private static final int MENU_SEARCH = 1;
	/**
	 * Returns a new fragment without using either argument; the fragment reads its intent from the
	 * host activity once its view exists.
	 */
	public static SearchResultList newInstance(Intent aIntent, TravelItem clickedItem) {
		SearchResultList searchList = new SearchResultList();
		return searchList;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getActivity().getActionBar().setHomeButtonEnabled(true);  
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.main, container, false);
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init runs here rather than in onCreate because initList needs getListView and
		// initProgress looks up views that exist only after inflation.
		init(getActivity().getIntent());

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the worker thread's results from reaching views and an adapter that belong to a
		// destroyed fragment.
		cancelSearch();


	}

	void init(Intent pIntent) {
		getActivity().setTitle(R.string.search_label);
		// Any action other than VIEW or SEARCH only sets the title and leaves the list empty.
		if (Intent.ACTION_VIEW.equals(pIntent.getAction())) {
			view(pIntent);
		} else if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
			search(pIntent);

		}

	}

	void view(Intent pIntent) {

		// ensureLoaded must run before getSelection, which resolves the intent's data string to an
		// item.
		SearchItems.getInstance().ensureLoaded(getResources(), pIntent.getPackage());
		String aSelection = pIntent.getDataString();

		TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
		launchDetail(aTravelItem);
		 
		 
		// The activity finishes right after the detail transaction is committed, so a view intent
		// never shows the result list.
		getActivity().finish();
	}

	void search(Intent pIntent) {

		mQuery = pIntent.getStringExtra(SearchManager.QUERY);
		mHeaderTemplate = getString(R.string.search_results, new Object[]{mQuery});

		//used within search results
		initList();
		// Adapter and progress views must exist before executeSearch, because the worker thread
		// and its UI runnables use them directly.
		initProgress();
		updateHeader(false);

		executeSearch();
	}

	void initFooter(){

		ViewStub aViewStub = (ViewStub) getActivity().findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.search_label);

		FooterHelper.adaptHome(getActivity(), aView);

	}


	void initList() {
		mSearchResultsAdapter = new MenuScreenSearchAdapter(getActivity());

		ListView aListView = getListView();

		setListAdapter(mSearchResultsAdapter);
		
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
		aListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}

	void initProgress() {
		mSearchProgressBar = (ProgressBar) getActivity().findViewById(android.R.id.progress);
		mSearchProgressText = (TextView) getActivity().findViewById(R.id.progresstext);
		mSearchProgressText.setText(R.string.p_data_search);
	}

	protected void executeSearch() {
		
		Log.d("im searchactivity", "searchactivity executeSearch");
		getActivity().setProgressBarVisibility(true);
		getActivity().setProgressBarIndeterminateVisibility(true);

		final Activity aActivity = getActivity();
		mSearchThread = new Thread(new Runnable() {

			public void run() {
				final Thread aThread = Thread.currentThread();
				// findMatches returns early on interrupt or on an exception, and this completion
				// runnable is still posted in both cases; the token check then drops it if the
				// search was cancelled.
				SearchResultList.this.findMatches(getResources(), mQuery);
				aActivity.runOnUiThread(new Runnable() {

					public void run() {
						// A newer search or onDestroy has replaced this search
						if (aThread != mSearchThread) return;


						// With no results, the bar is hidden and the progress text becomes a
						// clickable not-found message.
						if (mSearchResultsAdapter.getCount() == 0) {
							mSearchProgressBar.setVisibility(ProgressBar.GONE);

							mSearchProgressText.setPadding(10, 10, 10, 10);
							mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);

							mSearchProgressText.setText(R.string.search_notfound);
							// Allow user to click on the text to
							// try again
							mSearchProgressText.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) {
									Log.d("im searchactivity", "searchactivity onSearchRequested");

									getActivity().onSearchRequested();
								}
							});
						}
						updateHeader(true);

						getActivity().setProgressBarIndeterminateVisibility(false);
						getActivity().setProgressBarVisibility(false);

						// The first result fills the detail pane; otherwise an EmptyFragment
						// replaces whatever detail was shown before.
						if(mSearchResultsAdapter!=null&&mSearchResultsAdapter.getTravelItems()!=null&&mSearchResultsAdapter.getTravelItems().size()>0){
						showDetail(mSearchResultsAdapter.getTravelItems().get(0));
						}
						else{
							EmptyFragment frag = new EmptyFragment();
							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, frag).commit();
						}
					}
				});
			}
		}, "Searching");
		mSearchThread.start();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		// A located item in map view is passed to the map fragment in the detail pane, online or
		// offline according to TabletHelper.isOffline. If that fragment is missing, if the item
		// has no location, or if map view is off, the item opens as a detail and map view is
		// reset.
		if(isMapView){
			if(aTravelItem.hasLocation()){
				if(!TabletHelper.isOffline(getActivity())){ //Online Map
					TravelMenuOnlineMap map= (TravelMenuOnlineMap) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
					if(map!=null){
						map.showPoint(aTravelItem);
					}
					else{
						isMapView=false;
						launchDetail(aTravelItem);		
					}
				}
				else{
					TravelMenuOfflineMap map= (TravelMenuOfflineMap) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
					if(map!=null){
						map.showPoint(aTravelItem);
					}
					else{
						isMapView=false;
						launchDetail(aTravelItem);		
					}
				}

			}
			else{
				isMapView=false;
				launchDetail(aTravelItem);		
			}

		}
		else{

			isMapView=false;

			launchDetail(aTravelItem);

		}
	}
	private void launchDetail(TravelItem pTravelItem) {
		Intent aIntent=null;
		// A failure in DisplayController.handle is only printed, so the detail fragment is still
		// committed, with a null intent.
		try {
			aIntent = DisplayController.handle(getActivity(),pTravelItem);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// All geo items in the adapter go to the detail fragment, not just the clicked one.
		// A view intent opens its item before any result list exists.
		List<TravelItem> items = mSearchResultsAdapter == null ? null : mSearchResultsAdapter.getGeoTravelItems();
		TravelMenuDetailFragment detailFrag = new TravelMenuDetailFragment();
		detailFrag.setIntent(aIntent);
		detailFrag.setTravelItemsForMap(items);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detailFrag).commit();

	}

	private void findMatches(Resources pResources, String pQuery){

		// The query is lowercased once here, and doesMatch lowercases each field, so matching
		// ignores case.
		String s = pQuery.toLowerCase();
		final Thread aThread = Thread.currentThread();
		try {

			String[] aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);
			int aSearchResourceSize = aSearchableResource.length;
			// The bar's maximum is the resource count, and its progress is the loop index.
			mSearchProgressBar.setMax(aSearchResourceSize);
			for(int i = 0; i < aSearchableResource.length; i++){
				String aResourceName = aSearchableResource[i];
				List<TravelItem> aMatchingItems = new ArrayList<TravelItem>(); 
				int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());

				// An identifier of 0 means the name was not found; that resource adds no items but
				// still advances the progress.
				if(aResourceId != 0){

					TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), pResources, aResourceId, null);
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					boolean aMatch = false;
					for (TravelItem aTravelItem : aTravelItems) {
						// The first assignment resets the flag for each item, and the two |= lines
						// make a match on any of the three fields enough.
						aMatch = doesMatch(aTravelItem.getHeadline(), s);
						aMatch |= doesMatch(aTravelItem.getCat(), s);
						aMatch |= doesMatch(aTravelItem.getDescription(), s);

						if(aMatch){
							if(aTravelItem.hasLocation()){
								// Only located matches get a pin icon whose name is built from the
								// resource name.
								aTravelItem.setIcon("pinn_"+aResourceName);
							}
							aMatchingItems.add(aTravelItem);

						}
					}
				}
				// Interruption is checked once per resource, after it has been read, so cancelling
				// takes effect only between resources.
				if(aThread.isInterrupted()) return;
				if(!aMatchingItems.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Drops this batch if cancelSearch or a newer search has replaced the
							// thread.
							if (aThread != mSearchThread) return;
							mSearchResultsAdapter.addItems(aMatchingItems);
							updateHeader(false);
						}
					});
				}
			

				// Window progress is scaled to 10000 with integer division. With 4 resources it
				// goes 0, 2500, 5000, 7500; with 3 resources it goes in steps of 3333.
				getActivity().setProgress((10000/aSearchResourceSize) * i);
				mSearchProgressBar.setProgress(i);
				
			}
		}
		catch(Exception ex){
			// An exception from any resource ends the scan; batches already posted stay in the
			// adapter.
			Log.e(getClass().getName(), "failed to search in resources", ex);
		}
	}

	private boolean doesMatch(String pSource, String pQuery){
		// A null field never matches. An empty query matches every non-null field, because
		// indexOf("") returns 0.
		return pSource != null && pSource.toLowerCase().indexOf(pQuery) != -1;
	}

	/**
	 * Sets the interrupt flag, which findMatches polls between resources, and forgets the thread,
	 * so the UI runnables it has posted or still posts do nothing.
	 */
	private void cancelSearch() {
		if(mSearchThread != null && mSearchThread.isAlive()) {
			Log.e("thread working", "destroy activity");
			mSearchThread.interrupt();
		}
		// Clearing the field is what disables pending runnables, even when the thread has already
		// finished and interrupt is skipped.
		mSearchThread = null;
	}

	protected void updateHeader(boolean pFinished) {
		// With template T and 5 items, the title reads " T 5..." while the scan runs and " T 5"
		// when it is finished.
		StringBuilder aBuilder = new StringBuilder(" "+mHeaderTemplate);
		aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
		if(! pFinished){
			aBuilder.append("...");
		}
		getActivity().setTitle(aBuilder);
	}


	/**
	 * The running search thread is cancelled, so it adds nothing to the next search.
	 */
	protected void onActivitysNewIntent(){
		// Afterwards the adapter and progress views are null, so init must run again before any
		// method that uses them.
		cancelSearch();
		mQuery = null;
		mHeaderTemplate = null; 
		mSearchResultsAdapter = null;
		mSearchThread = null;
		mSearchProgressBar = null;
		mSearchProgressText = null;
	}
	
	
	/**
	 * Unlike launchDetail, this path builds its intent through lookupContext, and it always leaves
	 * map view off.
	 */
	public void showDetail(TravelItem travelItem) {
		Intent intent = lookupContext(travelItem);
		List<TravelItem> items = mSearchResultsAdapter.getGeoTravelItems();
		TravelMenuDetailFragment detailFrag = new TravelMenuDetailFragment();
		detailFrag.setIntent(intent);
		detailFrag.setTravelItemsForMap(items);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detailFrag).commit();
		isMapView = false;
	}
	
	
	/**
	 * DisplayController.handle is called on every invocation; on failure the error is logged and
	 * null is returned.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = null;
		if(aIntent == null) {

			try {
				Log.d("package name",getActivity().getPackageName());
				aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pTravelItem);
			} catch(Exception ex) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
			}
		}
		return aIntent;
	}
	
	/**
	 * Clears the single-choice selection that initList enabled.
	 */
	public void clearListSelections(){
		getListView().clearChoices();
		getListView().clearFocus();
	}
	
}
