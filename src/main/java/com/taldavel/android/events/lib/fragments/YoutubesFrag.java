/*
 * Shows a list of YouTube items from a reply handed in through the fragment arguments, and opens a
 * video screen when a row is tapped. onAttach stores the host activity, onCreate reads the
 * "youtube_reply" argument, and onCreateView inflates the layout, colors the pull-to-refresh
 * header from the cached design and binds the reply's items to the adapter. onCreateView depends
 * on both earlier steps: it uses the context saved in onAttach and the reply read in onCreate.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.YoutubeActivity;
import com.taldavel.android.events.lib.adapters.YoutubesListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.YoutubeItem;
import com.taldavel.android.events.lib.model.YoutubeReply;
import com.taldavel.android.events.lib.views.PinnedSectionListView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class YoutubesFrag extends CustomFrag {

	/**
	 * Set in onAttach by casting the host activity, so hosting this fragment in any other activity
	 * type throws ClassCastException there.
	 */
	private MainActivity context;
	private EditText search;
	private PinnedSectionListView listview;
	private YoutubesListAdapter adapter;
	private View productContainer;

	private String sortType = "last_name";
	private boolean fromOnCreate = false;

	private ArrayList<YoutubeItem> products;
	private YoutubeReply reply;
	private PullToRefreshLayout mPullToRefreshLayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// The arguments must hold a serializable YoutubeReply under "youtube_reply". If the
		// arguments or that key are missing, the log call on the next line throws
		// NullPointerException.
		reply = (YoutubeReply) getArguments().getSerializable("youtube_reply");
		Log.d("rplyitem",reply.getItems().size() + "");
	}

	@Override
	void populateView(View v) {

	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_youtubes, container, false);

		if (context instanceof MainActivity) {
			context.lockRightDrawer();
		}
		
		Design d = null;
		// These fallbacks stay in effect when there is no cached config or design.
		int primaryColor = Color.BLACK;
		int bgColor = Color.DKGRAY;
		if(AppCache.getInstance().getConfig() != null){
			 d = AppCache.getInstance().getConfig().getDesign();
			
		}
		if(d != null){
			// Color.parseColor throws on strings it cannot read. The catch keeps whatever was
			// already assigned: if the label color parses but the navigation bar color does not,
			// the parsed primary color is used and the background stays DKGRAY.
			try {
				primaryColor = Color.parseColor(d.getLabelPrimaryColor());
				bgColor = Color.parseColor(d.getNavigationBarColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Setup the PullToRefresh
		mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_layout);
		// The refresh listener does nothing, so a pull only shows the styled header and does not
		// reload the list.
		ActionBarPullToRefresh.from(context).options(Options.create().scrollDistance(.4f).build())
				.allChildrenArePullable().listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {

					}
		}).setup(mPullToRefreshLayout);
		// The cast expects the library's default header transformer. The progress bar takes the
		// label color and the header text takes the navigation bar color as its background.
		DefaultHeaderTransformer transformer = (DefaultHeaderTransformer)mPullToRefreshLayout.getHeaderTransformer();
		transformer.setProgressBarColor(primaryColor);
		transformer.getHeaderView().findViewById(R.id.ptr_text).setBackgroundColor(bgColor);
		
		adapter = new YoutubesListAdapter(context, R.layout.item_youtube_row);
		adapter.setItems(reply.getItems());
		listview = (PinnedSectionListView) v.findViewById(R.id.youtubes_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Taps are ignored when the row has no item or the item has no content details.
				// Otherwise the video id is passed to YoutubeActivity under the "idvedo" extra.
				YoutubeItem p = adapter.getProductAt(pos);
				if (p != null) 
				{
					Log.d("youtubeItem", p.getContentDetails() != null ? "not null" : "null");
					if (p.getContentDetails() != null) {
						Intent i = new Intent(getActivity(), YoutubeActivity.class);
						i.putExtra("idvedo", p.getContentDetails().getVideoId());
						
						getActivity().startActivity(i);
					}

				}
			}
		});


		return v;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (MainActivity) activity;
	}
}
