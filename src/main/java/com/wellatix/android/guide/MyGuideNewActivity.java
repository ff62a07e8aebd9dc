/*
 * Lets the user create or edit one guide entry, held as a TravelItem taken from the intent extras,
 * from saved state, or newly created. Each edit button starts a sub-activity under its own request
 * code, and onActivityResult writes the returned text, coordinates or picture into that item and
 * makes the matching view visible. Chosen or captured pictures are shrunk to about screen size and
 * stored in private app storage as a JPEG plus a 60x40 thumbnail, named by the current
 * millisecond. Saving merges the item into the stored "myguide" content, writes it back and
 * returns the item to the caller. The item and the camera target path are the shared state, and
 * both are kept across recreation by onSaveInstanceState.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.dialogs.SetLocationDialog;
import com.wellatix.android.guide.dialogs.SetLocationDialogOffline;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * My Guide Activity (create or edit a My Guide item)
 */
public class MyGuideNewActivity extends Activity implements View.OnClickListener {
	/**
	 * Option menu ids are counted up from Menu.FIRST, so the location entry is always one above
	 * the search entry.
	 */
	private static final int MENU_SEARCH = Menu.FIRST;
	private DisplayContext mDisplayContext;

	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;

	private TravelItem mIntroItem;
	
	private String mCatName;

	/**
	 * Title shown in the window and the footer and reported to analytics in onStart; onCreate sets
	 * it before init, so the footer and tracking always find it set.
	 */
	protected String mTitle;

	private ListView aListView;
	/**
	 * The item under edit. Every result handler writes into it, the spinner listener stores the
	 * category into it, and the save branch of onClick persists it; its file field holds the
	 * spinner position as a decimal string.
	 */
	private TravelItem aTravelItem;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	private MenuScreen2Adapter mListAdapter;
	private ProgressDialog dialog;
	/**
	 * These flags decide whether the search entry and the location entry are added to the options
	 * menu, and whether onSearchRequested goes through at all.
	 */
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private String agbLink;

	final List<String> StringListe = new LinkedList<String>();

	String[] countries_codes;

	private String session_id;

	private String textForDialog;
	
	/**
	 * Absolute path of the file that the camera app is told to write to. startCamera sets it
	 * before launching the camera, and the SHOOT_PICTURE result reads it back, so it is also kept
	 * in the saved instance state.
	 */
	private String dirNewPicture = "";
	private String fileNameOfImageFromCam = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Window features must be requested before any content view is set, so both feature
		// requests in this method run before init() calls setContentView.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
				
		// A caller that edits an existing entry passes it under "tlc.travelitem"; the same key is
		// used in the saved bundle and in the result intent.
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			aTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
		}
		// After a recreation the item as edited so far replaces the one from the intent.
		if (icicle != null && icicle.getSerializable("tlc.travelitem") != null)
			aTravelItem = (TravelItem) icicle.getSerializable("tlc.travelitem");
		// Neither the intent nor the saved state supplied an item, which is the case of a brand
		// new entry.
		if (aTravelItem == null)
			aTravelItem = new TravelItem();
		
		// The title is always the "new" text, also when an existing entry is being edited.
		mTitle = getString(R.string.new_my_guide);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		// init builds every view from aTravelItem, so it must run only after the item has been
		// resolved above.
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each entry is added only when its flag is set, so with both flags false the menu gets
		// nothing from this activity.
		final MenuItem searchMenu;
		if (this.mSearchEnabled) {
			searchMenu = menu
					.add(0, MENU_SEARCH, 0, R.string.search_menu)
					.setIcon(android.R.drawable.ic_search_category_default);
			searchMenu.setAlphabeticShortcut('s');
		}
		if (this.mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1,
					R.string.m_desc_location).setIcon(
					android.R.drawable.ic_menu_manage);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onSearchRequested() {
		// With search disabled the search key is swallowed by returning false instead of opening
		// the search UI.
		if (this.mSearchEnabled) {
			return super.onSearchRequested();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Report the screen title as a view to Google Analytics.
		if (mTitle != null) {
			// The tracker needs the application context before a view is sent; because onStart
			// runs on every return to this screen, each return counts as another view.
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}
	}

	
	/**
	 * Inflates the editing layout and fills each section from aTravelItem. A field with a value
	 * shows it, and a null field hides its text view (GONE) until a result handler fills it and
	 * makes it visible again. Every edit button is wired to this activity's onClick, which tells
	 * them apart by view id.
	 */
	protected void init() {
		setContentView(R.layout.main_new_my_guide);
		
		/*
		 * Photo Button (Fotoauswahl oder machen)
		 */
		Button pictureChooseButton = (Button) findViewById(R.id.picture_choose);
		pictureChooseButton.setOnClickListener(this);
		
		/*
		 *  Picture 
		 */
		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
		if (aTravelItem.getImage() != null) {
			try { 
				// Pictures live in private app files as the item's image name plus ".jpg", the
				// form that onActivityResult writes. A missing or unreadable file is only logged,
				// and the view keeps its layout state.
				InputStream aInputStream = openFileInput(aTravelItem.getImage() + ".jpg");
				BufferedInputStream buf = new BufferedInputStream(aInputStream);
				Bitmap bitmap = BitmapFactory.decodeStream(buf);
				aImageView.setImageBitmap(bitmap);
				aImageView.setVisibility(ImageView.VISIBLE);
			} catch (Exception e) {
				Log.d("Error", e.toString());
				Log.d("File I/O", "File " + aTravelItem.getImage());
			}
		}
		
		aImageView.setTag("min");
		aImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the stored base name of the picture, which is null while no picture has
				// been chosen.
				showImpressionView(aTravelItem.getImage());
			}
		});
		
		/*
		 *  Headline 
		 */
		Button headlineEditButton = (Button) findViewById(R.id.headline_edit);
		headlineEditButton.setOnClickListener(this);
		TextView aTextView = (TextView) findViewById(R.id.headline_text);
		if (aTravelItem.getHeadline() != null) {
			aTextView.setText(aTravelItem.getHeadline());
		} else {
			aTextView.setVisibility(TextView.GONE);
		}
		
		/*
		 *  Description
		 */
		Button descriptionEditButton = (Button) findViewById(R.id.description_edit);
		descriptionEditButton.setOnClickListener(this);
		aTextView = (TextView) findViewById(R.id.description_text);
		if (aTravelItem.getDescription() != null) {
			aTextView.setText(aTravelItem.getDescription());
		} else {
			aTextView.setVisibility(TextView.GONE);
		}
		
		/*
		 * Category (Spinner) 
		 */
		Spinner spinner = (Spinner) findViewById(R.id.my_guide_categorie);
		// The spinner lists the display array. On save, the position stored by the listener
		// indexes my_guide_categories_array_value, so both arrays must have the same order and
		// length.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.my_guide_categories_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// A Spinner reports its selection to this listener once it is laid out, so the item
		// receives a file and a type even when the user never touches the spinner.
		spinner.setOnItemSelectedListener( new MyOnItemSelectedListener());
		if (aTravelItem.getFile()!= null) {
			// The file field holds the position as text, for example "2", which selects the third
			// category again when the entry is reopened.
			spinner.setSelection(Integer.parseInt(aTravelItem.getFile()));
		} 
		
		/*
		 * Contact 
		 */
		Button contactEditButton = (Button) findViewById(R.id.contact_edit);
		contactEditButton.setOnClickListener(this);
		aTextView = (TextView) findViewById(R.id.contact_text);
		if (aTravelItem.getContactData() != null) {
			aTextView.setText(aTravelItem.getContactData());
		} else {
			aTextView.setVisibility(TextView.GONE);
		}
		
		/*
		 * Phone
		 */
		Button phoneEditButton = (Button) findViewById(R.id.phone_edit);
		phoneEditButton.setOnClickListener(this);
		aTextView = (TextView) findViewById(R.id.phone_text);
		if (aTravelItem.getPhone() != null) {
			aTextView.setText(aTravelItem.getPhone());
		} else {
			aTextView.setVisibility(TextView.GONE);
		}
		
		/*
		 * email
		 */
		Button emailEditButton = (Button) findViewById(R.id.email_edit);
		emailEditButton.setOnClickListener(this);
		aTextView = (TextView) findViewById(R.id.email_text);
		if (aTravelItem.getEmail() != null) {
			aTextView.setText(aTravelItem.getEmail());
		} else {
			aTextView.setVisibility(TextView.GONE);
		}
		
		/*
		 * website
		 */
		Button websiteEditButton = (Button) findViewById(R.id.website_edit);
		websiteEditButton.setOnClickListener(this);
		aTextView = (TextView) findViewById(R.id.website_text);
		if (aTravelItem.getWebsite() != null) {
			aTextView.setText(aTravelItem.getWebsite());
		} else {
			aTextView.setVisibility(TextView.GONE);
		}
		
		/*
		 * Location
		 */
		Button locationEditButton = (Button) findViewById(R.id.location_edit);
		locationEditButton.setOnClickListener(this);
		Button locationEditButtonManuell = (Button) findViewById(R.id.location_edit_manuell);
		locationEditButtonManuell.setOnClickListener(this);
		aTextView = (TextView) findViewById(R.id.location_text);
		// Only a fixed confirmation text is shown here, never the coordinates themselves.
		if (aTravelItem.hasLocation()) {
			aTextView.setText(getString(R.string.my_guide_location_set_ok));
		} else {
			aTextView.setVisibility(TextView.GONE);
		}
		
		/*
		 * Save MyGuideItem
		 */
		Button saveItemButton = (Button) findViewById(R.id.save_my_item);
		saveItemButton.setOnClickListener(this);
		
		// show the progress indicator, then hide it again from a worker thread
		setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						MyGuideNewActivity.this
								.setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}
	
	/**
	 * init footer, must (only) be called after setContentView()
	 */
	public void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);

		FooterHelper.adaptHome(this, aView);
	}
	
	/**
	 * call the activity to show the image as original
	 * 
	 * @param ImageName
	 */
	void showImpressionView(String ImageName) {
		// The viewer receives resource id 0 together with the picture's base name as extras.
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", ImageName);
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// fall back to the activity class with the same name in this package
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(this.getPackageName(),
					this.getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}
	}
	
	/**
	 * Java Listener to do things when the user clicks on a UI element
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.picture_choose) {
			show_choosePictureDialog();
		}
		else if (v.getId() == R.id.headline_edit) {
			/*
			 *  Headline
			 */
			Intent aIntent = new Intent(this, GetTextActivity.class);
			aIntent.putExtra("tlc.edit.text", aTravelItem.getHeadline());
			aIntent.putExtra("tlc.edit.headline",getString(R.string.headline));
			startActivityForResult(aIntent, SELECT_HEADLINE);
		} else if (v.getId() == R.id.description_edit) {
			/*
			 * Description
			 */
			Intent aDescrIntent = new Intent(this, GetTextActivity.class);
			aDescrIntent.putExtra("tlc.edit.text", aTravelItem.getDescription());
			aDescrIntent.putExtra("tlc.edit.headline",getString(R.string.description));
			startActivityForResult(aDescrIntent, SELECT_DESCRIPTION);
		} else if (v.getId() == R.id.contact_edit) {
			/*
			 *  Contact
			 */
			Intent aContactIntent = new Intent(this, GetTextActivity.class);
			aContactIntent.putExtra("tlc.edit.text", aTravelItem.getContactData());
			aContactIntent.putExtra("tlc.edit.headline",getString(R.string.contact));
			startActivityForResult(aContactIntent, SELECT_CONTACT);
		} else if (v.getId() == R.id.phone_edit) { 
			/*
			 * Phone
			 */
			Intent aPhoneIntent = new Intent(this, GetTextActivity.class);
			aPhoneIntent.putExtra("tlc.edit.text", aTravelItem.getPhone());
			aPhoneIntent.putExtra("tlc.edit.phone", getString(R.string.phone));
			startActivityForResult(aPhoneIntent, SELECT_PHONE);
		} else if (v.getId() == R.id.email_edit) { 
			/*
			 * Email
			 */
			Intent aEmailIntent = new Intent(this, GetTextActivity.class);
			aEmailIntent.putExtra("tlc.edit.text", aTravelItem.getEmail());
			aEmailIntent.putExtra("tlc.edit.email", getString(R.string.email));
			startActivityForResult(aEmailIntent, SELECT_EMAIL);
		} else if (v.getId() == R.id.website_edit) { 
			/*
			 *  Website
			 */
			Intent aWebsiteIntent = new Intent(this, GetTextActivity.class);
			aWebsiteIntent.putExtra("tlc.edit.text", aTravelItem.getWebsite());
			aWebsiteIntent.putExtra("tlc.edit.website", getString(R.string.website));
			startActivityForResult(aWebsiteIntent, SELECT_WEBSITE);
		} else if (v.getId() == R.id.location_edit_manuell) {
			Log.d("locationedit", "location_edit_manuell");
			
			// Picks the picker class in layers: the phone activity, replaced by the dialog variant
			// on tablets, and both replaced by their offline counterparts when isOffmap reports
			// offline content.
			Intent aLocationIntent = new Intent(this,SetLocationActivity.class);
			
			if (TabletHelper.isTablet(this))
				aLocationIntent = new Intent(this,SetLocationDialog.class);
			
			if (isOffmap(this)) {
				aLocationIntent = new Intent(this,SetLocationActivityOffline.class);
				if (TabletHelper.isTablet(this))
					aLocationIntent = new Intent(this,SetLocationDialogOffline.class);
			}
			
			// Coordinates are sent as strings so the picker can start at the current position, and
			// they come back as the "lon" and "lat" strings that the SELECT_LOCATION result
			// parses.
			if (aTravelItem.hasLocation()) {
				aLocationIntent.putExtra("lon", aTravelItem.getLongitude()
						+ "");
				aLocationIntent.putExtra("lat", aTravelItem.getLatitude() + "");
			}
			startActivityForResult(aLocationIntent, SELECT_LOCATION);
			
		} else if (v.getId() == R.id.location_edit) {
			Log.d("locationedit", "location_edit");
			// Uses the last known fix of the best enabled provider with fine accuracy, and no new
			// fix is requested. getBestProvider with enabledOnly true gives null when no provider
			// is enabled, and a provider may have no stored fix yet.
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_FINE);
			String provider = lm.getBestProvider(crit, true);
			boolean success = false;
			if (provider != null) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null) {
					aTravelItem.setLongitude(loc.getLongitude());
					aTravelItem.setLatitude(loc.getLatitude());
					success = true;
				}
			}
			// The item's coordinates change only on success; on failure any earlier location is
			// kept and only a toast appears.
			if (success) {
				Toast.makeText(this, R.string.my_guide_location_current,
						Toast.LENGTH_LONG).show();
				TextView aDescrTextView = (TextView) findViewById(R.id.location_text);
				aDescrTextView.setText(getString(R.string.my_guide_location_set_ok));
				aDescrTextView.setVisibility(TextView.VISIBLE);
			} else {
				Toast.makeText(this, getString(R.string.error_location_occurred),
						Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.save_my_item) { // save my guide item
			Log.d("TravelItem", aTravelItem.toString());
			TravelContent aTravelContent = null;
			
			//read current myguide
			try {
				 // Reads the stored "myguide" content. If it has no intro item, the bundled raw
				 // resource is used as the base instead, and any exception here is only printed,
				 // which leads to the empty content created below.
				 aTravelContent = TravelContentRepository.readContent(this, "myguide");
				 if (aTravelContent.getIntroItem() ==null) {
				 			aTravelContent=TravelContentRepository.readContent(getResources(),R.raw.myguide, "myguide");
						
				 }
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (aTravelContent == null || aTravelContent.getIntroItem() == null)
				aTravelContent = new TravelContent();
			
			// Builds the category line from the spinner type, for example type "Museum" becomes
			// "Museum / " followed by the my_guide_cat text.
			aTravelItem.setCat(aTravelItem.getType() + " / " + getString(R.string.my_guide_cat) );
			
			CharSequence[] categoryArray = getResources().getTextArray(R.array.my_guide_categories_array_value);
			// getFile must hold the numeric position set by the spinner listener; for example "2"
			// picks the third entry of the values array as the icon, which also becomes the
			// filename.
			aTravelItem.setIcon("" + categoryArray[Integer.parseInt(aTravelItem.getFile())]);
			
			aTravelItem.setFilename(aTravelItem.getIcon());
			// A missing headline or description falls back to the category label, so a saved entry
			// always has both.
			if (aTravelItem.getHeadline() == null)
				aTravelItem.setHeadline(getString(R.string.my_guide_cat));
			if (aTravelItem.getDescription() == null)
				aTravelItem.setDescription(getString(R.string.my_guide_cat));
			// A new entry gets the current time in milliseconds as its single code. The code is
			// kept on later edits, which lets setTravelItemByCode find the stored entry again;
			// only when that call reports false is the item appended.
			if (aTravelItem.getCodes() == null) {
				Date date = new Date();
				String itemCode = String.valueOf(date.getTime());
				aTravelItem.setCodes(new String[] { itemCode }); // Datum als
																	// Code
			}
			Log.d("MyGuide", "item code: " + aTravelItem.getCodes()[0]);

			// myGuide erweitern
			List<TravelItem> list = aTravelContent.getTravelItems();
			if (list == null) {
				List<TravelItem> neuListe = new ArrayList<TravelItem>();
				aTravelContent.setTravelItems(neuListe);
			}
			if (aTravelContent.setTravelItemByCode(aTravelItem) == false) {
				aTravelContent.getTravelItems().add(aTravelItem);
			}

			// myGuide speichern
			try {
				// A failed write is only logged; the activity still returns RESULT_OK with the
				// item below.
				TravelContentRepository.writeContent(this, "myguide",
						aTravelContent);
			} catch (Exception ex) {
				Log.e(getClass().getName(), "failed to write watchlist", ex);
			}

			// Zur vorherigen Activity
			Intent intent = getIntent();
			intent.putExtra("tlc.travelitem", aTravelItem);
			setResult(RESULT_OK, intent);
			finish();		
		}	
	}// method onclick ende
	
	/**
	 * Manuell Bild auwaehlen von Festpl. oder Kamera
	 */
	private void show_choosePictureDialog() {
		// With a camera, a two-entry list is shown in which index 0 takes a picture and index 1
		// picks one from the device; without a camera the gallery picker opens directly.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			final CharSequence[] items = { getResources().getString(R.string.take_picture), 
					getResources().getString(R.string.select_picture) };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( getResources().getString(R.string.select_picture) );
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Log.d("onClickChoose","item: "+item);
					switch (item) {
						// Take Picture
						case 0:	
							startCamera();
							break;
						// select Picture from device
						case 1:
							choosePictureFromDevice();
							break;
					}
				}
			});
			builder.create();
			builder.show();
		} else {
			choosePictureFromDevice();
		}
	}
	
	/**
	 * Bild manuell von KArte auswaehlen
	 */
	private void choosePictureFromDevice() {
		// Opens the image picker on external media; the picked content Uri comes back under
		// SELECT_IMAGE.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
	}
	
	/**
	 * Foto machen und als Bild auswaehlen
	 */
	@SuppressLint("SimpleDateFormat")
	private void startCamera() {
		// get directory of Images where pictures will be saved
		File storageDir = new File(Environment.getExternalStorageDirectory() + "/image" );
		if (!storageDir.exists()) {
			 storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!storageDir.exists()) {
			    storageDir.mkdirs();
			}
		}
		
		Log.d("mf_MyGuideNew","URL storageDir: "+storageDir.getAbsolutePath()+"  #"+storageDir.exists()   );
		
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Log.d("mf_MyGuideNew","URL timeStamp: "+timeStamp);
		String imageFileName = "wellatix_"+timeStamp ;
		
		Log.d("mf_MyGuideNew","URL imageFileName: "+imageFileName);
		File image;
		try {
			// createTempFile puts random digits between prefix and suffix, giving
			// "wellatix_<yyyyMMdd_HHmmss><digits>.jpg". Because the camera writes to this file via
			// EXTRA_OUTPUT, its path is kept in dirNewPicture for the result handler; an
			// IOException is only printed and no camera is started.
			image = File.createTempFile(imageFileName, ".jpg", storageDir);
			Log.d("mf_MyGuideNew","URL: "+image.getAbsolutePath());
			dirNewPicture = image.getAbsolutePath();
			Log.d("mf_MyGuideNew","URL dirNewPicture: "+dirNewPicture);
			// get filename from picture on filesystem and start camera
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,	Uri.fromFile(image));
			startActivityForResult(takePictureIntent, SHOOT_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request codes, one per sub-activity; they must stay distinct so the switch in
	 * onActivityResult can tell the results apart.
	 */
	private static final int SELECT_LOCATION = 7;
	private static final int SELECT_WEBSITE = 6;
	private static final int SELECT_EMAIL = 5;
	private static final int SELECT_PHONE = 4;
	private static final int SELECT_CONTACT = 3;
	private static final int SELECT_DESCRIPTION = 2;
	private static final int SELECT_HEADLINE = 1;
	private static final int SELECT_IMAGE = 0;
	private static final int SHOOT_PICTURE = 8;
	
	/**
	 * Spinner Listener 
	 * Categorie wurde gewaehlt
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			aTravelItem.setFile(""+ parent.getSelectedItemPosition());
			aTravelItem.setType((String)parent.getSelectedItem());
		}
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			Bitmap bitmap1;
			switch (requestCode) {
				
				case SELECT_IMAGE:
					// Decodes in two passes: a bounds-only pass to read the size, then a full
					// decode on a freshly opened stream, because the first pass has consumed and
					// closed the stream.
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						Date date = new Date();
						String filename = String.valueOf(date.getTime());
						InputStream imageStream = null;
						try {
							imageStream = getContentResolver().openInputStream(selectedImage);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
	
						try {
							// Bildschirmgroesse holen
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int deviceWidth = metrics.widthPixels;
							int deviceHight = metrics.heightPixels;
	
							int imageHeight;
							int imageWidth;
							int inSampleSize = 1;
							int widthRatio;
							int heightRatio;
							
							// Bild-Haenge ermitteln 
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(imageStream,new Rect(-1, -1, -1, -1), options);
							imageStream.close();
							imageHeight = options.outHeight;
							imageWidth = options.outWidth;
							
							// Sampling Size ermitteln, dass das Bild auf den Bildschirm passt
							if ((imageHeight > deviceHight)	|| (imageWidth > deviceWidth)) {

								// Calculate ratios of height and width to requested height and width
								heightRatio = Math.round((float) imageHeight / (float) deviceHight);
								widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
						
								// Choose the smallest ratio as inSampleSize value, this will guarantee
								// a final image with both dimensions larger than or equal to the
								// requested height and width.
								inSampleSize = heightRatio < widthRatio ? heightRatio: widthRatio;
								
							}
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inSampleSize = inSampleSize;

							// Bitmap holen, dass den richtigen Sampling Size hat
							imageStream = getContentResolver().openInputStream(selectedImage);
							bitmap1 = BitmapFactory.decodeStream(imageStream, new Rect(-1, -1, -1, -1), opt);
	
							// Bild in Interner Datei speichern (mit "x" resized)
							try {
								// Writes the full picture at JPEG quality 80 under the millisecond
								// name, then a "tn_" thumbnail forced to 60x40 whatever the aspect
								// ratio. The item's image name is set only after both writes, and
								// init later opens that name plus ".jpg".
								FileOutputStream aFileOutputStream = openFileOutput(filename + ".jpg", Context.MODE_PRIVATE);

								boolean success;
								
								// Bild im Jpeg-Format komprimiert auf 80 % in einen Stream schreiben
								success = bitmap1.compress(Bitmap.CompressFormat.JPEG,80, aFileOutputStream);
								Log.d("Erfolgreich?", " "+success);
								aFileOutputStream.close();
	
								// Thumpnail erzeugen
								aFileOutputStream = openFileOutput("tn_"+filename + ".jpg", Context.MODE_PRIVATE);
								Bitmap tnb = Bitmap.createScaledBitmap(bitmap1,60, 40, false);
								
								// Bild im Jpeg-Format komprimiert auf 80 % in einen Stream schreiben
								success = tnb.compress(Bitmap.CompressFormat.JPEG,80, aFileOutputStream);
								Log.d("Erfolgreich?", " "+success);
								aFileOutputStream.close();
							
								aTravelItem.setImage(String.valueOf(filename));
								
								ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
								aImageView.setImageBitmap(bitmap1);
								aImageView.setVisibility(ImageView.VISIBLE);
							} catch (IOException e) {
								Log.e("Error I/O", "Could not write test");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					
				case SELECT_HEADLINE:
					// Newlines become spaces for the single-line fields (headline, phone, email,
					// website); description and contact keep them.
					String text = (String) data.getExtras().get("text");
					// alle NewLines durch Leerzeichen ersetzen
					if (text != null)
						text = text.replaceAll("\n", " ");
					aTravelItem.setHeadline(text);
					TextView aTextView = (TextView) findViewById(R.id.headline_text);
					aTextView.setText(aTravelItem.getHeadline());
					aTextView.setVisibility(TextView.VISIBLE);
					break;
					
				case SELECT_DESCRIPTION:
					aTravelItem.setDescription((String) data.getExtras().get("text"));
					TextView aDescrTextView = (TextView) findViewById(R.id.description_text);
					aDescrTextView.setText(aTravelItem.getDescription());
					aDescrTextView.setVisibility(TextView.VISIBLE);
					break;
					
				case SELECT_CONTACT:
					aTravelItem.setContactData((String) data.getExtras().get("text"));
					TextView aContactTextView = (TextView) findViewById(R.id.contact_text);
					aContactTextView.setText(aTravelItem.getContactData());
					aContactTextView.setVisibility(TextView.VISIBLE);
					break;
					
				case SELECT_PHONE:
					String textPhone = (String) data.getExtras().get("text");
					// alle NewLines durch Leerzeichen ersetzen
					if (textPhone != null)
						 textPhone = textPhone.replaceAll("\n", " ");
					aTravelItem.setPhone(textPhone);
					TextView aPhoneTextView = (TextView) findViewById(R.id.phone_text);
					aPhoneTextView.setText( aTravelItem.getPhone() );
					aPhoneTextView.setVisibility(TextView.VISIBLE);
					break;
					
				case SELECT_EMAIL:
					String textMail = (String) data.getExtras().get("text");
					// alle NewLines durch Leerzeichen ersetzen
					if (textMail != null)
						textMail = textMail.replaceAll("\n", " ");
					aTravelItem.setEmail(textMail);
					TextView aEmailTextView = (TextView) findViewById(R.id.email_text);
					aEmailTextView.setText(aTravelItem.getEmail());
					aEmailTextView.setVisibility(TextView.VISIBLE);
					break;
	
				case SELECT_WEBSITE:
					String textWebsite = (String) data.getExtras().get("text");
					// alle NewLines durch Leerzeichen ersetzen
					if (textWebsite != null)
						textWebsite = textWebsite.replaceAll("\n", " ");
					aTravelItem.setWebsite(textWebsite);
					TextView aWebsiteTextView = (TextView) findViewById(R.id.website_text);
					aWebsiteTextView.setText(aTravelItem.getWebsite());
					aWebsiteTextView.setVisibility(TextView.VISIBLE);
					break;
	
				case SELECT_LOCATION:
					// Both extras must hold numeric text; Double.valueOf throws on non-numeric
					// input and on null, and nothing here catches it.
					String lon = (String) data.getExtras().get("lon");
					String lat = (String) data.getExtras().get("lat");
					
					aTravelItem.setLongitude(Double.valueOf(lon));
					aTravelItem.setLatitude(Double.valueOf(lat));
	
					TextView aDescrTextViewLocation = (TextView) findViewById(R.id.location_text);
					aDescrTextViewLocation.setText(getString(R.string.my_guide_location_set_ok));
					aDescrTextViewLocation.setVisibility(TextView.VISIBLE);
					break;
					
				case SHOOT_PICTURE:
					// Follows the same scale-and-store path as SELECT_IMAGE, but reads the bounds
					// straight from the camera file path and decodes the pixels through a file
					// Uri. The camera's own file stays in the storage directory, and a copy goes
					// into private storage.
					if (dirNewPicture== null) {
						Log.d("mf_MyGuideNew","dirNewPic == null");
						break;
					}
					 selectedImage = Uri.fromFile( new File( dirNewPicture ) );
					
					if (selectedImage != null) {
						Date date = new Date();
						String filename = String.valueOf(date.getTime());
						try {
							Log.d("Picture", selectedImage.getPath());
	
							// Bildschirmgroesse holen
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int deviceWidth = metrics.widthPixels;
							int deviceHight = metrics.heightPixels;
							
							int imageHeight;
							int imageWidth;
							int inSampleSize = 1;
							int widthRatio;
							int heightRatio;
							
							// Bild-Haenge ermitteln 
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(dirNewPicture, options);
							imageHeight = options.outHeight;
							imageWidth = options.outWidth;
	
							// Sampling Size ermitteln, dass das Bild auf den Bildschirm passt
							if ((imageHeight > deviceHight)	|| (imageWidth > deviceWidth)) {
								
								// Calculate ratios of height and width to requested height and width
								heightRatio = Math.round((float) imageHeight / (float) deviceHight);
								widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
	
								// Choose the smallest ratio as inSampleSize value, this will guarantee
								// a final image with both dimensions larger than or equal to the
								// requested height and width.
								inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
							}
							
							// Bitmap holen, dass den richtigen Sampling Size hat
							InputStream imageStream = getContentResolver().openInputStream(selectedImage);
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inSampleSize = inSampleSize;
							bitmap1 = BitmapFactory.decodeStream(imageStream, new Rect(-1, -1, -1, -1), opt );
							
							// Bild in Interner Datei speichern (mit "x" resized)
							try {
								
								FileOutputStream aFileOutputStream = openFileOutput(filename + ".jpg", Context.MODE_PRIVATE);

								boolean success;
								
								// Bild im Jpeg-Format komprimiert auf 80 % in einen Stream schreiben
								success = bitmap1.compress(Bitmap.CompressFormat.JPEG,80, aFileOutputStream);
								Log.d("Erfolgreich?", " "+success);
								aFileOutputStream.close();
	
								// Thumpnail erzeugen
								aFileOutputStream = openFileOutput("tn_"+filename + ".jpg", Context.MODE_PRIVATE);
								Bitmap tnb = Bitmap.createScaledBitmap(bitmap1,60, 40, false);
								
								// Bild im Jpeg-Format komprimiert auf 80 % in einen Stream schreiben
								success = tnb.compress(Bitmap.CompressFormat.JPEG,80, aFileOutputStream);
								Log.d("Erfolgreich?", " "+success);
								aFileOutputStream.close();
								
								aTravelItem.setImage(String.valueOf(filename));
								
								ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
								aImageView.setImageBitmap(bitmap1);
								aImageView.setVisibility(ImageView.VISIBLE);
							} catch (IOException e) {
								Log.e("Error I/O", "Could not write test");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					break;
			}
			// Logs the item after every handled result, so the state after each edit can be
			// followed.
			Log.d("TravelItem", aTravelItem.toString());
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(R.string.dialog_discard);
		alertbox.setMessage(R.string.dialog_discard_message);

		
		// set a positive/yes button and create a listener
		alertbox.setPositiveButton(R.string.dialog_yes,new DialogInterface.OnClickListener() {
		    // do something when the button is clicked
		    public void onClick(DialogInterface dialog, int which) {
				MyGuideNewActivity.this.finish();
		    }
		});

		// set a negative/no button and create a listener
		alertbox.setNeutralButton(R.string.dialog_no,new DialogInterface.OnClickListener() {
			// do something when the button is clicked
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		    // display box
	   alertbox.show();
	 }
	
	/**
	 * Offline mode means the stored "isOffmap" content holds at least one item. Null content, no
	 * item list, an empty list or any exception while reading all count as online.
	 */
	private static boolean isOffmap(Context pContext) {
		boolean hasItems = false;
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
			if ( aTravelContent!= null && aTravelContent.getTravelItems() != null && aTravelContent.getTravelItems().size() != 0) {
				hasItems= true;
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		return hasItems;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the camera target path and the item as edited so far across recreation, so the
		// SHOOT_PICTURE result can still find the file and no entered data is lost.
		if (dirNewPicture != null) {
			outState.putString("dirNewPic", dirNewPicture );
			Log.d("mf_MyGuideNew","onSaveInstanceState - dir == null : "+(dirNewPicture == null) );
		}
		outState.putSerializable("tlc.travelitem", aTravelItem);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
		 dirNewPicture = savedInstanceState.getString("dirNewPic");
		 Log.d("mf_MyGuideNew","onRestoreInstanceState - dir == null : "+(dirNewPicture == null) );
	}
	
	
}
