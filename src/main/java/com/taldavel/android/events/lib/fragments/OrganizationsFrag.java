/*
 * Shows a list of sponsors or exhibitors, picked by the integer "type" argument, and opens an
 * organization's details when one is tapped. onCreate builds the adapter for that type and starts
 * loading the organizations. When the load succeeds, initView fills the adapter and, in a two-pane
 * layout, opens the first entry beside the list. For exhibitors, the options menu re-sorts the
 * list; the chosen sort is saved to shared preferences and read back by the next onCreate.
 * onResume rebuilds the exhibitor indexes on later visits. The loaded organizations list is shared
 * by initView, the sort items and onResume.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.OrganizationActivity;
import com.taldavel.android.events.lib.adapters.ExhibitorsListAdapter;
import com.taldavel.android.events.lib.adapters.SponsorsListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.PinnedSectionListView;
import com.taldavel.android.events.lib.webservice.requests.organizations.OrganizationsItemsRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class OrganizationsFrag extends CustomFrag {

	private static final String TAG = OrganizationsFrag.class.getSimpleName();
	
	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already use it to build
	 * adapters and read preferences.
	 */
	private MainActivity context;
	
	// 3 = sponsors, 11 = exhibitors
	private int type = -1;
	
	/**
	 * Stays null until the first load succeeds. It then holds a copy of the loaded list, which the
	 * sort items and onResume re-index.
	 */
	private ArrayList<Organization> organizations;
	private SponsorsListAdapter sponsorsAdapter;
	private ExhibitorsListAdapter exhibitorsAdapter;
	
	private OrganizationsItemsRequest organizationsItemsRequest;	

	/**
	 * Kept so that onDestroy can cancel a load that is still running.
	 */
	private Subscription organizationsSubscription;

	/**
	 * Non-null only when the inflated layout has a detail container. That switches the fragment
	 * into two-pane mode.
	 */
	private View orgContainer;
	
	/**
	 * True from onCreate until the first onResume ends. This lets the first resume skip the index
	 * rebuild, because initView fills the adapter once the data arrives.
	 */
	private boolean fromOnCreate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		organizationsItemsRequest = new OrganizationsItemsRequest(getActivity(), isForCatalog(),
				AppCache.getInstance().getConfId(isForCatalog()));
		Bundle b = getArguments();
		if (b != null) {
			// With no arguments, type stays -1. Then neither adapter is created, the list gets no
			// adapter and the sort item is hidden.
			type = b.getInt("type");
		}
		if (type == 3) {
			sponsorsAdapter = new SponsorsListAdapter(context,
					R.layout.item_sponsor_row);
		} else if (type == 11) {
			exhibitorsAdapter = new ExhibitorsListAdapter(context,
					R.layout.item_exhibitor_row);
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			// Restores the sort last chosen from the menu, with "last_name" as the default before
			// any choice is saved.
			exhibitorsAdapter.setSortType(prefs.getString("exhibitors_sort_type", "last_name"));
		}
		
		setHasOptionsMenu(true);
		
		// Loading starts before any view exists. The adapters are already built, so results can be
		// stored in them before the list is attached.
		fetchOrganizationItems();
		fromOnCreate = true;
	}

	@Override
	void populateView(View v) {
		context.lockRightDrawer();
		PinnedSectionListView listview = (PinnedSectionListView) v.findViewById(R.id.organizations_list);
		listview.setEmptyView(v.findViewById(R.id.empty_list_view));
		listview.setOnItemClickListener(new OrganizationsOnItemClickListener());
		// A null container means the single-pane layout, so taps open a separate activity instead.
		orgContainer = v.findViewById(R.id.organization_container);
		if (type == 3) {
			if (orgContainer != null) {
				sponsorsAdapter.setTwoPane(true);
			}
			listview.setAdapter(sponsorsAdapter);
		} else if (type == 11) {
			if (orgContainer != null) {
				exhibitorsAdapter.setTwoPane(true);
			}
			listview.setAdapter(exhibitorsAdapter);
			// Fast scrolling is enabled for exhibitors only.
			listview.setFastScrollEnabled(true);
			listview.setFastScrollAlwaysVisible(true);
		}
		
		featuredPager = (ViewPager) v.findViewById(R.id.pager);
		circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
		shadow = v.findViewById(R.id.shadow);
		featuredPager.setVisibility(View.GONE);
		shadow.setVisibility(View.GONE);
		circleIndicator.setVisibility(View.GONE);
		
		Design d = null;
		// Black is the fallback. If the configured color string cannot be parsed, the exception is
		// printed and black is kept.
		int indicatorColor = Color.BLACK;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		if(d != null) {
		try {
			indicatorColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The 6 dp radius is converted to pixels for the screen density.
		circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
		circleIndicator.setSnap(true);
		circleIndicator.setFillColor(indicatorColor);
	}
	
	private void fetchOrganizationItems(){

		// The progress indicator stays visible until initView or the error handler hides it.
		context.setSupportProgressBarIndeterminateVisibility(true);
		
		// Results are delivered on the main thread because both callbacks touch adapters and
		// views.
		organizationsSubscription = organizationsItemsRequest.execute()
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<List<Organization>>() {
			
			@Override
			public void call(List<Organization> organizations) {
				
				OrganizationsFrag.this.organizations = new ArrayList<Organization>(organizations);

				initView();
			}
		}, new Action1<Throwable>() {
			
			@Override
			public void call(Throwable throwable) {
				// On failure the error is logged and the progress indicator is hidden. initView is
				// not called and organizations stays null.
				Log.e(TAG, "Could't load organizations", throwable);
				context.setSupportProgressBarIndeterminateVisibility(false);
				
			}
		});
	} 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		context = (MainActivity)activity;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_organizations, container, false);
		populateView(v);
		return v;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates with the activity's menu inflater; the inflater parameter is only handed on to
		// super.
		getActivity().getMenuInflater().inflate(R.menu.organizations_actions, menu);
		menu.findItem(R.id.action_search);
		int iconColor = Color.WHITE;
		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		if(d != null) {
			try {
				iconColor = Color.parseColor(d.getNavigationBarTitleColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		// Tints the sort icon with the navigation bar title color, or white when no design is
		// configured or the color fails to parse.
		UIUtil.colorizeIcon(R.drawable.ic_action_sort, iconColor, context);
		MenuItem sort = menu.findItem(R.id.action_sort);
		MenuItemCompat.setShowAsAction(sort, MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (type == 11) {
			sort.setVisible(true);
			MenuItem by_name = menu.findItem(R.id.by_name);
			MenuItem by_categories = menu.findItem(R.id.by_categories);
			MenuItem by_kiosk = menu.findItem(R.id.by_kiosk);
			MenuItem by_favorites = menu.findItem(R.id.by_favorites);
			// Checks the menu entry that matches the saved sort. An unrecognised stored value
			// leaves no entry checked.
			if (exhibitorsAdapter.getSortType().equals("last_name")) {
				by_name.setChecked(true);
			} else if (exhibitorsAdapter.getSortType().equals("categories")) {
				by_categories.setChecked(true);
			} else if (exhibitorsAdapter.getSortType().equals("kiosk")) {
				by_kiosk.setChecked(true);
			} else if (exhibitorsAdapter.getSortType().equals("favorite")) {
				by_favorites.setChecked(true);
			}
			// The favorites entry is hidden when the configuration has no exhibitor favorites. A
			// saved "favorite" sort is still applied by the adapter.
			if (!App.getConfig().hasExhibitorsFavorite()) {
				by_favorites.setVisible(false);
			}
			// Each of the four sort listeners does the same steps: set the sort type, rebuild the
			// indexes from organizations, refresh the list, check its own entry, and save the
			// choice with a synchronous commit. Returning false does not consume the click, so
			// normal menu handling still runs.
			by_name.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					exhibitorsAdapter.setSortType("last_name");
					exhibitorsAdapter.generateExhibitorsIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
					by_name.setChecked(true);
					SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					prefs.edit().putString("exhibitors_sort_type", "last_name").commit();
					return false;
				}
			});
			by_categories.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					exhibitorsAdapter.setSortType("categories");
					exhibitorsAdapter.generateCategoriesIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
					by_categories.setChecked(true);
					SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					prefs.edit().putString("exhibitors_sort_type", "categories").commit();
					return false;
				}
			});
			by_kiosk.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					exhibitorsAdapter.setSortType("kiosk");
					exhibitorsAdapter.generateKioskIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
					by_kiosk.setChecked(true);
					SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					prefs.edit().putString("exhibitors_sort_type", "kiosk").commit();
					return false;
				}
			});
			by_favorites.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					exhibitorsAdapter.setSortType("favorite");
					exhibitorsAdapter.generateFavoritesIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
					by_favorites.setChecked(true);
					SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					prefs.edit().putString("exhibitors_sort_type", "favorite").commit();
					return false;
				}
			});
		} else {
			sort.setVisible(false);
		}
		if (type == 11) {
			// Search is attached to the adapter of the current type. Type -1 gets no search.
			initSearchItem(context, menu, exhibitorsAdapter);
		} else if (type == 3) {
			initSearchItem(context, menu, sponsorsAdapter);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	private void initView(){
		context.setSupportProgressBarIndeterminateVisibility(false);
		// Null only when the load failed, in which case only the progress indicator is hidden.
		if (organizations != null) {
			if (type == 3) {
				sponsorsAdapter.setItems(organizations);
				sponsorsAdapter.notifyDataSetChanged();
			} else if (type == 11) {
				exhibitorsAdapter.setItems(organizations);
				exhibitorsAdapter.notifyDataSetChanged();
				
				// A banner is fetched only for exhibitors, and only when displayBanner allows it
				// for "exhibitor".
				if (displayBanner(context, "exhibitor")) {
					fetchBannerItem(context);
				}
			}
			if(orgContainer != null) {
				// two-pane layout: show the first entry (position 0 is a section header)
				if (type == 3) {
					if (sponsorsAdapter.getCount() > 0) {
						OrganizationFrag f = new OrganizationFrag();
						Organization org = sponsorsAdapter.getOrganizationAt(1);
						sponsorsAdapter.setSelectedItem(1);
						sponsorsAdapter.notifyDataSetChanged();
						Bundle b = new Bundle();
						b.putSerializable("organization", org);
						b.putBoolean("isTwoPane", true);
						f.setArguments(b);
						replaceFrag(f, R.id.organization_container);
					}
				} else if (type == 11) {
					if (exhibitorsAdapter.getCount() > 0) {
						OrganizationFrag f = new OrganizationFrag();
						Organization org = exhibitorsAdapter.getOrganizationAt(1);
						exhibitorsAdapter.setSelectedItem(1);
						exhibitorsAdapter.notifyDataSetChanged();
						Bundle b = new Bundle();
						b.putSerializable("organization", org);
						b.putBoolean("isTwoPane", true);
						f.setArguments(b);
						replaceFrag(f, R.id.organization_container);
					}
				}
				
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	public void onDestroy() {
		// Unsubscribing stops the success and error callbacks from running against a destroyed
		// fragment.
		if (organizationsSubscription != null && !organizationsSubscription.isUnsubscribed()) {
			organizationsSubscription.unsubscribe();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// rebuild the exhibitor indexes when coming back, e.g. after favorites changed
		if (!fromOnCreate && organizations != null && !organizations.isEmpty()) {
			// Only the exhibitor adapter has sort indexes, so a sponsor list is left as it was.
			// Each sort type selects the same index generator as its menu entry.
			if (exhibitorsAdapter != null) {
				if (exhibitorsAdapter.getSortType().equals("favorite")) {
					exhibitorsAdapter.generateFavoritesIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
				} else if (exhibitorsAdapter.getSortType().equals("last_name")) {
					exhibitorsAdapter.generateExhibitorsIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
				} else if (exhibitorsAdapter.getSortType().equals("kiosk")) {
					exhibitorsAdapter.generateKioskIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
				} else if (exhibitorsAdapter.getSortType().equals("categories")) {
					exhibitorsAdapter.generateCategoriesIndexes(organizations);
					exhibitorsAdapter.notifyDataSetChanged();
				}
			} 
		}
		
		// For example, this gives "MainActivity/OrganizationsFrag".
		String screenName = getActivity().getClass().getSimpleName() + "/" + this.getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
		fromOnCreate = false;		
	}
	
	/**
	 * Responds to a list tap either by showing the organization in the side container (two-pane)
	 * or by starting OrganizationActivity.
	 */
	private class OrganizationsOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index, long position) {
				// The index is the raw list position, section headers included. If the adapter
				// returns no organization for it, the tap does nothing.
				Organization org = null;
				if (type == 3) {
					org = sponsorsAdapter.getOrganizationAt(index);
					
				} else if (type == 11) {
					org = exhibitorsAdapter.getOrganizationAt(index);

				}
				if (org != null) {
					// Two-pane: highlight the tapped row and replace the detail fragment, passing
					// isTwoPane so it draws as a side pane.
					if(orgContainer != null) {
						if (type == 3) {
							sponsorsAdapter.setSelectedItem(index);
							sponsorsAdapter.notifyDataSetChanged();
						} else if (type == 11) {
							exhibitorsAdapter.setSelectedItem(index);
							exhibitorsAdapter.notifyDataSetChanged();
						}
						OrganizationFrag f = new OrganizationFrag();
						Bundle b = new Bundle();
						b.putSerializable("organization", org);
						b.putBoolean("isTwoPane", true);
						f.setArguments(b);
						replaceFrag(f, R.id.organization_container);
					} else {		
						// Single pane: only the organization is passed to the activity, with no
						// two-pane flag.
						Intent intent = new Intent(context, OrganizationActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("organization", org);
						
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			}
	}
}
