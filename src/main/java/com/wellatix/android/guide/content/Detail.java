package com.wellatix.android.guide.content;

/**
 * Helper bean holding a header resource id and a content text.
 */
public class Detail
{

	int mHeaderId;
	String mContent;

	/**
	 * A header id of -1 means no header; DetailAdapter hides the header view then.
	 */
	public Detail(final int pHeaderId, final String pContent)
	{
		mHeaderId = pHeaderId;
		mContent = pContent;
	}

}
