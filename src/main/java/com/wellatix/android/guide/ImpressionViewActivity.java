package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellatix.android.guide.helper.MenuHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ImpressionViewActivity extends Activity implements OnClickListener {

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Both window settings are applied before init calls setContentView, as Android requires
        // for requestWindowFeature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d("mf_ImpressionViewActivity", "oncreate");
        init();
    }

    void init() {
        setContentView(R.layout.impression_view);
        // 0 means the extra is absent, because valid resource ids are never 0.
        int aResourceId = getIntent().getIntExtra("imp.resourceid", 0);
        InputStream aInputStream;
        if (aResourceId != 0) {
            ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
            aImageView.setImageResource(aResourceId);
            aImageView.setOnClickListener(this);
        } else if (getIntent().getStringExtra("ImageName") != null) {
            try {
                // ".jpg" is appended to the name, and the file is read from this app's private
                // storage.
                aInputStream = this.openFileInput(getIntent().getStringExtra("ImageName") + ".jpg");

                BufferedInputStream buf = new BufferedInputStream(aInputStream);

                Bitmap bMap = BitmapFactory.decodeStream(buf);
                ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
                aImageView.setImageBitmap(bMap);
                aImageView.setOnClickListener(this);
            } catch (Exception e) {

            }
        } else {
            // With neither extra there is nothing to show, so the activity closes right away.
            finish();
        }
    }

    /**
     * Tapping the image closes the view and returns to the previous screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Home restarts the start activity with its class moved into this package, falling back to the
     * plain intent and then to a second rewrite.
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
