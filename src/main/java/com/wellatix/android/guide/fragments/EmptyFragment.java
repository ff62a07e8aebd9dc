/*
 * Inflates R.layout.empty_fragment without attaching it to the container; the fragment manager
 * adds the view itself.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.R;

/**
 * Blank detail pane, shown when there is nothing to detail.
 */
public class EmptyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty_fragment, container, false);
	}
}
