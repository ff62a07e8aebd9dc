/*
 * Lets the user write a feedback message with a sender address and an optional picture, and posts
 * it over HTTP. Address and message persist in the activity's preferences, and init fills the
 * views from them. A picture comes from the gallery or the camera through onActivityResult, is
 * re-encoded into app-private storage, and its timestamp name is kept in mImageName. Sending first
 * checks the address, then a background thread picks a plain POST or a multipart upload depending
 * on whether mImageName is set, records the outcome in sendingOK and dismisses the progress
 * dialog, whose onDismiss shows the result. The camera file path and picture name are carried
 * across recreation through the saved instance state.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the listener for its own buttons, for the progress dialog's dismissal and for the result
 * alert's button.
 */
public class FeedbackActivity extends Activity implements DialogInterface.OnDismissListener,
		View.OnClickListener, DialogInterface.OnClickListener {
	private ListView aListView;
	protected String mTitle;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * text edit from a gallery pick or a camera shot.
	 */
	private static final int SELECT_DESCRIPTION = 1;
	private static final int SELECT_IMAGE = 2;
	private static final int SHOOT_PICTURE = 8;
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	private TravelItem mIntroItem;
	private String textForDialog;
	private String agbLink;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private String mCatName;
	private MenuScreen2Adapter mListAdapter;
	private DisplayContext mDisplayContext;
	final List<String> StringListe = new LinkedList<String>();
	/**
	 * Sender address, message text and the timestamp name of the stored picture; mImageName stays
	 * null until a picture has been saved, and that null decides which upload path is taken.
	 */
	String mMailFrom, mMessage, mImageName;
	AlertDialog alert;
	private ProgressDialog dialog;
	/**
	 * Shown while sending; its dismissal by the sending thread triggers onDismiss.
	 */
	ProgressDialog progressDialog; 
	/**
	 * Outcome of the last upload, set by the sending thread and read and reset to false by
	 * onDismiss.
	 */
	boolean sendingOK=false;
	String[] countries_codes ;
	private String session_id;

	@SuppressLint("NewApi")	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		
		mTitle = getString(R.string.feedback);
		// Window features must be requested before any content view is set; init later switches
		// this spinner on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		
		// The action bar is styled only on SDK versions above 11 and only when one exists.
		// setHomeButtonEnabled exists from API 14.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar()!=null) {
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		

		// The saved address and message, and a picture chosen before the activity was recreated,
		// are loaded before init, because init fills the views from them.
		mMailFrom = getSavedMailFrom();
		mMessage = getSavedMessage();
		if (icicle != null) mImageName = icicle.getString("imageName");
		init();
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
		// The screen view is reported under the title only once onCreate has set it.
		if (mTitle != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}	
	}
	
	/**
	 * Inflates the layout, wires each button to this activity's onClick, and fills the picture,
	 * address and message views from the fields.
	 */
	protected void init() {
		setContentView(R.layout.main_feedback);
		Button aButton = (Button) findViewById(R.id.picture_choose);
        aButton.setOnClickListener(this);        
        ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
        // The picture is read from app-private storage as its name plus .jpg, which is the
        // full-size file written in onActivityResult; if it cannot be opened, the error is only
        // logged.
        if (mImageName != null) {
        	Bitmap bMap = null;
        	try {
		     InputStream aInputStream = openFileInput(mImageName + ".jpg");     
		     BufferedInputStream buf = new BufferedInputStream(aInputStream);       
		     bMap = BitmapFactory.decodeStream(buf);
	         aImageView.setImageBitmap(bMap);
	         aImageView.setVisibility(View.VISIBLE);
        	} catch (Exception e) {
        		Log.d("Error", e.toString());
        		Log.d("File I/O", "File " + mImageName);
        	}
        }
        aImageView.setTag("min");
        // Tapping the picture opens it full screen through showImpressionView.
        aImageView.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				showImpressionView(mImageName);
			}
		});
        aButton = (Button) findViewById(R.id.mailfrom_edit);
        aButton.setOnClickListener(this);        
        TextView aTextView = (TextView) findViewById(R.id.mailfrom_text);
        // Without a saved address the text line is hidden; the address dialog makes it visible
        // again once a valid address is entered.
        if (mMailFrom != null) {
	        aTextView.setText(mMailFrom);
        } else {
        	aTextView.setVisibility(View.GONE);
        }
        aButton = (Button) findViewById(R.id.message_edit);
        aButton.setOnClickListener(this);        
        aTextView = (TextView) findViewById(R.id.message_text);
        // A saved message shorter than two characters is replaced by the default feedback text, so
        // a stored "x" shows the default while "ok" is kept.
        if (mMessage != null && mMessage.length() > 1) {
	        aTextView.setText(mMessage);
        } else {
        		mMessage=getString(R.string.send_email_feedback_text);
        		aTextView.setText(mMessage);
        }
        
    	aButton = (Button) findViewById(R.id.send);
    	aButton.setOnClickListener(this);	
        initFooter();        
		
        // The spinner is switched on here and off again from a worker thread, which posts the
        // change through runOnUiThread because views may only be touched on the UI thread.
        setProgressBarIndeterminateVisibility(true);
		final Thread t = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		t.start();
	}
	
	/** Initialize common footer, see R.layout.footer_text */
	public void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		// The footer layout must be chosen before inflate, which replaces the stub in the view
		// hierarchy.
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}
	
	/** this method shows an ImpressionViewActivity **/
	void showImpressionView(String aImageName) {
		// Extras read by ImpressionViewActivity: resource id 0 and the name of the picture to
		// show.
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", aImageName);
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// If the explicit start fails, the intent is retargeted at the same simple class name,
			// including its leading dot, appended to this app's package name, and started again; a
			// second failure propagates.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}
	}
	
	
	/** Die Click-Methode fuer dieses Kontext-Objekt */
	public void onClick(View v) {
		// Dispatches by view id. The edited message comes back in onActivityResult under
		// SELECT_DESCRIPTION, while the address is edited in a dialog.
		if(v.getId() == R.id.picture_choose) {
			show_choosePictureDialog();
		} else if (v.getId() == R.id.message_edit) {
			Intent aDescrIntent = new Intent(this, GetTextActivity.class);
			aDescrIntent.putExtra("tlc.edit.text", mMessage);
			aDescrIntent.putExtra("tlc.edit.headline", getString(R.string.message));
			startActivityForResult(aDescrIntent, SELECT_DESCRIPTION);
		} else if (v.getId() == R.id.mailfrom_edit) {
			getMailFrom(mMailFrom);			
		} else if (v.getId() == R.id.send) {
			startSendingEntry();			
		}
	}

	/** Internetzugriff moeglich? */
	public boolean isOnline() {
		// Reports online only when an active network exists and is connected or connecting; a
		// missing service or no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && (cm.getActiveNetworkInfo() != null)) {
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} else {
			return false;
		}
	}		

	private void startSendingEntry() {
		// Checks run in order: the address must be present and the message non-blank, then the
		// address format is tested, then connectivity. A message of only whitespace counts as
		// empty.
		if(mMailFrom!=null && mMessage !=null && mMessage.trim().length() > 0) {
			if(checkEmail(mMailFrom)==false) {
				Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
			} else if(!isOnline()) {
				Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
			} else {
				// Not cancelable, so it stays up until the sending thread dismisses it.
				progressDialog= new ProgressDialog(this);
				progressDialog.setMessage("Sending ...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setOnDismissListener(this);
				progressDialog.show();
				
				new Thread(new Runnable() {
                    public void run() {                                            
                   
					// Without a stored picture, the fields go as query parameters of a plain POST;
					// with one, the picture file is sent as a multipart body.
					if(mImageName==null) {
						Log.d("Feedback", "Feedback postData");
						postData();
					}
					else  {
						Log.d("Feedback", "Feedback postMultipartFile2");
						postMultipartFile2();
					}
					// Dismissal fires onDismiss, which reports sendingOK to the user.
					progressDialog.dismiss();
					}
				}).start();
			}
		}
		else Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();		
	
	}

	/**
	 * Asks for the sender address in a dialog prefilled with the given text. A valid entry is
	 * stored in mMailFrom, saved to preferences and shown; an invalid one reopens the dialog with
	 * what was typed, so the input is not lost.
	 */
	private void getMailFrom(String mail) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.send_my_item);
		alert.setMessage(R.string.mailfrom);
		final EditText input = new EditText(this);
		input.setText(mail);
		alert.setView(input);
		alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String value = input.getText().toString(); 
		  if(checkEmail(value)) {
			  mMailFrom=value;
			  saveMailFrom();
			  TextView aTextView = (TextView) findViewById(R.id.mailfrom_text);
		      aTextView.setText(mMailFrom);
		      aTextView.setVisibility(View.VISIBLE);

		  } else getMailFrom(value);
		  }
		});
		alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		alert.show();
	}
	
	boolean checkEmail(String m) {		
		Pattern p = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
		Matcher m1 = p.matcher(m);
        boolean b = m1.matches();
        if(b==false) Toast.makeText(this, R.string.my_guide_send_email_error, Toast.LENGTH_LONG).show();
		return b;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the current message and picture stay as they are.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_DESCRIPTION:
				// GetTextActivity returns the edited message in the "text" extra; it is shown and
				// persisted at once.
				mMessage = (String) data.getExtras().get("text");
				TextView aDescrTextView = (TextView) findViewById(R.id.message_text);
		        aDescrTextView.setText(mMessage);
		        aDescrTextView.setVisibility(View.VISIBLE);
		        saveMessage();
				break;
			// choose picture from local memory
			case SELECT_IMAGE:
		
				// Gallery pick: the image is decoded from the content URI and stored under the
				// current epoch milliseconds as its name.
				Uri selectedImage = data.getData();		
				if (selectedImage != null) {
					Date date = new Date();	
					String filename =  String.valueOf(date.getTime());				
					try {
						Log.d("Picture", selectedImage.getPath());
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						InputStream imageStream = getContentResolver().openInputStream(selectedImage);				
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						float dpHeight =bitmap.getHeight();
						boolean success = false;
						try {							
							FileOutputStream aFileOutputStream =
								 openFileOutput(filename + ".jpg", Context.MODE_PRIVATE);
							// Scaled to 480 pixels wide with the aspect ratio kept, so 1200x900
							// becomes 480 by round(900 * 480 / 1200) = 360.
							Bitmap b = Bitmap.createScaledBitmap(bitmap, 480, (int) Math.round(bitmap.getHeight() * (480.0 / bitmap.getWidth())), false);
							success = b.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);	
							Log.d("Erfolgreich?", " " + success);			
							aFileOutputStream.close();	
							aFileOutputStream = openFileOutput("tn_" + filename + ".jpg", Context.MODE_PRIVATE);
							// The thumbnail is a fixed 60x40 whatever the aspect ratio, written as
							// tn_ plus the same name.
							Bitmap tnb = Bitmap.createScaledBitmap(bitmap, 60, 40, false);
							success = tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
							Log.d("Erfolgreich?", " " + success);
							aFileOutputStream.close();	
							// mImageName changes only after both files are written, so an
							// IOException in either write leaves the previous picture selected.
							mImageName = String.valueOf(filename);
							ImageView aImageView = (ImageView) FeedbackActivity.this.findViewById(R.id.contentdetailimagemyguide);			
					        aImageView.setImageBitmap(b);															
							aImageView.setVisibility(View.VISIBLE);
						} catch (IOException e) {
							Log.e("Error I/O", "Could not write test");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;				
			case SHOOT_PICTURE:
				// The camera writes to the path chosen in startCamera; without a path, for example
				// when none was restored, nothing is imported.
				if (dirNewPicture == null) {
					Log.d("mf_MyGuideNew", "dirNewPic == null");
					break;
				}
				
				File dirFileNewPicture = new File(dirNewPicture);
				Uri selectedImageFile = Uri.fromFile(dirFileNewPicture); 
	
				if (selectedImageFile != null) {
					Date date = new Date();	
					String filename =  String.valueOf(date.getTime());				

					try {
						Log.d("Picture", selectedImageFile.getPath());
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int deviceWidth = metrics.widthPixels;
						int deviceHight = metrics.heightPixels;
							
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass reads only the dimensions, without allocating pixels.
						options.inJustDecodeBounds = true;
			            BitmapFactory.decodeFile(dirNewPicture, options);
						int imageHeight = options.outHeight;
						int imageWidth = options.outWidth;
						
						// sample the picture down to roughly the screen size
						int inSampleSize = 1;
				        // Only pictures larger than the screen in some dimension are sampled,
				        // using the smaller of the two rounded ratios. For a 4000x3000 image on an
				        // 800x480 screen, widthRatio is 5 and heightRatio is round(6.25) = 6, so
				        // inSampleSize is 5.
				        if (imageHeight > deviceHight || imageWidth > deviceWidth) {
							final int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
							final int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
						    inSampleSize = heightRatio < widthRatio ?heightRatio : widthRatio;
				        }
						
						InputStream imageStream = getContentResolver().openInputStream(selectedImageFile);
						
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = inSampleSize;
						Rect aPadding = new Rect(-1,-1,-1,-1);
						Bitmap sampledBitmap = BitmapFactory.decodeStream(imageStream, aPadding, opt);
						
						boolean success = false;
						try {							
							FileOutputStream aFileOutputStream =
								 openFileOutput(filename + ".jpg", Context.MODE_PRIVATE);
							// Unlike the gallery path, the sampled bitmap is stored as decoded,
							// without rescaling to a fixed width.
							success = sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);	
							Log.d("Erfolgreich?", " " + success);			
							aFileOutputStream.close();	
							
							aFileOutputStream = openFileOutput("tn_" + filename + ".jpg", Context.MODE_PRIVATE);
							Bitmap tnb = Bitmap.createScaledBitmap(sampledBitmap, 60, 40, false);
							success = tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
							Log.d("Erfolgreich?", " " + success);
							aFileOutputStream.close();	
							mImageName = String.valueOf(filename);
							ImageView aImageView = (ImageView) FeedbackActivity.this.findViewById(R.id.contentdetailimagemyguide);			
					        aImageView.setImageBitmap(sampledBitmap);															
							aImageView.setVisibility(View.VISIBLE);
						} catch (IOException e) {
							Log.e("Error I/O", "Could not write test");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Address and message live in this activity's private preferences under "mailfrom" and
	 * "message"; each reads as null when never saved.
	 */
	private String getSavedMailFrom() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		String mail = pref.getString("mailfrom", null);
		return mail;
	}
	
	private void saveMailFrom() {
		SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
		e.putString("mailfrom", mMailFrom);
		e.commit();
	}
	
	private String getSavedMessage() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		String message = pref.getString("message", null);
		return message;
	}
	
	private void saveMessage() {
		SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
		e.putString("message", mMessage);
		e.commit();
	}
	
	/**
	 * Runs on the sending thread. All fields travel in the query string built by buildEmailParam,
	 * and the form body is empty. A status of 200 counts as success and any other status as
	 * failure; an exception leaves sendingOK as it was, which is false after onDismiss has reset
	 * it.
	 */
	private void postData() { 
		 HttpClient httpclient = new DefaultHttpClient();
		 String param = buildEmailParam();
		 HttpPost httppost = new HttpPost("https://feedback.example/provider.php?request_id=feedbackupload_get_param" + param);
	     try {		        
	         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);	      
	         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	        
	         HttpResponse response = httpclient.execute(httppost);
	         
	         StatusLine sLine = response.getStatusLine();	         
	         if(sLine.getStatusCode()!=200) sendingOK=false;
	         else {
	        	 sendingOK=true;
	         }
	       
	     } catch (ClientProtocolException e) {	    	
	    	 Log.e("Feedback", "Internet Problem: ClientProtocolException", e);		    		  
	     } catch (IOException e) {	       	 
	    	 Log.e("Feedback", "Internet Problem: IOException", e);
	     } 	     
	     catch (Exception e) {	       	 
	    	 Log.e("Feedback", "Exception", e);
	     } 
	}
	
	/**
	 * Builds the query suffix with each part starting with &, so it appends after request_id.
	 * Address and message are URL-encoded in Latin1. The content code is the first code of the
	 * first item read from the main raw resource, id is the current epoch milliseconds, and lang
	 * is de for a German default locale and en otherwise. If a step throws, the string built so
	 * far is returned, or null if the first encode fails.
	 */
	private String buildEmailParam() {		
		String param = null;
		try {
			 String aCharset = "Latin1";
	    	 param = "&mailfrom=" + URLEncoder.encode(mMailFrom, aCharset);	    	 
	    	 TravelItem mainTravelItem = TravelContentRepository.readContent(this.getResources(), R.raw.main, null).getTravelItems().get(0);
		 	 param += "&contentcode=" + mainTravelItem.getContentcodes()[0];
		 	 param += "&id=" + new Date().getTime();
		 	 param += "&platform=android";
		 	 String locale = Locale.getDefault().getLanguage();
		 	 Log.d("Feedbackend", "FeedbackSend Locale: " + locale);
		 	 String aLang = "en";
		 	 if(locale != null && locale.equals("de")) {
		 		 aLang="de";
		 	 }	 
		 	 param+= "&lang=" + aLang;
		 	 param+= "&filename=image.jpg";		
		 	 param+= "&msg=" + URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mMessage), aCharset);
		
		 	 
	     } catch (Exception e) {     	
	     } 
		return param;
	}

	
	/**
	 * Uploads the full-size stored picture as a single multipart part named uploadedfile, with the
	 * same query fields as postData in the URL. The body is the boundary line, the disposition
	 * header, a blank line, the file bytes, a CRLF, and the closing boundary followed by two
	 * hyphens.
	 */
	private void postMultipartFile2()  {
		String exsistingFileName = mImageName + ".jpg";
	    String lineEnd = "\r\n";
	    String twoHyphens = "--";
	    String boundary =  "---------------------------239413274531762";
	    String Tag="3rd";
	    FileInputStream fileInputStream = null;
	    try {	    
	    	String param = buildEmailParam();	    		    	
	    	URL connectURL = new URL("https://feedback.example/provider.php?request_id=feedbackupload_get_param" + param);  
	        HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();
	        conn.setDoInput(true);      
	        conn.setDoOutput(true);      
	        conn.setUseCaches(false);
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        // The boundary declared here must equal the one written in the body, where it is
	        // preceded by two hyphens.
	        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);	    
	        DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
	        dos.writeBytes(twoHyphens + boundary + lineEnd); 
	        dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + exsistingFileName +"\"" + lineEnd);	  
	        dos.writeBytes(lineEnd);
	        fileInputStream = openFileInput(exsistingFileName);
	        int bytesAvailable = fileInputStream.available();
	        int bufferSize = 1024;
	        byte[] buffer = new byte[bufferSize];   
	        int  bytesRead = -1;
	        // The file is copied in 1024-byte chunks until read returns -1, so files of any size
	        // stream through without being held in memory.
	        while ((bytesRead = fileInputStream.read(buffer)) != -1) {
	        	dos.write(buffer, 0, bytesRead);
	        }
	        dos.writeBytes(lineEnd);
		    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);		
		    Log.e(Tag,"File is written");
		    fileInputStream.close();
		    dos.flush();
	        // Reading the input stream completes the request and waits for the reply, which is
	        // read byte by byte as characters.
	        InputStream is = conn.getInputStream();        
	        // retrieve the response from server
	        int ch;      
	        StringBuffer b =new StringBuffer();
	        while( ( ch = is.read() ) != -1 ){ b.append( (char)ch );      }
	        String s=b.toString();   
	        Log.i("Response",s);
	        dos.close();
	        // Only a response body exactly equal to status=200 counts as success; any other body
	        // counts as failure.
	        if(s != null && s.equals("status=200")) sendingOK=true;
	        else sendingOK=false;
	     }
	     catch (MalformedURLException ex) {
	    	  Log.e(Tag, "error: " + ex.getMessage(), ex); }
	     catch (IOException ioe) {
	    	  Log.e(Tag, "error: " + ioe.getMessage(), ioe);
	     }
	     catch (Exception e) {
	    	  Log.e(Tag, "error: " + e.getMessage(), e);
	     }	    
	  
	}
	 
	/**
	 * Called when the progress dialog closes. It shows the outcome and resets sendingOK, so the
	 * next attempt starts from failure.
	 */
	public void onDismiss(DialogInterface di) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(sendingOK) builder.setMessage(R.string.send_email_ok);
		else builder.setMessage(R.string.error_occurred);
		sendingOK=false;
		builder.setCancelable(false);
    	builder.setPositiveButton("OK", this);
    	alert = builder.create();    	 
    	alert.show();
	}

	
	/**
	 * The result alert's OK button needs no action; the dialog closes by itself.
	 */
	public void onClick( DialogInterface di, int which ) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home icon goes home through FooterHelper, and the event is still passed
		// on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Offers camera or gallery only on devices with a camera, where item 0 takes a picture and
	 * item 1 picks one; without a camera the gallery picker opens directly.
	 */
	private void show_choosePictureDialog() {
		PackageManager manager = getPackageManager();
		if(manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			String[] items = new String[] { 
			getResources().getString(R.string.take_picture), 
			getResources().getString(R.string.select_picture)};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.select_picture));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("onClickChoose", "item: " + which);
					switch (which) {
						case 0:
							startCamera();
							break;
						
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
	
	private void choosePictureFromDevice() {
		// The result arrives as SELECT_IMAGE, with the content URI in the intent's data.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
	}
	/**
	 * Absolute path of the file the camera app writes to; it is set by startCamera and saved and
	 * restored across recreation.
	 */
	private String dirNewPicture = "";
	/**
	 * Uses an existing image folder on external storage, or else the public pictures folder,
	 * creating it if needed. createTempFile adds a unique part after guide_ and a timestamp with
	 * one-second resolution, so two shots in the same second get different files. The path is
	 * stored before the camera starts because SHOOT_PICTURE handling reads it from this field, not
	 * from the result intent.
	 */
	@SuppressLint("SimpleDateFormat")
	private void startCamera() {
		File storageDir;
		storageDir = new File(Environment.getExternalStorageDirectory() + "/image");
		if(!storageDir.exists()) {
			storageDir = Environment.getExternalStoragePublicDirectory(
			        Environment.DIRECTORY_PICTURES);
			if(!storageDir.exists()) {
				storageDir.mkdirs();
			}
		} 
		Log.d("mf_MyGuideNew", "URL storageDir: " + storageDir.getAbsolutePath() + " " + " #" + storageDir.exists());
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Log.d("mf_MyGuideNew", "URL timeStamp: " + timeStamp);
		String imageFileName = "guide_" + timeStamp;
		Log.d("mf_MyGuideNew", "URL imageFileName: " + imageFileName);
		File image;
		
		try {
			image = File.createTempFile(
			        imageFileName,  /* prefix */
			        ".jpg",         /* suffix */
			        storageDir      /* directory */
			    );
			Log.d("mf_MyGuideNew", "URL: " + image.getAbsolutePath());
			dirNewPicture = image.getAbsolutePath();
			Log.d("mf_MyGuideNew", "URL dirNewPicture: " + dirNewPicture);
				
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
			startActivityForResult(takePictureIntent, SHOOT_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	
	}
	
	/**
	 * The camera app can run long enough for this activity to be recreated. Saving the target path
	 * and the picture name lets onRestoreInstanceState and onCreate pick them up again.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		if (dirNewPicture != null) {
			outState.putString("dirNewPic", dirNewPicture);
			Log.d("mf_MyGuideNew", "onSaveInstanceState - dir == null : " + (dirNewPicture == null));
		}
		outState.putString("imageName", mImageName);
	  super.onSaveInstanceState(outState);
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Restores the camera target before onActivityResult delivers SHOOT_PICTURE; the value is
	    // null when the key was never saved.
	    dirNewPicture = savedInstanceState.getString("dirNewPic");
	    Log.d("mf_MyGuideNew", "onRestoreInstanceState - dir == null : " + (dirNewPicture == null));
	}
}
