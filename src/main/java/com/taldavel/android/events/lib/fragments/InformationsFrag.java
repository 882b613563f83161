/*
 * Shows a list of information items in a ListView with a feedback button as its footer, and opens
 * each item according to its value type. In onCreate a request for the items starts, and its
 * result, delivered on the main thread, fills the adapter through initView. When the layout holds
 * an information_container the fragment works in two panes: web and about pages open as child
 * fragments beside the list, and the first such item opens at once. Otherwise each item opens its
 * own activity. PDF items go through a download task and then an external viewer, and videos go to
 * any installed app that plays them.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.AboutActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.WebViewActivity;
import com.taldavel.android.events.lib.adapters.InformationsListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.About;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Information;
import com.taldavel.android.events.lib.model.InformationBasic;
import com.taldavel.android.events.lib.task.DownloadFileTask;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.IntentManager;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;
import com.taldavel.android.events.lib.webservice.requests.informations.InformationsRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class InformationsFrag extends CustomFrag {

    /**
     * Last list delivered by the request, copied into an ArrayList; it stays null until the
     * request succeeds, and initView only refills the adapter when it is set.
     */
    private ArrayList<Information> informations;
    private InformationsListAdapter listAdapter;
    private ListView listview;
    /**
     * Detail pane; it is non-null only when the inflated layout contains information_container,
     * and that is how every method here tells the two-pane layout from the single-pane one.
     */
    private View informationContainer;
    /**
     * Left list pane, toggled by the action_toggle_list menu item; it stays null when the layout
     * has no left_layout.
     */
    private View leftPane;
    /**
     * Listener of the latest download; launchDownloadFile replaces it on every download.
     */
    private DownloadFileOnCompleteImpl onDownloadComplete;

    private InformationsRequest informationsRequest;
    /**
     * Held so onDestroy can unsubscribe and keep the result callback from reaching the fragment
     * after it is gone.
     */
    private Subscription informationsSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The request is built with the catalogue flag and the matching id from AppCache, so the
        // same fragment serves a catalogue page and a conference; fetching begins before any view
        // exists.
        informationsRequest = new InformationsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        fetchInformations();
        // The banner is fetched only when displayBanner returns true for the key "information".
        if (displayBanner(context, "information")) {
            fetchBannerItem(context);
        }
    }

    @Override
    void populateView(View v) {
        // Locks MainActivity's right drawer while this screen is shown; other hosting activities
        // are left as they are.
        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }
        // The adapter starts empty; initView fills it once items are held.
        this.listAdapter = new InformationsListAdapter(context,R.layout.item_information_row);
        this.leftPane = v.findViewById(R.id.left_layout);
        this.listview = (ListView)v.findViewById(R.id.infos_listview);
        listview.setFooterDividersEnabled(true);
        // The footer is inflated with no parent so it can be passed to addFooterView, which is
        // called before setAdapter below.
        View footerView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feedback_layout, null, false);
        Button feedbackBtn = (Button) footerView.findViewById(R.id.feedback_btn);

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing while no configuration is cached; otherwise the address,
                // subject and body come from its feedback section.
                Configuration c = AppCache.getInstance().getConfig();
                if (c != null) {
                    String email = c.getFeedback().getAddress();
                    String subject = c.getFeedback().getSubject();
                    String body = c.getFeedback().getMessage();
                    IntentManager.sendEmailIntent(email, subject, body, context);
                }
            }
        });

        // The design is read once here and reused for the indicator colour further down; it stays
        // null when no configuration is cached.
        Design d = null;
        if (AppCache.getInstance().getConfig() != null) {
            d = AppCache.getInstance().getConfig().getDesign();
        }
        if (d != null) {
            // Color.parseColor throws on a missing or malformed colour string; the catch keeps the
            // button's default look instead of failing the whole view.
            try {
                feedbackBtn.setBackgroundColor(Color.parseColor(d.getNavigationBarColor()));
                feedbackBtn.setTextColor(Color.parseColor(d.getNavigationBarTitleColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        listview.addFooterView(footerView);
        this.informationContainer = v.findViewById(R.id.information_container);
        // Only the tablet layout contains this container, so its presence switches the adapter
        // into two-pane mode.
        if (this.informationContainer != null) {
            // tablet view
            listAdapter.setTwoPane(true);
        }

        listview.setAdapter(listAdapter); //load adapter
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Items are dispatched on their value type string, and any other type is ignored.
                // In two panes, web and about pages replace the detail fragment and mark the row
                // as selected. In one pane they start WebViewActivity or AboutActivity with the
                // same url or about payload.
                Information i = listAdapter.getItem(pos);

                if (informationContainer != null) {
                    //2 panes
                    if (i.getValueType().equals("html") || i.getValueType().equals("url")) {
                        WebViewFrag frag = new WebViewFrag();
                        Bundle bundle = new Bundle();

                        // A null value leaves the url argument out of the bundle rather than
                        // storing a null string.
                        if ((((InformationBasic) i).getValue()) != null) {
                            Log.d("info_url", ((InformationBasic) i).getValue());
                            bundle.putString("url", (((InformationBasic) i).getValue()));
                        }
                        bundle.putBoolean("isTwoPane", true);
                        frag.setArguments(bundle);
                        replaceFrag(frag, R.id.information_container);
                        listAdapter.setSelectedItem(pos);
                        listAdapter.notifyDataSetChanged();
                    } else if (i.getValueType().equals("pdf")) {
                        launchDownloadFile(((InformationBasic) i));
                    } else if (i.getValueType().equals("video")) {
                        if ((((InformationBasic) i).getValue()) != null) {
                            String url = (((InformationBasic) i).getValue());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "video/*");
                            // Starting an ACTION_VIEW intent with no matching app throws
                            // ActivityNotFoundException, so the handlers are queried first, and a
                            // toast is shown when the list is empty.
                            PackageManager packageManager = context.getPackageManager();
                            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                            boolean isIntentSafe = list.size() > 0;
                            if (isIntentSafe) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, getString(R.string.no_video_app_found), Toast.LENGTH_LONG).show();
                            }


                        }
                    } else if (i.getValueType().equals("About::Page")) {

                        AboutFrag frag = new AboutFrag();
                        Bundle bundle = new Bundle();

                        Information infoAbout = i;
                        // The About object is taken from the item's about_pages dependency and
                        // passed on as a Serializable argument.
                        About about = (About) infoAbout.getDependency("about_pages");

                        bundle.putSerializable("about", about);
                        bundle.putBoolean("isTwoPane", true);
                        frag.setArguments(bundle);
                        replaceFrag(frag, R.id.information_container);
                        listAdapter.setSelectedItem(pos);
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    // 1 pane
                    if (i.getValueType().equals("html") || i.getValueType().equals("url")) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        Bundle b = new Bundle();

                        if ((((InformationBasic) i).getValue()) != null) {
                            Log.d("info_url", ((InformationBasic) i).getValue());
                            b.putString("url", (((InformationBasic) i).getValue()));
                        }
                        intent.putExtras(b);
                        startActivity(intent);
                    } else if (i.getValueType().equals("pdf")) {
                        launchDownloadFile(((InformationBasic) i));
                    } else if (i.getValueType().equals("video")) {
                        if ((((InformationBasic) i).getValue()) != null) {
                            String url = (((InformationBasic) i).getValue());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "video/*");
                            PackageManager packageManager = context.getPackageManager();
                            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                            boolean isIntentSafe = list.size() > 0;
                            if (isIntentSafe) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, getString(R.string.no_video_app_found), Toast.LENGTH_LONG).show();
                            }


                        }
                    } else if (i.getValueType().equals("About::Page")) {
                        Intent intent = new Intent(context, AboutActivity.class);

                        Information infoAbout = i;
                        About about = (About) infoAbout.getDependency("about_pages");

                        Bundle b = new Bundle();
                        b.putSerializable("about", about);

                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            }
        });


        // Defaults to opaque black when there is no design or its indicator colour cannot be
        // parsed.
        int indicatorColor = 0xFF000000;
        if (d != null) {
            try {
                indicatorColor = Color.parseColor(d.getIndicatorsColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The featured pager, its indicator and the shadow are inherited fields; here they are
        // looked up and hidden, and only the indicator's look is set up.
        featuredPager = (ViewPager) v.findViewById(R.id.pager);
        circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
        shadow = v.findViewById(R.id.shadow);
        featuredPager.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        circleIndicator.setVisibility(View.GONE);
        // The 6 dp radius is converted to pixels for the current screen density.
        circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
        circleIndicator.setSnap(true);
        circleIndicator.setFillColor(indicatorColor);
        // Runs initView once the view is built, so items already held are shown; the request
        // callback calls it again when its result arrives.
        initView();
    }


    /**
     * Turns the progress indicator on; initView or a failure turns it off.
     */
    private void fetchInformations() {
        context.setSupportProgressBarIndeterminateVisibility(true);
        // The request's observable is observed on the main thread, so both callbacks may touch
        // views and the adapter. The success path copies the list and rebuilds the view, while the
        // error path only logs and stops the spinner.
        informationsSubscription = informationsRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Information>>() {
                    @Override
                    public void call(List<Information> informations) {
                        InformationsFrag.this.informations = new ArrayList<>(informations);
                        initView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("information", "cannot load info", throwable);
                        context.setSupportProgressBarIndeterminateVisibility(false);
                    }
                });
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // populateView runs before the view is returned, so every view field is set by the time
        // onCreateView completes.
        View v = inflater.inflate(R.layout.frag_informations, container, false);

        populateView(v);
        return v;
    }

    private void launchDownloadFile(InformationBasic i) {
        // Without a network only a toast is shown; with one, a null or empty url does nothing at
        // all.
        if (NetworkUtil.isNetworkAvailable(context)) {
            this.onDownloadComplete = new DownloadFileOnCompleteImpl();
            DownloadFileTask task = new DownloadFileTask(context, true);
            task.setOnCompleteListener(onDownloadComplete);
            String url = i.getValue();
            if (url != null && !url.equals("")) {
                task.execute(i.getValue());
            }
        } else {
            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Carries download results back to the fragment: an error shows as a toast unless its text is
     * empty, and a finished file is handed to openDocIntent.
     */
    private class DownloadFileOnCompleteImpl implements DownloadFileTask.OnLoadCompleteListener {

        @Override
        public void onFailure(String url, String error) {
            if (error != null && !error.equals("")) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onComplete(Uri fileUri) {
            openDocIntent(fileUri);
        }
    }

    private void openDocIntent(Uri data) {
        // Get MIME type of file
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(data.getPath());
        String type = mime.getMimeTypeFromExtension(ext);
        if (type == null) {
            type = "*/*";
        }

        // Open file
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Grants the chosen app read access to the file URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, type);
        // resolveActivity returns null when no installed app handles this data and type, and in
        // that case a toast replaces the launch.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The list toggle action exists only in the two-pane layout; in a single pane the menu is
        // left unchanged.
        if (informationContainer != null) {
            // The icon colour defaults to white and follows the navigation bar title colour when
            // the design provides a parsable one.
            int iconColor = 0xFFFFFFFF;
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
            UIUtil.colorizeIcon(R.drawable.ic_action_list, iconColor, context);

            context.getMenuInflater().inflate(
                    R.menu.informations_actions, menu);

            // The toggle is always shown in the action bar rather than in the overflow menu.
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_toggle_list), MenuItemCompat
                    .SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Hides the list when it is shown and shows it otherwise; isShown also reports false when
        // an ancestor is hidden. super is still called, and its result is returned for every item.
        if (id == R.id.action_toggle_list) {
            if (leftPane != null) {
                if (leftPane.isShown()) {
                    leftPane.setVisibility(View.GONE);
                } else {
                    leftPane.setVisibility(View.VISIBLE);
                }
            }
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void initView() {
        context.setSupportProgressBarIndeterminateVisibility(false);

        // When no items have arrived, the adapter keeps its current contents.
        if (informations != null) {
            listAdapter.clear();
            listAdapter.addAll(informations);
        }

        // In two panes the first item whose type is url, html or About::Page is opened in the
        // detail pane and selected. For the types [pdf, video, url, html] the loop stops after k =
        // 2 and opens the url item. A list holding only pdf and video items leaves the pane
        // unchanged.
        if (informationContainer != null) {
            // 2 panes, display first displayable item in the detail pane
            boolean foundOne = false;
            int k = 0;
            if (listAdapter.getCount() > 0) {
                // foundOne ends the loop after the first match; k is still incremented on that
                // pass but is not read again.
                while (!foundOne && k < listAdapter.getCount()) {
                    Information i = listAdapter.getItem(k);

                    // Here, unlike in the click handler, a null value type is checked, and such
                    // items are skipped.
                    if (i.getValueType() != null && (i.getValueType().equals("url") || i.getValueType().equals("html"))) {
                        foundOne = true;

                        listAdapter.setSelectedItem(k);

                        WebViewFrag frag = new WebViewFrag();
                        Bundle bundle = new Bundle();
                        if (((InformationBasic) i).getValue() != null) {
                            bundle.putString("url", ((InformationBasic) i).getValue());
                        }
                        bundle.putBoolean("isTwoPane", true);
                        frag.setArguments(bundle);
                        replaceFrag(frag, R.id.information_container);
                    } else if (i.getValueType() != null && i.getValueType().equals("About::Page")) {
                        foundOne = true;

                        listAdapter.setSelectedItem(k);

                        AboutFrag frag = new AboutFrag();
                        Bundle bundle = new Bundle();

                        About about = (About) ((InformationBasic) i).getDependency("about_pages");

                        bundle.putSerializable("about", about);
                        bundle.putBoolean("isTwoPane", true);
                        frag.setArguments(bundle);
                        replaceFrag(frag, R.id.information_container);
                    }
                    k++;
                }
            }
            // Refreshes the rows so the new selection is redrawn.
            listAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name joins the simple class names of the hosting activity and this fragment,
        // for example MainActivity/InformationsFrag.
        String screenName = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(screenName,context);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing drops a still-pending request result, so initView cannot run after the
        // fragment is destroyed.
        if (informationsSubscription != null) {
            informationsSubscription.unsubscribe();
            informationsSubscription = null;
        }
        super.onDestroy();
    }

}
