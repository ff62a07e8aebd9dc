package com.wellatix.android.guide.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AsyncDrawable;
import com.wellatix.android.guide.helper.BitmapWorkerTaskRes;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Adapter providing an image as defined in the passed {@link TravelItem}s
 * imageIds. ImageIds are converted into actual resources via R.drawable.
 *
 * This class is used in the gallery.
 */
public class ImpressionAdapter extends BaseAdapter {

    /**
     * A list of {@link TravelItem}s this adapter is managing
     */
    private List<TravelItem> mTravelItems = null;

    /**
     * The view id to be inflated
     */
    private final int mItemViewId;

    private final Context mContext;

    private final BitmapFactory.Options mBitmapOptions;
    private final ImageReceivedCallback callback;

    private boolean takeNormalSize;
    private Resources res;

    private static LruCache<String, Bitmap> mMemoryCache;

    /**
     * The layout inflater
     */
    private final LayoutInflater mInflater;

    /**
     * Constructor.
     */
    public ImpressionAdapter(Context pContext, List<TravelItem> pTravelItems, int pItemViewId, boolean takeNormalSize,
            ImageReceivedCallback callback, Resources res) {
        super();
        this.callback = callback;
        mContext = pContext;
        mTravelItems = pTravelItems;
        mItemViewId = pItemViewId;
        mInflater = LayoutInflater.from(pContext);
        mBitmapOptions = new BitmapFactory.Options();
        this.takeNormalSize = takeNormalSize;
        this.res = res;

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        // The cache capacity is counted in kilobytes. With a 64 MB heap limit, maxMemory is 65536,
        // so the cache holds about 8192 KB of bitmaps.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return getByteCount(bitmap) / 1024;
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        // A null list counts as empty, so the gallery shows nothing.
        return this.mTravelItems != null ? this.mTravelItems.size() : 0;
    }

    /**
     * {@inheritDoc}
     */
    public TravelItem getItem(final int pPosition) {
        return this.mTravelItems.get(pPosition);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(final int pPosition) {
        return pPosition;
    }

    /**
     * {@inheritDoc}
     */
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final TravelItem aTravelItem = this.getItem(pPosition);

        // A recycled view is reused as is. The root of the item layout must be an ImageView, or
        // this cast fails.
        final ImageView aImageView = (ImageView) (pConvertView == null ? this.mInflater.inflate(this.mItemViewId,
                pParent, false) : pConvertView);

        // The image name is first looked up as a drawable bundled with the app. A result of 0
        // means there is no such resource, so the app tries a file saved as <name>.jpg, and then a
        // download.
        int aResourceId = mContext.getResources().getIdentifier(aTravelItem.getImage(), "drawable",
                mContext.getPackageName());
        if (aResourceId == 0) {

            InputStream aInputStream;
            TravelItem mainTravelItem = null;
            try {
                // try to open image in file system
                aInputStream = mContext.openFileInput(aTravelItem.getImage() + ".jpg");

                BufferedInputStream buf = new BufferedInputStream(aInputStream);

                Bitmap bMap = BitmapFactory.decodeStream(buf);
                if (bMap == null) {
                    // A file that exists but does not decode is handled like a missing file, so it
                    // also goes to the download path.
                    throw new Exception();
                } else {
                    // if the bitmap is okay, we set it in the view and return:
                    aImageView.setImageBitmap(bMap);
                    return aImageView;
                }

            } catch (Exception e) {
                // if the bitmap is not available, we try to download it:
                try {
                    // The content code used in the download URL comes from the first item of the
                    // main content file.
                    mainTravelItem = TravelContentRepository.readContent(mContext.getResources(),
                            R.raw.main, null).getTravelItems().get(0);
                } catch (Exception e1) {
                    Log.d("Read Main Error", "Unable to read main.tlc");
                    // Without the content code there is nothing to download, so the placeholder
                    // stays.
                    aImageView.setImageResource(R.drawable.loading_tmp);
                    return aImageView;
                }
                Log.w(this.getClass().getName(), "failed to load image resource: " + aTravelItem.getImage());
                Log.d("File I/O", "File " + aTravelItem.getImage() + ".jpg not found trying to download the file");

                String imageLink = "http://install.guide-content.example/content/" + mainTravelItem.getContentcodes()[0]
                        + "/all/" + aTravelItem.getImage() + ".jpg";

                Log.d("Image", imageLink);

                // A placeholder shows right away. The ImageReceiver gets the view and the callback
                // so it can deliver the downloaded image.
                aImageView.setImageResource(R.drawable.loading_tmp);

                new ImageReceiver(imageLink, callback, aImageView, mContext);

                return aImageView;
            }

        } else {

            // if the Resource is drawable -> load it async
            loadBitmap(aResourceId, aImageView);
        }
        return aImageView;
    }

    /**
     * Adds the passed items to the list of already added items.
     * 
     * @param pNew
     *            new items to add; null or empty lists are ignored.
     */
    public void addItems(final List<TravelItem> pNew) {
        // The managed list must be mutable, because new items are appended to it in place.
        if (pNew != null && !pNew.isEmpty()) {
            this.mTravelItems.addAll(pNew);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the cache by resource id. On a miss, it starts a background decode unless the same
     * id is already loading into this view. The placeholder AsyncDrawable holds the task, and it
     * must be set before the task runs, so a later call on the recycled view can find the task and
     * cancel it.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        final String imageKey = String.valueOf(resId);
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            Log.d("ImpressionAdapter", "load bitmap from memcache..");
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(resId, imageView)) {

            final BitmapWorkerTaskRes task = new BitmapWorkerTaskRes(imageView, res, takeNormalSize, mContext);

            Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.ic_impression);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(res, bm, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(resId);

        }
    }

    /**
     * Returns true when a new load should start. A running task for a different id is cancelled,
     * because the view now shows another item. A task for the same id is left running and false is
     * returned.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTaskRes bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            if (bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null when the view is null or shows anything other than an AsyncDrawable, which
     * means no load is pending for it.
     */
    public static BitmapWorkerTaskRes getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * The first bitmap stored under a key is kept, and later puts for the same key are ignored.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    @SuppressLint("NewApi")
    public static int getByteCount(Bitmap bitmap) {
        // before HC-MR1
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Bitmap.getByteCount exists only from Honeycomb MR1, so older releases derive the
            // size from the row bytes and the height.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        // on HC-MR1+
        return bitmap.getByteCount();

    }

}
