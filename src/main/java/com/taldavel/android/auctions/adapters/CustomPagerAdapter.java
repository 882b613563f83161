package com.taldavel.android.auctions.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldavel.android.auctions.R;
import com.taldavel.android.auctions.views.NetworkImageView;

/**
 * One page a product image: each page is a NetworkImageView loading its URL. A page's view is
 * made once and kept, so that asking for a page again (ProductScreen makes them all up front)
 * gives the same view.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] urls;
    private final NetworkImageView[] pages;

    public CustomPagerAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
        this.pages = new NetworkImageView[urls.length];
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView page = pages[position];
        if (page == null) {
            page = new NetworkImageView(context);
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setDefaultImageResId(R.drawable.placeholder);
            page.setImageUrl(urls[position]);
            pages[position] = page;
        }
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
