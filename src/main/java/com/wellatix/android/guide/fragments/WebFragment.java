/*
 * Shows a web page in a WebView, with back, stop/reload and forward buttons that play a short
 * bounce animation when pressed. Callers set the URL with setURL, and optionally an intent with
 * setIntent, before the fragment is created. A non-null intent turns on a menu item that opens the
 * URL in an external app. onActivityCreated finds the WebView, sets it up and loads the URL.
 * MyWebClient records whether a page is loading and swaps the middle button's icon, so that button
 * stops a load in progress and otherwise reloads.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.wellatix.android.guide.R;

public class WebFragment  extends Fragment {

	
	public String mUrl;
	private Intent mIntent;
	boolean mReload = true; 
	protected Animation mAnimation;
	WebView mMyWebView;
    MyWebClient mMyWebClient;
	
    /**
     * Must be called before onActivityCreated, which loads this URL.
     */
    public void setURL(String URL){
		this.mUrl = URL;

	}

	/**
	 * Only its being non-null before onCreate matters here; onOptionsItemSelected overwrites it.
	 */
	public void setIntent(Intent intent) {

		this.mIntent = intent;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.web_view_fragment, container, false);
		
		ImageButton back = (ImageButton)v.findViewById(R.id.back);
		ImageButton reload = (ImageButton)v.findViewById(R.id.stop_reload);
		ImageButton forward = (ImageButton)v.findViewById(R.id.forward);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The animation and navigation only run when there is history to go back to.
				if (mMyWebView.canGoBack()) {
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
				// stop is true while a page loads, and before the first page starts, so the button
				// stops loading; after a page finishes it reloads.
				if (mMyWebClient.stop) {
					onStopClick();
				} else {
					onReloadClick();
				}
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (mMyWebView.canGoForward()) {
					mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight());
					v.startAnimation(mAnimation);
					mMyWebView.goForward();
				}			
			}
		});
		
		return v;
	}
	

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The options menu only appears if setIntent supplied an intent before this runs.
		if (mIntent != null) {
			setHasOptionsMenu(true);
		}
		
		createAnimation();	
		
	}
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_web, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.openInBrowser) {
			// Opens mUrl through ACTION_VIEW, handing it to whichever app handles the link.
			mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setData(Uri.parse(mUrl));
			getActivity().startActivity(mIntent);
		}
		// Reports every item as handled.
		return true;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The WebView is found through the activity, after onCreateView's layout has been
		// attached.
		mMyWebView = (WebView) getActivity().findViewById(R.id.webview);
		mMyWebClient = new MyWebClient(); 
        mMyWebView.setWebViewClient(mMyWebClient );
        WebSettings webSettings = mMyWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true); 
        webSettings.setUseWideViewPort(true); 
        mMyWebView.loadUrl(mUrl);
        
        
	}
	
	public class MyWebClient extends WebViewClient {
		
		/**
		 * True at first and while a page loads; false once a page has finished.
		 */
		boolean stop = true;
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			try{
				// The NullPointerException catch covers callbacks that arrive when the fragment
				// has no activity or the button is not found.
				ImageButton stop_reaload = (ImageButton)getActivity().findViewById(R.id.stop_reload);
				stop_reaload.setImageResource(R.drawable.navigation_cancel);
				stop = true;
				getActivity().setProgressBarIndeterminateVisibility(true);
			}catch(NullPointerException e) {
				
			}
			
		}
		
		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load in this same WebView instead of opening another app.
			view.loadUrl(url);
		    return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				ImageButton stop_reaload = (ImageButton) getActivity()
						.findViewById(R.id.stop_reload);
				stop_reaload.setImageResource(R.drawable.navigation_refresh);
				stop = false;
				getActivity().setProgressBarIndeterminateVisibility(false);
			} catch (NullPointerException e) {
				
			}
		}
		
		
	}

	protected void createAnimation() {
		// Scales from 110% back to 100% around the horizontal centre and bottom edge, bouncing
		// over 300 ms.
		final ScaleAnimation animation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setInterpolator(new BounceInterpolator());
		animation.setDuration(300);	
		mAnimation = animation;
	}

	private void onReloadClick(){
		mMyWebView.reload();
	}
	
	private void onStopClick(){
		mMyWebView.stopLoading();
	}
}
