/*
 * Builds a search form at runtime from the properties found in the candidate items, then filters
 * those items by it on demand. onCreate takes the candidates from the display context and sorts
 * each property of each item into either a flag or a value property with its distinct values. init
 * turns these into a headline text field, one spinner per value property and one multi-choice
 * dialog for all flags. search() applies every filled control through matches(), which reuses
 * getProperties and isFlag, so the form and the filter read descriptions the same way. Spinner
 * positions and the flag arrays are indexed against the collections built in onCreate, which must
 * not change afterwards.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Property search over the items of the form item's content (menu_screen_search_formular). The
 * form is built from the properties the items carry in their description, "Name:value" entries
 * separated by "#B#" as TravelDetailListActivity shows them: a text field for the headline, one
 * single select per property with plain values, and one multiple select over the properties that
 * are only present ("true" or an icon). The matches are listed in a dialog and open through the
 * DisplayController.
 */
public class SearchFormularActivity extends Activity {

	/**
	 * Matches beyond this count are cut off after a toast; the first 50 in item order remain.
	 */
	private static final int MAX_RESULTS = 50;

	protected String mTitle;
	private List<TravelItem> mTravelItems = new ArrayList<TravelItem>();
	/**
	 * Property names map to their distinct values in first-seen order; the key order is also the
	 * order of the spinners on the form.
	 */
	private final Map<String, List<String>> mValueProperties = new LinkedHashMap<String, List<String>>();
	private final Map<String, Spinner> mSpinners = new LinkedHashMap<String, Spinner>();
	/**
	 * mFlags and mCheckedFlags are parallel: index i of the boolean array is the tick state of
	 * flag name i, and the selection dialog shares that array.
	 */
	private String[] mFlags;
	private boolean[] mCheckedFlags;
	private EditText mTextField;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle aBundle = getIntent().getExtras();
		TravelItem aFormItem = (TravelItem) aBundle.get("tlc.travelitem");
		DisplayContext aDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mTitle = aBundle.getString("tlc.title");
		if (mTitle == null) {
			mTitle = aFormItem.getHeadline();
		}
		setTitle(mTitle);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The content may have failed to load; the form then searches nothing
		TravelItem aIntroItem = null;
		if (aDisplayContext != null) {
			aIntroItem = aDisplayContext.getIntroItem();
			if (aDisplayContext.getMoreItems() != null) {
				// More items take precedence over a single item; with neither, the list stays
				// empty and every search reports no match.
				mTravelItems = aDisplayContext.getMoreItems();
			} else if (aDisplayContext.getOneItem() != null) {
				mTravelItems.add(aDisplayContext.getOneItem());
			}
		}
		// The set drops repeated flag names while keeping the order in which they were first met.
		LinkedHashSet<String> aFlags = new LinkedHashSet<String>();
		for (TravelItem aTravelItem : mTravelItems) {
			for (Map.Entry<String, String> aProperty : getProperties(aTravelItem).entrySet()) {
				// A name can become both a flag and a value property when items differ, e.g.
				// "Pool:true" in one item and "Pool:no" in another.
				if (isFlag(aProperty.getValue())) {
					aFlags.add(aProperty.getKey());
				} else {
					if (!mValueProperties.containsKey(aProperty.getKey())) {
						mValueProperties.put(aProperty.getKey(), new ArrayList<String>());
					}
					// Values are deduplicated per name, so items with "Stars:4", "Stars:3" and
					// "Stars:4" give the choices 4 and 3, in that order.
					if (!mValueProperties.get(aProperty.getKey()).contains(aProperty.getValue())) {
						mValueProperties.get(aProperty.getKey()).add(aProperty.getValue());
					}
				}
			}
		}
		mFlags = aFlags.toArray(new String[0]);
		mCheckedFlags = new boolean[mFlags.length];

		// When there is an intro item, its description is shown above the form in place of the
		// form item's own.
		init(aIntroItem != null ? aIntroItem.getDescription() : aFormItem.getDescription());
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView(mTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	void init(String pIntroText) {
		setContentView(R.layout.main_search_formular);
		ViewGroup aForm = (ViewGroup) findViewById(R.id.search_content);
		LayoutInflater aInflater = LayoutInflater.from(this);

		if (pIntroText != null) {
			View aLabel = aInflater.inflate(R.layout.component_property_search_label, aForm, false);
			((TextView) aLabel.findViewById(R.id.component_label)).setText(pIntroText);
			aForm.addView(aLabel);
		}

		View aTextField = aInflater.inflate(R.layout.component_property_search_textfield, aForm, false);
		((TextView) aTextField.findViewById(R.id.component_textfiled_headline)).setText(R.string.headline);
		mTextField = (EditText) aTextField.findViewById(R.id.component_textfiled);
		aForm.addView(aTextField);

		for (Map.Entry<String, List<String>> aProperty : mValueProperties.entrySet()) {
			View aSelect = aInflater.inflate(R.layout.component_property_search_single_select, aForm, false);
			((TextView) aSelect.findViewById(R.id.component_single_select_headline)).setText(aProperty.getKey());
			List<String> aChoices = new ArrayList<String>();
			// Position 0 is the no-selection entry, so spinner position p stands for entry p - 1
			// of the property's value list.
			aChoices.add(getString(R.string.search_formular_select_no));
			aChoices.addAll(aProperty.getValue());
			ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aChoices);
			aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner aSpinner = (Spinner) aSelect.findViewById(R.id.component_single_select);
			aSpinner.setAdapter(aAdapter);
			mSpinners.put(aProperty.getKey(), aSpinner);
			aForm.addView(aSelect);
		}

		if (mFlags.length > 0) {
			final View aMultiple = aInflater.inflate(R.layout.component_property_search_multiple_select, aForm, false);
			((TextView) aMultiple.findViewById(R.id.component_multiple_select_headline)).setText(R.string.filter);
			showCheckedFlags(aMultiple);
			aMultiple.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {
					new AlertDialog.Builder(SearchFormularActivity.this).setTitle(R.string.search_formular_select)
							.setMultiChoiceItems(mFlags, mCheckedFlags, new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface pDialog, int pWhich, boolean pChecked) {
									mCheckedFlags[pWhich] = pChecked;
								}
							}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface pDialog, int pWhich) {
									showCheckedFlags(aMultiple);
								}
							}).show();
				}
			});
			aForm.addView(aMultiple);
		}

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				search();
			}
		});

		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aFooter = aViewStub.inflate();
		((TextView) aFooter.findViewById(R.id.footer_text)).setText(mTitle);
		FooterHelper.adaptHome(this, aFooter);
	}

	private void showCheckedFlags(View pMultipleSelect) {
		StringBuilder aText = new StringBuilder();
		for (int i = 0; i < mFlags.length; i++) {
			if (mCheckedFlags[i]) {
				aText.append(aText.length() > 0 ? ", " : "").append(mFlags[i]);
			}
		}
		((TextView) pMultipleSelect.findViewById(R.id.component_multiple_select_slected))
				.setText(aText.length() > 0 ? aText.toString() : getString(R.string.search_formular_select_no));
	}

	void search() {
		// Lowercased once so that the headline comparison in matches() ignores case; an empty
		// field puts no condition on the headline.
		String aText = mTextField.getText().toString().trim().toLowerCase();
		final MenuScreenSearchAdapter aResults = new MenuScreenSearchAdapter(this);
		List<TravelItem> aMatches = new ArrayList<TravelItem>();
		for (TravelItem aTravelItem : mTravelItems) {
			if (matches(aTravelItem, aText)) {
				aMatches.add(aTravelItem);
			}
		}
		if (aMatches.isEmpty()) {
			Toast.makeText(this, R.string.search_notfound, Toast.LENGTH_LONG).show();
			return;
		}
		if (aMatches.size() > MAX_RESULTS) {
			Toast.makeText(this, R.string.search_toomany, Toast.LENGTH_LONG).show();
			aMatches = aMatches.subList(0, MAX_RESULTS);
		}
		aResults.addItems(aMatches);
		new AlertDialog.Builder(this).setTitle(R.string.search_properties_results)
				.setAdapter(aResults, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						// getItem(pWhich) maps the tapped row back to its item through the same
						// adapter that listed it.
						launchDetail(aResults.getItem(pWhich));
					}
				}).show();
	}

	private boolean matches(TravelItem pTravelItem, String pText) {
		// With text given, an item without a headline fails, as does one whose lowercased headline
		// does not contain the text.
		if (pText.length() > 0 && (pTravelItem.getHeadline() == null
				|| pTravelItem.getHeadline().toLowerCase().indexOf(pText) == -1)) {
			return false;
		}
		Map<String, String> aProperties = getProperties(pTravelItem);
		for (Map.Entry<String, Spinner> aSelect : mSpinners.entrySet()) {
			int aPosition = aSelect.getValue().getSelectedItemPosition();
			// Example: values [3, 4] at position 2 require the item's value to equal "4"; an item
			// lacking the property yields null and fails.
			if (aPosition > 0 && !mValueProperties.get(aSelect.getKey()).get(aPosition - 1)
					.equals(aProperties.get(aSelect.getKey()))) {
				return false;
			}
		}
		for (int i = 0; i < mFlags.length; i++) {
			// Every ticked flag must be present as a flag value on the item; a missing name or a
			// plain value fails.
			if (mCheckedFlags[i] && !isFlag(aProperties.get(mFlags[i]))) {
				return false;
			}
		}
		return true;
	}

	private void launchDetail(TravelItem pTravelItem) {
		Intent aIntent;
		try {
			// A failure to build the intent is only logged, and the tap then does nothing.
			aIntent = DisplayController.handle(this, getApplicationContext(), pTravelItem);
		} catch (Exception ex) {
			Log.e(SearchFormularActivity.class.getName(), "failed to show travel item", ex);
			return;
		}
		aIntent.putExtra("tlc.title", mTitle);
		try {
			startActivity(aIntent);
		} catch (Exception ex) {
			if (aIntent.getComponent() == null) {
				Log.e(SearchFormularActivity.class.getName(), "failed to start " + aIntent, ex);
				return;
			}
			// Retry the class name under this app's package, as the other lists do
			String aClassName = aIntent.getComponent().getClassName();
			// Example: "x.y.TravelDetailActivity" becomes this package name followed by
			// ".TravelDetailActivity"; a failure of this second start is not caught here.
			aIntent.setClassName(getPackageName(), getPackageName() + aClassName.substring(aClassName.lastIndexOf('.')));
			startActivity(aIntent);
		}
	}

	/**
	 * The "Name:value" entries of the description, in their order; entries without a value are
	 * plain text and skipped.
	 */
	static Map<String, String> getProperties(TravelItem pTravelItem) {
		Map<String, String> aProperties = new LinkedHashMap<String, String>();
		if (pTravelItem.getDescription() != null) {
			for (String aEntry : pTravelItem.getDescription().split("#B#")) {
				// Splitting on every colon keeps only the text between the first and the second
				// colon, so "Open: 9:00" gives Open = 9; a repeated name keeps its first position
				// but takes the last value.
				String[] aParts = aEntry.split(":");
				if (aParts.length > 1 && aParts[0].trim().length() > 0) {
					aProperties.put(aParts[0].trim(), aParts[1].trim());
				}
			}
		}
		return aProperties;
	}

	/**
	 * A property that is only present: "true" or an icon, as TravelDetailListActivity shows them.
	 */
	static boolean isFlag(String pValue) {
		// Example: "true" and "pool.png" are flags, while "yes", "True" and null are not.
		return pValue != null && (pValue.equals("true") || pValue.endsWith(".png") || pValue.endsWith(".gif")
				|| pValue.endsWith(".jpg"));
	}
}
