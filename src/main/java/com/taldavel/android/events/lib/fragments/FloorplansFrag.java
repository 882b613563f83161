/*
 * Lists an event's floorplans and opens the chosen one, either beside the list or in its own
 * activity. onCreate builds a FloorplansRequest and subscribes to it. When results arrive on the
 * main thread, initView loads the sorted list from AppCache into the adapter and, in two-pane
 * layouts, shows the first entry. populateView wires up the list and its click handler, and
 * refills the adapter from the floorplans field when the view is rebuilt. Whether the layout has a
 * floorplan_container decides between an in-place FloorplanFrag and FloorplanActivity, and also
 * whether the toggle-list menu action appears.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.FloorplanActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.FloorplansListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.model.comparator.FloorPlanComparator;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.floorplans.FloorplansRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Floorplans fragment which shows floorplans individually on two_pane layout
 * mode and activity mode. Item selected is highlighted for the user
 * 
 */
public class FloorplansFrag extends CustomFrag {

	/**
	 * TAG logging
	 */
	private static final String TAG = FloorplansFrag.class.getSimpleName();

	/**
	 * Floorplan list adapter
	 */
	private FloorplansListAdapter listAdapter;
	/**
	 * Floorplans request
	 */
	private FloorplansRequest floorplansRequest;
	/**
	 * Subscription to the floorplans request
	 */
	private Subscription floorplansSubscription;

	/**
	 * Floor plans local list, filled from the request or from {@link AppCache}
	 */
	private ArrayList<Floorplan> floorplans;
	/**
	 * Left pane which contains the floorplans list
	 */
	private View leftPane;
	/**
	 * Floorplans list view
	 */
	private ListView listview;
	/**
	 * Container for holding the floorplan frag in two_pane mode
	 */
	private View floorplanContainer;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The request is built once per fragment instance, and the same isForCatalog flag picks
		// both the request mode and the conference id.
		floorplansRequest = new FloorplansRequest(getActivity(),
				isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));

		// Fetching starts in onCreate rather than onCreateView, so it runs once per fragment
		// instance even when the view is recreated.
		fetchFloorplans();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void populateView(View v) {
		// The right drawer is locked only while this screen is hosted by MainActivity.
		if (context instanceof MainActivity) {
			((MainActivity) context).lockRightDrawer();
		}
		listAdapter = new FloorplansListAdapter(context,
				R.layout.item_floorplan_row);

		leftPane = v.findViewById(R.id.left_layout);
		listview = (ListView) v.findViewById(R.id.floors_listview);
		floorplanContainer = v.findViewById(R.id.floorplan_container);

		// The adapter learns about two-pane mode from a resource boolean, so the value can differ
		// between layout configurations.
		listAdapter.setTwoPane(getResources().getBoolean(R.bool.is_two_pane));
		// Reuse floorplans that were already loaded
		if (floorplans != null && !floorplans.isEmpty()) {
			// Clearing first keeps a rebuilt view from showing the stored floorplans twice.
			listAdapter.clear();
			listAdapter.addAll(floorplans);
		}

		listview.setAdapter(listAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				// gets the floorplan based on its position on the adapter list
				Floorplan f = listAdapter.getItem(pos);
				// A non-null floorplanContainer means the inflated layout has the detail pane. The
				// tapped row is highlighted and its floorplan replaces whatever fragment sits in
				// that container.
				if (floorplanContainer != null) {
					listAdapter.setSelectedItem(pos);
					listAdapter.notifyDataSetChanged();

					FloorplanFrag frag = new FloorplanFrag();
					Bundle bundle = new Bundle();
					// Pass the object to FloorplanFrag
					bundle.putSerializable("floorplan", f);
					bundle.putBoolean("isTwoPane", true);
					frag.setArguments(bundle);
					replaceFrag(frag, R.id.floorplan_container);
				} else {

					// Without the container, the floorplan is passed under the same "floorplan"
					// key to FloorplanActivity, which shows it full screen.
					Intent intent = new Intent(context, FloorplanActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("floorplan", f);
					intent.putExtras(b);
					startActivity(intent);
				}

			}

		});
	}

	/**
	 * Fetch the floorplans
	 */
	private void fetchFloorplans() {
		context.setSupportProgressBarIndeterminateVisibility(true);

		// Both callbacks touch views, so results are observed on the main thread. The subscription
		// is kept so onDestroy can cancel it.
		floorplansSubscription = floorplansRequest.execute().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<Floorplan>>() {
					@Override
					public void call(List<Floorplan> floorplans) {
						// The received list is copied into the field that populateView reads when
						// it refills the adapter for a rebuilt view.
						FloorplansFrag.this.floorplans = new ArrayList<Floorplan>(
								floorplans);
						initView();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// On failure the progress indicator is hidden and the error logged. The
						// list stays empty and nothing retries the request.
						context.setSupportProgressBarIndeterminateVisibility(false);
						Log.e("Floorplans",
								"Couldn't load floorplans", throwable);
					}
				});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_floorplans, container, false);
		populateView(v);
		return v;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The toggle action is added only in two-pane layouts, where the list pane can be hidden
		// beside the floorplan.
		if (floorplanContainer != null) {
			// Change the icon colors
			Design d = null;
			// White is used when there is no config, no design, or a colour string that
			// Color.parseColor rejects. For example, "#FF0000" gives red icons.
			int iconColor = Color.WHITE;
			if (AppCache.getInstance().getConfig() != null) {
				d = AppCache.getInstance().getConfig().getDesign();
			}
			if (d != null) {
				try {
					iconColor = Color.parseColor(d
							.getNavigationBarTitleColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			UIUtil.colorizeIcon(R.drawable.ic_action_list, iconColor, context);
			context.getMenuInflater()
					.inflate(R.menu.floorplans_actions, menu);
			MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_toggle_list),
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// leftPane is checked because the menu can be used before populateView has run.
		if (itemId == R.id.action_toggle_list && leftPane != null) {
			// isShown is false if this view or any ancestor is not visible, so a hidden pane is
			// made visible again.
			if (leftPane.isShown()) {
				leftPane.setVisibility(View.GONE);
			} else {
				leftPane.setVisibility(View.VISIBLE);
			}

		}
		// The super result is returned, so the toggle is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Init view method adding the floor plans list in the adapter set selection
	 * validations and list modes methods
	 */
	private void initView() {
		context.setSupportProgressBarIndeterminateVisibility(false);
		// The list handed to the callback is not used here; the "floorplans" entry in AppCache is
		// read instead. If that entry is null, the method only hides the progress indicator.
		if ((ArrayList<Floorplan>) AppCache.getInstance().<Floorplan>getResourcesList(
				"floorplans") != null) {
			floorplans = (ArrayList<Floorplan>) AppCache.getInstance()
					.<Floorplan>getResourcesList("floorplans");

			// Sort the floor plans list according what the floor plan
			// comparator says
			Collections.sort(floorplans, new FloorPlanComparator());

			for (Floorplan f : floorplans) {
				listAdapter.add(f);
			}
			listAdapter.notifyDataSetChanged();

			// Show the initial selection according to what the adapter
			// says

			if (floorplanContainer != null && listAdapter.getCount() > 0) {
				// In two-pane mode the first floorplan after sorting is selected and displayed,
				// just as a tap on row 0 would do.
				listAdapter.setSelectedItem(0);
				listAdapter.notifyDataSetChanged();
				Floorplan f = listAdapter.getItem(0);
				FloorplanFrag frag = new FloorplanFrag();
				Bundle bundle = new Bundle();
				// Pass the object to FloorplanFrag
				bundle.putSerializable("floorplan", f);
				bundle.putBoolean("isTwoPane", true);
				frag.setArguments(bundle);
				replaceFrag(frag, R.id.floorplan_container);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		// Unsubscribing stops a late result from calling initView on a destroyed fragment.
		if (floorplansSubscription != null) {
			floorplansSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// For example, this gives "MainActivity/FloorplansFrag" when the fragment is hosted by
		// MainActivity.
		String screenName = getActivity().getClass().getSimpleName() + "/"
				+ this.getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
	}
}
