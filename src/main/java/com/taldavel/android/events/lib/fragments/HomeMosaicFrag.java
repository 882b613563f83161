/*
 * Shows a banner and a mosaic of speaker photos on the home screen. onCreate starts the speakers
 * request, and each result is copied into the speakers field and passed to updateMosaic, which
 * fills the quilt found by populateView. onCreateView rebuilds the mosaic from that stored list
 * whenever the view is recreated. Tapping a photo opens SpeakerActivity with that speaker. The
 * subscription lives from onCreate to onDestroy, and the host must be a MainActivity.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.SpeakerActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Resources;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.taldavel.android.events.lib.views.quiltview.QuiltView;
import com.taldavel.android.events.lib.webservice.requests.speakers.SpeakersRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;

public class HomeMosaicFrag extends CustomFrag {
	private QuiltView quilt;

	private ImageView banner;

	/**
	 * Host activity, set in onAttach, which runs before onCreate and onCreateView, so it is ready
	 * for populateView and the mosaic.
	 */
	private MainActivity context;

	private SpeakersRequest speakersRequest;
	/**
	 * Last list received from the request; it is null until the first result arrives.
	 */
	private ArrayList<Speaker> speakers;
	private Subscription speakersSubscription;

	public HomeMosaicFrag() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		speakersRequest = new SpeakersRequest(
				getActivity(),
				isForCatalog(),
				AppCache.getInstance().getConfId(isForCatalog())
		);

		// Results are delivered on the main thread because updateMosaic creates views and adds
		// them to the quilt.
		speakersSubscription = speakersRequest.execute()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new Action1<List<Speaker>>() {
							@Override
							public void call(List<Speaker> speakers) {
								// Copied into an ArrayList, so the shuffle in updateMosaic
								// reorders this fragment's own list.
								HomeMosaicFrag.this.speakers = new ArrayList<Speaker>(speakers);
								updateMosaic(HomeMosaicFrag.this.speakers);
							}
						},
						new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								Log.e("Mosaic", "Couldn't load speakers for mosaic", throwable);
							}
						}
				);
	}

	@Override
	void populateView(View v) {

		context.lockRightDrawer();
		quilt = (QuiltView) v.findViewById(R.id.quilt);

		banner = (ImageView) v.findViewById(R.id.banner);

		boolean needDefaultBanner = true;

		// Uses the configured front image for the current orientation, as given by the
		// is_landscape boolean resource. The bundled portrait banner is used when the config, its
		// resources or the matching image is missing.
		if (AppCache.getInstance().getConfig() != null) {
			Resources res = AppCache.getInstance().getConfig().getResources();
			if (res != null) {
				if (getResources().getBoolean(R.bool.is_landscape)) {
					if (res.getFrontLandscape() != null) {
						UIUtil.loadImageFromCache(banner, res.getFrontLandscape(), context, 0, 0);
						needDefaultBanner = false;
					}
				} else {
					if (res.getFrontPortrait() != null) {
						UIUtil.loadImageFromCache(banner, res.getFrontPortrait(), context, 0, 0);
						needDefaultBanner = false;
					}
				}
			}
		}

		if (needDefaultBanner) {
			banner.setImageResource(R.drawable.home_banner_portrait);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_home_mosaic, container, false);
		populateView(v);
		// Rebuilds the mosaic from the stored list when the view is recreated; before the first
		// result the list is null and updateMosaic returns at once.
		updateMosaic(speakers);
		return v;
	}

	@Override
	public void onDestroy() {
		// Ends the request callback once the fragment is destroyed.
		if (speakersSubscription != null) {
			speakersSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host is not a MainActivity.
		context = (MainActivity) activity;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private void updateMosaic(ArrayList<Speaker> speakers) {
		// Nothing is drawn for a null or empty list, so the quilt keeps its current tiles.
		if (speakers == null || speakers.isEmpty()) {
			return;
		}

		if(quilt != null){
			// Clears earlier tiles so that a repeated result does not stack on top of the old
			// mosaic.
			quilt.removeAllViewsInLayout();
			quilt.setup();
		}
		ArrayList<View> views = new ArrayList<View>();
		// Shuffles in place, so each rebuild shows a new order and the stored list keeps that
		// order.
		Collections.shuffle(speakers);
		//Duplicata Images 
		int mult = 1;
		
		int i2 = speakers.size();
		
		// mult is the smallest number of passes over the list that gives at least 50 entries, so
		// short lists are repeated. Example: 12 speakers give 24, 36, 48, then 60 at mult 5; 50 or
		// more speakers give mult 1.
		while(i2 < 50){
			mult++;
			i2 = mult*speakers.size();
		}
		Log.d("mosaiique", speakers.size()+"");
		for(int i=0;i<mult;i++){
			// j counts every speaker in the pass, with or without a photo, and restarts at each
			// pass.
			int j =0; 
			for (final Speaker s : speakers) {
				j++;
				// Only speakers with a non-empty original image URL get a photo tile.
				if (s.getImage().getOriginal() != null && !s.getImage().getOriginal().equals("")) {

					LayoutInflater vi = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View v = vi.inflate(R.layout.item_mosaic, null);

					NetworkImageView image = (NetworkImageView) v.findViewById(R.id.img);
					TextView nameTv = (TextView) v.findViewById(R.id.name);

					nameTv.setText(s.getName());

					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each click listener captures its own final speaker and passes it,
					// serialized, under the "speaker" key.
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									SpeakerActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("speaker", s);
							intent.putExtras(b);
							startActivity(intent);
						}
					});

					String path = s.getImage().getOriginal();

					image.setDefaultImageResId(R.drawable.user_new);

					image.setImageUrl(path);

					if (image != null) {
						views.add(v);
					}
					

				}
				// After every third speaker a plain filler view in a random mosaic color is added.
				// Example: 12 speakers over 5 passes add 4 fillers per pass, 20 in all, beside at
				// most 60 photo tiles.
				if(j==3){
					j=0;
					View v = new View(context);
					
					v.setBackgroundColor(getRandomColor());
					LinearLayout.LayoutParams params = null;
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					v.setLayoutParams(params);
					views.add(v);
				}
			} 
		}
		
		quilt.addPatchViews(views);
	}
	
	/**
	 * Returns a random entry of the configured mosaic colors. It returns gray when the config, its
	 * design or the color list is missing or empty, or when the chosen string does not parse.
	 */
	private final int getRandomColor(){
		Random random = new Random();
		int color = Color.GRAY;
		if(AppCache.getInstance().getConfig() != null){
			if(AppCache.getInstance().getConfig().getDesign() != null){
				ArrayList<String> colors = AppCache.getInstance().getConfig().getDesign().getMosaicColors();
				if(colors != null && colors.size()>0){
				int position = random.nextInt(colors.size());
				try{
					color = Color.parseColor(colors.get(position));
				}catch(Exception ex ){
					ex.printStackTrace();
				}
				}
			}
		}
		return color;
	}

	/**
	 * Saves current state (orientation change or returning from background e.g.)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Activity host = getActivity();
		// The screen name joins the host activity's simple name and this class's, for example
		// "MainActivity/HomeMosaicFrag".
		String screenName = host.getClass().getSimpleName() + "/" + getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
	}

}
