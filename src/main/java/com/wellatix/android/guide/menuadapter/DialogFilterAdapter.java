/*
 * List adapter for a filter dialog: each row is a checkbox whose state is read from and written
 * back to filterSet, index for index with the entry list. The array is held by reference, so
 * toggles are seen by whoever passed it in.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

public class DialogFilterAdapter extends ArrayAdapter<String> {		
	public static final int SIZE_DECREASE = 10;
	/**
	 * Static, so the first height read is shared by every instance and every later row.
	 */
	private static int mDefaultHeight = -1;
	private boolean[] filterSet;
	
	public DialogFilterAdapter(Context pContext, int pTextViewResourceId, List<String> pObjects, boolean[] pFilterSet) {
		super(pContext, pTextViewResourceId, pObjects);
		filterSet = pFilterSet;
	}
	
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_filter_entry, pParent, false);
        }
		String aFilterEntry = getItem(pPosition);
		
		CheckBox aCheckBox = (CheckBox) pConvertView.findViewById(R.id.dialog_checkbox);
		aCheckBox.setText(aFilterEntry);
		aCheckBox.setChecked(filterSet[pPosition]);
		
		aCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb=(CheckBox)v;
				Log.d("DialogFilterAdapter", "DialogFilterAdapter onClick");
				// The position comes from the checkbox's current text through getPosition; with
				// duplicate entries, the first match's flag toggles.
				int cbPos = getPosition((String) cb.getText());
				
				filterSet[cbPos] =!filterSet[cbPos];
			}
		});
		
		overrideLayoutHeight(aCheckBox);

	    return pConvertView;
	}
	
	public String getItem(int pPosition) {
		return super.getItem(pPosition);
	}
	
	public static void overrideLayoutHeight(TextView pTextView) {
        ViewGroup.LayoutParams aParams = pTextView.getLayoutParams();
        // Caching the first height stops repeated shrinking on recycled rows. With a default of
        // 48, every row gets 38; reading the current height instead would give 28 on the next
        // reuse.
        if (mDefaultHeight == -1) mDefaultHeight = aParams.height;
        aParams.height = mDefaultHeight - SIZE_DECREASE;
    }
	
}
