/*
 * Hosts WatchlistFragment in the tablet split layout, with the list and detail containers that
 * fragment fills. The indeterminate progress feature is requested before any content is set, so
 * the fragment can show its loading spinner. The action bar's home button leads back to the start
 * activity; the class is first tried under this app's package, then as MenuHelper returns it, then
 * under this package again.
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

public class WatchlistFragmentActivity extends FragmentActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in init, as the platform rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        init();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each time the activity starts, its title is sent to analytics as a screen view.
        if (this.getTitle() != null) {
            // track in analytics
            EasyTracker.getInstance().setContext(getApplicationContext());

            EasyTracker.getTracker().sendView((String) this.getTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MenuHelper.getStartActivity(this));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The simple class name keeps its leading dot, e.g. "a.b.Start" becomes ".Start" and
            // is joined to this package name.
            String classNameforIntent = intent
                    .getComponent()
                    .getClassName()
                    .substring(
                            intent.getComponent().getClassName().lastIndexOf("."));
            intent.setClassName(this.getPackageName(),
                    this.getPackageName() + classNameforIntent);
            try {
                startActivity(intent);
            } catch (Exception e) {
                try {
                    // Retry with the start activity class exactly as MenuHelper returns it.
                    intent = new Intent(this, MenuHelper.getStartActivity(this));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e2) {
                    // Last attempt rewrites into this package again; it has no catch, so a failure
                    // here propagates.
                    classNameforIntent = intent
                            .getComponent()
                            .getClassName()
                            .substring(
                                    intent.getComponent()
                                            .getClassName()
                                            .lastIndexOf("."));
                    Log.e("Package", "classNameFor Intent: " + classNameforIntent);
                    intent.setClassName(this.getPackageName(),
                            this.getPackageName() + classNameforIntent);
                    startActivity(intent);
                }

            }
        }
        // Reached for every item, including home after a start attempt.
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // The layout must provide the R.id.listview and R.id.detailview containers that the
        // fragments replace.
        setContentView(R.layout.tabletsplitview);

        WatchlistFragment watchlistfrag = new WatchlistFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.listview, watchlistfrag).commit();
    }
}
