package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

public class ImpressionGalleryActivity extends Activity implements AdapterView.OnItemSelectedListener, ImageReceivedCallback {

    /**
     * Built in initAdapter; onItemSelected reads the selected item from it by position.
     */
    private ImpressionAdapter mAdapter;

    /**
     * The base title that each selected item's name is appended to, so names never pile up across
     * selections.
     */
    private String mTitle = null;

    /**
     * Set together with slideshow, and only when the "slideshow" extra is present.
     */
    private boolean isSlideshow;

    /**
     * Name of the raw resource passed to createImages in place of "images".
     */
    private String slideshow;

    /**
     * Looked up in init before the gallery gets its listener, because onItemSelected writes to it.
     */
    private TextView textCopyright;

    List<TravelItem> mTravelItems = null;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d("mf_ImpressionGalleryActivity", "oncreate");
        // Extras can be null when the intent carries none. The "title" extra is only honoured in
        // slideshow mode; otherwise the default impressions title is used.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("slideshow") != null) {
            isSlideshow = true;
            slideshow = extras.getString("slideshow");
            if (extras.getString("title") != null) {
                setTitle(extras.getString("title"));
            }
        } else {
            setTitle(R.string.m_desc_impressions);
        }
        // Captured after setTitle, so it holds whichever of the two titles was chosen above.
        mTitle = String.valueOf(this.getTitle());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    void init() {
        // The layout must be set before any findViewById call in this method or the init steps
        // below it.
        setContentView(R.layout.impression_gallery);
        textCopyright = (TextView) findViewById(R.id.gallery_copyright);
        initAdapter();
        initGallery();
    }

    void initAdapter() {
        if (isSlideshow) {
            // Items are read here on the UI thread, in the same order the grid shows them, so the
            // "imp.position" index matches.
            mTravelItems = ImpressionOverviewActivity.createImages(getResources(), slideshow, getPackageName());
        } else {
            mTravelItems = ImpressionOverviewActivity.createImages(getResources(), "images", getPackageName());
        }
        mAdapter = new ImpressionAdapter(getApplicationContext(), mTravelItems, R.layout.impression_gallery_item, true,
                ImpressionGalleryActivity.this, getResources());
    }

    void initGallery() {
        Gallery aGallery = (Gallery) findViewById(R.id.impressiongallery);
        aGallery.setAdapter(mAdapter);
        aGallery.setOnItemSelectedListener(this);
        // Falls back to the first item when no position extra was passed.
        aGallery.setSelection(this.getIntent().getIntExtra("imp.position", 0), true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Name falls back from headline to cat. For example, base title "Impressions" with
        // headline "Harbour" gives "Impressions / Harbour"; with neither headline nor cat, only
        // the base title is shown.
        TravelItem aTravelItem = mAdapter.getItem(position);
        String aImpressionName = aTravelItem.getHeadline();
        if (aImpressionName == null) {
            aImpressionName = aTravelItem.getCat();
        }
        if (aImpressionName == null) {
            setTitle(mTitle);
        } else {
            setTitle(this.mTitle + " / " + aImpressionName);
        }
        if (aTravelItem.getAuthor() != null) {
            textCopyright.setText(aTravelItem.getAuthor());
        } else {
            // Clears the caption so an earlier item's author does not stay visible.
            textCopyright.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Resets to the default resource string, not to mTitle.
        setTitle(R.string.m_desc_impressions);
    }

    /**
     * Builds one ImageView per position by decoding "<image>.jpg" from the app's private files;
     * when that throws, it logs and hands the view to an ImageReceiver along with a download link.
     */
    public class ImageAdapter extends BaseAdapter implements ImageReceivedCallback {

        private Context myContext;

        List<TravelItem> aTravelItems = null;

        public ImageAdapter(Context c) {
            myContext = c;
        }

        public ImageAdapter(Context c, List<TravelItem> aTravelItems) {
            myContext = c;
            this.aTravelItems = aTravelItems;
        }

        @Override
        public int getCount() {

            return 0;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(myContext);
            InputStream aInputStream;
            TravelItem mainTravelItem = null;
            try {
                // openFileInput reads from this app's private file storage; the ".jpg" suffix is
                // appended to the item's image name.
                aInputStream = myContext.openFileInput(aTravelItems.get(position).getImage() + ".jpg");
                BufferedInputStream buf = new BufferedInputStream(aInputStream);
                Bitmap bMap = BitmapFactory.decodeStream(buf);
                i.setImageBitmap(bMap);
            } catch (Exception e) {
                Log.d("Error", e.toString());
                Log.d("File I/O", "File " + aTravelItems.get(position).getImage() + ".jpg not found trying to download the file");
                String imageLink = "http://downloads.example/content/" + mainTravelItem.getContentcodes()[0] + "/all/" + aTravelItems.get(position).getImage() + ".jpg";
                Log.d("Image", imageLink);
                // On this path the returned view has no bitmap set; the view itself is passed to
                // the receiver.
                new ImageReceiver(imageLink, this, i, myContext);
            }
            return i;
        }

        /**
         * Halves the scale for each step away from the centre: offset 0 gives 1.0, ±1 gives 0.5,
         * ±2 gives 0.25.
         */
        public float getScale(boolean focused, int offset) {
            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }

        @Override
        public void onImageReceived(ImageDisplayer displayer) {
        }

        @Override
        public void onConnectionError(Exception e) {
        }
    }

    /**
     * The displayer is a Runnable that touches views, so it is run on the UI thread; runOnUiThread
     * runs it at once if already there.
     */
    @Override
    public void onImageReceived(ImageDisplayer displayer) {
        runOnUiThread(displayer);
    }

    @Override
    public void onConnectionError(Exception e) {
        // Toasts must be shown from the UI thread, and this callback may arrive on another thread.
        runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(ImpressionGalleryActivity.this, "Connection Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * For the home item, moves the start activity's simple class name into this package:
     * "a.b.StartActivity" keeps ".StartActivity" (dot included) and becomes
     * "<package>.StartActivity". If starting fails, it retries with the unmodified intent, then
     * rewrites that one the same way; an exception from the last attempt propagates. All items
     * still reach super.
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
