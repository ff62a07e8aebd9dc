package com.wellatix.android.guide.content;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

/**
 * Adapter that is used to build views for entries of type {@link Detail}.
 */
public class DetailAdapter extends ArrayAdapter<Detail>
{
	/**
	 * Text size in dip. The step methods do not check the 10..20 bounds reported below, e.g. three
	 * decreases from 14 give 8.
	 */
	int mTextSize = 14;

	public DetailAdapter(final Context pContext, final int pTextViewResourceId, final List<Detail> pObjects)
	{
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent)
	{
		View aView = pConvertView;
		// A recycled row is reused when given; the branches below set visibility both ways so a
		// reused row carries no state over.
		if (aView == null)
		{
			final LayoutInflater aInflater = LayoutInflater.from(getContext());
			aView = aInflater.inflate(R.layout.menu_screen_detail, pParent, false);
		}

		// get text of model
		final Detail aDetail = getItem(pPosition);

		// adjust header
		if (aDetail.mHeaderId != -1)
		{
			aView.findViewById(R.id.menu_screen_detail_header).setVisibility(View.VISIBLE);
			((TextView) aView.findViewById(R.id.menu_screen_detail_header)).setText(aDetail.mHeaderId);
		}
		else
		{
			aView.findViewById(R.id.menu_screen_detail_header).setVisibility(View.GONE);
		}

		// adjust text
		final TextView aTextView = ((TextView) aView.findViewById(R.id.menu_screen_detail_text));
		aTextView.setText(aDetail.mContent);
		aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);

		// hide the text for entries consisting only of '-'
		if (aDetail.mContent != null && aDetail.mContent.equals("-"))
		{
			aTextView.setVisibility(View.GONE);
		}
		else
		{
			aTextView.setVisibility(View.VISIBLE);
		}

		return aView;
	}

	/**
	 * @param pPosition
	 * @returns detail at specific index
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public Detail getItem(final int pPosition)
	{
		return super.getItem(pPosition);
	}

	/**
	 * @return the textSize
	 */
	public int getTextSize()
	{
		return mTextSize;
	}

	/**
	 * @param pTextSize the textSize to set
	 */
	public void setTextSize(final int pTextSize)
	{
		this.mTextSize = pTextSize;
	}

	/**
	 * decreasing the textsize for all detail entries.
	 */
	public void decreaseTextSize()
	{
		this.mTextSize = this.mTextSize - 2;
		// Invalidating makes the list rebuild every row with the new size.
		this.notifyDataSetInvalidated();
	}

	/**
	 * increasing the textsize for all detail entries
	 */
	public void increaseTextSize()
	{
		this.mTextSize = this.mTextSize + 2;
		this.notifyDataSetInvalidated();
	}

	/**
	 * @return minimum allowed font size
	 */
	public float getMinTextSize()
	{
		return 10;
	}

	/**
	 * @return maximum allowed font size
	 */
	public float getMaxTextSize()
	{
		return 20;
	}
}
