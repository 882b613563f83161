/*
 * Shows a web page or a bundled HTML file for a conference WebView reference, with refresh and
 * external handling of mail and phone links. The URL comes from the fragment arguments, from saved
 * WebView state, or from a WebViewReferencesRequest that picks a reference by idRef. currentUrl
 * holds the raw value of the last page loaded. Remote URLs get "{lang}" replaced with the device
 * language, and values without "http" are read from the app's assets under "Web/". The link
 * handler loads every page itself and updates currentUrl, so refresh reloads the page the user
 * last opened.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.WebviewReference;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;
import com.taldavel.android.events.lib.webservice.requests.webview.WebViewReferencesRequest;

import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;

public class WebViewFrag extends CustomFrag {

	private static final String TAG = WebViewFrag.class.getSimpleName();

	private String reference;
	private WebView wv;

	private boolean isTwoPane;
	/**
	 * Raw URL of the current page, kept with any "{lang}" placeholder unresolved. An empty or null
	 * value makes refresh and first load go through fetchUrl instead.
	 */
	private String currentUrl = "";
	/**
	 * The default of -1 applies only when there are no arguments. Bundle.getInt returns 0 for a
	 * missing key, and fetchUrl treats 0 as "take the first reference".
	 */
	private int idRef = -1;

	private WebViewReferencesRequest webViewReferencesRequest;
	private Subscription referencesSubscription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		Bundle b = this.getArguments();
		if (b != null) {
			reference = b.getString("reference");
			currentUrl = b.getString("url");
			isTwoPane = b.getBoolean("isTwoPane");
			idRef = b.getInt("idRef");
			Log.v("idRef", "" + idRef);
		}
	}

	@Override
	void populateView(View v) {

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_webview, container, false);
		if (context instanceof MainActivity) {
			((MainActivity) context).lockRightDrawer();
		}

		wv = (WebView) v.findViewById(R.id.webview);
		// Scale 1 together with overview mode and a wide viewport makes pages open zoomed out to
		// fit the screen width. Zoom stays available by gesture while the on-screen buttons are
		// hidden.
		CookieManager.getInstance().setAcceptCookie(true);
		wv.setInitialScale(1);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setUseWideViewPort(true);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d(TAG,
						"WebChromeClient: consoleMessage = " + cm.message());
				return super.onConsoleMessage(cm);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Shows the toolbar spinner on every progress update and hides it only when
				// progress reaches 100.
				context.setSupportProgressBarIndeterminateVisibility(true);
				// turn off indeterminate progress
				if (progress == 100)
					context.setSupportProgressBarIndeterminateVisibility(false);
			}
		});

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(context, description, Toast.LENGTH_LONG).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("mailto:")) {
					// send mail using 3rd party
					String mail = url.replace("mailto:", "");
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { mail });
					startActivity(Intent.createChooser(intent,
							getString(R.string.send_mail)));
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
				} else {
					// Bundled asset pages load even offline; anything else needs a network. In
					// both cases currentUrl is updated first, so refresh reloads the same page.
					if (url.startsWith("file:///android_asset/")
							|| NetworkUtil.isNetworkAvailable(context)) {
						currentUrl = url;
						view.loadUrl(url);
					} else {
						Toast.makeText(context, getString(R.string.no_internet),
								Toast.LENGTH_LONG).show();
					}
				}

				// Returning true for each link means the WebView never navigates by itself. Every
				// load goes through the branches above.
				return true;
			}
		});

		// A new fragment loads from its "url" argument or asks the server. A recreated one
		// restores history and page from the state saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			if (currentUrl == null || currentUrl.equals("")) {
				fetchUrl();
			} else {
				wv.loadUrl(currentUrl);
			}
		} else {
			((WebView) v.findViewById(R.id.webview))
					.restoreState(savedInstanceState);
		}

		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		int txtColor = Color.BLACK;
		if (d != null) {
			try {
				txtColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// In two-pane layouts a left border separates this pane, drawn in the design's primary
		// label colour, or black if that colour is missing or unparsable.
		if (isTwoPane) {
			v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			v.findViewById(R.id.left_border)
					.setBackgroundColor(txtColor);
		}

		return v;
	}

	private void fetchUrl() {
		webViewReferencesRequest = new WebViewReferencesRequest(getActivity(),
				isForCatalog(), AppCache.getInstance().getConfId(
						isForCatalog()), reference);
		referencesSubscription = webViewReferencesRequest.execute()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<WebviewReference>>() {

					@Override
					public void call(List<WebviewReference> refs) {
						WebviewReference utlimateRef = null;

						// With idRef 0 the first reference is used, if there is one. With any
						// other id, only a reference with that exact id is used, and no page loads
						// when none matches.
						if (idRef != 0) {
							for (WebviewReference ref : refs) {
								if (ref.getId() == idRef) {
									utlimateRef = ref;
									break;
								}
							}
						} else {
							if (!refs.isEmpty()) {
								utlimateRef = refs.get(0);
							}
						}

						if (utlimateRef != null) {
							currentUrl = utlimateRef.getUrl();
							if (currentUrl.contains("http")) {
								String url = currentUrl
										.replace(
												"{lang}",
												String.valueOf(Locale.getDefault()
														.getLanguage()));
								wv.loadUrl(url);
							} else {
								Log.v("reference", "local file");
								Log.v("idRef", "file:///android_asset/Web/"
										+ currentUrl);
								wv.loadUrl("file:///android_asset/Web/"
										+ currentUrl);
							}
						}
					}

				}, new Action1<Throwable>() {

					@Override
					public void call(Throwable throwable) {
						Log.e(TAG, "Could't fetch url: " + currentUrl, throwable);
					}

				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		int iconColor = Color.WHITE;
		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		if (d != null) {
			try {
				iconColor = Color.parseColor(d.getNavigationBarTitleColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		UIUtil.colorizeIcon(R.drawable.ic_action_refresh, iconColor, context);
		context.getMenuInflater().inflate(R.menu.webview_actions, menu);
		MenuItem refreshItem = menu.findItem(R.id.action_refresh);
		MenuItemCompat.setShowAsAction(refreshItem,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// Refresh follows the same three cases as first load: no URL asks the server again, a
		// remote URL needs a network and re-applies "{lang}", and a local URL is loaded from the
		// assets.
		if (itemId == R.id.action_refresh) {
			if (currentUrl == null || currentUrl.equals("")) {
				fetchUrl();
			} else if (currentUrl.contains("http")) {
				if (NetworkUtil.isNetworkAvailable(context)) {
					String url = currentUrl.replace("{lang}",
							String.valueOf(Locale.getDefault().getLanguage()));
					wv.loadUrl(url);
				} else {
					Toast.makeText(context, getString(R.string.no_internet),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Log.v("reference", "local file: " + currentUrl);
				// currentUrl set by the link handler already holds the full asset URL, while one
				// from a reference holds only the name under "Web/". This check keeps the prefix
				// from being added twice.
				wv.loadUrl(currentUrl.startsWith("file:///android_asset/") ? currentUrl
						: "file:///android_asset/Web/" + currentUrl);
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (wv != null) {
			// Writes the WebView's history into the fragment's state; onCreateView reads it back
			// with restoreState.
			wv.saveState(outState);
		}
	}

	@Override
	public void onDestroyView() {
		// Unsubscribing stops the reference callback from calling loadUrl on a WebView whose view
		// has been destroyed.
		if (referencesSubscription != null) {
			referencesSubscription.unsubscribe();
			referencesSubscription = null;
		}
		super.onDestroyView();
	}

	public WebView getWv() {
		return wv;
	}

	@Override
	public void onResume() {
		super.onResume();
		String screenName = getActivity().getClass().getSimpleName() + "/"
				+ getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
	}
}
