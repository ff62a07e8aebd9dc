/*
 * LinearLayout that mirrors a ListAdapter. Every change or invalidation the adapter reports
 * discards all children and asks the adapter for a new view per item. No views are recycled, so
 * every refresh builds all rows anew.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A non-scrolling list: one child per adapter item, so several lists can sit in one scrolling
 * page. The children are rebuilt whenever the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public LinearListView(Context pContext) {
		super(pContext);
	}

	public void setAdapter(ListAdapter pAdapter) {
		// Unregisters from the old adapter first, so its later changes no longer rebuild this
		// view; passing null clears the children.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = pAdapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillChildren();
	}

	private void fillChildren() {
		removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// A null convert view makes the adapter create each row fresh, since removed
				// children are not kept.
				addView(mAdapter.getView(i, null, this));
			}
		}
	}
}
