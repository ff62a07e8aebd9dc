/*
 * Shows one travel item as a detail screen: a list of text sections, with a header image and
 * headline above it and a row of action buttons below it, plus a map entry in the options menu.
 * The item comes from the "tlc.travelitem" extra of an intent that the host passes in through
 * setIntent before onCreate. That intent is kept in the saved state, so a recreated fragment can
 * rebuild itself. onActivityCreated builds the watchlist and notice repositories and the adapter
 * before it wires the header and footer views, which it looks up by id in the activity. Footer
 * buttons start the dialer, mail, browser, navigation, calendar, gallery and edit screens, and
 * notices and own-guide edits come back through onActivityResult. Own-guide entries can be deleted
 * from the "myguide" content or uploaded on a background thread, and the sendingOK flag carries
 * the upload result to the dismissal handler that reports it.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.GetTextActivity;
import com.wellatix.android.guide.ImpressionGalleryActivity;
import com.wellatix.android.guide.ImpressionViewActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.content.DetailAdapter;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class TravelMenuDetailFragment extends ListFragment implements ImageReceivedCallback,
        DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

    /**
     * Preferences file name and key for the persisted detail text size; loadTextSize and
     * updateTextSize must use this same pair or a saved size is never read back.
     */
    private static final String DETAIL = "tlcdetail";
    private final static String DETAIL_TEXTSIZE = "tlcdetail.textsize";

    /**
     * Both repositories are created in init, so they stay null until onActivityCreated has run;
     * the footer setup, the map option and addToWatchlist all depend on them being set.
     */
    protected WatchlistRepository mWatchlistHandler;
    protected NoticeRepository mNoticeHandler;

    private DetailAdapter mListAdapter;

    /**
     * Item ids matched in onContextItemSelected: phone, email, website and add-to-watchlist each
     * lead to the show or add method of the same name.
     */
    private final static int MENU_PHONE = Menu.FIRST;
    private final static int MENU_EMAIL = Menu.FIRST + 1;
    private final static int MENU_WEBSITE = Menu.FIRST + 2;
    private final static int MENU_ADDTOWATCHLIST = Menu.FIRST + 3;
    private final static int MENU_TEXTBIGGER = Menu.FIRST + 9;
    private final static int MENU_TEXTSMALLER = Menu.FIRST + 10;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * returned notice text from an edited own-guide item.
     */
    private static final int SELECT_NOTICE = 1;
    private static final int SELECT_MYGUIDE = 2;

    /**
     * Carries the item under "tlc.travelitem"; it is set through setIntent before onCreate or
     * restored from the saved state under "tlc.intent".
     */
    Intent mIntent;
    /**
     * The item on screen; onActivityResult swaps in the edited copy after an own-guide edit.
     */
    protected TravelItem mTravelItem;

    /**
     * Shown while an upload runs; because this fragment is its dismiss listener, dismissing it is
     * what triggers the result dialog in onDismiss.
     */
    ProgressDialog progressDialog;
    /**
     * Written by the upload thread and read in onDismiss; each upload method resets it to false
     * before it starts, so only a 200 reply leaves it true.
     */
    boolean sendingOK = false;
    /**
     * Address entered in the send dialog; it must be set before startSendingEntry, because
     * buildEmailParam encodes it into the request.
     */
    String userMail = "";

    /**
     * Result dialog built in onDismiss, with this fragment as its button listener.
     */
    AlertDialog alert;

    /**
     * When the context carries a source item, the map fragments get that item as their selected
     * item instead of mTravelItem.
     */
    private DisplayContext mDisplayContext;

    /**
     * When true, the map option skips building a map fragment and hands mTravelItem to the
     * AroundRadiusListFragment in the list pane.
     */
    boolean isAround = false;

    /**
     * Passed to setHasOptionsMenu in onCreate, so a value set through setShowMenuItem after
     * onCreate has no effect on the menu.
     */
    boolean showMenuItems = true;

    // Items to show on the map together with the current item
    List<TravelItem> mTravelItemsForMap;

    /**
     * Only read when the host activity is a SearchFragmentActivity; it becomes the item list of
     * the offline or online map.
     */
    public void setTravelItemsForMap(List<TravelItem> pTravelItemList){
    	mTravelItemsForMap = pTravelItemList;
    }
    
    @Override
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        // A fragment the system recreates gets its intent back from the saved state.
        if (mIntent == null && pIcicle != null) {
            mIntent = pIcicle.getParcelable("tlc.intent");
        }
        // Precondition: mIntent must be set by now and carry extras; a fragment created without
        // setIntent and without saved state fails here.
        mTravelItem = (TravelItem) mIntent.getExtras().get("tlc.travelitem");
        // A missing description becomes "-", so createDetails always adds a description section
        // and the upload methods always have a description to send.
        if (mTravelItem != null && mTravelItem.getDescription() == null) {
            mTravelItem.setDescription("-");
        }
        // The options menu is offered only for items with a location, and only when showMenuItems
        // allows it.
        if (mTravelItem != null && mTravelItem.hasLocation()) {
            setHasOptionsMenu(showMenuItems);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        // Stores the intent so that onCreate can rebuild mTravelItem after the system recreates
        // the fragment.
        pOutState.putParcelable("tlc.intent", mIntent);
    }

    @Override
    public void onActivityCreated(Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);

        // init must wait for the activity, because it looks up header and footer views through
        // getActivity().findViewById and needs the list view to exist.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu pMenu, MenuInflater pInflater) {
        super.onCreateOptionsMenu(pMenu, pInflater);

        // Only R.id.menu_kartenansicht from this menu is handled in onOptionsItemSelected.
        pInflater.inflate(R.menu.menu_detail, pMenu);
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        super.onOptionsItemSelected(pItem);

        // Map choice: in around mode the list pane shows the map itself; otherwise
        // TabletHelper.isOffline chooses between the offline and online map fragments, which then
        // replace the detail pane.
        if (pItem.getItemId() == R.id.menu_kartenansicht) {
            if (!isAround) {
                if (TabletHelper.isOffline(getActivity())) {
                    final TravelMenuOfflineMap aTravelMenuOfflineMap = new TravelMenuOfflineMap();
                    
					// The item list comes from the watchlist when the host is a
					// WatchlistFragmentActivity and from mTravelItemsForMap when it is a
					// SearchFragmentActivity; other hosts set no list on the offline map.
					if(getActivity() instanceof WatchlistFragmentActivity){
						aTravelMenuOfflineMap.setTravelItemList(mWatchlistHandler.getWatchlist());
					} else if(getActivity() instanceof SearchFragmentActivity){
						aTravelMenuOfflineMap.setTravelItemList(mTravelItemsForMap);
					}

                    
                    // With a display context, the selected item is its source item if it has one
                    // and mTravelItem otherwise; without a context no selected item is set, and
                    // only the zoom item below tells the map what to show.
                    if (mDisplayContext != null) {
                        if(mDisplayContext != null && mDisplayContext.getmSourceTravelItem() != null){
                        	aTravelMenuOfflineMap.setTravelItem(mDisplayContext.getmSourceTravelItem());
                        } else {
                        	aTravelMenuOfflineMap.setTravelItem(mTravelItem);
                        }
                    }
                    
                    //Set the center item (the one that is in the middle of the map)
                    aTravelMenuOfflineMap.setItemToZoom(mTravelItem);
                    
                    // The detail pane is replaced by the map; commit only schedules the
                    // transaction, so the map appears after this method returns.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.detailview, aTravelMenuOfflineMap).commit();

                    // Flags the list pane as being in map view. The pane is tried as
                    // TravelMenuFragmentList, MyGuideListFragment, WatchlistFragment and
                    // SearchResultList in that order, and each failed cast moves on to the next
                    // type; a fragment of some other type makes the last cast throw.
                    try {
                        final TravelMenuFragmentList aFragment = (TravelMenuFragmentList) getActivity()
                                .getSupportFragmentManager().findFragmentById(R.id.listview);
                        aFragment.isMapView = true;
                    } catch (ClassCastException e) {

                        try {
                            final MyGuideListFragment aFragment = (MyGuideListFragment) getActivity()
                                    .getSupportFragmentManager().findFragmentById(R.id.listview);
                            aFragment.isMapView = true;
                        } catch (Exception ex) {
                            try {
                                final WatchlistFragment aFragment = (WatchlistFragment) getActivity()
                                        .getSupportFragmentManager().findFragmentById(R.id.listview);
                                aFragment.isMapView = true;
                            } catch (ClassCastException exc) {
                                final SearchResultList aFragment = (SearchResultList) getActivity()
                                        .getSupportFragmentManager().findFragmentById(R.id.listview);
                                aFragment.isMapView = true;
                            }

                        }

                    }
                } else {
                    // Online map: watchlist and search hosts supply their lists as in the offline
                    // branch. Any other host with a display context gets the source item as its
                    // selected item when one exists; in every remaining case the map gets a
                    // one-element list. For example, an item opened with no display context yields
                    // the list [mTravelItem] and is both the selected item and the zoom target.
                    final TravelMenuOnlineMap aTravelMenuOnlineMap = new TravelMenuOnlineMap();
                    if (getActivity() instanceof WatchlistFragmentActivity) {
                        final List<TravelItem> aTravelItems = mWatchlistHandler.getWatchlist();
                        aTravelMenuOnlineMap.setTravelItemList(aTravelItems);
                      
                    } else if (getActivity() instanceof SearchFragmentActivity) {
                        aTravelMenuOnlineMap.setTravelItemList(mTravelItemsForMap);
                    } else if (mDisplayContext != null) {
                        if(mDisplayContext.getmSourceTravelItem() != null){
	                            aTravelMenuOnlineMap.setTravelItem(mDisplayContext.getmSourceTravelItem());
                        }  else {
                            List<TravelItem> tmpItem = new ArrayList<TravelItem>();
                            tmpItem.add(mTravelItem);
                            aTravelMenuOnlineMap.setTravelItemList(tmpItem);
                            aTravelMenuOnlineMap.setTravelItem(mTravelItem);
                        }
                    }  else {
                        List<TravelItem> tmpItem = new ArrayList<TravelItem>();
                        tmpItem.add(mTravelItem);
                        aTravelMenuOnlineMap.setTravelItemList(tmpItem);
                        aTravelMenuOnlineMap.setTravelItem(mTravelItem);
                    }
                    
                    //Set the center item (the one that is in the middle of the map)
                    aTravelMenuOnlineMap.setItemToZoom(mTravelItem);

                    // Add the animation
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                                    android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right).replace(R.id.detailview, aTravelMenuOnlineMap).commit();
                    
                    // Same cascade as in the offline branch, trying each known list-pane type
                    // until a cast succeeds, so that the pane knows it is in map view.
                    try {
                        final TravelMenuFragmentList aFragment = (TravelMenuFragmentList) getActivity()
                                .getSupportFragmentManager().findFragmentById(R.id.listview);
                        aFragment.isMapView = true;
                    } catch (ClassCastException e) {

                        try {
                            final MyGuideListFragment aFragment = (MyGuideListFragment) getActivity()
                                    .getSupportFragmentManager().findFragmentById(R.id.listview);
                            aFragment.isMapView = true;
                        } catch (ClassCastException ex) {
                            try {
                                final WatchlistFragment aFragment = (WatchlistFragment) getActivity()
                                        .getSupportFragmentManager().findFragmentById(R.id.listview);
                                aFragment.isMapView = true;
                            } catch (ClassCastException exc) {
                                final SearchResultList aFragment = (SearchResultList) getActivity()
                                        .getSupportFragmentManager().findFragmentById(R.id.listview);
                                aFragment.isMapView = true;
                            }

                        }

                    }
                }
            } else {
                // Around mode assumes the list pane is an AroundRadiusListFragment; any other pane
                // type makes this cast throw.
                final AroundRadiusListFragment aFragment = (AroundRadiusListFragment) getActivity()
                        .getSupportFragmentManager().findFragmentById(R.id.listview);
                aFragment.showMap(mTravelItem);
            }
        }

        // Returns true for every item, including unhandled ones, so no later handler sees an
        // options selection made here.
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem pItem) {
        boolean aResult;
        // Unknown ids return false, so the selection can still be handled elsewhere.
        switch (pItem.getItemId()) {
            case MENU_PHONE:
                showPhone();
                aResult = true;
                break;
            case MENU_EMAIL:
                showEmail();
                aResult = true;
                break;
            case MENU_WEBSITE:
                showWebsite();
                aResult = true;
                break;
            case MENU_ADDTOWATCHLIST:
                addToWatchlist();
                aResult = true;
                break;
            default:
                aResult = false;
        }
        return aResult;
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pParent, Bundle pSavedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View aFragmentView = pInflater.inflate(R.layout.main_detail, pParent, false);

        return aFragmentView;
    }

    protected void init() {
        // Both repositories must exist before initList runs, because initDetailFooter asks them
        // for watchlist membership and for the stored notice text.
        mWatchlistHandler = new WatchlistRepository(getActivity().getApplicationContext());
        
        mNoticeHandler = new NoticeRepository(getActivity().getApplicationContext());
        
        // The adapter is built first so that initList can hand it to setListAdapter.
        initAdapter();
        initList();
    }

    protected void initAdapter() {
        // Sections are built from the item's fields; the text size comes from preferences and
        // defaults to 14.
        final List<Detail> aDetails = createDetails();
        mListAdapter = new DetailAdapter(getActivity(), R.layout.menu_screen_detail, aDetails);
        mListAdapter.setTextSize(loadTextSize());
    }

    protected void initList() {
        final ListView aListView = getListView();

        // Header and footer are added before setListAdapter, the order older ListView versions
        // require. The header is not selectable (false); the footer is (true).
        final View aHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.content_detail_header, null);
        aListView.addHeaderView(aHeaderView, null, false);

        final View aFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.content_detail_footer, null);
        aListView.addFooterView(aFooterView, null, true);

        setListAdapter(mListAdapter);
        aListView.setDivider(null);
        aListView.setClickable(false);
        aListView.setSelector(R.drawable.view_item_selector);
        aListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Long presses on the list open a context menu whose choices come back through
        // onContextItemSelected.
        registerForContextMenu(aListView);

        // Header and footer setup run only after both views are in the list, since they find their
        // buttons and text views by id through the activity.
        initDetailHeader();

        initDetailFooter();
    }

    public void initDetailHeader() {
        // Becomes true only when the item names an image, and decides at the end whether the image
        // view is shown or hidden.
        boolean aShowImage = false;
        final ImageView aImageView = (android.widget.ImageView) getActivity().findViewById(R.id.contentdetailimage);
        if (mTravelItem.getImage() != null) {
            // The image name is first looked up as a bundled drawable; getIdentifier returns 0
            // when no such resource exists, and that case loads the image from a file or the
            // network instead.
            final int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(), "drawable",
                    getActivity().getPackageName());
            Log.d("res-Id", " " + aIdentifier);
            if (aIdentifier == 0) {
            	
            	// The main content's first content code is needed for the download address; if
            	// reading it fails, mainTravelItem stays null and the error is only logged.
            	TravelItem mainTravelItem = null;
            	try{
            		mainTravelItem = TravelContentRepository.readContent(getResources(),
            				R.raw.main, null).getTravelItems().get(0);
            	} catch (Exception e){
            		Log.d("Read Main Error", "Unable to read main.tlc");
            	}
            	
         	
            	try {
            		// First tries the app-private file "<image>.jpg". If opening or decoding it
            		// throws, the catch builds a download address from the first content code and
            		// the image name and lets ImageReceiver fetch it for aImageView.
            		InputStream fin = getActivity().openFileInput(mTravelItem.getImage() + ".jpg");
            		BufferedInputStream buf = new BufferedInputStream(fin);
            		Bitmap bMap = BitmapFactory.decodeStream(buf);
            		aImageView.setImageBitmap(bMap);
            	} catch (Exception e) {
            		Log.d("Error", e.toString());
            		
            		Log.d("File I/O", "File " + mTravelItem.getImage() + ".jpg not found trying to download the file");
            	final String imageLink = "http://install.content-host.example/content/" + mainTravelItem.getContentcodes()[0] + "/all/" + mTravelItem.getImage() + ".jpg";
            	Log.d("Image", imageLink);
            	new ImageReceiver(imageLink, TravelMenuDetailFragment.this, aImageView, getActivity());
            	
            	}

                // The tag doubles as toggle state: "min" means collapsed, and any other value is
                // the Integer height saved before expanding. For example, a 300-pixel image tapped
                // in portrait stores 300 and lifts the max height to 10000; a second tap restores
                // a max height of 300 and puts "min" back.
                aImageView.setTag("min");
                aImageView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // In landscape a tap opens the single-image viewer by file name, or the
                        // gallery when the item has a slideshow; in portrait it toggles the inline
                        // height instead.
                        if (isLandscape()) {
                            if (mTravelItem.getSlideshow() == null) {
                                showImpressionView(mTravelItem.getImage());
                            } else {
                                startImpressionen();
                            }
                        } else {
                            if ("min".equals(aImageView.getTag())) {
                                aImageView.setTag(aImageView.getHeight());
                                aImageView.setMaxHeight(10000);
                            } else {
                                aImageView.setMaxHeight((Integer) aImageView.getTag());
                                aImageView.setTag("min");
                            }
                            aImageView.requestLayout();
                        }
                    }
                });

                aShowImage = true;
            } else {
                aImageView.setTag("min");
                
                Log.d("Memory", "Free Image: " + Runtime.getRuntime().freeMemory());
                // Bundled drawable found: it is shown directly, and the free memory is logged
                // before and after loading.
                aImageView.setImageResource(aIdentifier);
                Log.d("Memory", "Free Image: " + Runtime.getRuntime().freeMemory());

                aImageView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (isLandscape()) {
                            if (mTravelItem.getSlideshow() == null) {
                                // Same toggle as for downloaded images, but the viewer gets the
                                // resource id instead of the file name.
                                showImpressionView(aIdentifier);
                            } else {
                                startImpressionen();
                            }

                        } else {
                            if ("min".equals(aImageView.getTag())) {
                                aImageView.setTag(aImageView.getHeight());
                                aImageView.setMaxHeight(10000);
                            } else {
                                aImageView.setMaxHeight((Integer) aImageView.getTag());
                                aImageView.setTag("min");
                            }
                            aImageView.requestLayout();
                        }
                    }
                });

                aShowImage = true;
            }
            // The "more impressions" button appears only in portrait; in landscape a tap on the
            // image already opens the gallery.
            if (mTravelItem.getSlideshow() != null && !isLandscape()) {
                final Button aSlideButton = (Button) getActivity().findViewById(R.id.slideshow);
                if (aSlideButton != null) {
                    aSlideButton.setVisibility(View.VISIBLE);
                    aSlideButton.setText(R.string.impressions_more);
                    aSlideButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            startImpressionen();
                        }
                    });
                }
            }
        }

        // Items without an image name leave aShowImage false, so the image view is removed from
        // the layout.
        if (aShowImage) {
            aImageView.setVisibility(View.VISIBLE);
        } else {
            aImageView.setVisibility(View.GONE);
        }

        final TextView aTextView = (TextView) getActivity().findViewById(R.id.contentdetailheader);
        // Falls back to the category when there is no headline.
        if (mTravelItem.getHeadline() != null) {
            aTextView.setText(mTravelItem.getHeadline());
        } else {
            aTextView.setText(mTravelItem.getCat());
        }

        final TextView aTextView2 = (TextView) getActivity().findViewById(R.id.contentdetailcopyright);
        if (mTravelItem.getAuthor() != null && aTextView2 != null) {
            aTextView2.setText(mTravelItem.getAuthor());
        }

    }

    public void startImpressionen() {
        // The gallery gets the headline as "title" and the slideshow under "slideshow".
        final Intent aIntent = new Intent(getActivity().getApplicationContext(), ImpressionGalleryActivity.class);
        aIntent.putExtra("title", mTravelItem.getHeadline());
        aIntent.putExtra("slideshow", mTravelItem.getSlideshow());
        // If the start fails, the intent is retargeted by the class's simple name: first inside
        // this app's package, then in a sibling package ending in ".ttg". For a package "p.q.r",
        // the retries name "p.q.r.ImpressionGalleryActivity" and then
        // "p.q.ttg.ImpressionGalleryActivity"; lastIndexOf keeps the leading dot of the simple
        // name.
        try {
            startActivity(aIntent);
        } catch (Exception e) {
            try {
                final String classNameforIntent = aIntent.getComponent().getClassName()
                        .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName()
                        + classNameforIntent);
                startActivity(aIntent);
            } catch (Exception e1) {
                final String classNameforIntent = aIntent.getComponent().getClassName()
                        .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName().substring(0,
                        getActivity().getPackageName().lastIndexOf("."))
                        + ".ttg" + classNameforIntent);
                startActivity(aIntent);
            }
        }
    };

    boolean isLandscape() {
        // Reads the current resource configuration, so the answer follows rotation at the moment
        // of each call.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isDetailFooterNecessary() {
        // True when the item has a phone, email or website, or when it is not yet on the
        // watchlist, so that the add button would appear.
        return mTravelItem.getPhone() != null || mTravelItem.getEmail() != null || mTravelItem.getWebsite() != null
                || !mWatchlistHandler.contains(mTravelItem);

    }

    public void initDetailFooter() {
        // Each block below only makes its button visible and sets its listener; nothing hides a
        // button again, so the footer reflects the item as it was when the method ran.
        if (mTravelItem.getPhone() != null || mTravelItem.getTelblock() != null) {
            final Button aPhone = (Button) getActivity().findViewById(R.id.contentdetailfooterphone);
            aPhone.setVisibility(View.VISIBLE);
            // A phone block turns the button into a chooser label, and showPhone then lists the
            // block's names instead of dialing right away.
            if (mTravelItem.getTelblock() != null) {
               aPhone.setText(R.string.d_foot_phone_block);
            }
            aPhone.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showPhone();
                }
            });
        }

        if (mTravelItem.getEmail() != null) {
            final Button aEmail = (Button) getActivity().findViewById(R.id.contentdetailfooteremail);
            aEmail.setVisibility(View.VISIBLE);
            aEmail.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showEmail();
                }
            });
        }

        if (mTravelItem.getWebsite() != null) {
            final Button aWebsite = (Button) getActivity().findViewById(R.id.contentdetailfooterwebsite);
            aWebsite.setVisibility(View.VISIBLE);
            aWebsite.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showWebsite();
                }
            });

        }

        if (mTravelItem.getBookingWebsite() != null) {
            final Button aWebsite = (Button) getActivity().findViewById(R.id.contentdetailfooterbookingwebsite);
            // "label##url" replaces the button text with the label
            if(mTravelItem.getBookingWebsite().indexOf("##") != -1){
            		// For "label##url", the label becomes the button text and only the URL is
            		// stored back in the item, so a later run finds no "##" and leaves the text
            		// alone. For example, "Book##x" shows "Book" and opens "x".
            		String[] tmpStr = mTravelItem.getBookingWebsite().split("##");
            		mTravelItem.setBookingWebsite(tmpStr[1]);
            		aWebsite.setText(tmpStr[0]);
            }
            aWebsite.setVisibility(View.VISIBLE);
            aWebsite.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showBookingWebsite();
                }
            });

        }

        if (mTravelItem.getVideolink() != null) {
            final Button aWebsite = (Button) getActivity().findViewById(R.id.contentdetailfootervideolink);
            aWebsite.setVisibility(View.VISIBLE);
            aWebsite.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showVideoWebsite();
                }
            });

        }

        // Navigation is offered only for items with coordinates.
        if (mTravelItem.hasLocation()) {
            final Button aWebsite = (Button) getActivity().findViewById(R.id.contentdetailfooternavigation);
            aWebsite.setVisibility(View.VISIBLE);

            aWebsite.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showNavigation();
                }
            });

        }

        // Show the watchlist button if favorites are enabled and the item is no own guide entry
        if (getString(R.string.use_favorites).equals("true") && !mWatchlistHandler.contains(mTravelItem)
                && mTravelItem.getCat() != null
                && mTravelItem.getCat().indexOf(getString(R.string.my_guide_cat)) == -1) {
            // Items without a category never get the watchlist button, because the category must
            // be non-null for this check to pass.
            Log.d("mWatchlistHandler", "show mWatchlist button");
            final Button aWatchlist = (Button) getActivity().findViewById(R.id.contentdetailfooterwatchlistadd);
            aWatchlist.setVisibility(View.VISIBLE);
            aWatchlist.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    addToWatchlist();
                }
            });
        }

        // Own-guide entries need both a file and a category that contains the my_guide_cat string;
        // only these get the delete, edit and send buttons.
        if (mTravelItem.getFile() != null && mTravelItem.getCat() != null
                && mTravelItem.getCat().indexOf(getString(R.string.my_guide_cat)) != -1) {

            Button aDelete = (Button) getActivity().findViewById(R.id.myguidedelete);

            aDelete.setVisibility(View.VISIBLE);
            aDelete.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    deleteEntryConfirm();
                }
            });

            Log.d("MenuDetail", "is null: " + (aDelete == null));
            Log.d("MenuDetail", "is vis: " + aDelete.isShown());

            final Button aWebsite2 = (Button) getActivity().findViewById(R.id.myguideedit);
            aWebsite2.setVisibility(View.VISIBLE);
            aWebsite2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showMyGuideEditView();
                }
            });
            
            Button aSend = (Button) getActivity().findViewById(R.id.myguidesend);

            aSend.setVisibility(View.VISIBLE);
            aSend.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    sendEntryPerMail();
                }
            });

        }

        // Items with a hall, a market link or an event date can carry a notice; when a notice is
        // already stored, it is shown under its header right away.
        if (mTravelItem.getHall() != null || mTravelItem.getVmarketlink() != null
                || mTravelItem.getEventdate() != null) {
            final String aNoticeStr = mNoticeHandler.getNoticeStringByTravelItem(mTravelItem);
            final Button aNotice = (Button) getActivity().findViewById(R.id.contentdetailfooternotice);
            aNotice.setVisibility(View.VISIBLE);
            aNotice.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showNoticeEditView();
                }
            });

            if (aNoticeStr != null) {
                final TextView aTextViewHeader = (TextView) getActivity().findViewById(
                        R.id.menu_screen_detail_notice_header);
                aTextViewHeader.setVisibility(View.VISIBLE);
                final TextView aTextView = (TextView) getActivity().findViewById(R.id.menu_screen_detail_notice_text);
                aTextView.setText(aNoticeStr);
                aTextView.setVisibility(View.VISIBLE);
            }
        }

        // The calendar button appears for any event date, but addEventToCalendar acts only on the
        // "start#end" form.
        if (mTravelItem.getEventdate() != null) {
            final Button aWatchlist = (Button) getActivity().findViewById(R.id.contentdetailfootercalendar);
            aWatchlist.setVisibility(View.VISIBLE);
            aWatchlist.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    addEventToCalendar();
                }
            });
        }
    }

    /**
     * Sections are added in a fixed order: description (with -1 in place of a heading string id),
     * contact, business hours, price. Missing fields are skipped, and since onCreate never leaves
     * the description null, the list always has at least one entry.
     */
    private List<Detail> createDetails() {
        final List<Detail> aDetails = new ArrayList<Detail>();

        if (mTravelItem.getDescription() != null) {
            aDetails.add(new Detail(-1, mTravelItem.getDescription()));
        }

        if (mTravelItem.getContactData() != null) {
            aDetails.add(new Detail(R.string.d_head_contact, mTravelItem.getContactData()));
        }

        if (mTravelItem.getBusinessHours() != null) {
            aDetails.add(new Detail(R.string.d_head_businesshours, mTravelItem.getBusinessHours()));
        }

        if (mTravelItem.getPrice() != null) {
            aDetails.add(new Detail(R.string.d_head_price, mTravelItem.getPrice()));
        }

        return aDetails;
    }

    public void showPhone() {
    	// Each phone block entry holds the name and the number separated by '#', and the dialog
    	// lists the names only. For example, "Office#123" shows "Office", and picking it opens the
    	// dialer with "tel:123". The tapped index is looked up in the block again to find the
    	// number.
    	if(mTravelItem.getTelblock() != null){
    		String[] tmpStr = mTravelItem.getTelblock();
    		// Each entry holds the name and the number, separated by #
    		CharSequence[] items = new CharSequence[tmpStr.length];
    		for(int i=0; i< tmpStr.length; i++)items[i] = tmpStr[i].split("#")[0];
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.d_foot_phone);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Intent aIntent = new Intent(Intent.ACTION_DIAL);
                        String aPhone = mTravelItem.getTelblock()[item].split("#")[1];
                        aIntent.setData(Uri.parse("tel:" + aPhone));
                        startActivity(aIntent);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
    	} else {
	        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
	        Intent aIntent = new Intent(Intent.ACTION_DIAL);
	        aIntent.setData(Uri.parse("tel:" + mTravelItem.getPhone()));
	        startActivity(aIntent);
    	}
    }

    public void showEmail() {
        Intent aIntent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a mailto URI restricts the chooser to email apps.
        aIntent.setData(Uri.parse("mailto:" + mTravelItem.getEmail()));
        startActivity(aIntent);
    }

    public void showWebsite() {
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        if(mTravelItem.getWebsite() != null &&  !mTravelItem.getWebsite().startsWith("http")){
        	mTravelItem.setWebsite("http://" + mTravelItem.getWebsite());
        }
        aIntent.setData(Uri.parse(mTravelItem.getWebsite()));
        startActivity(aIntent);
    }

    public void showBookingWebsite() {
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        // The booking URL is used as stored; initDetailFooter has already removed any "label##"
        // prefix.
        aIntent.setData(Uri.parse(mTravelItem.getBookingWebsite()));
        startActivity(aIntent);
    }

    public void showVideoWebsite() {
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        aIntent.setData(Uri.parse(mTravelItem.getVideolink()));
        startActivity(aIntent);
    }

    public void showNavigation() {
        final Intent aIntent = new Intent(Intent.ACTION_VIEW);
        // The navigation URI puts latitude before longitude, so 48.1 and 11.5 give "q=48.1,11.5".
        aIntent.setData(Uri.parse("google.navigation:q=" + mTravelItem.getLatitude() + "," + mTravelItem.getLongitude())); // lat,lon
        Log.d("google.navigation", "google.navigation:q=" + mTravelItem.getLatitude() + "," + mTravelItem.getLongitude());
        startActivity(aIntent);

    }

    void showImpressionView(int pImageResourceId) {
        // If the start fails, the same simple class name is tried inside this app's package.
        Intent aIntent = new Intent(getActivity(), ImpressionViewActivity.class);
        aIntent.putExtra("imp.resourceid", pImageResourceId);
        try {
            startActivity(aIntent);
        } catch (Exception e) {
            final String className = aIntent.getComponent().getClassName()
                    .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + className);
            startActivity(aIntent);
        }
    }

    void showImpressionView(String ImageName) {
        Intent aIntent = new Intent(getActivity(), ImpressionViewActivity.class);
        // Resource id 0, the value getIdentifier returns for no match, is sent along with the
        // image name of the non-bundled image.
        aIntent.putExtra("imp.resourceid", 0);
        aIntent.putExtra("ImageName", ImageName);
        try {
            startActivity(aIntent);
        } catch (Exception e) {
            final String className = aIntent.getComponent().getClassName()
                    .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + className);
            startActivity(aIntent);
        }
    }

    void showMyGuideEditView() {
        // The edited item comes back under "tlc.travelitem" with request code SELECT_MYGUIDE; the
        // same package fallback as above applies.
        Intent aIntent = new Intent(getActivity(), MyGuideNewActivity_Dialog.class);
        aIntent.putExtra("tlc.travelitem", mTravelItem);
        try {
            startActivityForResult(aIntent, SELECT_MYGUIDE);
        } catch (Exception e) {
            final String className = aIntent.getComponent().getClassName()
                    .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + className);
            startActivityForResult(aIntent, SELECT_MYGUIDE);
        }
    }

    void showNoticeEditView() {
        // The editor is prefilled with the stored notice, or with null when there is none, and
        // returns its text under "text".
        final String aNoticeStr = mNoticeHandler.getNoticeStringByTravelItem(mTravelItem);
        final Intent aContactIntent = new Intent(getActivity(), GetTextActivity.class);
        aContactIntent.putExtra("tlc.edit.text", aNoticeStr);
        aContactIntent.putExtra("tlc.edit.headline", getString(R.string.notice));
        startActivityForResult(aContactIntent, SELECT_NOTICE);
    }

    void showWatchlist() {
        final Intent aIntent = new Intent(getActivity(), WatchlistActivity.class);
        try {
            startActivity(aIntent);
        } catch (Exception e) {
            final String className = aIntent.getComponent().getClassName()
                    .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + className);
            startActivity(aIntent);
        }
    }

    public void addToWatchlist() {
        // The button is hidden and the toast shown only when the repository reports that the item
        // was added.
        boolean aDone = mWatchlistHandler.addWatchItem(mTravelItem);
        if (aDone) {
            final Button aWatchlist = (Button) getActivity().findViewById(R.id.contentdetailfooterwatchlistadd);
            aWatchlist.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.watchlist_adddone, 1000).show();
        }
    }

    void addEventToCalendar() {

        if (mTravelItem.getEventdate() != null) {
            // The event date must be "start#end" in seconds since the epoch; any other number of
            // parts does nothing. For example, "1000#4600" gives a begin of 1,000,000 ms and an
            // end of 4,600,000 ms. A malformed number throws from parseLong.
            final String[] dates = mTravelItem.getEventdate().split("#");
            if (dates.length == 2) {
                final long aStartDate = new Date(Long.parseLong(dates[0]) * 1000).getTime();
                final long aEndDate = new Date(Long.parseLong(dates[1]) * 1000).getTime();

                final Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", aStartDate);
                // The event is proposed with a yearly recurrence, and the contact data doubles as
                // the location.
                intent.putExtra("rule", "FREQ=YEARLY");
                intent.putExtra("endTime", aEndDate);
                intent.putExtra("eventLocation", mTravelItem.getContactData());
                if (mTravelItem.getContactData() != null) {
                    intent.putExtra("location", mTravelItem.getContactData());
                }
                intent.putExtra("title", mTravelItem.getHeadline());
                startActivity(intent);

            }

        }

    }

    int loadTextSize() {
        final SharedPreferences aDetailPreferences = getActivity().getSharedPreferences(DETAIL, Context.MODE_PRIVATE);
        // 14 is the size used until updateTextSize has stored a value.
        return aDetailPreferences.getInt(DETAIL_TEXTSIZE, 14);
    }

    void updateTextSize() {
        final SharedPreferences aDetailPreferences = getActivity().getSharedPreferences(DETAIL, Context.MODE_PRIVATE);
        final SharedPreferences.Editor aEditor = aDetailPreferences.edit();
        // Saves whatever size the adapter currently holds, so the adapter must be changed before
        // this call.
        aEditor.putInt(DETAIL_TEXTSIZE, mListAdapter.getTextSize());
        aEditor.commit();
    }

    /**
     * Nothing is done when a downloaded header image arrives or when the download fails.
     */
    @Override
    public void onImageReceived(ImageDisplayer pDisplayer) {

    }

    @Override
    public void onConnectionError(Exception pError) {

    }

    public void setIntent(Intent intent) {
        // Must be called before the fragment's onCreate, which reads the item from this intent.
        mIntent = intent;

    }

    /**
     * @param pDisplayContext the mDisplayContext to set
     */
    public void setmDisplayContext(DisplayContext pDisplayContext) {
        mDisplayContext = pDisplayContext;
    }

    // Controls whether the options menu is shown
    public void setShowMenuItem(boolean showmenuitem) {
        // Read only in onCreate, so call it before the fragment is created.
        showMenuItems = showmenuitem;
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);

        // Cancelled results are ignored; for OK results pData is expected to carry extras.
        if (pResultCode == Activity.RESULT_OK) {

            switch (pRequestCode) {
                case SELECT_NOTICE:
                    final TextView aContactTextViewHeader = (TextView) getActivity().findViewById(
                            R.id.menu_screen_detail_notice_header);
                    final TextView aContactTextView = (TextView) getActivity().findViewById(
                            R.id.menu_screen_detail_notice_text);

                    final String notice = (String) pData.getExtras().get("text");

                    // A non-empty notice is shown and saved; an empty or missing one hides both
                    // views and deletes the stored notice.
                    if (notice != null && notice.length() > 0) {
                        aContactTextView.setText(notice);
                        aContactTextView.setVisibility(View.VISIBLE);
                        aContactTextViewHeader.setVisibility(View.VISIBLE);
                        mNoticeHandler.updateNoticeItem(mTravelItem, notice);
                    } else {
                        aContactTextViewHeader.setVisibility(View.INVISIBLE);
                        aContactTextViewHeader.setVisibility(View.GONE);
                        aContactTextView.setVisibility(View.INVISIBLE);
                        aContactTextView.setVisibility(View.GONE);
                        // Delete the notice from database
                        mNoticeHandler.removeNoticeItem(mTravelItem);
                    }
                    break;
                case SELECT_MYGUIDE:
                    // The edited item replaces the one on screen, and a fresh own-guide list that
                    // shows it is added to the list pane with the activity's intent.
                    final TravelItem aTravelItem = (TravelItem) pData.getExtras().get("tlc.travelitem");
                    mTravelItem = aTravelItem;
                    final MyGuideListFragment aMyGuideListFragment = new MyGuideListFragment();
                    aMyGuideListFragment.setIntent(getActivity().getIntent());
                    aMyGuideListFragment.setTravelitemToShow(aTravelItem);
                    final FragmentTransaction aTransaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    aTransaction.add(R.id.listview, aMyGuideListFragment);
                    aTransaction.commit();
                    break;
            }
        }
    }

//------------------------------------------------------------------------
// MyGuide - delete and send
//------------------------------------------------------------------------
    private void writeHeader(DataOutputStream pOutputStream, String pParamName, String pParamValue) throws IOException{
			// Writes one form part: a "--" boundary line, a Content-Disposition with the field
			// name, an empty line, and then the value with a trailing CRLF. For example, field
			// "id" with value "42" gives four lines ending in "42". writeBytes keeps only the low
			// byte of each character.
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "---------------------------239413274531762";
            pOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
            pOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + pParamName + "\"");
            pOutputStream.writeBytes(lineEnd);
            pOutputStream.writeBytes(lineEnd);
            pOutputStream.writeBytes(pParamValue);
            pOutputStream.writeBytes(lineEnd);
    }
    
    /**
     * Builds a multipart body with id, headline and description parts, then a file part filled
     * from the app-private file named exactly by getImage(), with no extension added. Failures
     * only show a toast or print a stack trace, and sendingOK is not touched here.
     */
    public void postMultipartFile(String userMail){

        try {
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "---------------------------239413274531762";
			String urlString = "http://upload.content-host.example:8099/ContentService/service?request_id=contentupload";
			URL url = new URL(urlString);
		
			FileInputStream fis = getActivity().openFileInput(mTravelItem.getImage());
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;");

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// ---- id value ----
	        writeHeader(dos, "id", "" + new Date().getTime());
			
            // ---- header value ----
	        writeHeader(dos, "headline", mTravelItem.getHeadline());

            // ---- beschreibung value ----
	        writeHeader(dos, "beschreibung", mTravelItem.getDescription());
	        
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "media-file-data" + "\"; filename=\"image.jpg\"");
            dos.writeBytes(lineEnd);
            
            dos.writeBytes("Content-Type: video/mp4" );
            dos.writeBytes(lineEnd);
            dos.writeBytes(lineEnd);
            
	        System.out.println("Headers are written");
			
			// create a buffer of maximum size

			int bytesAvailable = fis.available();
			int maxBufferSize = 8192;

			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			// read file and write it into form...
			int bytesRead = fis.read(buffer, 0, bufferSize);

			while (bytesRead > 0) {

				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fis.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);

			}

			// send multipart form data necesssary after file data...
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes(lineEnd);
			fis.close();
			dos.flush();

			// Getting the input stream sends the request and waits for the reply; the reply is
			// then read byte by byte until read returns -1.
			InputStream is = conn.getInputStream();
			// retrieve the response from server
			StringBuffer b = new StringBuffer();
			while (true) {
				int ch = is.read();
				if (ch == -1)
					break;
				b.append((char) ch);
			}
			
			String s = b.toString();
			dos.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(getActivity(), "Internet Problem: IOException", Toast.LENGTH_SHORT).show();
        }  catch (MalformedURLException ex) {
            ex.printStackTrace();
        }catch (IOException ioe) {
            ioe.printStackTrace();
       } 

	}

	
    private void postData() {
        // Runs on the upload thread, so sendingOK is reset here and its final value is known
        // before the progress dialog is dismissed.
        sendingOK = false;
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
     
		// All entry data goes into the query string from buildEmailParam.
		String param = buildEmailParam();
        HttpPost httppost = new HttpPost("http://upload.content-host.example:8099/ContentService/service"
				+ "?request_id=contentupload"
				+ param);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            Log.d("postData", mTravelItem.getDescription());

			// The entity is built from an empty list, so the request body carries no fields.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
            // Only HTTP 200 counts as success; any exception leaves sendingOK false.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                sendingOK = false;
            } else {
                sendingOK = true;

            }
        } catch (ClientProtocolException e) {
            // Toasts must run on the UI thread, and this code runs on the upload thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), "Internet Problem: ClientProtocolException", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), "Internet Problem: IOException", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), "Exception", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void deleteEntryConfirm() {
        Log.d("mf_deleteItem", "delete Item confirm");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed with back; only "yes" leads to deleteEntry.
        builder.setMessage(R.string.delete_my_item_confirm).setCancelable(false)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteEntry();
                    }
                }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteEntry() {

        Log.d("mf_deleteItem", "delete Item");

        try {
            // Reads the whole "myguide" content, removes the entry by its code and writes the
            // content back. The list pane is then replaced with a fresh own-guide list so the
            // deleted entry disappears. When deletion fails, nothing is written and an error toast
            // appears.
            final TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), "myguide");
            if (!aTravelContent.deleteTravelItemByCode(mTravelItem)) {
                Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
            } else {
                TravelContentRepository.writeContent(getActivity(), "myguide", aTravelContent);
                MyGuideListFragment mMyGuideListFragment = new MyGuideListFragment();
                mMyGuideListFragment.setIntent(getActivity().getIntent());
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.listview, mMyGuideListFragment);
                ft.commit();
            }
        } catch (Exception e) {
            // Read or write failures are only printed, and the screen stays as it was.
            e.printStackTrace();
        }

    }

    private void sendEntryPerMail() {
        // Without an active network no dialog opens at all.
        if (!isOnline()) {
            Toast.makeText(getActivity(), "Internet Problem", Toast.LENGTH_LONG).show();
        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.send_my_item);
            alert.setMessage(R.string.my_guide_send_ok_email);

            // Set an EditText view to get user input
            final EditText input = new EditText(getActivity());
            alert.setView(input);

            alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    // An invalid address shows a toast in checkEmail and reopens the same dialog,
                    // so it repeats until a valid address is entered or the user cancels.
                    if (checkEmail(value)) {
                        userMail = value;
                        startSendingEntry();
                    } else {
                        sendEntryPerMail();
                    }
                }
            });

            alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();
        }
    }

    boolean checkEmail(String inputMail) {
        final Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
        final boolean check = pattern.matcher(inputMail).matches();

        if (!check) {
            Toast.makeText(getActivity(), R.string.my_guide_send_email_error, Toast.LENGTH_SHORT).show();
        }

        return check;
    }

    private void startSendingEntry() {

        // The dialog cannot be cancelled, so it stays until the upload thread dismisses it.
        progressDialog = new ProgressDialog(getActivity()); // Create new dialog displaying a spinning progress dialog
        progressDialog.setMessage("Sending ..."); // Set text in dialog
        progressDialog.setIndeterminate(true); // Set indeterminate
        progressDialog.setCancelable(false);
        // Dismissal runs onDismiss, which reports the result.
        progressDialog.setOnDismissListener(this); // Set dialog to listen for dismissal
        progressDialog.show(); // Display dialog
        // Upload in a new thread.
        new Thread(new Runnable() {
            public void run() {
                // Entries without an image are sent as query parameters only; entries with an
                // image also send the image bytes.
                if (mTravelItem.getImage() == null) {
                    postData(); 
                } else {
                    postMultipartFile2();
                }
                // Dismissed only after the upload method returns, so onDismiss reads the final
                // sendingOK value.
                progressDialog.dismiss();

            }
        }).start();
    }

    public void onDismiss(DialogInterface unused) {
        // Show the result of the upload
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Any non-200 reply or any exception is reported the same way.
        if (sendingOK) {
            builder.setMessage(R.string.my_guide_send_ok);
        } else {
            builder.setMessage("Internet Problem");
        }
        builder.setCancelable(false);

        // The OK button goes to this fragment's onClick, which does nothing, so the dialog just
        // closes.
        builder.setPositiveButton("OK", this);
        alert = builder.create();
        alert.show();
    };

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected or connecting.
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return false;
    }

    public void onClick(DialogInterface dialog, int which) {

    }

    private String buildEmailParam(){
    	// Stays null if encoding the email throws; any later failure returns the pieces built so
    	// far.
    	String param = null;
    	
        try {
        
        	
        	// Every value is URL-encoded as Latin-1.
        	String aCharset = "Latin1";
        	
        	/*
    		 * Add all the required parameters and their values
    		 */

		// ---- email value ----
		param = "&email=" + URLEncoder.encode(userMail, aCharset );
		
		// ---- contentCodes ----
		final TravelItem mainTravelItem = TravelContentRepository.readContent(getResources(), R.raw.main, null).getTravelItems().get(0);
		// The first content code of the main content identifies the guide the entry belongs to.
		param += "&contentcode=" + mainTravelItem.getContentcodes()[0];
		

        // ---- id value ----
		param += "&id=" + new Date().getTime();
		
		// ---- lang value ----
		String tmpLoc = Locale.getDefault().getLanguage();
		Log.d("MyGuideSend", "MyGuideSend Locale: " + tmpLoc);
		String myLang = "en";
		// Only a German default language sends "de"; every other language sends "en".
		if(tmpLoc != null && tmpLoc.equals("de")){
			myLang = "de";
		}
		param += "&lang=" + myLang;

        // ---- header value ----
		param += "&headline=" + URLEncoder.encode(mTravelItem.getHeadline(), aCharset );

        // ---- filename value ----
        param += "&filename=" + "image.jpg";

        // ---- beschreibung value ----
		param += "&beschreibung=" + URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mTravelItem.getDescription()), aCharset );

        // ---- itemmail value ----
        if (mTravelItem.getEmail() != null) {
        	// Optional fields are added only when set, so an item without an email sends no
        	// itememail parameter.
        	param += "&itememail=" + URLEncoder.encode(mTravelItem.getEmail(), aCharset );
        }
        
        // ---- website value ----
        if (mTravelItem.getWebsite() != null) {
        	param += "&website=" + URLEncoder.encode(mTravelItem.getWebsite(), aCharset );
        }

        // ---- tel value ----
        if (mTravelItem.getPhone() != null) {
        	param += "&tel=" + URLEncoder.encode(mTravelItem.getPhone(), aCharset );
        }

        // ---- category value ----
		if (mTravelItem.getFile() != null) {
			param += "&category=" + URLEncoder.encode(mTravelItem.getFile(), aCharset );
		}
		
		// ---- kontaktdaten value ----
		if (mTravelItem.getContactData() != null) {
			param += "&kontaktdaten=" + URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mTravelItem.getContactData()), aCharset );
		}

		
			    
		} catch (Exception ignore) {
			
		}
		
		
		return param;
    }
    
    private void postMultipartFile2(){
        
		// Reads the image from the app-private file "<image>.jpg", the same name
		// initDetailFooter's header code loads.
		String exsistingFileName = mTravelItem.getImage() + ".jpg";

		String boundary = "---------------------------239413274531762";
		
		String Tag = "3rd";
		sendingOK = false;
		try {
			
		// All entry fields travel in the query string; the request body holds only the image
		// bytes.
		String param = buildEmailParam();
			
		URL connectURL = new URL("http://upload.content-host.example:8099/ContentService/service"
				+ "?request_id=contentupload"
				+ param);
		
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

			// Allow Outputs
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			// Enable POST method
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// read image from local file
			FileInputStream fis = getActivity().openFileInput(exsistingFileName);
			int bytes = fis.available();
			int bufferlength = 1024;
			byte[] buffer = new byte[bufferlength];
			int value;
			// Copies the file in 1024-byte reads and writes exactly the count each read returns,
			// until read gives -1.
			while( (value = fis.read(buffer)) != -1)
				dos.write(buffer, 0, value);

			Log.e(Tag, "File is written");
			fis.close();

			dos.flush(); // finish upload...

			// get response
			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			while (true) {
				int ch = is.read();
				if (ch == -1)
					break;
				b.append((char) ch);
			}
			String s = b.toString();
			Log.i("Response", s);
			// Success is a 200 response code; the reply text is only logged.
			sendingOK = conn.getResponseCode() == HttpURLConnection.HTTP_OK;

			dos.close();
		} catch (MalformedURLException ex) {
			Log.e(Tag, "error: " + ex.getMessage(), ex);
		} catch (IOException ioe) {
			Log.e(Tag, "error: " + ioe.getMessage(), ioe);
		} catch (Exception e) {
			Log.e(Tag, "error: " + e.getMessage(), e);
		}
	}
    
	/**
	 * Sends fixed query values and a multipart body with "filename" and "data" form parts, a file
	 * part, and a closing boundary followed by "--".
	 */
	private void postMultipartFile3(){
		
		String exsistingFileName = mTravelItem.getImage() + ".jpg";

		String id = "" + new Date().getTime();
	
		
		
		String CRLF = "\r\n";
		String twoHyphens = "--";
		// Must equal the boundary hard-coded in writeFormField and writeFileField, since the
		// server splits the body on the boundary given in the Content-Type header.
		String boundary = "*****mgd*****";
		
		try {
		
			URL connectURL = new URL("http://upload.content-host.example:8099/ContentService/service?request_id=contentupload&email=user@mail-host.example&header=test&beschreibung=test&filename=image.jpg&id="+id);
			
			String pictureFileName = exsistingFileName;
			new File(pictureFileName);
			
			FileInputStream fileInputStream = getActivity().openFileInput(exsistingFileName);
			
			HttpURLConnection conn = (HttpURLConnection) 
			 
			connectURL.openConnection();
			// Allow Outputs
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
		
			// Enable POST method
			conn.setRequestMethod("POST");
		
			conn.setRequestProperty("Connection", "Keep-Alive");		
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					
			// The connection is opened before the body is written; getOutputStream afterwards
			// streams the body on that connection.
			conn.connect();
		
			DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream() );
		
			writeFormField("filename","image.jpg", dataStream);
			writeFormField("data", "none", dataStream);
		
			writeFileField("filename", pictureFileName, "image/jpg", 
				  fileInputStream, dataStream);
		
			dataStream.writeBytes(twoHyphens + boundary +
						  twoHyphens + CRLF);
		
		
			fileInputStream.close();
			dataStream.flush();
			dataStream.close();
		
			// Get server response info
			String response = getResponse(conn);
			response.contains("uploaded successfully");
		} // try
		catch (MalformedURLException mue)
		{
			System.out.println("GeoPictureUploader.uploadPicture:" +
						   "Malformed URL: " +
						   mue.getMessage());
		}
		catch(IOException ioe)
		{
			System.out.println("GeoPictureUploader.uploadPicture:IOE: " +
						   ioe.getMessage());
		}
		catch(Exception e)
		{
			System.out.println(
		 "GeoPictureUploader.uploadPicture:unknown: " +
					   e.getMessage());
		}
	}
	
	//-----------------------------------------------------------
	// Procedure: getResponse                                                          
	//-----------------------------------------------------------
	private String getResponse(HttpURLConnection p_urlc)
	{
		// returns text representation of the response stream
		String return_response = "";
	
		try
		{
		  // Makes a single read of at most 1024 bytes, so a longer reply is cut off. An empty
		  // reply makes bytes_read -1, and building the String then throws, so the caught
		  // exception returns "".
		  DataInputStream dis = new DataInputStream(
			  p_urlc.getInputStream());
	
		  byte[] bytebuff = new byte[1024];
		  int bytes_read = dis.read(bytebuff, 0, 1024);
		  p_urlc.getResponseCode();
		  return_response = new String(bytebuff,0,bytes_read);
	
		}
		catch(Exception e)
		{
		  System.out.println("GeoPictureUploader: biffed it getting"+
				 "HTTP Response");
		  return "";
		}
	
		return return_response;
	}


	private void writeFileField(
	  String fieldName,
	  String fieldValue,
	  String type,
	  FileInputStream fis,
	  DataOutputStream dataStream )
	{

		try
		{
			// Writes a file part: the boundary, a Content-Disposition with name and filename, the
			// content type, an empty line, then the file data and a closing CRLF. Any exception is
			// printed and the caller goes on writing.
			String CRLF = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****mgd*****";
			
		  //---- Write boundary
		  // sending multiple parameters than you'll want to use the `boundary`
		  // to seperate them
		  dataStream.writeBytes(twoHyphens + boundary + CRLF);
	
		  //---- Write content headers
		  dataStream.writeBytes("Content-Disposition: form-data;" +
				"name=\"" +fieldName+"\";" +
				"filename=\"" +fieldValue+"\"" +
				CRLF);
		  dataStream.writeBytes("Content-Type: " + type + CRLF);
		  dataStream.writeBytes(CRLF);
	
		  // Same chunking as in postMultipartFile, capped at 1024 bytes: each chunk size follows
		  // available(), and the loop stops when a read returns 0 or less.
		  int bytesAvailable = fis.available();
		  int maxBufferSize = 1024;
		  int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		  byte[] buffer = new byte[bufferSize];
	
		  // Read file
		  int bytesRead = fis.read(buffer, 0, bufferSize);
	
		  while (bytesRead > 0)
		  {
			dataStream.write(buffer, 0, bufferSize);
			bytesAvailable = fis.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = fis.read(buffer, 0, bufferSize);
	
		  } // while
	
		  dataStream.writeBytes(CRLF);
	
		} // try 
		catch (Exception x)
		{
			x.printStackTrace();
		} // catch
	} // writeFileField 
	//-----------------------------------------------------------
	// Procedure: writeFormField                                                          
	//-----------------------------------------------------------
	private void writeFormField(
		  String fieldName,
		  String fieldValue,
		  DataOutputStream dataStream
		  )
		{
		  //---- Write content headers
		  try
		  {

			// Writes one form part with the same boundary as writeFileField; a failure is printed
			// and the caller keeps writing.
			String CRLF = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****mgd*****";
		  
			// sending multiple parameters than you'll want to use the `boundary`
			// to seperate them
			dataStream.writeBytes(
			  twoHyphens + boundary + CRLF);

			dataStream.writeBytes(
			  "Content-Disposition: form-data;" +
			  "name=\"" + fieldName +"\"" + CRLF);
		  
			 dataStream.writeBytes(CRLF);
		  
			 dataStream.writeBytes(fieldValue);
		  
			 dataStream.writeBytes(CRLF);
		  } // try 
		  catch (Exception x)
		  {
			System.out.println("GeoPictureUploader.writeFormField:got: " +
			  x.getMessage());
		  }
		} // writeFormField
}
