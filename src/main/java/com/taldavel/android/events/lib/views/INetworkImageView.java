/*
 * Declares an image view that shows a picture from a URL, from bundled assets or from a default
 * drawable resource, and that also exposes visibility and z-order calls.
 */
package com.taldavel.android.events.lib.views;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

public interface INetworkImageView
{
    public void setDefaultImageResId(@DrawableRes int defaultImage);
    public void setImageUrl(String url);
    public void loadImageFromAssets(String filename);
    public void bringToFront();
	public void setVisibility(int visibility);
    public void setImageUrl(String url, ImageView.ScaleType scaleType);
}
