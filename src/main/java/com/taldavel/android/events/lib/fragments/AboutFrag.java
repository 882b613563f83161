/*
 * Shows an about page: a header image, a title, a subtitle that can carry the app version, an HTML
 * description, and tappable rows for email and phone contacts and for websites. The page comes
 * from the fragment arguments or, when none is passed, from an AboutRequest whose result is
 * handled on the main thread and picked by id in updateAbout. populateView binds the views and
 * works out colors, then setLayout fills the views in. setLayout runs again once a fetched page
 * arrives. The isFirst flag, shared by populateView and setLayout, decides whether a divider opens
 * the row list.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.About;
import com.taldavel.android.events.lib.model.AboutContact;
import com.taldavel.android.events.lib.model.AboutWebsite;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.INetworkImageView;
import com.taldavel.android.events.lib.webservice.requests.about.AboutRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AboutFrag extends CustomFrag {

    private TextView titleTv, subtitleTv, descTv;
    private INetworkImageView img;
    private ArrayList<About> aboutPages;
    private About about;
    private boolean isTwoPane, forCatalog;
    private int idAbout;
    private LinearLayout actionsContainer;
    private AboutRequest aboutRequest;
    private Subscription aboutSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The request is built before the arguments are read, with the conference or media id
        // chosen by isForCatalog().
        aboutRequest = new AboutRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        Bundle b = this.getArguments();
        if (b != null) {
            about = (About) b.getSerializable("about");
            isTwoPane = b.getBoolean("isTwoPane");
            forCatalog = b.getBoolean("forCatalog");
            // idAbout stays 0 when the arguments carry no id; it is used only to choose among
            // several fetched pages.
            idAbout = b.getInt("id");
            Log.d("idAbout", "" + idAbout);
        }
        // A page passed in the arguments is shown as it is, and no request is made.
        if (about == null) {
            fetchAbout();
        }
    }

    @Override
    void populateView(View v) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }
        img = (INetworkImageView) v.findViewById(R.id.img);
        titleTv = (TextView) v.findViewById(R.id.title);
        subtitleTv = (TextView) v.findViewById(R.id.subtitle);
        descTv = (TextView) v.findViewById(R.id.description);
        actionsContainer = (LinearLayout)v.findViewById(R.id.actionsContainer);
        // Reset before setLayout so the divider above the first row is added again for this newly
        // inflated view.
        isFirst = true;
        int txtColor = Color.BLACK;
        Design d = null;
        // The border color follows the catalogue design for catalog pages and the conference
        // design otherwise. It stays black when no design is cached or its color string cannot be
        // parsed.
        if (forCatalog) {
            if (AppCache.getInstance().getCatalogueConfig() != null) {
                d = AppCache.getInstance().getCatalogueConfig().getDesign();
            }
        } else {
            if (AppCache.getInstance().getConfig() != null) {
                d = AppCache.getInstance().getConfig().getDesign();
            }
        }
        if (d != null) {
            try {
                txtColor = Color.parseColor(d.getLabelPrimaryColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setLayout();
        // The left border appears only in two-pane mode.
        if (isTwoPane) {
            v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
            v.findViewById(R.id.left_border).setBackgroundColor(txtColor);
        }
    }

    private void fetchAbout() {
        context.setSupportProgressBarIndeterminateVisibility(true);
        // Kept so onDestroy can unsubscribe. The success callback copies the list and hands it to
        // updateAbout.
        aboutSubscription = aboutRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<About>>() {
                    @Override
                    public void call(final List<About> abouts) {
                        aboutPages = new ArrayList<>(abouts);
                        updateAbout();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure a log entry is written and the progress indicator is turned
                        // off; updateAbout is not called.
                        context.setSupportProgressBarIndeterminateVisibility(false);
                        Log.e("About", "Error loading about", throwable);
                    }
                });
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_about, container, false);
        populateView(v);
        return v;
    }


    //this is to tell whether we need a top divider in our custom action list
    boolean isFirst=true;
    /**
     * Unlike populateView, this method always takes its colors from the conference configuration.
     * Each color falls back to black on its own when it is missing or cannot be parsed.
     */
    private void setLayout(){
        int iconColor=Color.BLACK;
        int textColor=Color.BLACK;
        Design d=null;
        if (AppCache.getInstance().getConfig()!= null) {
            d=AppCache.getInstance().getConfig().getDesign();
        }
        if (d != null) {
            try {
                textColor=Color.parseColor(d.getLabelPrimaryColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                iconColor=Color.parseColor(d.getIndicatorsColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (about != null) {
            if (about.getHeader()!= null) {
                if (about.getHeader().getImage()!= null) {
                    // The value "appIcon" makes the launcher icon the default image; any other
                    // non-null value is loaded as an image URL.
                    if (about.getHeader().getImage().equals("appIcon")){
                        img.setDefaultImageResId(R.mipmap.ic_launcher);
                    }
                    else{
                        img.setImageUrl(about.getHeader().getImage());
                    }
                }
                titleTv.setText(about.getHeader().getTitle());
                titleTv.setTextColor(textColor);
                PackageManager manager = context.getPackageManager();
                PackageInfo info;
                // This value is kept when the package lookup throws.
                String version = "1.0";
                try {
                    info = manager.getPackageInfo(
                            context.getPackageName(), 0);
                    version = info.versionName;
                } catch (Exception e) {
                    // by default the version is 1.0
                }
                // Example: the subtitle "Version $version" with versionName 2.4 shows "Version
                // 2.4". A null or empty subtitle makes the view INVISIBLE, which keeps its space
                // in the layout.
                if (about.getHeader().getSubtitle() != null && !about.getHeader().getSubtitle().isEmpty()) {
                    String sub = about.getHeader().getSubtitle();
                    sub = sub.replace("$version", version);
                    subtitleTv.setText(sub);
                } else {
                    subtitleTv.setVisibility(View.INVISIBLE);
                }
            }
            if (about.getDescription() != null) {
                // The description is parsed as HTML, so its markup is applied rather than shown as
                // text.
                descTv.setText(Html.fromHtml(about.getDescription()));
            }
            // Each row is followed by a divider, and a divider goes before the first row only. One
            // email contact and one website give five views: divider, email row, divider, website
            // row, divider. Contacts of any other type add no row.
            if (about.getContacts() != null && !(about.getContacts()).isEmpty()) {
                for (AboutContact c : about.getContacts()) {
                    if (c.getContact_type().equals("email")) {
                        if(isFirst){
                            actionsContainer.addView(UIUtil.getActionRowDivider(context));
                        }
                        ActionItem item = new ActionItem();
                        item.setUrl(c.getValue());
                        item.setType(3);
                        item.setLabel(c.getTitle());
                        actionsContainer.addView(UIUtil.getActionRow(item,context, null, iconColor, false));
                        actionsContainer.addView(UIUtil.getActionRowDivider(context));
                        isFirst=false;
                    } else if (c.getContact_type().equals("phone")) {
                        if(isFirst){
                            actionsContainer.addView(UIUtil.getActionRowDivider(context));
                        }
                        ActionItem item = new ActionItem();
                        item.setUrl(c.getValue());
                        item.setType(4);
                        item.setLabel(c.getTitle());
                        actionsContainer.addView(UIUtil.getActionRow(item,context, null, iconColor, false));
                        actionsContainer.addView(UIUtil.getActionRowDivider(context));
                        isFirst=false;
                    }
                }
            }
            // Website rows always come after all contact rows and are added without any type
            // check.
            if (about.getWebsites() != null && !(about.getWebsites()).isEmpty()) {
                for (AboutWebsite w : about.getWebsites()) {
                    if(isFirst){
                        actionsContainer.addView(UIUtil.getActionRowDivider(context));
                    }
                    ActionItem item = new ActionItem();
                    item.setUrl(w.getUrl());
                    item.setType(2);
                    item.setLabel(w.getTitle());
                    actionsContainer.addView(UIUtil.getActionRow(item,context, null, iconColor, false));
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                    isFirst=false;
                }
            }
        }
    }

    /**
     * Runs on the main thread with the fetched pages. The progress indicator is turned off even
     * when the list is empty.
     */
    private void updateAbout() {
        context.setSupportProgressBarIndeterminateVisibility(false);
        if (aboutPages != null && !aboutPages.isEmpty()) {
            // With several pages, the one whose id equals idAbout is chosen; with one page or no
            // match, the first page is used. Example: pages with ids 4 and 9 and idAbout 9 pick
            // the second.
            if (aboutPages.size() > 1) {
                for (About aboutFound : aboutPages) {
                    if (aboutFound.getId() == idAbout) {
                        about = aboutFound;
                        break;
                    }
                }
            }
            if (about == null) {
                about = aboutPages.get(0);
            }
            if (about != null) {
                setLayout();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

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

    @Override
    public void onResume() {
        super.onResume();
        // Example: inside MainActivity, each resume reports the screen as MainActivity/AboutFrag.
        String screenName=getActivity().getClass().getSimpleName()+"/"+this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing keeps a pending fetch from calling updateAbout after the fragment is
        // destroyed.
        if (aboutSubscription != null) {
            aboutSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
