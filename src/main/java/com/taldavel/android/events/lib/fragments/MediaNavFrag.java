/*
 * Shows the catalogue modules as tabbed pages in a ViewPager, with one child fragment per module,
 * each built for catalogue use. The last selected page index is kept in a static field, so a new
 * instance or a recreated view reopens that page. Selecting a page updates MainActivity's
 * navigation selection, locks its right drawer and asks every news and directory page to refresh
 * its themes. The tab bar takes its background from the catalogue design.
 */
package com.taldavel.android.events.lib.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.utils.Constants;

import java.util.ArrayList;

public class MediaNavFrag extends CustomFrag {
    /**
     * Static, so it is shared by every instance and outlives any single fragment within the
     * process.
     */
    private static int lastSeenPage;
    /**
     * Created once per fragment instance in onViewCreated and reused whenever the view is rebuilt.
     */
    private CatalogPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_medianav, container, false);

        populateView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(adapter == null) {
            // The child fragment manager nests the pages under this fragment, so they are restored
            // and removed along with it.
            adapter =  new CatalogPagerAdapter(getChildFragmentManager(), ((MainActivity) context).getCatalogueModules());
        }

        final ViewPager vp = (ViewPager)view.findViewById(R.id.viewpager);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                MediaNavFrag.lastSeenPage = position;
                ((MainActivity)context).updateNavigationSelection(position);
                // The right drawer holds the themes of the page shown (the pages' updateThemes
                // skips the pages not shown), and stays locked on a page without themes.
                ((MainActivity)context).lockRightDrawer();
                for (Fragment page : getChildFragmentManager().getFragments()) {
                    if (page instanceof NewsFrag) {
                        ((NewsFrag) page).updateThemes();
                    } else if (page instanceof DirectoryFrag) {
                        ((DirectoryFrag) page).updateThemes();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Restores the last selected page, which is 0 on first use.
        vp.setCurrentItem(lastSeenPage); // load last seen page

        TabLayout tl = (TabLayout)view.findViewById(R.id.tabLayout);
        // Called after the adapter is set, so the tabs are created from each module's
        // getPageTitle.
        tl.setupWithViewPager(vp);

        Design d = AppCache.getInstance().getCatalogueConfig().getDesign();
        if (d != null) {
            // parseColor is not wrapped in a try here, so the catalogue design's bar colour must
            // be a valid colour string.
            tl.setBackgroundColor(Color.parseColor(d.getNavigationBarColor()));
        }
    }

    @Override
    void populateView(View v) {

    }

    /**
     * Maps each catalogue module to a new page fragment; FragmentPagerAdapter calls getItem only
     * for a position whose fragment the manager does not already hold.
     */
    class CatalogPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Module> modules;

        private CatalogPagerAdapter(FragmentManager fragmentManager, ArrayList<Module> modules) {
            super(fragmentManager);
            this.modules = modules;
        }

        @Override
        public Fragment getItem(int position) {

            Module item = modules.get(position);
            Fragment f = null;
            Bundle b = new Bundle();
            // Every page gets forCatalog set to true; InformationsFrag, for one, passes this flag
            // to its request and to AppCache.getConfId.
            b.putBoolean("forCatalog", true);


            // The module type decides the fragment class, and seven types are handled.
            if(item.getModuleType() == Constants.MODULE_TYPE_NEWS){
                f = new NewsFrag();
            }else if(item.getModuleType() == Constants.MODULE_TYPE_INFO){
                f = new InformationsFrag();
            }else if(item.getModuleType() == Constants.MODULE_TYPE_MEDIA_CALENDAR){
                f = new CalendarFrag();
            }else if(item.getModuleType() == Constants.MODULE_TYPE_MEDIA_CONFERENCE){
                f = new ConferencesFrag();
            }else if(item.getModuleType() == Constants.MODULE_TYPE_MEDIA_DIRECTORY){
                f = new DirectoryFrag();
            }else if(item.getModuleType() == Constants.MODULE_TYPE_ABOUT){
                f = new AboutFrag();
            }else if(item.getModuleType() == Constants.MODULE_TYPE_TWITTER){
                f = new TwitterFrag();
            }

            f.setArguments(b);

            return f;
        }

        @Override
        public int getCount() {
            return modules.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            Module item = modules.get(position);

            // Tab titles are the modules' display names.
            return item.getDisplay_name();
        }
    }
}
