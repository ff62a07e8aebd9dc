package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImpressionOverviewActivity extends Activity implements AdapterView.OnItemClickListener, ImageReceivedCallback {

    private ImpressionAdapter mAdapter = null;

    /**
     * Chooses which raw resource loadImages reads and is forwarded to the gallery on click.
     */
    private boolean isSlideshow = false;

    private String slideshow = null;

    /**
     * Static and shared by every caller of createImages; each call replaces it, and loadImages
     * iterates whatever its own createImages call just stored.
     */
    private static List<TravelItem> mImages;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Android requires requestWindowFeature to come before setContentView, which is why init,
        // and with it setContentView, runs last in onCreate.
        if (getString(R.string.hide_title).equals("yes")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setTitle(R.string.m_desc_impressions);
        // The loading thread turns this spinner off once all batches have been posted.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // A "slideshow" extra names the raw resource the grid shows instead of "images".
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("slideshow") != null) {
            isSlideshow = true;
            slideshow = extras.getString("slideshow");
        }
        // getActionBar needs API 11 or later, and returns null when the title is hidden;
        // setHomeButtonEnabled exists from API 14.
        if (TabletHelper.isTablet(this) && getActionBar() != null) this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) this.getActionBar().setHomeButtonEnabled(true);
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    void init() {
        setContentView(R.layout.impression_main);
		// On tablets the footer stub is left uninflated.
		if (!TabletHelper.isTablet(this)) {
			initFooter();
		}
        initAdapter();
        initGrid();
        // Reading the content runs off the UI thread; the adapter is only changed through
        // runOnUiThread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                loadImages();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Posted after every addItems batch, and runOnUiThread from a background
                        // thread runs posts in order, so the spinner hides only after all items
                        // are queued.
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading");
        thread.start();
    }

    void initFooter() {
        // A ViewStub can only be inflated once; init, and so this method, runs once per onCreate.
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        View aView = aViewStub.inflate();
        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(R.string.m_desc_impressions);
		FooterHelper.adaptHome(this, aView);
    }

    void initAdapter() {
        // Starts empty; loadImages fills it later from the background thread.
        List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
        mAdapter = new ImpressionAdapter(getApplicationContext(), aTravelItems, R.layout.impression_grid_item, false,
                ImpressionOverviewActivity.this, getResources());
    }

    void initGrid() {
        GridView aGridView = (GridView) findViewById(R.id.impressiongrid);
        // The empty view stays visible until the first batch reaches the adapter.
        aGridView.setEmptyView(findViewById(android.R.id.empty));
        aGridView.setAdapter(mAdapter);
        aGridView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent aIntent = new Intent(this, ImpressionGalleryActivity.class);
        // The gallery reads "imp.position" with default 0; forwarding "slideshow" makes it load
        // the same list, so the index refers to the same item.
        aIntent.putExtra("imp.position", position);
        if (this.isSlideshow) {
            aIntent.putExtra("slideshow", slideshow);
        }
        try {
            startActivity(aIntent);
        } catch (Exception e) {
            // Retry with the target class name moved into this app's package, keeping the leading
            // dot of the simple name.
            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
            startActivity(aIntent);
        }
    }

    /**
     * Reads a raw content resource and returns its travel items: "images" maps straight to
     * R.raw.images, and any other name is looked up as a raw resource in packageName. On any
     * exception it logs the error and returns an empty list, so callers never see the exception.
     * The result is also stored in mImages.
     */
    static List<TravelItem> createImages(Resources pResources, String tlc, String packageName) {
        try {
            final TravelContent aImagesContent;
            if (tlc == "images") {
                aImagesContent = TravelContentRepository.readContent(pResources, R.raw.images, null);
            } else {
                aImagesContent = TravelContentRepository
                        .readContent(pResources, pResources.getIdentifier(tlc, "raw", packageName), null);
            }
            List<TravelItem> aAvailableImages = new ArrayList<TravelItem>();
            // Items are copied into a new list, so mImages does not share a list with the content
            // object.
            List<TravelItem> aPotentialImages = aImagesContent.getTravelItems();
            for (TravelItem aTravelItem : aPotentialImages) {
                aAvailableImages.add(aTravelItem);
            }
            mImages = aAvailableImages;
        } catch (Exception ex) {
            Log.e(ImpressionOverviewActivity.class.getName(), "failed to load gallery", ex);
            // An immutable empty list; loadImages' loop then adds nothing.
            mImages = Collections.emptyList();
        }
        return mImages;
    }

    private void loadImages() {
        if (!isSlideshow) {
            createImages(getResources(), "images", getPackageName());
        } else {
            createImages(getResources(), slideshow, getPackageName());
        }
        // hand the images to the adapter in batches of three
        int i = 0;
        // Splits the list into batches of at most three: 7 items give batches of 3, 3 and 1. Each
        // batch is a fresh list captured by its own Runnable, so later batches never change one
        // already posted.
        while (i < mImages.size()) {
            final List<TravelItem> aThreeItems = new ArrayList<TravelItem>(3);
            while (aThreeItems.size() < 3 && i < mImages.size()) {
                aThreeItems.add(mImages.get(i++));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.addItems(aThreeItems);
                }
            });
        }
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in the package; that case is
     * logged and reported as false.
     */
    private static boolean checkImageAvailability(Resources pResources, TravelItem pTravelItem, String packageName) {
        int aResourceId = pResources.getIdentifier(pTravelItem.getImage(), "drawable", packageName);
        if (aResourceId == 0) {
            Log.w(ImpressionOverviewActivity.class.getName(), "failed to load image resource: " + pTravelItem.getImage());
            return false;
        }
        return true;
    }

    @Override
    public void onImageReceived(ImageDisplayer displayer) {
        // The displayer touches views, so it runs on the UI thread.
        runOnUiThread(displayer);
    }

    @Override
    public void onConnectionError(Exception e) {
    }

    /**
     * Same home handling as the gallery: move the start activity's simple name into this package,
     * retry with the plain intent, then rewrite once more; the last failure propagates.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            Intent aIntent = null;

            aIntent = new Intent(this, MenuHelper.getStartActivity(this));
            aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
            try {
                startActivity(aIntent);
            } catch (Exception e) {
                try {
                    aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(aIntent);
                } catch (Exception e2) {
                    classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    Log.e("Package", "classNameFor Intent: " + classNameforIntent);
                    aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
                    startActivity(aIntent);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
