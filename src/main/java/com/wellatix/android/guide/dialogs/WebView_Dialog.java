/*
 * Shows a web page in an embedded WebView, loading the URL from the starting intent's data string.
 * init wires back, stop/reload and forward buttons to the WebView, each playing one shared bounce
 * animation, and lets the title open the URL in an external viewer. MyWebClient keeps link
 * navigation inside the WebView and, through its stop flag and the button icon, tells the
 * stop/reload button whether a load is running.
 */
package com.wellatix.android.guide.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatix.android.guide.R;

public class WebView_Dialog extends Activity
{
	MyWebClient mMyWebClient;
	WebView mMyWebView;
	boolean mReload = true;
	public String mUrl;
	private Intent mIntent;
	protected Animation mAnimation;

	public void setURL(String url)
	{
		mUrl = url;
	}
	
	@Override
	public void setIntent(Intent intent)
	{
		mIntent = intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_dialog);
		// The URL comes from the intent data, so any value set earlier through setURL is replaced
		// here.
		mUrl = getIntent().getDataString();
		Log.d("mf_webviewdialog",mUrl);
		init();
	}
	
	void init()
	{
		createAnimation();
		ImageButton back = (ImageButton) findViewById(R.id.back);
		final ImageButton reload = (ImageButton) findViewById(R.id.stop_reload);
		ImageButton forward = (ImageButton) findViewById(R.id.forward);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mMyWebView.canGoBack())
				{
					// The shared animation is re-initialised with this button's size so its
					// relative pivot is computed for the view being animated.
					mAnimation.initialize(v.getWidth(), v.getHeight(), v
							.getWidth(), v.getHeight());
					v.startAnimation(mAnimation);
					mMyWebView.goBack();
				}
			}
		});

		reload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAnimation.initialize(v.getWidth(), v.getHeight(), v.getWidth(),
						v.getHeight());
				v.startAnimation(mAnimation);
				// stop starts out true and is true during a load, so a click before the first page
				// finishes stops loading rather than reloading.
				if (mMyWebClient.stop)
				{
					mMyWebView.stopLoading();
				}
				else
				{
					mMyWebView.reload();
				}
			}
		});

		forward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mMyWebView.canGoForward())
				{
					mAnimation.initialize(v.getWidth(), v.getHeight(), v
							.getWidth(), v.getHeight());
					v.startAnimation(mAnimation);
					mMyWebView.goForward();
				}
			}
		});
       
		TextView textview=(TextView)findViewById(R.id.title);
		textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens mUrl, the URL the screen started with, not whatever page the WebView has
				// navigated to since.
				Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(mUrl));
		        startActivity(i);
				
			}
		});
		// The button listeners read these fields only when clicked, so they can be assigned after
		// the listeners are registered.
		mMyWebView = (WebView) findViewById(R.id.webview);
		mMyWebClient = new MyWebClient();
		mMyWebView.setWebViewClient(mMyWebClient);

		WebSettings webSettings = mMyWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// use zoom
		webSettings.setBuiltInZoomControls(true);
		// fit page
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		mMyWebView.loadUrl(mUrl);

	}
	
	protected void createAnimation()
	{
		// Scales from 110% down to 100% around the horizontal centre and bottom edge (pivot 0.5,
		// 1.0), bouncing over 300 ms.
		ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(300);

		mAnimation = anim;
	}
	
	public class MyWebClient extends WebViewClient
	{

		/**
		 * True while a load is in progress, when the button acts as stop; onPageStarted sets it
		 * and onPageFinished clears it.
		 */
		boolean stop = true;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			try
			{
				ImageButton stopReload = (ImageButton) findViewById(R.id.stop_reload);
				stopReload
						.setImageResource(R.drawable.navigation_cancel);
				stop = true;
			}
			catch (NullPointerException e)
			{
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the URL here and returning true keeps each clicked link inside this WebView
			// instead of handing it elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			try
			{
				ImageButton stopReload = (ImageButton) findViewById(R.id.stop_reload);
				stopReload
						.setImageResource(R.drawable.navigation_refresh);
				stop = false;
			}
			catch (NullPointerException e)
			{
			}

		}

	}
}
