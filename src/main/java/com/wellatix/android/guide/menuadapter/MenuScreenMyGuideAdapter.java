/*
 * Builds list rows for a guide menu: every position but the one at count-1 shows a travel item's
 * icon or thumbnail, headline, category and optional distance, and that last position shows a
 * button that runs the listener passed in. When no bundled thumbnail exists, a stored file is
 * tried, and if opening or decoding it throws, a download is handed to ImageReceiver together with
 * the render callback and the target view.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * This adapter is an extension to the Menu Screen 2 adapter but also adds a button as
 * the last row of the list.
 */
public class MenuScreenMyGuideAdapter extends MenuScreen2Adapter {
	private static final long serialVersionUID = 1L;
	/**
	 * Runs when the extra button row is clicked; it is attached each time that row is built.
	 */
	View.OnClickListener newGuideClickListener;
	/**
	 * Taken from the caller, not from the list, and used only to place the button row at position
	 * count-1.
	 */
	private int count =0;

	public MenuScreenMyGuideAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource,int count, View.OnClickListener newGuideClickListener) {
		super(pContext, pTextViewResourceId, pObjects,imageRenderCallback,iconSource);
		this.newGuideClickListener = newGuideClickListener;
		this.count = count;
		Log.d("MenuScreenMyGuideAdapter","MenuScreenMyGuideAdapter");
	}
	
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View aItemView;

		// With count 5, positions 0 to 3 show travel items and position 4 shows the button, so
		// getItem is never called for that position.
		if (count-1 == pPosition) {
			// pConvertView is not reused and a fresh row is inflated on every call, so a recycled
			// item row can never come back as the button row or the reverse.
			aItemView = LayoutInflater.from(getContext()).inflate(R.layout.button_list, pParent, false);
			Button aButton = (Button)aItemView.findViewById(R.id.new_my_guide);
			aButton.setOnClickListener(newGuideClickListener);
		}
		else {
			aItemView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);

			TravelItem aTravelItem = getItem(pPosition);

			ImageView aImageView = (ImageView)aItemView.findViewById(R.id.menu_screen_2_icon);
			Log.d("Source",iconSource);
			Log.d("Image"," "+aTravelItem.getImage());
			Log.d("Icon"," "+aTravelItem.getIcon());
			Log.d("pConvertView", aItemView.toString());
			// A result of 0 means the icon name has no drawable, and the view then keeps the
			// layout's default image.
			int aResourceId = findImageResource(aTravelItem);
			if (aResourceId!=0 && aImageView != null) {
				aImageView.setImageResource(aResourceId);

			}
			//Check if image available
			if (aTravelItem.getImage() != null) {
				// The thumbnail name gets the prefix "tn_"; only a result of 0 (no bundled
				// drawable) leads to the file and download fallback below.
				aResourceId = decodeDrawableName("tn_",aTravelItem.getImage());
				Log.d("res-Id"," "+aResourceId);
				if (aTravelItem.getImage() != null && aResourceId == 0) {
					// try to open the file
					try {
						 // openFileInput reads from the app's private file area and throws when
						 // the file is missing, which sends control to the catch block.
						 InputStream is = super.getContext().openFileInput("tn_"+aTravelItem.getImage()+".jpg");
			             BufferedInputStream buf = new BufferedInputStream(is);
			             Bitmap bMap = BitmapFactory.decodeStream(buf);
			             // Marking the bitmap as default density makes the view scale it up on
			             // denser screens instead of drawing it at raw pixel size.
			             bMap.setDensity(android.util.DisplayMetrics.DENSITY_DEFAULT);
			             aImageView.setImageBitmap(bMap);
			          } catch (Exception e) {
			              /******** file exception ****/
			        	  Log.d("File I/O", "File tn_"+aTravelItem.getImage()+".jpg not found trying to download the file");
			        	  
			        	  // The address is made from the first content code of mainTravelItem and
			        	  // the thumbnail file name.
			        	  String imageLink = "http://install.travelguide.example/content/" +mainTravelItem.getContentcodes()[0]+"/all/tn_"+aTravelItem.getImage()+".jpg";
			        	  Log.d("Image",imageLink);
				          new ImageReceiver(imageLink, imageRenderCallback, aImageView,super.getContext());

			          }
				}
			}

			TextView aHeader = (TextView)aItemView.findViewById(R.id.menu_screen_2_header);
			aHeader.setText(aTravelItem.getHeadline());

			TextView aCategory = (TextView)aItemView.findViewById(R.id.menu_screen_2_cat);
			aCategory.setText(aTravelItem.getCat());

			// Items without a latitude hide the distance view with GONE, so the row collapses
			// instead of keeping an empty gap.
			if (mShowDistance) {
				TextView aTextView = (TextView)aItemView.findViewById(R.id.menu_screen_2_distance);
				if (aTravelItem.getLatitude() != null) {
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(TextView.VISIBLE);
				} else {
					aTextView.setVisibility(TextView.GONE);
				}
			}
		}
		return aItemView;
	}

	

}
