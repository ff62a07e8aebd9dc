/*
 * Manages the guide's offline map package. onCreate sets the title and calls init, which binds the
 * download, switch and delete buttons and then calls updateState. Every action (setOffline,
 * deleteMap and the end of DownloadTask) ends with updateState, so the buttons always reflect the
 * files on storage and the stored contents. The static helpers getMapFile, isMapLoaded, isOffmap
 * and getZoomLevels answer the same questions for the map screens without this activity running.
 * The package description in R.raw.offlinemap supplies both the download URL and the data written
 * to the stored contents.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Offline map settings: downloads the guide's offline map package (described by R.raw.offlinemap)
 * into <external storage>/<map_dir>, switches the map screens between the online and the offline
 * map and deletes the package. The stored contents "offlinemap" (package loaded) and "isOffmap"
 * (offline map in use, with its zoom levels) are what the rest of the app reads.
 */
public class OfflineVectorSettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Name of the stored content that marks a completed download; deleteMap removes it together
	 * with the files.
	 */
	private static final String OFFLINEMAP = "offlinemap";
	/**
	 * Name of the stored content whose items, when present, mean the offline map is in use;
	 * getZoomLevels reads the zoom range from it.
	 */
	private static final String ISOFFMAP = "isOffmap";

	protected String mTitle;
	private TextView mMapsExists;
	private View mDownloadButton;
	private ToggleButton mToggleButton;
	private View mDeleteButton;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before init calls setContentView, or Android throws.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Only the screentype starters pass a title; the map screens and the start menu pass none.
		Bundle aBundle = getIntent().getExtras();
		// getExtras is null when the intent carries no extras, hence the check.
		mTitle = aBundle != null ? aBundle.getString("tlc.title") : null;
		if (mTitle == null) {
			mTitle = getString(R.string.offlinemaps_headline);
		}
		setTitle(mTitle);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView(mTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
		}
		return super.onOptionsItemSelected(item);
	}

	protected void init() {
		setContentView(R.layout.main_offline_settings);
		initFooter();
		mMapsExists = (TextView) findViewById(R.id.maps_exists);
		mDownloadButton = findViewById(R.id.offlinemap_download_1);
		mToggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
		mDeleteButton = findViewById(R.id.offlinemap_delete);
		mDownloadButton.setOnClickListener(this);
		mToggleButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		updateState();
	}

	public void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	/**
	 * Without a map only the download is offered; with one, its state, the switch and delete.
	 */
	void updateState() {
		boolean aLoaded = isMapLoaded(this);
		// The switch can only show offline while a map file is present, even if "isOffmap" is
		// still stored.
		boolean aOffline = aLoaded && isOffmap(this);
		mMapsExists.setVisibility(aLoaded ? View.VISIBLE : View.GONE);
		mMapsExists.setText(R.string.offlinemaps_loaded);
		mDownloadButton.setVisibility(aLoaded ? View.GONE : View.VISIBLE);
		mDeleteButton.setVisibility(aLoaded ? View.VISIBLE : View.GONE);
		// Without a package the switch is disabled, so setOffline(true) cannot be reached from it.
		mToggleButton.setEnabled(aLoaded);
		mToggleButton.setTextOn(getString(R.string.offlinemaps_active));
		mToggleButton.setTextOff(getString(R.string.offlinemaps_inactive));
		mToggleButton.setChecked(aOffline);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.offlinemap_download_1) {
			startDownload();
		} else if (v.getId() == R.id.offline_togglebutton) {
			// The toggle has already flipped its state when the click arrives, so isChecked is the
			// state the user asked for.
			setOffline(mToggleButton.isChecked());
		} else if (v.getId() == R.id.offlinemap_delete) {
			new AlertDialog.Builder(this).setTitle(R.string.offlinemaps_delete_map).setMessage(R.string.offlinemaps_delete_map_confirm)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteMap();
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	/**
	 * Writes the package description as "isOffmap" (and as "offlinemap" if the file came without
	 * the download), or deletes "isOffmap".
	 */
	void setOffline(boolean pOffline) {
		try {
			if (pOffline) {
				// The description is read again from the raw resource each time.
				TravelContent aPackage = TravelContentRepository.readContent(getResources(), R.raw.offlinemap, null);
				TravelContentRepository.writeContent(this, ISOFFMAP, aPackage);
				List<TravelItem> aStored = TravelContentRepository.readContent(this, OFFLINEMAP).getTravelItems();
				// Existing "offlinemap" content is left untouched.
				if (aStored == null || aStored.size() == 0) {
					TravelContentRepository.writeContent(this, OFFLINEMAP, aPackage);
				}
				Toast.makeText(this, R.string.offlinemaps_use_offline, Toast.LENGTH_SHORT).show();
			} else {
				TravelContentRepository.deleteContent(this, ISOFFMAP);
				Toast.makeText(this, R.string.offlinemaps_use_online, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to switch the offline map", e);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
		// Runs after a failure too, so the switch goes back to what is actually stored.
		updateState();
	}

	/**
	 * Deletes the Mapsforge file, the libosmscout "map" directory and both stored contents.
	 */
	void deleteMap() {
		File aMapFile = getMapFile(this);
		// A missing or undeletable map file is only logged; the directory and the contents are
		// removed regardless.
		if (!aMapFile.delete()) {
			Log.w(getClass().getName(), "Offmaps could not delete " + aMapFile);
		}
		deleteTree(new File(aMapFile.getParentFile(), "map"));
		TravelContentRepository.deleteContent(this, ISOFFMAP);
		TravelContentRepository.deleteContent(this, OFFLINEMAP);
		updateState();
	}

	/**
	 * Deletes depth-first, children before parents, because File.delete fails on a non-empty
	 * directory. listFiles is null for a plain file or a missing path, which then gets a single
	 * delete; failures are ignored.
	 */
	private static void deleteTree(File pFile) {
		File[] aChildren = pFile.listFiles();
		if (aChildren != null) {
			for (File aChild : aChildren) {
				deleteTree(aChild);
			}
		}
		pFile.delete();
	}

	/**
	 * The package is the first item of R.raw.offlinemap that names a website, its download URL.
	 */
	void startDownload() {
		String aUrl = null;
		try {
			for (TravelItem aItem : TravelContentRepository.readContent(getResources(), R.raw.offlinemap, null).getTravelItems()) {
				// Items without a website are skipped. If none has one, or the resource cannot be
				// read, aUrl stays null and only the error toast appears.
				if (aItem.getWebsite() != null) {
					aUrl = aItem.getWebsite();
					break;
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to read offlinemap", e);
		}
		if (aUrl == null) {
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
		} else {
			new DownloadTask().execute(aUrl);
		}
	}

	/**
	 * Loads the package, extracts it into the map directory (a file that is no zip is the map file
	 * itself) and imports its description as "offlinemap".
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		private final ProgressDialog mProgress = new ProgressDialog(OfflineVectorSettingsActivity.this);

		@Override
		protected void onPreExecute() {
			mProgress.setMessage(getString(R.string.p_data_load));
			mProgress.setCancelable(false);
			// The cancel button calls cancel(true), which interrupts the worker. copy notices
			// isCancelled at its next buffer and stops, and onCancelled then closes the dialog
			// instead of onPostExecute.
			mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.offlinemaps_download_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cancel(true);
				}
			});
			mProgress.show();
		}

		@Override
		protected Boolean doInBackground(String... pUrl) {
			// Everything is extracted into the directory of the map file, and the download is
			// first stored there as download.tmp.
			File aMapFile = getMapFile(OfflineVectorSettingsActivity.this);
			File aMapDir = aMapFile.getParentFile();
			File aDownload = new File(aMapDir, "download.tmp");
			try {
				aMapDir.mkdirs();
				// A cancelled copy returns false and skips the zip step; the finally block still
				// removes the partial download.
				if (!copy(new URL(pUrl[0]).openStream(), new FileOutputStream(aDownload))) {
					return false;
				}
				publishProgress(R.string.p_data_extract);
				boolean aIsZip = false;
				// For a file that is not a zip, getNextEntry yields no entry, so aIsZip stays
				// false and the file is moved below.
				ZipInputStream aZip = new ZipInputStream(new FileInputStream(aDownload));
				try {
					// The trailing separator makes a sibling such as "<dir>2" fail the prefix
					// test. An entry whose canonical path leaves the map directory, such as
					// "../x", aborts the whole load.
					String aMapPath = aMapDir.getCanonicalPath() + File.separator;
					for (ZipEntry aEntry = aZip.getNextEntry(); aEntry != null; aEntry = aZip.getNextEntry()) {
						aIsZip = true;
						File aFile = new File(aMapDir, aEntry.getName());
						if (!aFile.getCanonicalPath().startsWith(aMapPath)) {
							throw new IOException("entry outside the map directory: " + aEntry.getName());
						}
						if (aEntry.isDirectory()) {
							aFile.mkdirs();
						} else {
							// Parent directories are created because entries may arrive without
							// their own directory entries.
							aFile.getParentFile().mkdirs();
							OutputStream aOut = new FileOutputStream(aFile);
							try {
								byte[] aBuffer = new byte[8192];
								for (int n = aZip.read(aBuffer); n != -1; n = aZip.read(aBuffer)) {
									aOut.write(aBuffer, 0, n);
								}
							} finally {
								aOut.close();
							}
						}
					}
				} finally {
					aZip.close();
				}
				// Only a non-zip download is renamed to the map file; after a zip, the finally
				// block simply deletes it.
				if (!aIsZip && !aDownload.renameTo(aMapFile)) {
					throw new IOException("cannot move the download to " + aMapFile);
				}
				publishProgress(R.string.p_data_import);
				// Written last, so "offlinemap" exists only after the files are in place.
				TravelContentRepository.writeContent(OfflineVectorSettingsActivity.this, OFFLINEMAP,
						TravelContentRepository.readContent(getResources(), R.raw.offlinemap, null));
				return true;
			} catch (Exception e) {
				Log.e(OfflineVectorSettingsActivity.class.getName(), "failed to load the offline map " + pUrl[0], e);
				return false;
			} finally {
				// Removes the temporary file on success, failure and cancel; after a rename there
				// is nothing left to delete.
				aDownload.delete();
			}
		}

		/**
		 * @return false if the download was cancelled
		 */
		private boolean copy(InputStream pIn, OutputStream pOut) throws IOException {
			try {
				byte[] aBuffer = new byte[8192];
				for (int n = pIn.read(aBuffer); n != -1; n = pIn.read(aBuffer)) {
					// Checked before each write, so a cancel stops the copy within one 8 KiB
					// buffer.
					if (isCancelled()) {
						return false;
					}
					pOut.write(aBuffer, 0, n);
				}
				return true;
			} finally {
				// Both streams are closed in every case, including a cancel or an IOException.
				pIn.close();
				pOut.close();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... pMessage) {
			mProgress.setMessage(getString(pMessage[0]));
		}

		@Override
		protected void onPostExecute(Boolean pLoaded) {
			mProgress.dismiss();
			// Success needs no message, because updateState then shows the loaded state.
			if (!pLoaded) {
				Toast.makeText(OfflineVectorSettingsActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
			}
			updateState();
		}

		@Override
		protected void onCancelled() {
			mProgress.dismiss();
			updateState();
		}
	}

	/**
	 * <external storage>/<map_dir>/android_map_<code>.map
	 */
	public static File getMapFile(Context pContext) {
		// Example: a guide code "abc" gives <external storage>/<map_dir>/android_map_abc.map.
		return new File(Environment.getExternalStorageDirectory() + "/" + pContext.getString(R.string.map_dir) + "/android_map_"
				+ TravelContentRepository.getCode(pContext) + ".map");
	}

	/**
	 * A Mapsforge file or a libosmscout map ("map/standard.oss") is in the map directory.
	 */
	public static boolean isMapLoaded(Context pContext) {
		File aMapFile = getMapFile(pContext);
		// Either format counts; both live in the same directory, which deleteMap clears.
		return aMapFile.exists() || new File(aMapFile.getParentFile(), "map/standard.oss").exists();
	}

	public static boolean isOffmap(Context pContext) {
		try {
			List<TravelItem> aItems = TravelContentRepository.readContent(pContext, ISOFFMAP).getTravelItems();
			return aItems != null && aItems.size() > 0;
		} catch (Exception e) {
			Log.e(OfflineVectorSettingsActivity.class.getName(), "failed to read " + ISOFFMAP, e);
			return false;
		}
	}

	/**
	 * {min, max} zoom of the offline package: contact data "min#max" of item 0 of "isOffmap", or of
	 * the last of items 1 and 2 that has a type; {11, 17} without one.
	 */
	public static int[] getZoomLevels(Context pContext) {
		int[] aZoomLevels = { 11, 17 };
		try {
			List<TravelItem> aItems = TravelContentRepository.readContent(pContext, ISOFFMAP).getTravelItems();
			TravelItem aPackageItem = null;
			// Only the first three items are looked at. Item 0 is taken unconditionally, and a
			// later item with a type replaces it. Example: item 2 typed, item 1 untyped and
			// contact data "12#16" give {12, 16}.
			for (int i = 0; i < aItems.size() && i < 3; i++) {
				if (i == 0 || aItems.get(i).getType() != null) {
					aPackageItem = aItems.get(i);
				}
			}
			if (aPackageItem != null && aPackageItem.getContactData() != null) {
				String[] aLevels = aPackageItem.getContactData().split("#");
				aZoomLevels[0] = Integer.parseInt(aLevels[0].trim());
				aZoomLevels[1] = Integer.parseInt(aLevels[1].trim());
			}
		} catch (Exception e) {
			Log.e(OfflineVectorSettingsActivity.class.getName(), "failed to read the offline zoom levels", e);
		}
		return aZoomLevels;
	}
}
