/*
 * Base for the app's fragments. It supplies a banner carousel, checks for modules and banners, a
 * search box that filters an ArrayAdapter, child-fragment replacement and view rebuilding on
 * configuration change, while subclasses build their own views in populateView. fetchBannerItem
 * fetches banner items asynchronously; on success updateFeaturedPager reads them from AppCache,
 * optionally sorts them, fills a ViewPager with one FeaturedFrag each and starts a timer that
 * advances the pages. Subclasses must set featuredPager, circleIndicator and shadow in
 * populateView before banners are fetched. The swipe timer and banner subscription are shared
 * state that onDestroy releases.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.MyActionBarActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.BannerItem;
import com.taldavel.android.events.lib.model.CalendarEventWrap;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.banners.BannerItemsRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class CustomFrag extends Fragment {

    /**
     * Subclasses build their UI into v here, including the banner views that updateFeaturedPager
     * reads.
     */
    abstract void populateView(View v);

    protected FeaturedPageAdapter pagerAdapter;
    protected ViewPager featuredPager;
    protected CirclePageIndicator circleIndicator;
    protected View shadow;
    protected ArrayList<BannerItem> bannerItems;
    /**
     * Last text typed into the search box; initSearchItem resets it to empty.
     */
    protected String currentSearch ="";
    /**
     * Index of the next banner page the auto-advance shows; it wraps back to 0 after the last
     * page.
     */
    protected int currentPage = 0;
    protected AppCompatActivity context;

    private BannerItemsRequest bannerItemsRequest;
    private Subscription bannerSubscription;

    private Timer swipeTimer;

    private static final String TAG = CustomFrag.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyActionBarActivity)getActivity()).setRequestedOrientation();

        // Built once per fragment with the catalogue flag and conference id from the arguments;
        // fetchBannerItem reuses it for every fetch.
        bannerItemsRequest = new BannerItemsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()) );

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (AppCompatActivity) activity;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops it posting page changes to a pager that is going away.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        if (bannerSubscription != null) {
            bannerSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    protected void fetchBannerItem(final Activity context){

        if(context instanceof MainActivity){
            ((MainActivity) context).setSupportProgressBarIndeterminateVisibility(true);
        }

        // Cancelling any earlier request leaves at most one banner callback pending.
        if (bannerSubscription != null) {
            bannerSubscription.unsubscribe();
        }
        bannerSubscription = bannerItemsRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BannerItem>>() {
                               @Override
                               public void call(List<BannerItem> bannerItems) {
                                   // The delivered list isn't read here; updateFeaturedPager takes
                                   // the items from AppCache under "banner_items".
                                   updateFeaturedPager(context);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "Couldn't load banner", throwable);
                                if(context instanceof MainActivity){
                                    ((MainActivity) context).setSupportProgressBarIndeterminateVisibility(false);
                                }
                            }
                        });

    }

    protected void updateFeaturedPager(Activity context){
        if(context instanceof MainActivity){
            ((MainActivity) context).setSupportProgressBarIndeterminateVisibility(false);
        }

        bannerItems = AppCache.getInstance().getResourcesList("banner_items");
        // The configuration that displayBanner read: the catalogue's when the app runs as one.
        Configuration conf = (App.getConfig().isCatalogue())? AppCache.getInstance().getCatalogConfiguration():AppCache.getInstance().getConfig();
        if(conf.getSettings()!=null) {
            String bannerSortKey = conf.getSettings().getBannerItemSortKey();
            if (bannerSortKey != null && !bannerSortKey.isEmpty()) {
                // Only the key "location" sorts, by BannerItem's natural ordering; any other key,
                // or none, keeps the cached order.
                if (bannerSortKey.equals("location") && bannerItems != null) {
                    Collections.sort(bannerItems);
                }
            }
        }
        // A null list leaves the banner views as they are, while an empty one hides them in the
        // else branch.
        if(bannerItems != null) {

            ArrayList<FeaturedFrag> fragments = new ArrayList<>();
            for(BannerItem b:bannerItems) {
                CalendarEventWrap wrap = new CalendarEventWrap(b);
                fragments.add(FeaturedFrag.newInstance(wrap));
            }
            final int pagerSize = fragments.size();

            if(pagerSize > 0){
                featuredPager.setVisibility(View.VISIBLE);
                circleIndicator.setVisibility(View.VISIBLE);

                // The child fragment manager makes the banner pages belong to this fragment rather
                // than to the activity.
                pagerAdapter = new FeaturedPageAdapter(getChildFragmentManager(), fragments);
                try {
                    featuredPager.setAdapter(pagerAdapter);
                }catch(Exception e){
                    e.printStackTrace();
                }


                // Keeping pagerSize - 1 pages off screen keeps every banner page alive, e.g. 4
                // banners keep 3 neighbours; ViewPager raises a value below 1 to 1.
                featuredPager.setOffscreenPageLimit(pagerSize - 1);
                circleIndicator.setViewPager(featuredPager);



                // Auto start of viewpager
                final Handler handler = new Handler();
                // Runs on the main thread via the handler: with 3 banners it shows pages 0, 1 and
                // 2, then finds currentPage at 3, resets it to 0 and starts over.
                final Runnable Update = new Runnable() {
                    public void run() {
                        if (currentPage == pagerSize) {
                            currentPage = 0;
                        }
                        featuredPager.setCurrentItem(currentPage++, true);
                    }
                };

                // An earlier timer is cancelled so repeated fetches don't stack several
                // auto-advances.
                if (swipeTimer != null) {
                    swipeTimer.cancel();
                }
                swipeTimer = new Timer();
                // The TimerTask runs on the timer's own thread, so it only posts Update to the
                // handler created on the main thread; the first step fires at once, then every
                // 2500 ms.
                swipeTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 0, 2500);
            }else{
                featuredPager.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
                circleIndicator.setVisibility(View.GONE);
            }
        }
    }

    protected void replaceFrag(Fragment frag, int containerViewId){
        FragmentManager childFragment = getChildFragmentManager();
        if(childFragment!=null) {
            try{
                // commit throws if the fragment state was already saved; the exception is only
                // printed and the replacement doesn't happen.
                FragmentTransaction transaction = childFragment.beginTransaction();
                transaction.replace(containerViewId, frag);
                transaction.commit();

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Serves the pre-built FeaturedFrag list by position; it keeps the list it is given rather
     * than a copy.
     */
    class FeaturedPageAdapter extends FragmentStatePagerAdapter {

        private List<FeaturedFrag> fragments;

        public FeaturedPageAdapter(FragmentManager fm, List<FeaturedFrag> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    protected boolean isModuleEnabled(Context context, int moduleType){
        // Modules are read from the app configuration, not the catalogue one.
        ArrayList<Module> modules = AppCache.getInstance().getConfig().getModules();
        // A null or empty module list counts as disabled; otherwise the first module with a
        // matching type enables it.
        if(modules!=null&&!modules.isEmpty()){
            boolean isEnabled = false;
            for(Module m:modules){
                if(m.getModuleType() == moduleType){
                    isEnabled = true;
                    break;
                }
            }
            return isEnabled;
        }

        return false;
    }

    protected boolean displayBanner(Context context,String keyModuleToDisplayIn){
        boolean result = false;
        boolean display = false;

        Configuration conf = (App.getConfig().isCatalogue())? AppCache.getInstance().getCatalogConfiguration():AppCache.getInstance().getConfig();
        // A null configuration or one without a "banner" module means no banner.
        Module m = conf != null ? conf.getModuleByKey("banner") : null;
        if(m!=null){
            // The banner module's "feature_modules" entry lists the screen keys that show banners,
            // e.g. "calendar" from ConferencesFrag.
            ArrayList<String> featureModules = (ArrayList<String>) m.getConfigurations().get("feature_modules");
            if(featureModules!=null) {
                for (String s : featureModules) {
                    if (s.equals(keyModuleToDisplayIn)) {
                        display = true;
                        break;
                    }
                }
            }
        }


        // isAdded must hold before getResources is called below; in landscape the banner appears
        // only when the resources mark the layout as two-pane.
        result = isAdded() && display;
        if(result) {
            if (getResources().getBoolean(R.bool.is_landscape)) {
                result = getResources().getBoolean(R.bool.is_two_pane);
            }
        }
        return result;
    }

    protected <T extends ArrayAdapter> void initSearchItem(Activity context, Menu menu, final T arrayAdapter) {
        currentSearch ="";
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search clears the filter so the full list comes back.
                if (arrayAdapter != null) {
                    arrayAdapter.getFilter().filter("");

                }
                return true;  // Return true to collapse action view
            }
        });
        final SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                sv.clearFocus();
                // Returning false lets the SearchView handle the submit too; the list is already
                // filtered by onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change filters the adapter with the whole current text, and the adapter's
                // Filter runs asynchronously.
                currentSearch = newText;
                if (arrayAdapter != null) {
                        arrayAdapter.getFilter().filter(newText.toString());
                }
                return true;
            }
        });

        UIUtil.colorizeSearchView(context, sv);

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When rotation is allowed, the view is rebuilt in place so layouts for the new
        // configuration are inflated; the root view must be a ViewGroup.
        if (!UIUtil.allowOnlyPortraitOrientation(getActivity())) {
            ViewGroup container = (ViewGroup) getView();
            container.removeAllViewsInLayout();
            // onCreateView inflates without attaching, so the new view is added to the emptied
            // root by hand.
            View view = this.onCreateView(getActivity().getLayoutInflater(), container, null);
            container.addView(view);
        }
    }

    /**
     * Reads the "forCatalog" argument and returns false when there are no arguments or no such
     * key; onCreate here and in ConferencesFrag rely on it to pick the conference id.
     */
    public boolean isForCatalog(){
        boolean forCatalog = false;
        Bundle args = this.getArguments();
        if(args!=null){
            forCatalog = args.getBoolean("forCatalog", false);
        }
        return forCatalog;
    }

}
