/*
 * Searches the app's bundled travel content for a text query and lists the matching items, or
 * opens one item's detail directly when launched to view it. On tablets onCreate forwards the
 * launching intent to SearchFragmentActivity and finishes; otherwise init picks the path by intent
 * action. For a search, executeSearch starts a worker thread whose findMatches scans each
 * searchable resource and posts that resource's matches to the adapter on the UI thread.
 * mSearchThread is shared: cancelSearch interrupts it, and each posted block compares it with its
 * own worker so a replaced search's results are dropped.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.dialogs.TravelDetailActivity_Dialog;
import com.wellatix.android.guide.fragments.SearchFragmentActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ListActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected, where it opens
     * the system search dialog.
     */
    private static final int MENU_SEARCH = Menu.FIRST;
    /**
     * Read by the worker thread in executeSearch; mHeaderTemplate is the search_results string
     * with this query formatted in, and updateHeader appends the count to it.
     */
    protected String mQuery;
    protected String mHeaderTemplate;
    private MenuScreenSearchAdapter mSearchResultsAdapter;
    /**
     * Besides being the worker, this reference is the token that posted UI blocks compare against
     * their own thread; once it points elsewhere or is null, their results are ignored.
     */
    private Thread mSearchThread;
    private ProgressBar mSearchProgressBar;
    private TextView mSearchProgressText;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);


        // The same intent, with its action and extras, is retargeted to SearchFragmentActivity;
        // this activity finishes without calling init, so none of its fields are set.
        if (TabletHelper.isTablet(this)) {
            Intent i = getIntent();
            i.setClass(getApplicationContext(),
                    SearchFragmentActivity.class);

            startActivity(i);
            finish();
        } else {
            Log.d("im searchactivity", "searchactivity ja");
            // Window features must be requested before setContentView, which happens later in
            // search; these feed the title-bar progress shown while a search runs.
            requestWindowFeature(Window.FEATURE_PROGRESS);
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            // Home-as-up makes the action bar icon send android.R.id.home, which
            // onOptionsItemSelected routes to FooterHelper.showHome.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
                getActionBar().setHomeButtonEnabled(true);
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }

            init(getIntent());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops a running search and clears the previous query's state so that init starts a new
     * search from scratch.
     */
    @Override
    protected void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);
        cancelSearch();
        mQuery = null;
        mHeaderTemplate = null;
        mSearchResultsAdapter = null;
        // With this null, every block the old worker still posts fails the mSearchThread check and
        // returns, even if the new intent is a view intent that starts no thread.
        mSearchThread = null;
        mSearchProgressBar = null;
        mSearchProgressText = null;
        init(pIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting only sets a flag that findMatches checks once per resource, so a scan stops
        // at the next resource boundary rather than at once.
        cancelSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        pMenu.add(0, MENU_SEARCH, 0, R.string.search_menu)
                .setIcon(android.R.drawable.ic_search_category_default)
                .setAlphabeticShortcut('s');
        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean aHandled = false;
        switch (item.getItemId()) {
            case MENU_SEARCH:
                onSearchRequested();
                aHandled = true;
                break;
        }
        // Home is handled here, yet aHandled stays false, so the event also goes on to
        // super.onOptionsItemSelected.
        if (item.getItemId() == android.R.id.home)
            FooterHelper.showHome(this);

        return aHandled || super.onOptionsItemSelected(item);
    }

    /**
     * we are either launched to view the passed item or to query for search in our content
     * 
     * @param pIntent the launching intent
     */
    void init(Intent pIntent) {
        setTitle(R.string.search_label);
        // Any action other than view or search leaves the activity showing only this title.
        if (Intent.ACTION_VIEW.equals(pIntent.getAction())) {
            view(pIntent);
        } else if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
            search(pIntent);
        }
    }

    void view(Intent pIntent) {
        // read selection from data-uri
        SearchItems.getInstance().ensureLoaded(getResources(), pIntent.getPackage());
        final String aSelection = pIntent.getDataString();
        final TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
        launchDetail(aTravelItem);
        finish();
    }

    void search(Intent pIntent) {
        mQuery = pIntent.getStringExtra(SearchManager.QUERY);
        mHeaderTemplate = getString(R.string.search_results, mQuery);
        // Order matters: the template needs mQuery, initList and initProgress need the views from
        // setContentView, updateHeader needs the adapter and template, and executeSearch goes last
        // because its worker uses all of them.
        setContentView(R.layout.main);
        HeaderHelper.hideApplicationHeader(this);
        initList();
        initProgress();
        updateHeader(false);
        executeSearch();
    }

    void initList() {
        mSearchResultsAdapter = new MenuScreenSearchAdapter(this);
        final ListView aListView = getListView();
        aListView.setAdapter(mSearchResultsAdapter);
        aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(true);
    }

    void initProgress() {
        // Both views come from R.layout.main set in search; the worker later sets this bar's max
        // and progress once per resource.
        mSearchProgressBar = (ProgressBar) findViewById(android.R.id.progress);
        mSearchProgressText = (TextView) findViewById(R.id.progresstext);
        mSearchProgressText.setText(R.string.p_data_search);
    }

    protected void executeSearch() {
        Log.d("im searchactivity", "searchactivity executeSearch");
        // Title-bar progress is shown here and hidden only by the final block the worker posts.
        setProgressBarVisibility(true);
        setProgressBarIndeterminateVisibility(true);
        // Matching runs off the UI thread. Batches and this final block are all posted with
        // runOnUiThread from the same thread, so they run in order. The final count therefore
        // includes every batch. It also runs after an interrupt or an exception, showing whatever
        // was found, unless a new search (onNewIntent) has replaced this thread.
        mSearchThread = new Thread(new Runnable() {
            public void run() {
                findMatches(getResources(), mQuery);
                // Captured so the posted block can tell whether this worker is still the current
                // search.
                final Thread aWorker = Thread.currentThread();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mSearchThread != aWorker) {
                            return;
                        }
                        // search failed
                        if (mSearchResultsAdapter.getCount() == 0) {
                            mSearchProgressBar.setVisibility(View.GONE);
                            mSearchProgressText.setPadding(10, 10, 10, 10);
                            mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
                            mSearchProgressText.setText(R.string.search_notfound);
                            mSearchProgressText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Log.d("im searchactivity", "searchactivity onSearchRequested");
                                    onSearchRequested();
                                }
                            });
                        }
                        updateHeader(true);
                        setProgressBarIndeterminateVisibility(false);
                        setProgressBarVisibility(false);
                    }
                });
            }
        }, "Searching");
        mSearchThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> pAdapterView, View pView,
                            int pPosition, long pId) {
        final TravelItem aTravelItem = (TravelItem) pAdapterView
                .getItemAtPosition(pPosition);
        launchDetail(aTravelItem);
    }

    /**
     * Builds the target intent through DisplayController.handle and starts it, retrying with two
     * other class names when starting fails; if handle throws, the error is printed and nothing
     * starts.
     */
    private void launchDetail(final TravelItem pTravelItem) {

        Intent aIntent = null;
        try {
            aIntent = DisplayController.handle(this, pTravelItem);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        aIntent.putExtra("tlc.title", getString(R.string.search_label));
        try {
            // On tablets only an intent aimed at TravelDetailActivity is redirected to its dialog
            // variant; other targets start unchanged.
            if (TabletHelper.isTablet(this) && aIntent != null && aIntent.getComponent() != null && aIntent.getComponent().getClassName() != null && aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName()))
                aIntent.setClass(getApplicationContext(), TravelDetailActivity_Dialog.class);

            startActivity(aIntent);
        } catch (Exception e) {
            try {
                String classNameforIntent = "";
                // First retry keeps the simple class name with its leading dot under this app's
                // package: for target a.b.Detail and package com.x.app, ".Detail" becomes
                // com.x.app.Detail.
                classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                startActivity(aIntent);
            } catch (Exception e1) {
                try {
                    String classNameforIntent = "";
                    classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    // Second retry swaps the package's last segment for ttg: with the same values
                    // it starts com.x.ttg.Detail.
                    classNameforIntent = "ttg" + classNameforIntent;
                    aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + classNameforIntent);
                    startActivity(aIntent);

                } catch (Exception e3) {
                    // When all three attempts fail the error is only logged and the user stays on
                    // the results.
                    Log.e(getClass().getName(), "failed", e3);
                }
            }
        }
    }

    /**
     * Runs on the worker thread. Each searchable resource name is resolved to an id, parsed into
     * TravelContent and scanned; one resource's matches are posted as a single batch, so the
     * adapter and header update at most once per resource.
     */
    private void findMatches(final Resources pResources,
                             final String pQuery) {

        // Lowercased once here while doesMatch lowercases each field, both in the default locale,
        // so matching ignores case; an empty query is found at index 0 of every non-null field.
        final String aLowercaseQuery = pQuery.toLowerCase();
        final Thread aWorker = Thread.currentThread();
        try {
            final String[] aSearchableResource = SearchItems.getInstance()
                    .checkSearchable(pResources);

            // found an searchable resource
            final int aSearchResourceSize = aSearchableResource.length;
            mSearchProgressBar.setMax(aSearchResourceSize);
            for (int i = 0; i < aSearchableResource.length; i++) { //search through resources
                final String aResourceName = aSearchableResource[i];
                final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();

                final int aResourceId = SearchItems.getResourceIdentifier(
                        pResources, aResourceName, getPackageName());

                // A zero id skips reading that resource, but the loop still advances progress for
                // it.
                if (aResourceId != 0) {
                    final TravelContent aTravelContent = TravelContentRepository
                            .readContent(pResources, aResourceId, null);
                    final List<TravelItem> aTravelItems = aTravelContent
                            .getTravelItems();

                    for (TravelItem aTravelItem : aTravelItems) { //resources in TravelItems
                        boolean aMatch = false;
                        aMatch |= doesMatch(aTravelItem.getHeadline(),
                                aLowercaseQuery); //search in headline
                        aMatch |= doesMatch(aTravelItem.getCat(),
                                aLowercaseQuery); //search in categories
                        aMatch |= doesMatch(aTravelItem.getDescription(),
                                aLowercaseQuery); //search in description
                        if (aMatch) {
                            aMatchingItems.add(aTravelItem);

                        }
                    }
                }
                // Checked once per resource after its scan, so on interrupt this resource's
                // matches are never posted and the loop ends.
                if (aWorker.isInterrupted()) {
                    return;
                }

                // to avoid continous updates
                if (!aMatchingItems.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A batch of a search that a new one replaced is dropped.
                            if (mSearchThread != aWorker) {
                                return;
                            }
                            mSearchResultsAdapter.addItems(aMatchingItems);

                            updateHeader(false);
                        }
                    });
                }
                // PROGRESS_END is 10000, so with 4 resources the title-bar progress goes 0, 2500,
                // 5000, 7500; the division runs only inside the loop, so an empty resource list
                // never divides by zero.
                setProgress((Window.PROGRESS_END / aSearchResourceSize) * i);
                mSearchProgressBar.setProgress(i);
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to search in resources",
                    ex);
        }
    }

    /**
     * True when the query occurs anywhere in the lowercased source, e.g. "museum" in
     * "Stadtmuseum"; a null field never matches.
     */
    private boolean doesMatch(final String pSource, final String pQuery) {
        return pSource != null
                && pSource.toLowerCase().indexOf(pQuery) != -1;
    }

    private void cancelSearch() {
        if ((mSearchThread != null) && (mSearchThread.isAlive())) {
            Log.e("thread working", "destroy activity");
            mSearchThread.interrupt();
        }
    }

    /**
     * With template T and 12 results, an unfinished search shows " T 12..." and a finished one " T
     * 12"; the builder adds the leading space.
     */
    protected void updateHeader(final boolean pFinished) {
        final StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
        aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
        if (!pFinished) {
            aBuilder.append("...");
        }
        setTitle(aBuilder);
    }

}
