/*
 * Tablet split-view activity: it enables the action bar's progress indicator and home button,
 * inflates a two-pane layout and puts a TravelMenuFragmentList in the list pane. The home button
 * starts the app's start activity with the back stack cleared.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.MenuHelper;

public class TravelMenuFragmentActivity extends FragmentActivity {

	public MenuItem map_settings;
	public MenuItem menu_map;
	public MenuItem menu_detail;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// To include Progressbar; make Progressbar available in actionbar

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		getActionBar().setHomeButtonEnabled(true);  
		// to enable home button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case android.R.id.home:
			// The class name is cut to its last segment with the leading dot, for example
			// "a.b.Start" becomes ".Start", then prefixed with this app's package. If that start
			// fails, the unmodified intent is tried. If that also fails, the rewrite is applied
			// again and started without a catch.
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			try{
				startActivity(aIntent);
			}catch(Exception ex){
				try{
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				}catch(Exception ex2){
					String classNameforIntent2 = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: "+classNameforIntent2);
					aIntent.setClassName(getPackageName()	, getPackageName() + classNameforIntent2);
					startActivity(aIntent);

				}
			}

		}

		// Every item, home included, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}


	private void init(){
		setContentView(R.layout.tabletsplitview);


		Fragment listFrag = new TravelMenuFragmentList();
		// Only the list pane is filled here; other fragments replace the detail pane.
		getSupportFragmentManager().beginTransaction().replace(R.id.listview, listFrag).commit();


	}
}
