/*
 * Image view that loads a URL through Glide and, when that load fails, loads an asset named after
 * the URL's file name from the app's bundled asset folder. Both paths use the stored default
 * drawable resource as their placeholder, so setDefaultImageResId must be called before a load for
 * that load to use it. The asset folder comes from a Storage directory name with underscores
 * turned into slashes.
 */
package com.taldavel.android.events.lib.views;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.taldavel.android.events.lib.utils.Storage;

public class NetworkImageView extends AppCompatImageView implements INetworkImageView
{
    /**
     * Placeholder resource shared by the URL and asset loads; it stays 0 until
     * setDefaultImageResId is called.
     */
    private int defaultImageResId;

    public NetworkImageView(Context context)
    {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void loadImageFromAssets(String fileName) {
        String dirName = Storage.getRessourcesDirName(false, getContext());
        // For example "en_img_" becomes "en/img/"; the result is joined straight to the file name,
        // so any separator must already be at its end.
        dirName = dirName.replaceAll("_", "/");

        Glide.with(getContext())
            .load(Uri.parse("file:///android_asset/" + dirName + fileName))
            .apply(new RequestOptions().placeholder(defaultImageResId))
            .into(this);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDefaultImageResId(@DrawableRes int defaultImageResId)
    {
        this.defaultImageResId = defaultImageResId;
    }

    @Override
    public void setImageUrl(final String url)
    {
        RequestListener listener = new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                Log.e("CGIEvents-Lib", "Error on loading image from url: " + url);
                // The asset name is guessed from the URL with no content disposition or MIME type,
                // so a URL ending in logo.png looks for logo.png in the asset folder.
                final String fileName = URLUtil.guessFileName(url, null, null);
                // Glide refuses a load started from its own callback: the fallback starts after it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadImageFromAssets(fileName);
                    }
                });
                // Returning false leaves Glide's own failure handling for the view in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide set the loaded image on this view itself.
                return false;
            }

            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource)
            {
                Log.e("CGIEvents-Lib", "Error on loading image from url: " + url);
                String fileName = URLUtil.guessFileName(url, null, null);
                loadImageFromAssets(fileName);
                return false;
            }

            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        };

        // The placeholder is read from the field at call time, so later changes do not affect a
        // load already started.
        Glide.with(getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(defaultImageResId))
                .listener(listener)
                .into(this);
    }

    @Override
    public void setImageUrl(String url, ImageView.ScaleType scaleType)
    {
        // The scale type is set after the request is queued; the view applies it when it draws
        // whichever image arrives.
        setImageUrl(url);
        setScaleType(scaleType);
    }

}
