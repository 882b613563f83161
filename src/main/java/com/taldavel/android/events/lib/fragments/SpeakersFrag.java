/*
 * Shows the event's speakers in a sectioned list, with a sort menu, search, pull-to-refresh and,
 * where the layout has a detail container, a second pane for the selected speaker. onAttach stores
 * the activity first, then onCreate reads the configured sort filters, builds the adapter and
 * starts the fetch. The fetch callbacks, the sort menu listeners and onResume all feed the same
 * adapter: they set sortType, rebuild its section indexes from the shared speakers list, notify it
 * and refresh the detail pane. The chosen sort is kept in the app's private preferences under
 * "speakers_sort_type", so the next onCreate restores it.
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

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.SpeakerActivity;
import com.taldavel.android.events.lib.adapters.SpeakersListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.PinnedSectionListView;
import com.taldavel.android.events.lib.webservice.requests.speakers.SpeakersRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SpeakersFrag extends CustomFrag {
	
    private RecyclerRefreshLayout mPullToRefreshLayout;
    
    private View speakerContainer;
   
    private final static String TAG = SpeakersFrag.class.getSimpleName();
    /**
     * Set in onAttach, which Android calls before onCreate, so onCreate and configSortMenu can use
     * it.
     */
    private MainActivity context;
    private SpeakersListAdapter speakersListAdapter;
    /**
     * Last successful fetch result; null until one arrives. The sort listeners and onResume
     * rebuild the adapter's indexes from it.
     */
    private ArrayList<Speaker> speakers;
    private SpeakersRequest speakersRequest;
    private Subscription speakersSubscription;
    /**
     * Sort keys from the "speaker" module's configuration. Null or empty hides the sort menu.
     */
    private ArrayList<String> filters;
    private String sortType;
    /**
     * True from onCreate until the first onResume ends, so that first resume does not rebuild
     * indexes before any data has loaded.
     */
    private boolean fromOnCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The conference id comes from AppCache, so the same fragment can serve either the catalog
        // or a single event, depending on isForCatalog().
        speakersRequest = 
                new SpeakersRequest(getActivity(), isForCatalog(), 
                        AppCache.getInstance().getConfId(isForCatalog()));
        
        Design design = null;
        Configuration config = AppCache.getInstance().getConfig();
        if (config != null) {
            design = config.getDesign();
        }
        
        fromOnCreate = true;

        // Must run before the adapter is given sortType, because this is where sortType is read or
        // defaulted. If the configuration or its "speaker" module is missing, sortType stays null.
        configSortMenu();
        
        speakersListAdapter = new SpeakersListAdapter(context, R.layout.item_speaker_row, design);
        speakersListAdapter.setSortType(sortType);

        setHasOptionsMenu(true);
        
        fetchSpeakers();

		if (displayBanner(context, "speaker")) {
			fetchBannerItem(context);
		}
    }

    @Override
    void populateView(View v) {
        
    	context.lockRightDrawer();
    	
        mPullToRefreshLayout = (RecyclerRefreshLayout) v.findViewById(R.id.ptr_layout);

        Design design = null;
        if (AppCache.getInstance().getConfig() != null) {
            design = AppCache.getInstance().getConfig().getDesign();
        }
        
        if (design != null) {
            try {
                Color.parseColor(design.getLabelPrimaryColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                Color.parseColor(design.getNavigationBarColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mPullToRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchSpeakers();
            }
        });

        PinnedSectionListView listview = (PinnedSectionListView) v.findViewById(R.id.speakers_list);
        listview.setOnItemClickListener(new SpeakersOnItemClickListener());
        listview.setAdapter(speakersListAdapter);
        listview.setFastScrollEnabled(true);
        
        int indicatorColor = Color.BLACK;
        if (design != null) {
            try {
                indicatorColor = Color.parseColor(design.getIndicatorsColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        speakerContainer = v.findViewById(R.id.speaker_container);
        
        featuredPager = (ViewPager) v.findViewById(R.id.pager);
        circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
        shadow = v.findViewById(R.id.shadow);

        featuredPager.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        circleIndicator.setVisibility(View.GONE);
        
        circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
        circleIndicator.setSnap(true);
        circleIndicator.setFillColor(indicatorColor);
    }

    private void configSortMenu() {
    	Configuration config = AppCache.getInstance().getConfig();
    	com.taldavel.android.events.lib.model.Module m = config != null ? config.getModuleByKey("speaker") : null;
		if (m != null) {
			filters = m.getFilters();
			if (filters != null && !filters.isEmpty()) {
				SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
				// On a first run nothing is stored yet, so the current value, null, is kept. The
				// contains check below then replaces it.
				sortType = prefs.getString("speakers_sort_type", sortType);
				// A stored key that is no longer configured falls back to the first filter. For
				// example, stored "expertise" with filters ["country","last_name"] gives
				// "country", and that value is written back.
				if (!filters.contains(sortType)) {
					sortType = filters.get(0);
					saveSortType();
				}
				// When favorites are not offered as a sort, any stored speaker favorites are
				// removed.
				if (!filters.contains("favorite")) {
					Storage.clearAllSpeakerFavorites(context);
				}
			} else {
				// A module with no filters still gets a sort order, "last_name", and it is stored.
				sortType = "last_name";
				saveSortType();
				Storage.clearAllSpeakerFavorites(context);
			}
		}
    }
    
    private void saveSortType() {
    	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is on disk before the adapter reads
		// sortType.
		prefs.edit().putString("speakers_sort_type", sortType).commit();
    }
    
    /**
     * The progress indicator and the pull-to-refresh spinner are cleared in updateSpeakers, which
     * an error reaches with no list, so the list keeps what it showed.
     */
    private void fetchSpeakers() {
    	
        // Cleared again in updateSpeakers, on success and on failure alike.
        context.setSupportProgressBarIndeterminateVisibility(true);
        
        // Drops an earlier request, for example a second pull-to-refresh, so only the newest
        // response updates the list.
        if (speakersSubscription != null) {
            speakersSubscription.unsubscribe();
        }
        speakersSubscription = speakersRequest.execute().
        observeOn(AndroidSchedulers.mainThread()).
        subscribe(new Action1<List<Speaker>>() {

            @Override
            public void call(List<Speaker> speakers) {
                
                // Copied into an ArrayList because updateSpeakers and the index builders take that
                // type.
                SpeakersFrag.this.speakers = new ArrayList<Speaker>(speakers);
                updateSpeakers(SpeakersFrag.this.speakers);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                
                Log.e("Speakers", "Couldn't load speakers", throwable);
                updateSpeakers(null);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        context = ((MainActivity) activity);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_speakers, container, false);

        populateView(v);

        return v;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.speakers_actions, menu);
        
        int iconColor = Color.WHITE;
        Design design = null;
        if (AppCache.getInstance().getConfig() != null) {
            design = AppCache.getInstance().getConfig().getDesign();
        }
        
        if (design != null) {
            try {
                iconColor = Color.parseColor(design.getNavigationBarTitleColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UIUtil.colorizeIcon(R.drawable.ic_action_sort, iconColor, context);
        
        initSortItems(menu);
        initSearchItem(context, menu, speakersListAdapter);
    }
    

    
    /**
     * The sort action is always pinned to the action bar, but it is visible only when filters
     * exist. Each known filter shows its own menu entry and gets a listener. The listener sets
     * sortType, rebuilds the matching section indexes from the current speakers and calls
     * updateList, which also saves the choice. Both "favorite" and "last_name" use alphabetical
     * indexes.
     */
    private void initSortItems(Menu menu) {
    	MenuItem sortItem = menu.findItem(R.id.action_sort);
		MenuItemCompat.setShowAsAction(sortItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		if (filters != null && !filters.isEmpty()) {
			sortItem.setVisible(true);
	    	MenuItem sortMenuItem = null;
	    	for (String s : filters) {
	    		if (s.equals("last_name")) {
	    			sortMenuItem = menu.findItem(R.id.by_name);
	    			final MenuItem finalSortMenuItem = sortMenuItem;
			    	sortMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
					        sortType = "last_name";
					        speakersListAdapter.setSortType(sortType);
					        speakersListAdapter.generateAlphaIndexes(speakers);
					        updateList();
					        finalSortMenuItem.setChecked(true);
							// Returning false lets the usual menu dispatch continue after this
							// listener.
							return false;
						}
					});
	    		} else if (s.equals("country")) {
	    			sortMenuItem = menu.findItem(R.id.by_country);
	    		    if (speakersListAdapter.getSortType().equals(s)) {
	                    sortMenuItem.setChecked(true);
	                }
			    	final MenuItem finalSortMenuItem1 = sortMenuItem;
	    		    sortMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
					        sortType = "country";
					        speakersListAdapter.setSortType(sortType);
					        speakersListAdapter.generateCountryIndexes(speakers);
							finalSortMenuItem1.setChecked(true);
					        updateList();
							return false;
						}
					});
	    		} else if (s.equals("favorite")) {
	    			sortMenuItem= menu.findItem(R.id.by_favorites);
	    			final MenuItem finalSortMenuItem2 = sortMenuItem;
	    			sortMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
					        sortType = "favorite";
					        finalSortMenuItem2.setChecked(true);
					        speakersListAdapter.setSortType(sortType);
					        speakersListAdapter.generateAlphaIndexes(speakers);
					        updateList();
					        return false;
						}
					});
	    		} else if (s.equals("expertise")) {
	    			sortMenuItem = menu.findItem(R.id.by_expertise);
			    	MenuItem finalSortMenuItem3 = sortMenuItem;
			    	sortMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
					        sortType = "expertise";
					        finalSortMenuItem3.setChecked(true);
					        speakersListAdapter.setSortType(sortType);
					        speakersListAdapter.generateExperitiseIndexes(speakers);
					        updateList();
					        return false;
						}
			    		 
			    	});
	    		} else {
	    			// A filter with no menu entry of its own is skipped.
	    			continue;
	    		}
		    	// Reached only for the four known keys, so sortMenuItem is never null here.
		    	sortMenuItem.setVisible(true);	
			    // Checks the entry that matches the sort restored in configSortMenu, so the menu
			    // opens showing the current choice.
			    if (speakersListAdapter.getSortType().equals(s)) {
			    	sortMenuItem.setChecked(true);
			    }
	    	}
		}
		else {
        	sortItem.setVisible(false);
        }	
    }

    private void updateList() {
        speakersListAdapter.notifyDataSetChanged();
        refreshDetailPanel();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Same key as saveSortType, so the choice survives the next onCreate.
		prefs.edit().putString("speakers_sort_type", sortType).commit();
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * A null list means the request failed: the spinners stop but the adapter keeps its current
     * rows.
     */
    private void updateSpeakers(ArrayList<Speaker> speakers) {
        
        context.setSupportProgressBarIndeterminateVisibility(false);
        
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        
        if (speakers != null) {
            speakersListAdapter.setItems(speakers);
            speakersListAdapter.notifyDataSetChanged();
            refreshDetailPanel();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Runs only on later resumes, for example after coming back from SpeakerActivity. It
        // rebuilds the indexes from the last loaded list, because favorites or other details may
        // have changed while the list was hidden.
        if (!fromOnCreate && speakers != null && !speakers.isEmpty() && sortType!=null && speakersListAdapter!=null) {
        	// A sort key outside these four cases skips the rebuild but still redraws.
        	switch (sortType) {
				case "favorite" :
				case "last_name" : 
					speakersListAdapter.generateAlphaIndexes(speakers); 
					break;
				case "country" : 
					speakersListAdapter.generateCountryIndexes(speakers); 
					break;
				case "expertise" : 
					speakersListAdapter.generateExperitiseIndexes(speakers);
					break;
        	}
        	speakersListAdapter.notifyDataSetChanged();
        	 refreshDetailPanel();
              
        }
        
        // Reported as "Activity/Fragment", for example "MainActivity/SpeakersFrag".
        String screenName = getActivity().getClass().getSimpleName() + "/" +
                getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
        fromOnCreate = false;
    }

    @Override
    public void onDestroy() {
        // Stops the pending request, so its callbacks never reach views that are already gone.
        if (speakersSubscription != null) {
            speakersSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void refreshDetailPanel() {
    	// speakerContainer exists only in layouts with a detail pane, so this does nothing on
    	// single-pane screens. Adapter position 1 is selected and shown there.
    	if (speakerContainer != null && speakersListAdapter.getCount()>0) {
    		SpeakerFrag f = new SpeakerFrag();
    		speakersListAdapter.setSelectedItem(1);
    		speakersListAdapter.notifyDataSetChanged();
    		Bundle bundle = new Bundle();
    		Speaker s = (Speaker) speakersListAdapter.getItem(1).getItemObject();
            bundle.putSerializable("speaker", s);
            bundle.putBoolean("isTwoPane", true);
            f.setArguments(bundle);
            f.setDataChangedListener(new OnNotifyDataChangedListenerImpl());

            replaceFrag(f, R.id.speaker_container);
    	}
    }
    
    /**
     * A row whose getSpeakerAt returns null is ignored. In two-pane mode the speaker replaces the
     * detail fragment; otherwise SpeakerActivity opens. In both cases "hasFavoriteSortType" is
     * passed only when favorites are a configured filter.
     */
    private class SpeakersOnItemClickListener implements 
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int index,
                                long id) {
            
            Speaker s = speakersListAdapter.getSpeakerAt(index);
            if (s != null) {
            	if (speakerContainer != null) {
            		speakersListAdapter.setSelectedItem(index);
                    speakersListAdapter.notifyDataSetChanged();
            		SpeakerFrag f = new SpeakerFrag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("speaker", s);
                    bundle.putBoolean("isTwoPane", true);
                    if (filters != null && filters.contains("favorite")) {
                    	bundle.putBoolean("hasFavoriteSortType", true);
                    }
                    f.setArguments(bundle);
                    f.setDataChangedListener(new OnNotifyDataChangedListenerImpl());

                    replaceFrag(f, R.id.speaker_container);
            	} else {
            		Intent intent = new Intent(context, SpeakerActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("speaker", s);
                    if (filters != null && filters.contains("favorite")) {
                    	extras.putBoolean("hasFavoriteSortType", true);
                    }
                    intent.putExtras(extras);
                    startActivity(intent);
            	}
                
            }
        }   
    }
    
    /**
     * Given to each detail fragment so that a change made there redraws the list rows.
     */
    private class OnNotifyDataChangedListenerImpl implements SpeakerFrag.OnNotifyDataChangedListener {
        
        @Override
        public void onDataChanged() {
            
            if (speakersListAdapter != null) {
                speakersListAdapter.notifyDataSetChanged();
            }
        }
    }
}
