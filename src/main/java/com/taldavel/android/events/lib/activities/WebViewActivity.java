/*
 * Shows a web page. onCreate reads a "url" string from the intent, uses the URL itself as the
 * action bar title and places a WebViewFrag holding that URL in the webview container. Home
 * finishes the activity.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.WebViewFrag;
import com.taldavel.android.events.lib.utils.UIUtil;

public class WebViewActivity extends MyActionBarActivity {
	


	/**
	 * Starts empty. getString can set it to null when extras exist but hold no "url".
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBarProgressIndicator();

		setContentView(R.layout.activity_webview);

		Bundle b = getIntent().getExtras();
		if(b != null) {
			url = b.getString("url");
		}

		UIUtil.initActionBar(getSupportActionBar(),
				url, this);

		// The fragment is added only for a non-null, non-empty URL. With no extras, the initial
		// empty string means no fragment is added.
		if(url != null && !url.equals("")) {

			WebViewFrag f = new WebViewFrag();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			f.setArguments(bundle);
			replaceFrag(f, R.id.webview_container);

		}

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
