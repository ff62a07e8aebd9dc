/*
 * Checks the image screens. The start screen's fourth tab button opens ImpressionOverviewActivity,
 * whose grid fills asynchronously, and a grid tap opens ImpressionGalleryActivity at the chosen
 * image. MyGuideTest.waitFor polls each asynchronous result while draining the main looper, and
 * fails once its time limit passes.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(GuideTestRunner.class)
public class ImpressionTest {

	/** Tab bar → grid → gallery at the tapped image; the image the app lacks is fetched and kept. */
	@Test
	public void gridGalleryAndFetchedImage() throws Exception {
		Activity aStart = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class);
		aStart.findViewById(R.id.button_4).performClick();
		Intent aIntent = shadowOf(aStart).getNextStartedActivity();
		assertEquals(ImpressionOverviewActivity.class.getName(), aIntent.getComponent().getClassName());
		Activity aGrid = Robolectric.buildActivity(ImpressionOverviewActivity.class, aIntent).setup().get();
		GridView aView = aGrid.findViewById(R.id.impressiongrid);
		// The grid's images load in the background, so this polls until the adapter holds exactly
		// four.
		MyGuideTest.waitFor(() -> aView.getAdapter().getCount() == 4);
		// Position 3 with id 3 is the fourth image; the Intent it starts carries that choice on to
		// the gallery.
		aView.performItemClick(null, 3, 3);
		aIntent = shadowOf(aGrid).getNextStartedActivity();
		Activity aGallery = Robolectric.buildActivity(ImpressionGalleryActivity.class, aIntent).setup().get();
		MyGuideTest.waitFor(() -> "Impressionen / Panorama".equals(aGallery.getTitle().toString()));
		assertEquals("Foto: WMG Wolfsburg", ((TextView) aGallery.findViewById(R.id.gallery_copyright)).getText().toString());
		// The path resolves in the app's private file directory, where the gallery writes the
		// fetched image, so a non-empty file shows it was both downloaded and stored.
		File aKept = aGallery.getFileStreamPath("wob_panorama.jpg");
		MyGuideTest.waitFor(() -> aKept.length() > 0);
	}

	/** A grid opened for a slideshow shows that slideshow and hands it on to the gallery. */
	@Test
	public void slideshowGrid() throws Exception {
		// The "slideshow" extra replaces the default image set with that slideshow's images.
		Activity aGrid = Robolectric.buildActivity(ImpressionOverviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ImpressionOverviewActivity.class).putExtra("slideshow", "images_10812")).setup().get();
		GridView aView = aGrid.findViewById(R.id.impressiongrid);
		MyGuideTest.waitFor(() -> aView.getAdapter().getCount() == 2);
		aView.performItemClick(null, 1, 1);
		// The gallery's Intent keeps the slideshow code, so the gallery opens on the same set the
		// grid showed.
		assertEquals("images_10812", shadowOf(aGrid).getNextStartedActivity().getStringExtra("slideshow"));
	}
}
