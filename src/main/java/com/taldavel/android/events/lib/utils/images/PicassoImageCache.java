package com.taldavel.android.events.lib.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

/**
 * Caches Files/Images.
 */
public class PicassoImageCache
{
    private static final String  TAG            = PicassoImageCache.class.getSimpleName();

    /**
     * Shared by all callers. Only the private constructor assigns it, on the first
     * getPicassoInstance call.
     */
    private static Picasso       picassoInstance = null;

    /**
     * Only called for its side effect of setting picassoInstance; the new object itself is
     * discarded.
     */
    private PicassoImageCache(Context context)
    {
        // The disk cache limit is Integer.MAX_VALUE bytes (2147483647, about 2 GiB).
        Downloader downloader = new OkHttpDownloader(context, Integer.MAX_VALUE);

        final Picasso.Builder builder = new Picasso.Builder(context);

        builder.downloader(downloader);
        // Logs every failed load made through this instance, in addition to any per-request
        // callback.
        Picasso.Listener listener = new Picasso.Listener()
        {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception)
            {
                Log.e(TAG, "ImageLoad Failed ");
                exception.printStackTrace();
            }
        };
        builder.listener(listener);
        picassoInstance = builder.build();
    }

    /**
     * Built with the context of the first call; later calls return the same instance and ignore
     * their context.
     */
    public static Picasso getPicassoInstance(Context context)
    {
        if (picassoInstance == null)
        {
            new PicassoImageCache(context);
        }
        return picassoInstance;
    }

    public static void loadImageFromResources(ImageView img, int resourceId, Context context)
    {
        // fit() waits until the ImageView is measured and scales to its bounds; centerInside keeps
        // the whole image visible.
        getPicassoInstance(context).load(resourceId).fit().centerInside().into(img);
    }

    public static void loadImageFromFile(ImageView img, String fileName, Context context)
    {
        getPicassoInstance(context).load(fileName).fit().centerInside().into(img);
    }

    /**
     * Load the given ImageView with the image from given url. On error the image is loaded from storage instead.
     *
     * @param img
     *            The {@link ImageView} into which the loaded image will be placed.
     * @param url
     *            The url of the image that will be loaded.
     * @param errorImageResourceId
     *            Optional default image resource to use in the event of an error in downloading the requested file.
     * @param context
     *            The activity showing the image.
     */
    public static void loadImageFromUrl(final ImageView img, final String url, final int errorImageResourceId,
            final Context context)
    {

        ((AppCompatActivity) context).setSupportProgressBarIndeterminateVisibility(true);

        // The progress indicator turned on above is turned off in both callbacks. The context must
        // be an AppCompatActivity, or the casts throw ClassCastException.
        getPicassoInstance(context).load(url).into(img, new Callback()
        {
            @Override
            public void onSuccess()
            {
                String filename = UIUtil.getFileNameFromUrl(url);
                if (!Storage.isImageInExternalCacheDir(filename, App.getContext()))
                {
                }
                ((AppCompatActivity) context).setSupportProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void onError()
            {
                // Falls back to the cached file for this URL, and then to errorImageResourceId.
                Log.e(TAG, "onError, url = " + url);

                ((AppCompatActivity) context).setSupportProgressBarIndeterminateVisibility(false);

                // Load the cached image or the error image
                loadImageFromStorage(img, url, errorImageResourceId, context);
            }
        });
    }

    /**
     * Load Bitmap from Storage
     *
     * @param img
     *            {@link ImageView} into which the loaded image will be placed.
     * @param requestUrl
     *            The url of the image that will be loaded.
     * @param resourceId
     *            Optional default image resource to use in the event of an error in downloading the requested file.
     * @param context
     *            The activity showing the image.
     */
    public static void loadImageFromStorage(ImageView img, final String requestUrl, final int resourceId,
            Context context)
    {
        // Stays null when no cached file exists, which selects the fallback branch.
        Bitmap scaledBitmap = null;

        // The cache is keyed only by this file name, so URLs that give the same name share one
        // entry.
        String fileName = UIUtil.getFileNameFromUrl(requestUrl);

        // check if bitmap is stored in cache?
        if (Storage.isImageInExternalCacheDir(fileName, App.getContext()))
        {
            scaledBitmap = Storage.getBitmapFromExternalCacheDir(fileName, App.getContext());
        }
        // With no bitmap, a resourceId of 0 leaves the ImageView unchanged.
        if (scaledBitmap != null)
        {
            // Either dimension alone triggers a resize, e.g. a 2000x1000 bitmap on a 1080x1920
            // screen, since 2000 > 1080.
            if ((scaledBitmap.getHeight() > ImageUtils.getScreenHeight((AppCompatActivity) context))
                    || (scaledBitmap.getWidth() > ImageUtils.getScreenWidth((AppCompatActivity) context)))
            {
                // Resize image: it is too big (might come from file cache)
                scaledBitmap = ImageUtils.resize(scaledBitmap, ImageUtils.getScreenWidth((AppCompatActivity) context),
                        ImageUtils.getScreenHeight((AppCompatActivity) context));
            }
            img.setImageBitmap(scaledBitmap);
        }
        else
        {
            // Image not in cache
            if (resourceId != 0)
                img.setImageResource(resourceId);
        }
        ((AppCompatActivity) context).setSupportProgressBarIndeterminateVisibility(false);
    }
}
