/*
 * Shows sessions grouped by calendar day as swipeable tabs, one ScheduleDayFrag page per day. When
 * the fragment's arguments carry a "sessions" list, onViewCreated groups those sessions once;
 * otherwise every onResume rebuilds the grouping from the stored favorite session IDs, looked up
 * in the cached "program_sessions" map, or shows an empty-state message that links to
 * ProgramActivity. Both paths fill favDays and then call initViewPager, which turns the
 * date-sorted Days into pages and colours the tab strip from the cached design config. The views
 * bound in populateView must exist before either path runs.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.ProgramActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Day;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class ScheduleFrag extends CustomFrag {

	private TextView emptyTv3;

	private TextView emptyTv2;

	private boolean isTwoPane = false;

	private List<ScheduleDayFrag> fragments;
	private ProgramPageAdapter pageAdapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	/**
	 * Keyed by each session's formatted day string, so sessions on the same day share one Day; the
	 * tabs follow the Days' date order, not the String order of those keys.
	 */
	private TreeMap<String, Day> favDays;

	/**
	 * Non-null only when the "sessions" argument was supplied; it then selects the fixed-list path
	 * instead of the favorites path for the fragment's whole life.
	 */
	private ArrayList<Session> sessionsList = null;

	private TextView emptyTv;
	private ImageView emptyIv;
	private View tabsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle b = getArguments();
		if (b != null) {
			// A missing key leaves sessionsList null, so onResume takes the favorites path.
			sessionsList = (ArrayList<Session>) b.getSerializable("sessions");
		}
	}

	@Override
	void populateView(View v) {

		if (context instanceof MainActivity) {
			((MainActivity) context).lockRightDrawer();
		}

		pager = (ViewPager) v.findViewById(R.id.program_viewpager);
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		tabsLayout = v.findViewById(R.id.tabs_layout);


		emptyTv = (TextView) v.findViewById(R.id.empty_tv);
		emptyTv2 = (TextView) v.findViewById(R.id.empty_tv2);
		emptyTv3 = (TextView) v.findViewById(R.id.empty_tv3);

		emptyIv = (ImageView) v.findViewById(R.id.empty_image);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onCreateView has already run populateView, so pager, tabs and tabsLayout are bound
		// before loadSessions uses them.
		if (sessionsList != null) {
			loadSessions();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.frag_schedule, container, false);

		populateView(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// For example, hosted in MainActivity this reports "MainActivity/ScheduleFrag".
		String screenName = getActivity().getClass().getSimpleName() + "/"
				+ getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);

		// Favorites are re-read on every resume, so changes made in another screen show up on
		// return.
		if (sessionsList == null) {
			loadFavorites();
		}

	}

	private void loadSessions() {
		if (sessionsList != null) {

			// A fresh map on each call keeps groupings from an earlier load from lingering.
			favDays = new TreeMap<String, Day>();

			Day favDay;

			for (Session sess : sessionsList) {
				String strDate = sess.getFormatedDayDate(context);

				favDay = favDays.get(strDate);
				if (favDay == null) {
					favDay = new Day();
					// The Day takes its date from the first session seen for that day string;
					// later sessions of the same day only attach to it.
					favDay.setDate(sess.getStarttime());
					favDays.put(strDate, favDay);
				}
				favDay.setDependency("program_sessions", sess);
			}

		}
		initViewPager();

	}

	private void loadFavorites() {
		boolean empty = true;
		ArrayList<Integer> favorites = Storage
				.loadSessionFavorites(context);
		if (favorites != null && !favorites.isEmpty()) {
			empty = false;

			favDays = new TreeMap<String, Day>();

			Session session;
			Day favDay;
			for (Integer sessId : favorites) {

				@SuppressWarnings("unchecked")
				HashMap<Integer, Session> favSessions = (HashMap<Integer, Session>) AppCache
						.getInstance().getResources(
								"program_sessions");
				if (favSessions != null && !favSessions.isEmpty()) {

					// IDs with no cached session are skipped.
					session = favSessions.get(sessId);
					if (session != null) {
						String date = session
								.getFormatedDayDate(context);
						favDay = favDays.get(date);
						if (favDay == null) {
							favDay = new Day();
							favDay.setDate(session.getStarttime());
							favDays.put(date, favDay);
						}

						favDay.setDependency("program_sessions",
								session);
					}
				}

			}

			// For example, favorites [3, 7, 9] where 3 and 9 share a day and 7 is not cached give
			// one Day with two sessions, so empty is false and one tab appears; if none resolve,
			// favDays stays empty.
			empty = favDays.isEmpty();
		}

		if (empty) {
			Design d = null;
			if (AppCache.getInstance().getConfig() != null) {
				d = AppCache.getInstance().getConfig().getDesign();
			}

			// Defaults used when there is no design config or a colour fails to parse.
			int primaryColor = Color.BLACK, indicatorColor = Color.WHITE;

			if (d != null) {
				// Any exception, including a missing or malformed colour string, is printed and
				// leaves the default in place.
				try {
					primaryColor = Color.parseColor(d
							.getLabelPrimaryColor());
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					indicatorColor = Color.parseColor(d.getIndicatorsColor());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			emptyTv.setText(R.string.empty_favorites);
			emptyTv.setVisibility(View.VISIBLE);
			emptyTv.setTextColor(primaryColor);

			emptyTv2.setVisibility(View.VISIBLE);
			emptyTv2.setText(R.string.empty_favorites_2);
			emptyTv2.setTextColor(Color.BLACK);

			emptyTv3.setText(R.string.add_to_empty_favorites);
			emptyTv3.setVisibility(View.VISIBLE);
			emptyTv3.setTextColor(indicatorColor);

			// Returning from ProgramActivity resumes this fragment, which reloads favorites.
			emptyTv3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ProgramActivity.class);
					startActivity(intent);

				}
			});

			emptyIv.setImageResource(R.drawable.rsz_icon_program);
			UIUtil.colorizeIcon(R.drawable.rsz_icon_program, primaryColor,
					emptyIv);
			emptyIv.setVisibility(View.VISIBLE);

			// Pager and tabs are hidden so no stale pages from an earlier load stay visible behind
			// the empty message.
			tabs.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);

		} else {
			tabs.setVisibility(View.VISIBLE);
			pager.setVisibility(View.VISIBLE);
			emptyTv.setVisibility(View.GONE);
			emptyTv2.setVisibility(View.GONE);
			emptyTv3.setVisibility(View.GONE);
			emptyIv.setVisibility(View.GONE);
			// Runs only after the empty-state views are hidden, so the pager replaces them.
			initViewPager();
		}
	}

	private void initViewPager() {

		// Each call builds new page fragments and a new adapter on the child fragment manager
		// rather than updating the old ones.
		fragments = getFragments();

		pageAdapter = new ProgramPageAdapter(getChildFragmentManager(),
				fragments);

		// If setAdapter throws IllegalStateException, it is printed and the tab colours are still
		// applied.
		try {
			pager.setAdapter(pageAdapter);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		// Here the background comes from the label primary colour and the indicator from the
		// navigation bar colour, with black and white as the defaults.
		int indicatorColor = Color.BLACK, bgColor = Color.WHITE;

		if (d != null) {
			try {
				bgColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				indicatorColor = Color.parseColor(d.getNavigationBarColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tabsLayout.setBackgroundColor(bgColor);
		tabs.setIndicatorColor(indicatorColor);
		tabs.setUnderlineColor(indicatorColor);
		tabs.setTextColor(Color.WHITE);
		tabs.setDividerColor(Color.parseColor("#48ffffff"));
		tabs.setBackgroundColor(bgColor);
		// Called after setAdapter so the strip can read the page count and titles from the
		// adapter.
		tabs.setViewPager(pager);
		tabs.setUnderlineHeight(0);

		pageAdapter.notifyDataSetChanged();
	}

	/**
	 * Serves the pre-built pages passed in, holding the same list as the fragment's fragments
	 * field.
	 */
	class ProgramPageAdapter extends FragmentStatePagerAdapter {

		private List<ScheduleDayFrag> fragments;

		public ProgramPageAdapter(FragmentManager fm,
				List<ScheduleDayFrag> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String title = "";

			// Titles are found by position in the date-sorted favDays, matching the fragment list
			// because a Day only enters favDays when a session is about to be attached to it.
			List<Day> days = new ArrayList<Day>(favDays.values());
			Collections.sort(days);
			Day d = days.get(position);
			if (d != null) {
				title = d.getFormatedDate(context);
			}
			return title;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the already created instance for the position instead of constructing one.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

	/**
	 * Builds one page per Day of favDays, in date order. Days with no sessions get no page, and a null
	 * favDays gives an empty list.
	 */
	private List<ScheduleDayFrag> getFragments() {

		List<ScheduleDayFrag> fList = new ArrayList<ScheduleDayFrag>();
		if (favDays != null) {
			// Each list of sessions, per DAY, has it's own fragment.
			List<Day> days = new ArrayList<Day>(favDays.values());
			Collections.sort(days);
			for (Day day : days) {
				// Guards against both a null and an empty session list for the day.
				if (day.getDependencies("program_sessions") != null
						&& !day.getDependencies(
								"program_sessions").isEmpty()) {
					ScheduleDayFrag f = ScheduleDayFrag.newInstance(
							(ArrayList<Session>) day
									.getDependencies("program_sessions"),
							isTwoPane);
					// The page is told its day as the same formatted string shown as its tab
					// title.
					f.setDay(day.getFormatedDate(context));
					fList.add(f);
				}
			}
		}

		return fList;

	}

	/**
	 * setHasOptionsMenu in onCreate enables the menu; this and the next two overrides only
	 * delegate to the superclass.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

}
