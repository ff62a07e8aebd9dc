/*
 * Tile adapter for travel items showing an image and the headline. The image first comes from a
 * bundled "tn_" thumbnail drawable or from a drawable named by the icon. When the item names an
 * image but no "tn_" drawable exists, a "tn_<image>.jpg" from app-private storage replaces it. If
 * that fails, a download through ImageReceiver is started, with an address built from the first
 * content code of the main travel item read from R.raw.main. Unlike MenuScreen2Adapter, no
 * iconSource check applies, so every item with an image can reach the file and download steps.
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

public class MenuScreen4Adapter extends AbstractLocationAwareAdapter {

	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;
	
	public MenuScreen4Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback pImageRenderCallback, String pIconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		imageRenderCallback = pImageRenderCallback;
		iconSource = pIconSource;
		// Any exception while reading the main content is printed and leaves mainTravelItem null.
		try {
			mainTravelItem = TravelContentRepository.readContent(pContext.getResources(), R.raw.main, null).getTravelItems().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_4, pParent, false);
		}
		TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_4_icon);

		// check if a drawable resource exists for the item
		int aResourceId = findImageResource(aTravelItem);
		// With no drawable found, the image view is cleared here, so a recycled tile shows no
		// picture of another item.
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		} else {
			aImageView.setImageDrawable(null);
		}
		// otherwise load the thumbnail from a local file or from the server
		if (aTravelItem.getImage() != null) {
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			Log.d("res-Id", "thumb ResourceId " + aResourceId);

			// Any item with an image and no bundled thumbnail tries the local file: image "abc"
			// without drawable tn_abc opens tn_abc.jpg.
			if (aTravelItem.getImage() != null && aResourceId == 0) {
				try {
					InputStream aInputStream = super.getContext().openFileInput("tn_" + aTravelItem.getImage() + ".jpg");
					BufferedInputStream buf = new BufferedInputStream(aInputStream);
					Bitmap bMap = BitmapFactory.decodeStream(buf);
					// Marking the bitmap as 160 dpi makes the ImageView scale it like an mdpi
					// resource on denser screens.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					aImageView.setImageBitmap(bMap);
				} catch (Exception e) {
					// A missing file, or an undecodable one whose null bitmap makes setDensity
					// throw, falls through to the download.
					Log.d("File I/O", "File tn_" + aTravelItem.getImage() + ".jpg not found trying to download the file");
					String imageLink = "http://install.travelguide.example/content/" + mainTravelItem.getContentcodes()[0] + "/all/tn_" + aTravelItem.getImage() + ".jpg";
					Log.d("Image", imageLink);
					new ImageReceiver(imageLink, imageRenderCallback, aImageView, super.getContext());
				}
			}
		}

		TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_4_text);
		aTextView.setText(aTravelItem.getHeadline());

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
