package com.wellatix.android.guide.content;

import android.util.Log;

/**
 * Helper bean holding a header resource id, a content text and a picture name.
 */
public class DetailList
{
	int mHeaderId;
	String mContent;
	String mPicture;

	/**
	 * A header id of -1 selects the picture or list layouts in DetailListAdapter; any other id
	 * shows plain text.
	 */
	public DetailList(final int pHeaderId, final String pContent, final String pPicture)
	{

		Log.d("Detaillist", pContent + ":" + pPicture);
		mHeaderId = pHeaderId;
		mContent = pContent;
		mPicture = pPicture;
	}
}
