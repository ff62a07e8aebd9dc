/*
 * Builds list rows for DetailList entries and picks a layout for each entry. Entries whose header
 * id is not -1 become plain text rows. Other entries get an icon row, a list row or a line row,
 * depending on their picture and content. Picture names ending in .gif, .png or .jpg are resolved
 * to drawable resources by name, and the name is shown as text when no resource is found. One text
 * size applies to all rows and changes in steps of 2.
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

/**
 * Adapter that is used to build views for entries of type {@link DetailList}.
 */
public class DetailListAdapter extends ArrayAdapter<DetailList>
{
	/**
	 * Size in dip, default 14, applied to every text view that getView fills.
	 */
	int mTextSize = 14;

	public DetailListAdapter(final Context pContext, final int pTextViewResourceId, final List<DetailList> pObjects)
	{
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent)
	{
		// Each branch below inflates a new view, so pConvertView is always replaced.
		View aView = pConvertView;

		// get text of model
		final DetailList aDetail = getItem(pPosition);
		Log.d("aDetail.mContent", "mContent" + aDetail.mContent);
		Log.d("aDetail.mPicture", "mPicture" + aDetail.mPicture);
		// entries with a header id are shown as plain text
		if (aDetail.mHeaderId != -1)
		{
			// The header view is hidden and "%3A" becomes ":", so "10%3A30" shows "10:30";
			// mContent must be non-null here because replaceAll is called on it.
			aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail, pParent, false);
			aView.findViewById(R.id.menu_screen_detail_header).setVisibility(View.GONE);
			// adjust text
			final TextView aTextView = ((TextView) aView.findViewById(R.id.menu_screen_detail_text));
			aTextView.setText(aDetail.mContent.replaceAll("%3A", ":"));
			aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.mTextSize);
		}
		else
		{
			// A resolved resource replaces the text; otherwise the picture name itself is shown as
			// text.
			if (aDetail.mPicture != null)
			{
				aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail_list_icon, pParent, false);
				ImageView aImageView = (ImageView)aView.findViewById(R.id.menu_screen_detail_list_icon);
				TextView	aTextView = (TextView)aView.findViewById(R.id.menu_screen_detail_list_text_value);
				int resId = decodeDrawableName(null, aDetail.mPicture);
				if (resId != 0)
				{
					aImageView.setImageResource(resId);
					aTextView.setVisibility(View.GONE);
				}
				else{
					aTextView.setText(aDetail.mPicture);
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.mTextSize);
				}
			}
			else if (aDetail.mContent != null)
			{
				// With content but no picture the list layout is used; null content falls through
				// to the line layout below.
				aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail_list, pParent, false);
			}
			else if (aDetail.mContent == null)
			{
				aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail_list_line, pParent, false);
			}
			// Non-empty pictures are looked up again in whichever layout was inflated; the image
			// view is null-checked because findViewById returns null when the layout lacks it.
			if (aDetail.mPicture != null && aDetail.mPicture.equals("") != true)
			{
				Log.d("sfdkf", "fsdlkfsa");
				ImageView aImageView = (ImageView)aView.findViewById(R.id.menu_screen_detail_list_icon);
				TextView	aTextView = (TextView)aView.findViewById(R.id.menu_screen_detail_list_text_value);
				int resId = decodeDrawableName(null, aDetail.mPicture);
				if (resId != 0 && aImageView != null)
				{
					aImageView.setImageResource(resId);
					aTextView.setVisibility(View.GONE);
				}
				else{
					aTextView.setText(aDetail.mPicture.replaceAll("%3A", ":"));
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.mTextSize);
				}
 
			}
			// Content goes into menu_screen_detail_list_text only when the inflated layout has
			// that view.
			if (aDetail.mContent != null && aDetail.mContent.equals("") != true)
			{
				TextView aTextView = (TextView)aView.findViewById(R.id.menu_screen_detail_list_text);
				if (aTextView != null)
				{
					aTextView.setText(aDetail.mContent);
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.mTextSize);
				}
			}			

		}
			
		return aView;
	}
	
	
	/**
	 * Looks up the drawable resource for an image file name (.gif, .png or .jpg).
	 * @return resource id or 0 if none was found
	 */
	private int decodeDrawableName(final String pPrefix, final String pResourceName)
	{
		// Strips the four-character extension and looks the rest up as a drawable; "sun.png" with
		// a null prefix looks up "sun". Shorter names and other extensions return 0.
		int aReturn = 0;
		String resName = pResourceName;
		String prefix = (pPrefix == null) ? "" : pPrefix;
		if (resName.length() >= 4)
		{
			if (resName.endsWith(".gif") || resName.endsWith(".png") || resName.endsWith(".jpg"))
			{
				Log.d("Detaillist ", "Detaillist " + resName);
			
				resName = resName.substring(0, resName.length() - 4);
			
				aReturn = getContext().getResources().getIdentifier(prefix + resName, "drawable", getContext().getPackageName());
			
				if (aReturn == 0)
					Log.w(getClass().getName(), "failed to load drawable resource: " + resName);
			}
		}
		return aReturn;
	}
	

	/**
	 * @param pPosition
	 * @returns detail at specific index
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public DetailList getItem(final int pPosition)
	{
		return super.getItem(pPosition);
	}

	/**
	 * @return the textSize
	 */
	public int getTextSize()
	{
		return this.mTextSize;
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
		// The bounds from getMinTextSize and getMaxTextSize are not checked here; starting at 14,
		// three calls give 8. Invalidating makes the visible rows rebuild with the new size.
		this.mTextSize = this.mTextSize - 2;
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
		// Constant bounds that callers can compare against getTextSize.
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
