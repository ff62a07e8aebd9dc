/*
 * Placeholder detail fragment that inflates its layout and, once the view exists, fills a text
 * view found through the activity with a fixed string resource.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;

public class TravelMenuDetailDummy extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		return inflater.inflate(R.layout.travelmenufragmentdummy, container, false);
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The view is looked up through the activity, not through the fragment's own view.
		TextView textv = (TextView) getActivity().findViewById(R.id.textViewDummy);
		textv.setText(getResources().getText(R.string.detaildummy));
		
	}


}
