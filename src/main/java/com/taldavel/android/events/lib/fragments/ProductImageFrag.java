package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.views.INetworkImageView;

/**
 * Page of ProductFrag's image pager showing the image at one URL.
 */
public class ProductImageFrag extends Fragment {

    private String url;

    public static ProductImageFrag newInstance(String url) {
        ProductImageFrag frag = new ProductImageFrag();
        Bundle bundle = new Bundle();
        // Passed as arguments so the URL survives fragment recreation; onCreate reads it back
        // under the same key.
        bundle.putString("url", url);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            url = b.getString("url");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_product_image, container, false);
        INetworkImageView img = (INetworkImageView) rootView.findViewById(R.id.img);
        // Without a URL the page stays empty.
        if (url != null && !url.equals("")) {
            img.setImageUrl(url);
        }
        return rootView;
    }
}
