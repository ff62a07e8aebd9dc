/*
 * A Runnable that saves a downloaded bitmap to an app-private file and then shows it in an
 * ImageView; ImageReceiver passes one to its callback after decoding. Because run touches the
 * view, it has to execute on the UI thread.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 *	Writes the downloaded image into the given file and shows it in the view
 * 
 */
public class ImageDisplayer implements Runnable {
	public Bitmap bmp;
	public ImageView view;
	Context context;
	String filename;

	public ImageDisplayer(ImageView v, Bitmap b, Context c, String filename) {
		this.filename= filename;
		this.view = v;
		this.context = c;
		this.bmp = b;
	}

	@Override
	public void run() {
		if (this.bmp == null)
			Log.d("Bitmap is null", filename);
		else {
			Log.d("Filename", filename);
			Log.d("FreeMemory", String.valueOf(Runtime.getRuntime().freeMemory()));
			Log.d("MaxMemory", String.valueOf(Runtime.getRuntime().maxMemory()));
			try {
				FileOutputStream fos = context.openFileOutput(this.filename,
						Context.MODE_PRIVATE);
				// Writes JPEG at quality 90; MODE_PRIVATE replaces any existing file of that name.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (IOException e) {
				Log.e("Error I/O", "Could not write " + this.filename);
			}
			// Runs even when the write failed, so the image still shows.
			this.view.setImageBitmap(bmp);
		}
	}
}
