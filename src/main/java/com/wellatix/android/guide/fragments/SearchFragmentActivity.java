/*
 * Hosts a SearchResultList fragment in the listview slot of the split layout and hands it every
 * later intent delivered to this activity.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;

public class SearchFragmentActivity extends FragmentActivity {
	
	private static final int MENU_SEARCH = 1;
	private ProgressBar mSearchProgressBar;
	private MenuScreenSearchAdapter mSearchResultsAdapter;
	private Thread mSearchThread;
	protected String mHeaderTemplate;
	private TextView mSearchProgressText;
	protected String mQuery;
	SearchResultList resultList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.tabletsplitview);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        resultList = SearchResultList.newInstance(getIntent(), null);
        
        fragmentTransaction.replace(R.id.listview, resultList).commit();
	}
	
	
	@Override
	protected void onNewIntent(Intent pIntent) {
		super.onNewIntent(pIntent);
		// The same fragment instance is reused: it is first told of the new intent and then
		// re-initialised with it.
		resultList.onActivitysNewIntent();
		resultList.init(pIntent);
	}
}
