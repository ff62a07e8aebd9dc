/*
 * Hosts one travel item's detail on a single-pane screen. The activity owns the layout, the footer
 * and the text size, while the nested DetailFragment renders the item from the activity's intent.
 * Every change to the item goes through that intent: showItem writes an edit result back into it,
 * and init then rebuilds the layout with a fresh fragment that reads it. The text size lives in
 * the fragment's DetailAdapter, which the options menu adjusts through getDetailAdapter and
 * onPause stores in shared preferences.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.content.DetailAdapter;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.fragments.TravelMenuDetailFragment;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Detail screen of one travel item (extras "tlc.travelitem" and "tlc.title"). The detail itself
 * (image, texts, footer actions, notice, calendar, upload) is the tablets' TravelMenuDetailFragment,
 * hosted in R.id.detailview; this screen adds the footer, the text size menu and the reactions
 * that the tablet leaves to its list pane: map, edit and delete.
 */
public class TravelDetailActivity extends FragmentActivity {

	/**
	 * Preference file and key under which onPause saves the text size.
	 */
	private static final String DETAIL = "tlcdetail";
	private static final String DETAIL_TEXTSIZE = "tlcdetail.textsize";

	/**
	 * These ids stay clear of DetailFragment's context menu ids, which run from Menu.FIRST to
	 * Menu.FIRST + 3.
	 */
	private static final int MENU_TEXTBIGGER = Menu.FIRST + 9;
	private static final int MENU_TEXTSMALLER = Menu.FIRST + 10;

	protected TravelItem mTravelItem;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature must come before any setContentView, which happens later in init().
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Bundle aBundle = getIntent().getExtras();
		// A required extra; both the title fallback and the footer read it.
		mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");

		// Callers without a title of their own fall back to the item's category
		String aTitle = aBundle.getString("tlc.title");
		if (aTitle == null || aTitle.length() == 0) {
			aTitle = mTravelItem.getCat();
		}
		setTitle(aTitle);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		init();
	}

	/**
	 * Also used to rebuild the screen after an edit: a footer stub inflates only once, so the
	 * layout is set anew and the detail fragment replaced.
	 */
	protected void init() {
		setContentView(R.layout.content_detail);
		initFooter();
		// replace() discards any fragment from a previous init, so a rebuild after an edit never
		// leaves two details in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.detailview, new DetailFragment()).commit();
	}

	protected void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptMap(this, aView, mTravelItem);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The fragment reads the size back from the same preferences, as TravelDetailListActivity does
		DetailAdapter aAdapter = getDetailAdapter();
		// The adapter is null when the fragment is not attached yet or is of another type; nothing
		// is saved then.
		if (aAdapter != null) {
			getSharedPreferences(DETAIL, MODE_PRIVATE).edit().putInt(DETAIL_TEXTSIZE, aAdapter.getTextSize()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		pMenu.add(0, MENU_TEXTBIGGER, 0, R.string.m_desc_textbigger).setIcon(android.R.drawable.ic_menu_zoom);
		pMenu.add(0, MENU_TEXTSMALLER, 0, R.string.m_desc_textsmaller);
		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		DetailAdapter aAdapter = getDetailAdapter();
		switch (pItem.getItemId()) {
		case MENU_TEXTBIGGER:
			// Changes stop at the adapter's bounds, but the item is still reported as handled, so
			// it goes no further.
			if (aAdapter != null && aAdapter.getTextSize() < aAdapter.getMaxTextSize()) {
				aAdapter.increaseTextSize();
			}
			return true;
		case MENU_TEXTSMALLER:
			if (aAdapter != null && aAdapter.getTextSize() > aAdapter.getMinTextSize()) {
				aAdapter.decreaseTextSize();
			}
			return true;
		case android.R.id.home:
			FooterHelper.showHome(this);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	private DetailAdapter getDetailAdapter() {
		Fragment aFragment = getSupportFragmentManager().findFragmentById(R.id.detailview);
		// Cast to the adapter type, since only a DetailFragment's list adapter carries the text
		// size.
		return aFragment instanceof DetailFragment ? (DetailAdapter) ((DetailFragment) aFragment).getListAdapter() : null;
	}

	/**
	 * Shows the edited item in place of the old one.
	 */
	void showItem(TravelItem pTravelItem) {
		mTravelItem = pTravelItem;
		// Writing the item into the intent lets the new fragment, and any later restore, read the
		// edited version.
		getIntent().putExtra("tlc.travelitem", pTravelItem);
		init();
	}

	/**
	 * The detail fragment as this screen uses it: it reads the activity's intent (also after a
	 * restore), shows received images, and opens map, edit and delete on this screen instead of
	 * the tablet's list and detail panes.
	 */
	public static class DetailFragment extends TravelMenuDetailFragment {

		private static final int MENU_PHONE = Menu.FIRST;
		private static final int MENU_EMAIL = Menu.FIRST + 1;
		private static final int MENU_WEBSITE = Menu.FIRST + 2;
		private static final int MENU_ADDTOWATCHLIST = Menu.FIRST + 3;

		private static final int SELECT_MYGUIDE = 2;

		@Override
		public void onCreate(Bundle pIcicle) {
			// Set before super.onCreate so the intent is already in place while the base class
			// creates itself; getActivity() is available because a fragment is attached before its
			// onCreate.
			setIntent(getActivity().getIntent());
			super.onCreate(pIcicle);
		}

		@Override
		public void onImageReceived(ImageDisplayer pDisplayer) {
			// Called on the receiver's thread, possibly after the screen was closed
			Activity aActivity = getActivity();
			if (aActivity != null) {
				aActivity.runOnUiThread(pDisplayer);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem pItem) {
			if (pItem.getItemId() == R.id.menu_kartenansicht) {
				FooterHelper.showPoiMap(getActivity(), mTravelItem);
				return true;
			}
			// Other items are left unhandled here.
			return false;
		}

		/**
		 * Long press on the detail: the same actions as the footer buttons that are shown.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu pMenu, View pView, ContextMenu.ContextMenuInfo pMenuInfo) {
			super.onCreateContextMenu(pMenu, pView, pMenuInfo);
			// The phone entry is offered when either a phone number or a phone block is present.
			if (mTravelItem.getPhone() != null || mTravelItem.getTelblock() != null) {
				pMenu.add(0, MENU_PHONE, 0, R.string.d_foot_phone);
			}
			if (mTravelItem.getEmail() != null) {
				pMenu.add(0, MENU_EMAIL, 0, R.string.d_foot_email);
			}
			if (mTravelItem.getWebsite() != null) {
				pMenu.add(0, MENU_WEBSITE, 0, R.string.d_foot_website);
			}
			if (getActivity().findViewById(R.id.contentdetailfooterwatchlistadd).getVisibility() == View.VISIBLE) {
				pMenu.add(0, MENU_ADDTOWATCHLIST, 0, R.string.d_foot_addtowatchlist);
			}
		}

		@Override
		public void initDetailFooter() {
			super.initDetailFooter();
			// The fragment shows edit and delete for an own My Guide entry; their results belong
			// to this screen, not to a list pane.
			if (getActivity().findViewById(R.id.myguidedelete).getVisibility() == View.VISIBLE) {
				// The delete button's visibility marks an own entry; only then are both listeners
				// replaced, overriding whatever the base footer set.
				getActivity().findViewById(R.id.myguidedelete).setOnClickListener(new View.OnClickListener() {
					public void onClick(View pView) {
						confirmDelete();
					}
				});
				getActivity().findViewById(R.id.myguideedit).setOnClickListener(new View.OnClickListener() {
					public void onClick(View pView) {
						// Tablets get the dialog variant of the editor.
						Class<?> aEditor = TabletHelper.isTablet(getActivity()) ? MyGuideNewActivity_Dialog.class : MyGuideNewActivity.class;
						Intent aIntent = new Intent(getActivity(), aEditor);
						aIntent.putExtra("tlc.travelitem", mTravelItem);
						startActivityForResult(aIntent, SELECT_MYGUIDE);
					}
				});
			}
		}

		@Override
		public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
			// Results for other requests go to the base class; a cancelled edit is ignored.
			if (pRequestCode != SELECT_MYGUIDE) {
				super.onActivityResult(pRequestCode, pResultCode, pData);
			} else if (pResultCode == Activity.RESULT_OK) {
				((TravelDetailActivity) getActivity()).showItem((TravelItem) pData.getExtras().get("tlc.travelitem"));
			}
		}

		private void confirmDelete() {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_my_item_confirm).setCancelable(false)
					.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface pDialog, int pId) {
							deleteOwnEntry();
						}
					}).setNegativeButton(R.string.dialog_no, null).show();
		}

		/**
		 * Removes the entry from the stored My Guide and closes the screen; the My Guide list
		 * reloads when it resumes.
		 */
		private void deleteOwnEntry() {
			try {
				// The whole My Guide content is read, changed and written back, so the stored list
				// loses exactly this entry.
				TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), "myguide");
				// False when no entry with this item's code exists; nothing is written, and the
				// error toast follows.
				if (aTravelContent.deleteTravelItemByCode(mTravelItem)) {
					TravelContentRepository.writeContent(getActivity(), "myguide", aTravelContent);
					// The screen closes only after the write has succeeded; on any failure it
					// stays open and shows the toast.
					getActivity().finish();
					return;
				}
			} catch (Exception ex) {
				Log.e(TravelDetailActivity.class.getName(), "failed to delete my guide entry", ex);
			}
			Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
	}
}
