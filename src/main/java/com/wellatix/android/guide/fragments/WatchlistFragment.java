/*
 * Shows the watchlist as a list beside a detail pane. onCreate reads the display context from the
 * launching intent, then init loads the repository and builds the adapter on a worker thread. It
 * then switches to the UI thread to attach a header with a delete button, set the adapter and fill
 * the detail pane with the first entry or an empty fragment. A click turns the chosen item into an
 * Intent through DisplayController. On tablets, detail targets are shown in the pane, as a detail
 * fragment or a point on the current map, and other known targets are sent to their
 * fragment-activity versions. Anything else is started as an activity, with two package-name
 * fallbacks. The delete dialog removes the checked entries, then puts a fresh WatchlistFragment in
 * place of this one to reload the list.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.MyGuideListActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuSortActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchlistFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private static final int MENU_CLEAR = Menu.FIRST + 0;
    private static final int MENU_REMOVE = Menu.FIRST + 1;

    /**
     * Set to true by initList when the loaded watchlist has no entries.
     */
    private boolean mEmpty = false;

    /**
     * Written on the loading thread by initAdapter and read on the UI thread by initList; it stays
     * null if loading throws.
     */
    private ListAdapter mListAdapter;

    /**
     * Created in initAdapter; showDelFavs and removeItem use it after loading has finished.
     */
    private WatchlistRepository mWatchlistHandler;

    private boolean mFastScrollEnabled;
    private DisplayContext mDisplayContext;
    /**
     * Snapshot taken by showDelFavs; removeItem indexes into it with dialog positions, so both
     * must refer to the same list.
     */
    List<TravelItem> watchlistItems;
    /**
     * When true, tablet clicks on detail items move the map in the detail pane instead of opening
     * a detail fragment; showDetail clears it, and so does a click on an item without a location.
     */
    boolean isMapView = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Precondition: the launching intent must carry extras under this key; the context is
        // passed on to detail fragments opened later.
        mDisplayContext = (DisplayContext) getActivity().getIntent().getExtras().getSerializable("tlc.displaycontext");

        mFastScrollEnabled = true;

        getActivity().setTitle(R.string.m_desc_watchlist);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main, container, false);
        return v;
    }

    /**
     * init entry point
     */
    void init() {
        // Captured so the worker thread can still post back through runOnUiThread; getActivity is
        // checked again once that code runs on the UI thread.
        final Activity aActivity = getActivity();
        // The spinner only shows if the host requested FEATURE_INDETERMINATE_PROGRESS, as
        // WatchlistFragmentActivity does before setting its content.
        getActivity().setProgressBarIndeterminateVisibility(true);
        Thread initAdapterThread = new Thread(new Runnable() {
            public void run() {
                // slow (io)
                initAdapter();

                // fast (ui)
                aActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The user may have left the screen while the list was loading.
                        if (getActivity() == null) {
                            return;
                        }
                        initList();
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading");

        // Not joined, so onCreate returns before the adapter exists; all list setup waits for the
        // posted initList.
        initAdapterThread.start();
    }

    /**
     * Loads the watchlist repository and connects a MenuScreen3Adapter to it
     */
    void initAdapter() {
        try {
            // load content
            mWatchlistHandler = new WatchlistRepository(getActivity());
            List<TravelItem> watchlist = mWatchlistHandler.getWatchlist();
            // A null watchlist becomes an empty list, so the adapter reports a count of 0 and
            // initList shows the empty state.
            if (watchlist == null) {
                // fatal - but we handle later
                watchlist = Collections.<TravelItem> emptyList();
            }

            // connect with listview/adapter
            mListAdapter = new MenuScreen3Adapter(this.getActivity(), R.layout.menu_screen_3, watchlist);

        } catch (Exception ex) {
            // The error is only logged, and mListAdapter keeps its previous value.
            Log.e(WatchlistActivity.class.getName(), "failed to init watchlist adapter", ex);
        }
    }

    /**
     * Initializes listview with given adapter and textviews
     * 
     */
    void initList() {

        ListView listView = getListView();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add footer layout as header view
        View footer = inflater.inflate(R.layout.favoriten_footer, null, false);
        footer.findViewById(R.id.del_favs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDelFavs();
            }
        });
        listView.addHeaderView(footer);

        setListAdapter(mListAdapter);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(mFastScrollEnabled);

        // With no entries, the progress bar is hidden, the progress text becomes the "none"
        // message, and the detail pane gets an EmptyFragment.
        if (mListAdapter.getCount() == 0) {
            // no favs
            ((ProgressBar) getActivity().findViewById(android.R.id.progress)).setVisibility(View.GONE);
            TextView tv = ((TextView) getActivity().findViewById(R.id.progresstext));
            tv.setPadding(10, 10, 10, 10);
            tv.setBackgroundResource(R.drawable.view_item_bg);
            tv.setText(R.string.watchlist_none);

            EmptyFragment frag = new EmptyFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();

            fm.beginTransaction().replace(R.id.detailview, frag).commit();
            mEmpty = true;

        } else {
            TravelMenuDetailFragment detail = new TravelMenuDetailFragment();
            // getItem(0) is called on the raw adapter, not the header-wrapped list, so index 0 is
            // the first watchlist entry.
            detail.setIntent(lookupContext((TravelItem) mListAdapter.getItem(0)));

            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.detailview, detail).commit();
        }

    }

    /**
     * onItemClick performs lookup of travel item
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.d("TravelMenuFragmentList", "onItemClick " + position);
        Log.d("hier", "Bts");
        // getItemAtPosition goes through the header-wrapped adapter, so the offset from the header
        // view is accounted for.
        TravelItem item = (TravelItem) parent.getItemAtPosition(position);
        try {
					Intent intent = lookupContext(item);
					// Search intents open the search UI instead of starting an activity.
					if (Intent.ACTION_SEARCH.equals(intent
							.getAction())) {
						getActivity().onSearchRequested();
		
					} else {
						// forward title for start activity
						intent.putExtra("tlc.title", item.getHeadline());
		
						try {
							if (TabletHelper.isTablet(getActivity())) {
								if (intent.getComponent() != null) {
									if (intent.getComponent().getClassName() != null) {
										Log.d("TravelMenuFragmentActivity",
												"onItemClick "
														+ intent.getComponent()
																.getClassName());
										if (intent.getComponent().getClassName()
												.equals(TravelDetailActivity.class.getName())) {
											// Items without a location force the detail fragment
											// even while map mode is on.
											if (!item.hasLocation()) {
												isMapView = false;
											}
											if (intent.getComponent().getClassName()
													.equals(TravelDetailActivity.class.getName())) {
												if (isMapView) {
													// The cast relies on the detail pane already holding
													// the offline map fragment, or the online one in the
													// next branch.
													if (TabletHelper
															.isOffline(getActivity())) {
														TravelMenuOfflineMap maps = (TravelMenuOfflineMap) getActivity()
																.getSupportFragmentManager()
																.findFragmentById(
																		R.id.detailview);
														maps.showPoint(item);
														return;
													}
		
													TravelMenuOnlineMap maps = (TravelMenuOnlineMap) getActivity()
															.getSupportFragmentManager()
															.findFragmentById(
																	R.id.detailview);
													maps.showPoint(item);
													return;
												} else {
													// Replaces the detail pane and returns, so no
													// activity is started for detail targets on tablets.
													TravelMenuDetailFragment detail = new TravelMenuDetailFragment();
													detail.setIntent(lookupContext(item));
													detail.setmDisplayContext(mDisplayContext);
													FragmentManager fm = getActivity()
															.getSupportFragmentManager();
													fm.beginTransaction()
															.replace(R.id.detailview,
																	detail).commit();
													return;
												}
											}
		
										} else {
		
										// Sort targets are retargeted to
										// TravelMenuFragmentActivity and started below.
										if (intent.getComponent().getClassName()
												.equals(TravelMenuSortActivity.class.getName())) {
											intent.setClass(getActivity(),
													TravelMenuFragmentActivity.class);
										} else {
		
											if (intent.getComponent().getClassName()
													.equals(MyGuideListActivity.class
															.getName())) {
												// The guide list is started right away and the
												// method returns.
												intent.setClass(getActivity(),
														MyGuideListFragmentActivity.class);
												startActivity(intent);
												return;
											} else if (intent
													.getComponent()
													.getClassName()
													.equals(WatchlistActivity.class
															.getName())) {
												intent.setClass(getActivity(),
														WatchlistFragmentActivity.class);
											}
										}
										}
									}
		
								}
							}
		
							// Phones and unmatched tablet targets start the intent as resolved.
							startActivity(intent);
						} catch (Exception exc) {
	
						// Fallback keeps the simple class name with its leading dot and moves it
						// into this app's package, e.g. "a.b.Foo" in package "x.y.app" becomes
						// "x.y.app.Foo".
						try {
							// retry with the activity inside this app's package
							String classNameforIntent = intent.getComponent().getClassName()
									.substring(intent
											.getComponent()
											.getClassName()
											.lastIndexOf("."));
							intent.setClassName(
									(getActivity().getPackageName()),
									getActivity().getPackageName() + classNameforIntent);
							startActivity(intent);
						} catch (Exception e) {
		
							// Second fallback swaps the package's last segment for "ttg", e.g.
							// package "x.y.app" and ".Foo" give "x.y.ttg.Foo".
							try {
								// retry with the activity inside the sibling "ttg" package
								String classNameforIntent = intent.getComponent().getClassName()
										.substring(intent
												.getComponent()
												.getClassName()
												.lastIndexOf("."));
								intent.setClassName(
										(getActivity().getPackageName()),
										getActivity().getPackageName()
												.substring(
														0,
														getActivity().getPackageName()
																.lastIndexOf('.') + 1)
		
												+ "ttg" + classNameforIntent);
								startActivity(intent);
							} catch (Exception e2) {
								// Failures of the last fallback are only logged; any other
								// exception in this method is caught and dropped by the outer
								// handler.
								Log.e(this.getClass().getName(), "failed", e2);
							}
		
						}
		
					}
				}
			}catch (Exception e) {
		}
    }

    /**
     * i is a position in the watchlistItems snapshot that showDelFavs last loaded.
     */
    private void removeItem(int i) {
      Log.d("mf_Watchlist", "remove item : "+watchlistItems.get(i).getHeadline());
      mWatchlistHandler.removeWatchItem(watchlistItems.get(i));  
    }

    /**
     * lookupContext will lookup travelitem and return specific action to be handled elsewhere
     */
    protected synchronized Intent lookupContext(TravelItem item) {
        Intent intent = null;

        if (null == intent) {
            try {
                Log.d("package name",getActivity().getPackageName());
                intent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), item);
            } catch (Exception e) {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
            }
        }

        return intent;
    }

    public void clearListSelections() {
        getListView().clearChoices();
        getListView().clearFocus();
    }

    /**
     * Replaces the detail pane with the item's detail and leaves map mode, so later clicks open
     * detail fragments too.
     */
    public void showDetail(TravelItem item) {
        Intent intent = lookupContext(item);
        TravelMenuDetailFragment detailFrag = new TravelMenuDetailFragment();
        detailFrag.setIntent(intent);
        detailFrag.setmDisplayContext(mDisplayContext);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detailFrag).commit();
        isMapView = false;
    }
	/**
	 * Rereads the watchlist and lists its headlines in a multi-choice dialog; a dialog position
	 * matches an index in watchlistItems.
	 */
	private void showDelFavs() {
				watchlistItems = mWatchlistHandler.getWatchlist();
				String[] items = new String[watchlistItems.size()];
				final ArrayList<Integer> selectedItems = new ArrayList<Integer>();
				for (int i = 0; i < watchlistItems.size(); i++) {
					items[i] = watchlistItems.get(i).getHeadline();
				}
		
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// selectedItems holds the checked positions in the order they were checked.
				builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							selectedItems.add(which);
						} else if (selectedItems.contains(which)) {
							// Integer.valueOf makes this remove by value; remove(int) would treat
							// which as a list index.
							selectedItems.remove(Integer.valueOf(which));
						}
		
					}
				});
		
				builder.setPositiveButton(getResources().getString(R.string.watchlist_del), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
		
						// Each checked position is removed from the repository in turn.
						for (final int i : selectedItems) {
							// remove Item i
							removeItem(i);
						}
		
						getActivity().getSupportFragmentManager().beginTransaction()
								.remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview));
		
						// A new WatchlistFragment replaces this one in the list container, which
						// reloads from the repository and rebuilds the detail pane.
						WatchlistFragment watchlistfrag = new WatchlistFragment();
		
						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.listview, watchlistfrag).commit();
		
					}
				}).setNegativeButton(getResources().getString(R.string.watchlist_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
		
						dialog.dismiss();
					}
				});
				builder.setTitle(getResources().getString(R.string.watchlist_clear));
		
				builder.create().show();
	}
}
