/*
 * Row adapter for a travel-item menu showing an icon, headline, category and, once a location is
 * known, the distance. The icon is first set from a bundled "tn_" thumbnail drawable or from a
 * drawable named by the item's icon. When no "tn_" drawable exists and the item's icon equals
 * iconSource, a "tn_" JPEG from app-private storage replaces it. If that file fails, a download is
 * handed to ImageReceiver. The download address uses the first content code of the main travel
 * item, which the constructor reads from R.raw.main.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

public class MenuScreen2Adapter extends AbstractLocationAwareAdapter {

	
	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;

	public MenuScreen2Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback pImageRenderCallback, String pIconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		imageRenderCallback = pImageRenderCallback;
		iconSource = pIconSource;
		try {
			// Only the first item of the main content is kept; any exception is printed and leaves
			// mainTravelItem null.
			mainTravelItem = TravelContentRepository.readContent(pContext.getResources(), R.raw.main, null).getTravelItems().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);
		}
		TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_2_icon);

		Log.d("Source", iconSource);
		Log.d("Image", " " + aTravelItem.getImage());
		Log.d("Icon", " " + aTravelItem.getIcon());
		
		// check if a drawable resource exists for the item
		int aResourceId = findImageResource(aTravelItem);
		// With no drawable found, the image view is cleared here, so a recycled row shows no
		// picture of another item.
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		} else {
			aImageView.setImageDrawable(null);
		}
		// otherwise load the thumbnail from a local file or from the server
		if (aTravelItem.getImage() != null) {
			// The bundled thumbnail is looked up again, so the file and download path runs only
			// when no "tn_" drawable exists, e.g. image "abc" with no drawable tn_abc.
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			Log.d("res-Id", " " + aResourceId);

			// Only items whose icon equals iconSource reach local or remote loading; other items
			// keep the drawable chosen above.
			if (aTravelItem.getIcon()!= null && aTravelItem.getIcon().equals(iconSource) && aTravelItem.getImage() != null && aResourceId == 0) {
				try {
					// openFileInput reads from the app's private files directory, e.g. tn_abc.jpg.
					// A missing file throws FileNotFoundException, and an undecodable one makes
					// setDensity throw on the null bitmap; both lead to the download branch.
					InputStream aInputStream = super.getContext().openFileInput("tn_" + aTravelItem.getImage() + ".jpg");
					BufferedInputStream buf = new BufferedInputStream(aInputStream);
					Bitmap bMap = BitmapFactory.decodeStream(buf);
					// Marking the bitmap as 160 dpi makes the ImageView scale it like an mdpi
					// resource on denser screens.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					aImageView.setImageBitmap(bMap);					
				} catch (Exception e) {
					Log.d("File I/O", "File tn_" + aTravelItem.getImage() + ".jpg not found trying to download the file");
					// The address joins the main item's first content code with the thumbnail file
					// name.
					String imageLink = "http://install.travelguide.example/content/" + mainTravelItem.getContentcodes()[0] + "/all/tn_" + aTravelItem.getImage() + ".jpg";
					Log.d("Image", imageLink);
					new ImageReceiver(imageLink, imageRenderCallback, aImageView, super.getContext());
				}
			}
		}

		TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_header);
		aTextView.setText(aTravelItem.getHeadline());
		((TextView) pConvertView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getCat());
		// The distance view is touched only once a location is known; an item without a latitude
		// hides it.
		if (mShowDistance) {
			aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_distance);
			if (aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}

		return pConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Returns the "tn_<image>" drawable if one is bundled, else the drawable named by the icon,
	 * else 0.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		if (pTravelItem.getImage() != null) {
			aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
		}
		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
			aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());
		}
		return aIdentifier;
	}

	protected int decodeDrawableName(String pPrefix, String pResourceName) {
		// A null prefix counts as empty; 0 means no such drawable and is logged as a warning.
		int aIdentifier = getContext().getResources().getIdentifier((pPrefix == null ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());
		if (aIdentifier == 0) {
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
		}
		return aIdentifier;
	}
}
