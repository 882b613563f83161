package com.taldavel.android.events.lib.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.utils.UIUtil;

/**
 * Plays the YouTube video whose id is passed as the "idvedo" extra, by showing the video's page
 * in a WebView.
 */
public class YoutubeActivity extends MyActionBarActivity {

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private WebView wv;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        setContentView(R.layout.activity_youtube);

        String videoId = null;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            videoId = b.getString("idvedo");
        }

        UIUtil.initActionBar(getSupportActionBar(), getString(R.string.type_video), this);

        wv = (WebView) findViewById(R.id.webview);
        // The player needs JavaScript and DOM storage.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        // Links of the page stay in this WebView instead of opening a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                setSupportProgressBarIndeterminateVisibility(progress < 100);
            }
        });

        // Without a video id the screen stays empty.
        if (savedInstanceState != null) {
            wv.restoreState(savedInstanceState);
        } else if (videoId != null && !videoId.equals("")) {
            wv.loadUrl(WATCH_URL + videoId);
        }
    }

    @Override
    protected void onPause() {
        // Stops the playback while the screen is hidden.
        wv.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wv.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        wv.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        wv.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
