/*
 * Background task that decodes one drawable resource by id, stores the bitmap in
 * ImpressionAdapter's memory cache under the id as a string, and sets it on an ImageView. The view
 * is held through a weak reference, so a pending task does not keep a discarded view alive. The
 * result is dropped when the task is cancelled or when the view has since been bound to another
 * task.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource off the UI thread and puts it into the ImpressionAdapter cache.
 * Without takeNormalSize it decodes a thumbnail about a third of the screen width.
 */
public class BitmapWorkerTaskRes extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final Resources res;
    private final boolean takeNormalSize;
    private final Context context;

    /**
     * The resource id being decoded, so a recycled view can tell whether this task is still
     * wanted.
     */
    public int data = 0;

    public BitmapWorkerTaskRes(ImageView imageView, Resources res, boolean takeNormalSize, Context context) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.res = res;
        this.takeNormalSize = takeNormalSize;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        // Set first, on the worker thread, so data already holds the requested id while decoding
        // runs.
        data = params[0];
        BitmapFactory.Options aOptions = new BitmapFactory.Options();
        if (!takeNormalSize) {
            // The target width is a third of the display width; the first decode reads only the
            // bounds and allocates no pixels.
            int aReqWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
            aOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, data, aOptions);
            int aSampleSize = 1;
            // The sample size doubles while the next halving still leaves at least the target
            // width. Example: a 2000-pixel-wide image on a 1080-pixel display gives a target of
            // 360; 1000 and 500 pass, 250 does not, so the sample size is 4 and the bitmap comes
            // out 500 wide. A zero target or an unknown width stops at 1.
            while (aReqWidth > 0 && aOptions.outWidth / (aSampleSize * 2) >= aReqWidth) {
                aSampleSize *= 2;
            }
            aOptions.inJustDecodeBounds = false;
            aOptions.inSampleSize = aSampleSize;
        }
        Bitmap aBitmap = BitmapFactory.decodeResource(res, data, aOptions);
        // A failed decode is neither cached nor shown.
        if (aBitmap != null) {
            ImpressionAdapter.addBitmapToMemoryCache(String.valueOf(data), aBitmap);
        }
        return aBitmap;
    }

    /**
     * The bitmap is set only while the view still shows this task's placeholder.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task never touches the view, even when decoding finished.
        if (isCancelled()) {
            bitmap = null;
        }
        if (bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null && ImpressionAdapter.getBitmapWorkerTask(imageView) == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
