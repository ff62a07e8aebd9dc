/*
 * Shows a web page in an embedded browser with back, stop/reload and forward buttons. onCreate
 * sets up the header or action bar, takes the URL from the launching intent's data and calls init.
 * init wires the buttons, installs MyWebClient and loads the URL. MyWebClient keeps every link
 * inside the view and flips the stop/reload button and its stop flag as pages start and finish;
 * the reload button reads that flag to decide whether to stop or reload. One scale animation is
 * shared by all three buttons.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.tlc.TravelItem;

public class WebActivity extends Activity {
	
	WebView mMyWebView;
    MyWebClient mMyWebClient;
    /**
     * Page to show; onCreate overwrites it with the intent data, so a value passed to setURL
     * before onCreate is replaced.
     */
    public String mUrl;
    
    boolean mReload = true;
	private TravelItem mTravelItem;
	private Intent mIntent;
	protected Animation mAnimation;
    
    public void setURL(String url)
    {
    	mUrl = url;
    }
    
    /**
     * Stores the intent without calling the Activity version, so getIntent keeps returning the
     * launching intent.
     */
    @Override
    public void setIntent(Intent pIntent)
    {
    	mIntent = pIntent;
    }


    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        
        setContentView(R.layout.web_view_dialog);    
        
        // From API 12 on, the layout's own header is hidden in favour of the action bar; before
        // that, tapping the title opens the page in an outside browser.
        if (android.os.Build.VERSION.SDK_INT  > android.os.Build.VERSION_CODES.HONEYCOMB )
    	{
        	
        	findViewById(R.id.header).setVisibility(View.GONE);
        	
    		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
    		getActionBar().setHomeButtonEnabled(true);
    		getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
   
        else
        {
        	TextView textview = (TextView) findViewById(R.id.title);
            textview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    Intent aIntent = new Intent(Intent.ACTION_VIEW);
                    aIntent.setData(Uri.parse(mUrl));
                    startActivity(aIntent);
                }
            });
        }

        mUrl = getIntent().getDataString();
        
        init();
        
    }
    

    
     
      @Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) 
      {
      	 // this sets up the menu
        	MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_web, menu);
            
          return super.onCreateOptionsMenu(menu);
      }
      
      @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        
      	

	        if(item.getItemId()==R.id.openInBrowser)
	        {
	        	Intent aIntent = new Intent(Intent.ACTION_VIEW);
	            aIntent.setData(Uri.parse(mUrl));
	            startActivity(aIntent);
	        }
	        else
	        	
	            if(item.getItemId()==android.R.id.home)
	            {
	            	Intent aIntent = null;
	    			
	            	// Home restarts the start activity with CLEAR_TOP. It first tries a class name
	            	// moved into this app's package, for example the suffix ".StartActivity"
	            	// appended to the package name. If that start fails, the unmodified intent is
	            	// tried, and if that fails the rename is applied again and started with no
	            	// catch around it.
	            	aIntent = new Intent(this, MenuHelper.getStartActivity(this));
	            	aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	
	    			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
	    	        aIntent.setClassName(getPackageName(), (getPackageName()+classNameforIntent));
	            	
	            	try {
	    		        startActivity(aIntent);
					} catch (Exception e) {

						try {
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			            	aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            	startActivity(aIntent);		        	
						} catch (Exception e1) {
							String classNameforIntent1 = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							Log.e("Package", "classNameFor Intent: " + classNameforIntent1);
							aIntent.setClassName(getPackageName(), (getPackageName()+classNameforIntent1));
		    		        startActivity(aIntent);
						}
						
					}
	            	

	            }
	// The default handling runs for every item, including after the two handled above.
	return super.onOptionsItemSelected(item);
}

      
    void init() {
   

    	createAnimation();
 	
        ImageButton back = (ImageButton) findViewById(R.id.back);
        ImageButton reload = (ImageButton) findViewById(R.id.stop_reload);
        ImageButton forward = (ImageButton) findViewById(R.id.forward);
        
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back and forward act only when the history allows it, and the button animates
                // only then.
                if(mMyWebView.canGoBack())
                {
                	// The shared animation is sized to the tapped button before each start.
                	mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight());
                	v.startAnimation(mAnimation);
                    mMyWebView.goBack();
                }
            }
        });   
        
        reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight());
            	v.startAnimation(mAnimation);
                // stop is true while a page loads, so the button stops loading then and reloads
                // otherwise.
                if (mMyWebClient.stop)
                	mMyWebView.stopLoading();
                else
                	mMyWebView.reload();
            }
        }); 
        
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 if(mMyWebView.canGoForward())
                 {
                	 mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight());
                 	 v.startAnimation(mAnimation);
                     mMyWebView.goForward();
                 }
            }
        });
        

        
        mMyWebView = (WebView) findViewById(R.id.webview);
        
        mMyWebClient = new MyWebClient();
        mMyWebView.setWebViewClient(mMyWebClient);
        
        WebSettings webSettings = mMyWebView.getSettings();
        // A wide viewport with overview mode fits wide pages to the screen; the zoom controls let
        // the user enlarge them.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        mMyWebView.loadUrl(mUrl);
    }
    
    protected void createAnimation() {
		// Scales from 110% back to 100% around the button's bottom centre (x 0.5, y 1.0 of its own
		// size) with a bounce over 300 ms.
		ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(300);
		mAnimation = anim;

	}
 
 
    /**
     * Its stop field starts true, so before any page event the reload button stops loading rather
     * than reloading.
     */
    public class MyWebClient extends WebViewClient
    {  boolean stop = true;
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          try {
			// When the layout lacks the button, the NullPointerException is swallowed, and the
			// flag and progress updates after it are skipped too.
			ImageButton stop_reaload = (ImageButton) findViewById(R.id.stop_reload);
			stop_reaload.setImageResource(R.drawable.navigation_cancel);
			stop =true;
			setProgressBarIndeterminateVisibility(true);
			setProgressBarVisibility(true);
          } catch (NullPointerException e) {
		}


        }
 
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link loads inside this view instead of an outside app.
            view.loadUrl(url);
            return true;
        }
 
        @Override
        public void onPageFinished(WebView view, String url)
        {
          super.onPageFinished(view, url);
          try {
			ImageButton stop_reaload = (ImageButton) findViewById(R.id.stop_reload);
			stop_reaload.setImageResource(R.drawable.navigation_refresh);
			stop =false;
			setProgressBarIndeterminateVisibility(false);
			setProgressBarVisibility(false);
          } catch (NullPointerException e) {
		}
        
 
        }
       
    }


    
    
    
}
