/*
 * Hosts a list fragment in a split layout under a coloured action bar whose home button returns to
 * the start activity. onCreate requests the progress window feature and styles the action bar
 * before init sets the layout. onStart reports the title as an analytics view, and
 * onOptionsItemSelected restarts the MenuHelper start activity with the back stack cleared.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

public class AroundRadiusFragmentActivity extends FragmentActivity
{
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before init calls setContentView, because window features cannot be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Adding the analytics and tracking code
	   if(getTitle() != null)
	   {
		 // The tracker gets the application context before getTracker is used to send the view.
		 EasyTracker.getInstance().setContext(getApplicationContext());
		 EasyTracker.getTracker().sendView((String)this.getTitle());
	   }
	 }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()== android.R.id.home)
		{
			Intent intent = new Intent(AroundRadiusFragmentActivity.this, MenuHelper.getStartActivity(this));
    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    // Keeps the class name from its last dot on, so a.b.Start gives .Start, then prefixes
    	    // this app's package name to it.
    	    String classNameforIntent = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
    	    intent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
    	    try
    	    {
    	    	startActivity(intent);
    	    }
    	    catch(Exception e)
    	    {
    	    	// If that fails, the MenuHelper class is tried unchanged; if that also fails, the
    	    	// package-qualified name is logged and tried once more, uncaught.
    	    	try
    	    	{
    	    		intent = new Intent(AroundRadiusFragmentActivity.this, MenuHelper.getStartActivity(this));
            	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	    startActivity(intent);
    	    	}
    	    	catch(Exception e1)
    	    	{
		        	classNameforIntent = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
		        	Log.e("Package", "classNameFor Intent: "+classNameforIntent);
		        	intent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
		        	startActivity(intent);
    	    	}
    	    }
	    }
	     // The superclass result is returned for every item, including home.
	     return super.onOptionsItemSelected(item);  
	}
	
	private void init()
	{
		setContentView(R.layout.tabletsplitview);
		AroundRadiusListFragment listFrag = new AroundRadiusListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.listview, listFrag).commit();
		if(!TabletHelper.isOffline(getApplicationContext()))
		{
			AroundRadiusOnlineMapFragment mapFrag = new AroundRadiusOnlineMapFragment();
		}
	}
}
