/*
 * Shows one travel item in detail: a header image, a headline, a list of description rows,
 * optional contact, opening-hours and price sections, and a footer of action buttons. onCreate
 * reads the item from the launching intent and calls init, which must inflate the layout and
 * footer before initAdapter and initList. createDetails parses the item's description and fills
 * the three optional section lists as a side effect, so initAdapter has to run before initList
 * reads those lists. The action buttons start dial, mail, browser, navigation, map, gallery or
 * watchlist screens. Text size is kept in private preferences: it is read when the adapters are
 * built and saved from the main adapter in onPause.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.content.DetailList;
import com.wellatix.android.guide.content.DetailListAdapter;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.menuadapter.LinearListView;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TravelDetailListActivity extends ImageActivity {

	private static final int MENU_PHONE = 1;
	private static final int MENU_EMAIL = 2;
	private static final int MENU_WEBSITE = 3;
	private static final int MENU_ADDTOWATCHLIST = 4;
	private static final int MENU_TEXTBIGGER = 10;
	private static final int MENU_TEXTSMALLER = 11;

	/**
	 * The item being shown, taken from the "tlc.travelitem" intent extra; every header, list and
	 * footer step reads from it.
	 */
	protected TravelItem mTravelItem;
	/**
	 * Adapter for the parsed description rows; its text size is the one written back to
	 * preferences in updateTextSize.
	 */
	private DetailListAdapter mListAdapter;	
	private DetailListAdapter mListAdapterContact;
	private DetailListAdapter mListAdapterHours;
	private DetailListAdapter mListAdapterPrice;
	/**
	 * Each section list stays null when the item has no data for it, and that null check decides
	 * whether its adapter and view are created.
	 */
	private List<DetailList> listContact;
	private List<DetailList> listHours;
	private List<DetailList> listPrice;
	
	/**
	 * Created in init with the application context and created again with the activity context in
	 * each onResume.
	 */
	protected WatchlistRepository mWatchlistHandler;

	/**
	 * Name of the private preferences file and the key under which the detail text size is stored.
	 */
	private static final String DETAIL = "tlcdetail";
	private static final String DETAIL_TEXTSIZE = "tlcdetail.textsize";

	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The title has to be set before init, because initFooter copies getTitle() into the
		// footer text.
		Bundle aBundle = getIntent().getExtras();
		mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
		
		//Use the title passed with the intent; otherwise fall back to the item category
		if (aBundle.getString("tlc.title")!=null&&!aBundle.getString("tlc.title").isEmpty())
			setTitle(aBundle.getString("tlc.title"));
		else
			setTitle(mTravelItem.getCat());

		// The action bar is only styled and given an up button on API levels above Honeycomb, and
		// only if the window has one.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
				getActionBar().setHomeButtonEnabled(true);
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}

		init();

	}

	@Override
	protected void onPause() {
		super.onPause();

		updateTextSize();
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// The watchlist is checked again on each resume, so the add button is shown again if the
		// item was removed from the watchlist on another screen.
		mWatchlistHandler = new WatchlistRepository(this);
		
		if (getString(R.string.use_favorites).equals("true")) {
			// Favoriten Button anzeigen, wenn Item nicht schon in der Liste
			if (!mWatchlistHandler.contains(mTravelItem))
				if (mTravelItem.getCat()!=null) {
						Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
						aWatchlist.setVisibility(View.VISIBLE);
						aWatchlist.setOnClickListener(new View.OnClickListener() {
					
							public void onClick(View pView) {
								addToWatchlist();
							}
					});
				}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button goes home through FooterHelper; the superclass result is still returned
		// for every item.
		case android.R.id.home:
			FooterHelper.showHome(this);
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void init() {

		// setContentView must come first, because every later findViewById in initFooter, initList
		// and initDetailHeader looks up views from this layout.
		setContentView(R.layout.main_list_detail);
		initFooter();
		mWatchlistHandler = new WatchlistRepository(getApplicationContext());
		initAdapter();
		initList();
		
	}

	protected void initFooter() {
		// The footer is a ViewStub that is swapped for the map footer layout; its label shows the
		// title already set in onCreate.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		
		final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptMap(this, aView, mTravelItem); 
	}
	
	protected void initAdapter() {

		// createDetails runs first because it sets listContact, listHours and listPrice, which the
		// null checks below read.
		List<DetailList> aDetails = createDetails();

		mListAdapter = new DetailListAdapter(this, R.layout.menu_screen_detail, aDetails);
		if(listContact!=null){
			mListAdapter.setTextSize(loadTextSize());
			mListAdapterContact = new DetailListAdapter(this, R.layout.menu_screen_detail, listContact);
			mListAdapterContact.setTextSize(loadTextSize());
		}
		
		if (listHours!=null) {
			mListAdapterHours = new DetailListAdapter(this, R.layout.menu_screen_detail, listHours);
			mListAdapterHours.setTextSize(loadTextSize());
		}
		
		if(listPrice!=null) {
			mListAdapterPrice = new DetailListAdapter(this, R.layout.menu_screen_detail, listPrice);
			mListAdapterPrice.setTextSize(loadTextSize());
		}
	}

	protected void initList() {
		// The main list goes into LinearList; each optional section gets its own LinearListView in
		// its own container only when its list exists.
		LinearLayout aListViewL = (LinearLayout) findViewById(R.id.LinearList);
		LinearListView  aListView = new LinearListView(this);
		aListView.setOrientation(LinearListView.VERTICAL);
		aListView.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);
		aListView.setAdapter(mListAdapter);
		aListViewL.addView(aListView);
		
		if(listContact!=null){
			LinearLayout aListViewL1 = (LinearLayout) findViewById(R.id.LinearListContact);
			LinearListView	aListView1 = new LinearListView(this);
			aListView1.setOrientation(LinearListView.VERTICAL);
			aListView1.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);
			aListView1.setAdapter(mListAdapterContact);
			aListViewL1.addView(aListView1);
		}
		
		if(listHours!=null) {
			LinearLayout aListViewL1 = (LinearLayout) findViewById(R.id.LinearListHours);
			LinearListView	aListView1 = new LinearListView(this);
			aListView1.setOrientation(LinearListView.VERTICAL);
			aListView1.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);
			aListView1.setAdapter(mListAdapterHours);
			aListViewL1.addView(aListView1);
		}
		
		if(listPrice!=null) {
			LinearLayout aListViewL1 = (LinearLayout) findViewById(R.id.LinearListPrice);
			LinearListView	aListView1 = new LinearListView(this);
			aListView1.setOrientation(LinearListView.VERTICAL);
			aListView1.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);
			aListView1.setAdapter(mListAdapterPrice);
			aListViewL1.addView(aListView1);
		}

		initDetailHeader();
		
		if (isDetailFooterNecessary()) {
			initDetailFooter();
		}
	}
	
	public void initDetailHeader() {
		boolean aShowImage = false;

		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
		if(mTravelItem.getImage()!=null){
			// Looks the image name up as a bundled drawable; an identifier of 0 means no such
			// drawable, so the image is loaded from storage or downloaded instead.
			int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(),"drawable", getPackageName());
			Log.d("res-Id", " "+aIdentifier);
			if (aIdentifier==0)	{
				
				TravelItem mainTravelItem=null;
				try {
					
					// The first item of the raw main content supplies the content code that goes
					// into the download address below; if reading fails, this stays null.
					mainTravelItem = TravelContentRepository.readContent(this.getResources(),
							R.raw.main, null).getTravelItems().get(0);
			
				} catch (Exception e) {
					Log.d("Read Main Error", "Unable to read main.tlc");
				}
				
				try {
					
					// The image is first read from an app-private file named after the image plus
					// ".jpg"; if opening or decoding throws, the catch hands an address built from
					// the content code and image name to ImageReceiver.
					InputStream aInputStream = openFileInput(mTravelItem.getImage()+".jpg");
				    BufferedInputStream buf = new BufferedInputStream(aInputStream);
				    Bitmap bMap = BitmapFactory.decodeStream(buf);
				    aImageView.setImageBitmap(bMap);
				    
				} catch (Exception e) {
					
					Log.d("Error", e.toString());
					Log.d("File I/O", "File "+mTravelItem.getImage()+".jpg not found trying to download the file");
					String imageLink = "http://install.guide-content.example/content/" + mainTravelItem.getContentcodes()[0] + "/" + "all/" + mTravelItem.getImage() + ".jpg";					
					Log.d("Image", imageLink);
					
					new ImageReceiver(imageLink, this, aImageView, this);
					
				}
				
				// The tag "min" marks the collapsed state. In portrait, a tap on a collapsed image
				// stores its current height as an Integer tag and raises the height cap; the next
				// tap restores that height and resets the tag. For example, a 300-pixel image gets
				// tag 300, grows, then returns to 300 and tag "min".
				aImageView.setTag("min");
				aImageView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View pView) {
						// In landscape a tap opens the single-image viewer by name when there is
						// no slideshow, and the gallery otherwise.
						if (isLandscape()) {
							if (mTravelItem.getSlideshow() == null) {
								showImpressionView(mTravelItem.getImage());
							}
							else {
								startImpressionen();
							}
						} else {
							if ("min".equals(aImageView.getTag())) {
								aImageView.setTag(aImageView.getHeight());
								aImageView.setMaxHeight(10000);
							}
							else {
								aImageView.setMaxHeight((Integer) aImageView.getTag());
								aImageView.setTag("min");
							}
						aImageView.requestLayout();
					}
					}
				});
				aShowImage = true;
				
			} else {
				// Bundled drawable: it is shown at once, and the landscape viewer is opened with
				// the resource id rather than the name.
				aImageView.setTag("min");
				aImageView.setImageResource(aIdentifier);
				aImageView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View pView) {
						if (isLandscape()) {
							if (mTravelItem.getSlideshow() == null) {
								showImpressionView(aIdentifier);
							}
							else {
								startImpressionen();
							}
						} else {
							if ("min".equals(aImageView.getTag())) {
								aImageView.setTag(aImageView.getHeight());
								aImageView.setMaxHeight(10000);
							}
							else {
								aImageView.setMaxHeight((Integer) aImageView.getTag());
								aImageView.setTag("min");
							}
						aImageView.requestLayout();
					}
					}
				});
				aShowImage = true;
			}
			// The extra slideshow button is only offered in portrait and only if the layout
			// contains it.
			if (mTravelItem.getSlideshow() !=null) {
				if (isLandscape()==false) {
					Button aSlideButton = (Button) findViewById(R.id.slideshow);
					if (aSlideButton != null) {
						aSlideButton.setVisibility(View.VISIBLE);
						aSlideButton.setText(R.string.impressions_more);
						aSlideButton.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View pView) {
								startImpressionen();
							}
						});
					}
				}
			}
		}
		
		
		
		if (aShowImage)
			aImageView.setVisibility(View.VISIBLE);
		else
			aImageView.setVisibility(View.GONE);

		TextView aTextView = (TextView) findViewById(R.id.contentdetailheader);
		
		// The headline falls back to the category when the item has none.
		if(mTravelItem.getHeadline()!=null) {
			aTextView.setText(mTravelItem.getHeadline());
		} else {
			aTextView.setText(mTravelItem.getCat());
		}
		
		TextView aTextView1 = (TextView) findViewById(R.id.contentdetailcopyright);
		if(mTravelItem.getAuthor()!=null){
			if (aTextView1!=null)
			aTextView1.setText(mTravelItem.getAuthor());
		}
	}
	
	// Startet Slideshow
	public void startImpressionen() {
		// Opens the gallery with the headline and slideshow. If the start throws, it retries twice
		// with the same simple class name: first under the app package, then under the parent
		// package plus ".ttg". With package a.b.c, the targets are
		// a.b.c.ImpressionGalleryActivity, then a.b.ttg.ImpressionGalleryActivity.
		Intent intent = new Intent(getApplicationContext(), ImpressionGalleryActivity.class);
		intent.putExtra("title", mTravelItem.getHeadline());
		intent.putExtra("slideshow", mTravelItem.getSlideshow());
		try {
			startActivity(intent);
		} catch (Exception e) {
			try {
				// workaround packagename
				String classNameforIntent = intent.getComponent()
						.getClassName()
						.substring(
								intent.getComponent().getClassName()
								.lastIndexOf("."));
	
				String name = getPackageName();
				intent.setClassName(name,  name + classNameforIntent);
	
				startActivity(intent);
			} catch (Exception e1) {
				// fall back to the ".ttg" sibling package
				String classNameforIntent = intent.getComponent()
						.getClassName()
						.substring(
								intent.getComponent().getClassName()
										.lastIndexOf("."));
	
				String name = getPackageName().substring(0, getPackageName().lastIndexOf("."));
				intent.setClassName(getPackageName(), name + ".ttg" + classNameforIntent);
	
				startActivity(intent);
			}
		}
	}
	
	
	boolean isLandscape() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * True if the item has a phone, email or website, or if it is not yet on the watchlist.
	 */
	public boolean isDetailFooterNecessary() {
		return (mTravelItem.getPhone() != null ||
				mTravelItem.getEmail() != null ||
				mTravelItem.getWebsite() != null ||
				mWatchlistHandler.contains(mTravelItem)==false);
	}
	
		
	
	/**
	 * Reads the content named "isOffmap"; the result is true only when it yields at least one
	 * travel item, and any exception gives false.
	 */
	private static boolean isOffmap(Context pContext) {
		boolean result = false;
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pContext,"isOffmap");
			if (aTravelContent!=null) 
				if (aTravelContent.getTravelItems()!=null)
					if (aTravelContent.getTravelItems().size()>0) {
						result = true;
					}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	
	/**
	 * Each footer button is made visible and given a handler only when the item has the data that
	 * button needs.
	 */
	public void initDetailFooter(){
		 if(mTravelItem.getPhone()!=null){
			Button aPhone = (Button) findViewById(R.id.contentdetailfooterphone);
			aPhone.setVisibility(View.VISIBLE);
			aPhone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View pView){
					showPhone();
				}
			});
		}
		if(mTravelItem.getEmail()!=null){
			Button aEmail = (Button) findViewById(R.id.contentdetailfooteremail);
			aEmail.setVisibility(View.VISIBLE);
			aEmail.setOnClickListener(new View.OnClickListener() {
						
					public void onClick(View pView){
						showEmail();
					}
			});
		}
		if(mTravelItem.getWebsite()!=null){
			Button aWebsite = (Button) findViewById(R.id.contentdetailfooterwebsite);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View pView){
				showWebsite();
				}
					});
		}
		//spezial for bookingWebsite
		if (mTravelItem.getBookingWebsite()!=null) {
			Button aWebsite = (Button) findViewById(R.id.contentdetailfooterbookingwebsite);
		
			// A value "label##url" is split on "##": the label becomes the button text and the url
			// is written back into the item, which showBookingWebsite later opens.
			if (mTravelItem.getBookingWebsite().indexOf("##")!=-1) {
				String[] tmpStr =  mTravelItem.getBookingWebsite().split("##");
				// The stored value no longer contains "##" after this, so a later call does not
				// split it again.
				mTravelItem.setBookingWebsite(tmpStr[1]);
				aWebsite.setText(tmpStr[0]);
			}
			
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View pView){
					showBookingWebsite();
				}
			});
		}
		
		
		
		if (mTravelItem.hasLocation()){
			Button aWebsite = (Button) findViewById(R.id.contentdetailfooternavigation);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View pView){
				showNavigation();
				}
			});
		}
		//Karte für mapTour supporten
		if (ScreenType.valueOf(mTravelItem.getScreentype()) == ScreenType.menu_screen_map_tour) {
			Button aWebsite = (Button) findViewById(R.id.contentdetailfootermaptour);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView){
					Log.d("Dev", "Jetzt Karte anzeigen");
					showPoiMapView();
				}
			});
		}
		// The same favorites check is made in onResume; the button appears only when the
		// use_favorites string resource is "true", the item is not on the watchlist, and it has a
		// category.
		if (getString(R.string.use_favorites).equals("true")) {
			// Favoriten Button anzeigen, wenn Item nicht schon in der Liste
			if (!mWatchlistHandler.contains(mTravelItem))
			{
				if (mTravelItem.getCat()!=null) {
						Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
						aWatchlist.setVisibility(View.VISIBLE);
						aWatchlist.setOnClickListener(new View.OnClickListener() {
					
							public void onClick(View pView) {
								addToWatchlist();
							}
				});
			}
		}
	}
	}
	
	/**
	 * Splits the description on "#B#" into rows and each row on ":". With two or more parts, part
	 * 0 is the label and part 1 the value, and any further parts are dropped: "Time:10:30" gives
	 * "Time" and "10". That is why a literal colon in a one-part row is written as "%3A" and
	 * restored here.
	 */
	private List<DetailList> createDetails() {

		List<DetailList> aDetails = new ArrayList<DetailList>();

		String[] Description = mTravelItem.getDescription().split("#B#");
		Log.d("Length", new Integer(Description.length).toString());
		for (int i=0; i<Description.length; i++)
		{
			Log.d("Element", Description[i]);
			String[] desDetail = Description[i].split(":");
			for (int y=0; y<desDetail.length; y++)
			{
				Log.d("Subelement "+y, desDetail[y]);
			}
			if (desDetail.length > 1) {
				Log.d("Text", desDetail[0]);
				Log.d("Bild", desDetail[1]);
				
				String aValueString = desDetail[1];
				
				// A value of "true" becomes the checkbox image, and a value ending in .png, .gif
				// or .jpg becomes a "prop_" image name in lower case. For example, "Wifi:true"
				// gives "prop_checkbox.png" and "Pool:Pool.png" gives "prop_pool.png"; the suffix
				// test is case-sensitive, so ".PNG" is left as text.
				if (desDetail[1] != null && desDetail[1].equals("true") ) {
					aValueString = "prop_checkbox.png";
				} else if (desDetail[1] != null && 
						( 
								desDetail[1].endsWith(".png") || 
								desDetail[1].endsWith(".gif") || 
								desDetail[1].endsWith(".jpg")
								))
				{ 
					aValueString = "prop_" + desDetail[1].toLowerCase();
				}
				

				// -1 marks a body row with no header resource; the optional sections below pass a
				// header string id instead.
				aDetails.add(new DetailList(-1, desDetail[0], aValueString));

			} else {
				// In both branches a one-part row becomes a label with "%3A" turned back into ":"
				// and no value; an empty row, such as one between two adjacent "#B#" markers,
				// becomes an entry whose label and value are both null.
				if (!desDetail[0].equals("")) {
					String[] prozentsplitString = desDetail[0].split("%3A");
					
					if (prozentsplitString.length>1) {
						aDetails.add(new DetailList(-1, desDetail[0].replaceAll("%3A", ":"), null));					
					} else {
						aDetails.add(new DetailList(-1, desDetail[0].replaceAll("%3A", ":"), null));						
					}
					
				} else {
					aDetails.add(new DetailList(-1, null, null));
				}
			}
		}
		
		// Each optional section is a one-entry list holding its header string id and the item's
		// text for it.
		if (mTravelItem.getContactData() != null ){
			listContact = new ArrayList<DetailList>();
			listContact.add(new DetailList(R.string.d_head_contact, mTravelItem.getContactData(), null));
		}
		
		if (mTravelItem.getBusinessHours() != null ){
			listHours = new ArrayList<DetailList>();
			listHours.add(new DetailList(R.string.d_head_businesshours, mTravelItem.getBusinessHours(), null));
		}
		
		if (mTravelItem.getPrice() != null ){
			listPrice = new ArrayList<DetailList>();
			listPrice.add(new DetailList(R.string.d_head_price, mTravelItem.getPrice(), null));
		}
		return aDetails;
	}

	public void showPhone() {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent aIntent = new Intent(Intent.ACTION_DIAL);
		aIntent.setData(Uri.parse("tel:" + mTravelItem.getPhone()));
		startActivity(aIntent);
	}

	public void showEmail() {
		Intent aIntent = new Intent(Intent.ACTION_SENDTO);
		aIntent.setData(Uri.parse("mailto:" + mTravelItem.getEmail()));
		startActivity(aIntent);
	}

	public void showWebsite() {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		aIntent.setData(Uri.parse( mTravelItem.getWebsite()));
		startActivity(aIntent);
	}
	
	//spezial for bookingWebsite
	public void showBookingWebsite() {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		aIntent.setData(Uri.parse( mTravelItem.getBookingWebsite()));
		startActivity(aIntent);
	}

	public void showNavigation() {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		// Builds a navigation URI from the item's latitude and longitude, in that order, separated
		// by a comma.
		aIntent.setData(Uri.parse("google.navigation:q=" + mTravelItem.getLatitude() + "," + mTravelItem.getLongitude()));
		startActivity(aIntent);
	}

	void showPoiMapView() {
		// The offline map activity replaces the online one when isOffmap finds offline content; on
		// a failed start, the same simple class name is retried under the app package.
		Intent aIntent = new Intent(this, PoiMapActivity.class);
		if (isOffmap(this)==true) {
			aIntent = new Intent(getApplicationContext(), PoiMapActivityOffline.class);
		}
		aIntent.putExtra("tlc.travelitem",mTravelItem);
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// workaround if parent packagename is not real
			String classNameforIntent = aIntent.getComponent().getClassName().substring(
	    			aIntent.getComponent().getClassName().lastIndexOf("."));
			
			String name = getPackageName();
	    	aIntent.setClassName(name, name + classNameforIntent);

			startActivity(aIntent);
		}
	}

	void showImpressionView(int pImageResourceId) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		// Passes the bundled drawable id to the viewer.
		aIntent.putExtra("imp.resourceid", pImageResourceId);
		
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// workaround if parent packagename is not real
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			String name = getPackageName();
	    		aIntent.setClassName(name, name + classNameforIntent);
			startActivity(aIntent);
		}
		
	}

	void showImpressionView(String ImageName) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		// A resource id of 0 together with ImageName tells the viewer to load the image by name
		// instead.
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", ImageName);
		
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// workaround if parent packagename is not real
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			String name = getPackageName();
	    		aIntent.setClassName(name, name + classNameforIntent);
			startActivity(aIntent);
		}
	}

	void showWatchlist() {
		Intent aIntent = new Intent(this, WatchlistActivity.class);
		
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// workaround if parent packagename is not real
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			String name = getPackageName();
	    		aIntent.setClassName(name, name + classNameforIntent);
			startActivity(aIntent);
		}
	}
	
	public void addToWatchlist() {
		// The button is hidden and the toast shown only when the repository reports that the item
		// was added.
		boolean aDone = mWatchlistHandler.addWatchItem(mTravelItem);
		if (aDone) {
			findViewById(R.id.contentdetailfooterwatchlistadd).setVisibility(View.GONE);
			Toast.makeText(this, R.string.watchlist_adddone, 1000).show();	
		}
	}

	int loadTextSize() {
		// 14 is used until a size has been saved.
		return (getSharedPreferences(DETAIL, MODE_PRIVATE).getInt(DETAIL_TEXTSIZE,		14));
	}

	/**
	 * Called from onPause; it saves the main adapter's current size, which loadTextSize returns to
	 * every adapter the next time the screen is built. commit writes the value synchronously.
	 */
	void updateTextSize() {
		SharedPreferences aDetailPreferences = getSharedPreferences(DETAIL, MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aDetailPreferences.edit();
		aEditor.putInt(DETAIL_TEXTSIZE, mListAdapter.getTextSize());
		aEditor.commit();
	}
	


}
