/*
 * Pairs a bitmap drawable with a weak reference to a BitmapWorkerTaskRes, so code holding the
 * drawable can reach that task without keeping it from garbage collection.
 */
package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<BitmapWorkerTaskRes> bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTaskRes bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference =
                new WeakReference<BitmapWorkerTaskRes>(bitmapWorkerTask);
    }

    public BitmapWorkerTaskRes getBitmapWorkerTask() {
        // Returns null once the task has been collected.
        return bitmapWorkerTaskReference.get();
    }
}
