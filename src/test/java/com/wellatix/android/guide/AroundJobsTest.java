/*
 * Robolectric tests for the location-based screens: the around list reached from the start screen
 * and its filter dialog, the near-me map in online and offline form, and the AR view fed with
 * simulated sensor events. Helpers such as here, open, idle, pois and startRow come from the
 * static import of MapJobsTest. The static helpers here read the list rows, collect the AR view's
 * drawn labels and push sensor events. Each test sets the position before building the first
 * activity.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.MapJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.maps.MapView;
import com.wellatix.android.guide.helper.PreferencesHelper;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Near-me map, around me, AR view. */
@RunWith(GuideTestRunner.class)
public class AroundJobsTest {

	/** The around list, opened from the start screen's tab bar (near me). */
	static AroundRadiusActivity around() throws Exception {
		// The position is set before the start screen is built, so it is already in place when the
		// around list opens.
		here(52.4294, 10.7880);
		com.wellatix.android.guide.wolfsburg.StartActivity aStart = Robolectric
				.buildActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class).setup().get();
		aStart.findViewById(R.id.button_1).performClick();
		// The click only records the Intent; open builds and runs the activity that Intent names.
		return open(shadowOf(aStart).getNextStartedActivity());
	}

	static List<String> rows(AroundRadiusActivity pAround) {
		List<String> aRows = new ArrayList<String>();
		ListAdapter aAdapter = pAround.getListView().getAdapter();
		for (int i = 0; i < aAdapter.getCount(); i++) {
			TravelItem aItem = (TravelItem) aAdapter.getItem(i);
			aRows.add(aItem.getHeadline());
			// Each row must be at least as far away as the row before it, so every call also
			// proves the list is sorted by ascending distance; equal distances pass, and row 0 has
			// nothing to compare with.
			assertTrue(i == 0 || aItem.getDistanceInMetre() >= ((TravelItem) aAdapter.getItem(i - 1)).getDistanceInMetre());
		}
		return aRows;
	}

	@Test
	public void aroundMe() throws Exception {
		AroundRadiusActivity aAround = around();
		List<String> aRows = rows(aAround);
		assertEquals(16, aRows.size());
		assertEquals("phaeno", aRows.get(0));
		// filter: no sights, within 1 km
		aAround.findViewById(R.id.button_filter).performClick();
		Dialog aDialog = ShadowDialog.getLatestDialog();
		((ListView) aDialog.findViewById(R.id.dialog_listview)).performItemClick(null, 0, 0);
		((Spinner) aDialog.findViewById(R.id.dialog_radius_options)).setSelection(2);
		// Spinner selection reaches its listener through the main looper, so it is idled before
		// the dialog is confirmed; otherwise the old radius might be applied.
		shadowOf(Looper.getMainLooper()).idle();
		aDialog.findViewById(R.id.dialog_button).performClick();
		// Lets the refiltered list settle before its rows are read.
		idle();
		assertEquals(List.of("Tryp Hotel", "Gourmet am Kanal", "Weihnachtsmarkt", "Brauhaus Wolfsburg"), rows(aAround));
		ListView aList = aAround.getListView();
		// Row 0 is the nearest remaining item, and the detail screen receives it as the
		// "tlc.travelitem" extra.
		aList.performItemClick(null, 0, 0);
		Intent aDetail = shadowOf(aAround).getNextStartedActivity();
		assertEquals(TravelDetailListActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Tryp Hotel", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	@Test
	public void nearMeMap() throws Exception {
		AroundRadiusActivity aAround = around();
		aAround.findViewById(R.id.button_maps).performClick();
		NearMeMapActivity aMap = open(shadowOf(aAround).getNextStartedActivity());
		MapView aView = aMap.findViewById(R.id.mapview);
		List<PoiItemizedOverlay> aPois = pois(aView);
		// Four overlays: the first starts with phaeno, and index 2 holds the hotels.
		assertEquals(4, aPois.size());
		assertEquals("phaeno", aPois.get(0).getItem(0).getTitle());
		PoiItemizedOverlay aHotels = aPois.get(2);
		assertEquals("Tryp Hotel", aHotels.getItem(0).getTitle());
		Point aPx = aView.getProjection().toPixels(aHotels.getItem(0).getPoint(), null);
		// Taps 4 pixels above the item's projected point; performTap returning true means an
		// overlay handled the tap.
		assertTrue(aView.performTap(aPx.x, aPx.y - 4));
		// Touching the balloon opened by the tap is what starts the detail screen.
		touch(aView.findViewById(R.id.balloon_inner_layout));
		Intent aDetail = shadowOf(aMap).getNextStartedActivity();
		assertEquals("Tryp Hotel", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// with the offline map on, the same button opens the offline near-me map
		offlineOn();
		aAround.findViewById(R.id.button_maps).performClick();
		NearMeMapActivityOffline aOffline = open(shadowOf(aAround).getNextStartedActivity());
		assertEquals(4, offPois(osm(aOffline)).size());
	}

	/** Labels the AR view draws, by their text before the distance, with their position. */
	static Map<String, PointF> arLabels(Activity pAr) {
		ViewGroup aLayout = pAr.findViewById(android.R.id.content);
		// Assumes the AR view is the first child of the first child of the content frame.
		View aArView = ((ViewGroup) aLayout.getChildAt(0)).getChildAt(0);
		final Map<String, PointF> aLabels = new HashMap<String, PointF>();
		// The view is drawn onto an off-screen bitmap whose canvas records text and circles
		// instead of painting them; createBitmap throws on a zero size, so the view must already
		// be laid out.
		aArView.draw(new Canvas(Bitmap.createBitmap(aArView.getWidth(), aArView.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String pText, float pX, float pY, Paint pPaint) {
				// The regex strips a trailing " <number> <unit>", so a label such as "Autostadt
				// 1,2 km" is stored as "Autostadt"; repeated texts keep the last position.
				aLabels.put(pText.replaceAll(" [0-9.,]+ \\S+$", ""), new PointF(pX, pY));
			}

			@Override
			public void drawCircle(float pX, float pY, float pRadius, Paint pPaint) {
				// Any circle is taken as the radar, and only the last circle's position is kept.
				aLabels.put("(radar)", new PointF(pX, pY));
			}
		});
		return aLabels;
	}

	static void sensor(int pType, float... pValues) {
		SensorManager aManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Sends one event with a fixed timestamp of 1 to the listeners registered for the default
		// sensor of that type.
		shadowOf(aManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(aManager.getDefaultSensor(pType)).setValues(pValues).setTimestamp(1).build());
	}

	@Test
	public void arView() throws Exception {
		SensorManager aSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are added before the AR screen starts; without them getDefaultSensor
		// returns null for these types.
		shadowOf(aSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(aSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		here(52.4294, 10.7880);
		com.wellatix.android.guide.wolfsburg.StartActivity aStart = Robolectric
				.buildActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class).setup().get();
		// Row 14 counted after the headers; its confirmation dialog must be accepted before the AR
		// screen starts.
		aStart.getListView().performItemClick(null, aStart.getListView().getHeaderViewsCount() + 14, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArTmActivity aAr = open(shadowOf(aStart).getNextStartedActivity());
		// held upright, facing east
		sensor(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 0);
		sensor(Sensor.TYPE_MAGNETIC_FIELD, -20, -40, 0);
		Map<String, PointF> aLabels = arLabels(aAr);
		PointF aAutostadt = aLabels.get("Autostadt"), aFischhaus = aLabels.get("Fischhaus");
		int aMiddle = aAr.getWindow().getDecorView().getWidth() / 2;
		// Autostadt is drawn left of the centre line and lower on screen than Fischhaus, which is
		// right of it.
		assertTrue(aAutostadt.x < aMiddle && aFischhaus.x > aMiddle);
		assertTrue(aAutostadt.y > aFischhaus.y);
		assertFalse(aLabels.containsKey("phaeno"));
		assertTrue(aLabels.containsKey("(radar)"));
		shadowOf(aAr).clickMenuItem(R.id.showRadar);
		// The showRadar menu item switches the radar off, so no circle is drawn anymore.
		assertFalse(arLabels(aAr).containsKey("(radar)"));
		// the zoom bar narrows the radius to 1 km
		shadowOf(aAr).clickMenuItem(R.id.showZoomBar);
		// The zoom bar is the second child of the container whose first child is the AR view.
		SeekBar aZoom = (SeekBar) ((ViewGroup) ((ViewGroup) aAr.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, aZoom.getVisibility());
		// Progress 0 is the smallest radius, which per the comment above is 1 km; only Autostadt
		// is still drawn.
		aZoom.setProgress(0);
		assertEquals(Set.of("Autostadt"), arLabels(aAr).keySet());
	}

	@Test
	public void arNotes() throws Exception {
		Context aApp = RuntimeEnvironment.getApplication();
		// Unlike arView, no dialog is confirmed after opening row 14; the preference is set to
		// "no" before that happens.
		PreferencesHelper.saveProp(aApp, PreferencesHelper.PROP_AR_INFO, "no");
		// With GPS off, opening row 14 shows the ar_gps_off toast.
		shadowOf((LocationManager) aApp.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open(startRow(14));
		assertEquals(aApp.getString(R.string.ar_gps_off), ShadowToast.getTextOfLatestToast());
		// A position about 2.6 degrees of longitude east of the one used above makes the AR screen
		// report ar_no_pois instead.
		here(52.52, 13.40);
		open(startRow(14));
		assertEquals(aApp.getString(R.string.ar_no_pois), ShadowToast.getTextOfLatestToast());
	}
}
