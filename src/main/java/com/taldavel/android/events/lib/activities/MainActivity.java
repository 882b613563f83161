/*
 * Start-up runs in a fixed order: onCreate builds the drawers and runs a CheckIfNewDataTask, and
 * only its completion calls loadConfiguration, whose result leads to loadConference (drawer filled
 * with the modules, first one selected) or, for catalogue builds, loadCatalogue (spinner plus
 * MediaNavFrag tabs). selectModule turns a drawer position into a screen: the auction module opens
 * AuctionActivity, and any other module goes through createFragment and moduleArguments into
 * content_frame. The YouTube module takes two passes, fetching its videos and then selecting
 * itself again. The static weak reference to the live activity lets updateUI refresh its drawer
 * from anywhere, and onDestroy ends both subscriptions.
 */
package com.taldavel.android.events.lib.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.taldavel.android.auctions.activities.AuctionActivity;
import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.adapters.LeftDrawerListAdapter;
import com.taldavel.android.events.lib.adapters.NavSpinnerAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.fragments.AboutFrag;
import com.taldavel.android.events.lib.fragments.CalendarFrag;
import com.taldavel.android.events.lib.fragments.ConferencesFrag;
import com.taldavel.android.events.lib.fragments.DirectoryFrag;
import com.taldavel.android.events.lib.fragments.DocumentsFrag;
import com.taldavel.android.events.lib.fragments.FloorplansFrag;
import com.taldavel.android.events.lib.fragments.HomeMosaicFrag;
import com.taldavel.android.events.lib.fragments.IceBreakerParticipantsFrag;
import com.taldavel.android.events.lib.fragments.MediaNavFrag;
import com.taldavel.android.events.lib.fragments.OrganizationsFrag;
import com.taldavel.android.events.lib.fragments.ParticipantsFrag;
import com.taldavel.android.events.lib.fragments.ProductsFrag;
import com.taldavel.android.events.lib.fragments.ProgramFrag;
import com.taldavel.android.events.lib.fragments.ScheduleFrag;
import com.taldavel.android.events.lib.fragments.SpeakersFrag;
import com.taldavel.android.events.lib.fragments.GoogleMapFrag;
import com.taldavel.android.events.lib.fragments.InformationsFrag;
import com.taldavel.android.events.lib.fragments.NewsFrag;
import com.taldavel.android.events.lib.fragments.RssFrag;
import com.taldavel.android.events.lib.fragments.SurveyFrag;
import com.taldavel.android.events.lib.fragments.ThemesFrag;
import com.taldavel.android.events.lib.fragments.TwitterFrag;
import com.taldavel.android.events.lib.fragments.WebViewFrag;
import com.taldavel.android.events.lib.fragments.YoutubesFrag;
import com.taldavel.android.events.lib.model.AbstractModel;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Module;
import com.taldavel.android.events.lib.model.YoutubeReply;
import com.taldavel.android.events.lib.task.CheckIfNewDataTask;
import com.taldavel.android.events.lib.task.RegisterForGCMTask;
import com.taldavel.android.events.lib.utils.Constants;
import com.taldavel.android.events.lib.utils.PreferencesManager;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.configurations.ConfigurationManager;
import com.taldavel.android.events.lib.webservice.requests.configurations.ConfigurationRequest;
import com.taldavel.android.events.lib.webservice.requests.thirdparty.YoutubePlaylistItemsRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The launcher: a DrawerLayout with the configuration's modules in the left drawer, a right drawer
 * that module screens fill with their filters, and the chosen module's fragment in content_frame.
 */
public class MainActivity extends MyActionBarActivity {

    /**
     * The lists that requests have delivered in this process, by key.
     */
    public static final LoadProgress progressCurrent = new LoadProgress();

    /**
     * Set in onCreate to the newest MainActivity; being weak, this static field does not by itself
     * keep a finished activity in memory, and get() gives null when there is none to refresh.
     */
    private static WeakReference<MainActivity> current = new WeakReference<>(null);

    private DrawerLayout drawerLayout;
    private ListView leftDrawerList;
    private ListView rightDrawerList;
    /**
     * Holds the modules of the shown configuration in drawer order; its positions are the ones
     * that selectModule, currentPos and loadYoutubeReply work with.
     */
    private LeftDrawerListAdapter leftDrawerAdapter;

    /**
     * Drawer position of the module on screen and of the one before it; -1 until selectModule
     * first shows a fragment, and selections that produce no fragment leave both unchanged.
     */
    private int currentPos = -1;
    private int prevPos = -1;
    private int currentTypeEvent = -1;
    /**
     * Module type of the catalogue entry last chosen in the action bar spinner; -1 until the
     * spinner reports a choice.
     */
    private int currentTypeCatalogue = -1;
    /**
     * The catalogue's modules that are its tabs (those with "forCatalog"), in the order of the tabs
     * and of the action bar's spinner.
     */
    private ArrayList<Module> catalogueModules = new ArrayList<>();
    /**
     * The videos fetched for the YouTube module (loadYoutubeReply), until its YoutubesFrag takes them.
     */
    private YoutubeReply youtubeReply;
    /**
     * Kept so onDestroy can unsubscribe them, stopping callbacks that would otherwise toast or
     * select modules on a destroyed activity.
     */
    private Subscription configurationSubscription;
    private Subscription youtubeSubscription;

    /**
     * Reads through to the AppCache singleton; true when the list stored there under key has no
     * items.
     */
    public static boolean isAppCacheListEmpty(String key) {
        return AppCache.getInstance().getResourcesList(key).isEmpty();
    }

    /**
     * Hands the list to AppCache under key; this class keeps no copy, so readers go through
     * AppCache or isAppCacheListEmpty.
     */
    public static <U extends AbstractModel> void updateAppCacheList(String key, List<U> list) {
        AppCache.getInstance().setResources(key, list);
    }

    /**
     * Redraws the drawer of the MainActivity on screen, once loaded lists have changed.
     */
    public static void updateUI() {
        // Null when no MainActivity has been created yet or the last one has been garbage
        // collected; then nothing is redrawn.
        MainActivity activity = current.get();
        if (activity != null && activity.leftDrawerAdapter != null) {
            activity.leftDrawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarProgressIndicator();
        setContentView(R.layout.activity_main);
        // From here on, updateUI targets this activity instead of any earlier one; the adapter
        // check in updateUI covers the time before the drawer adapter below exists.
        current = new WeakReference<>(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawerList = (ListView) findViewById(R.id.left_drawer);
        rightDrawerList = (ListView) findViewById(R.id.right_drawer);
        // The right drawer starts closed and locked; screens with filters unlock it through
        // unlockRightDrawer, and every selectModule that shows a fragment locks it again.
        lockRightDrawer();

        leftDrawerAdapter = new LeftDrawerListAdapter(this, R.layout.item_nav_left_drawer);
        leftDrawerList.setAdapter(leftDrawerAdapter);
        leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectModule(position);
                // The drawer closes after the click even when selectModule shows nothing, for
                // example for a Home module without the mosaic cover.
                drawerLayout.closeDrawer(leftDrawerList);
            }
        });
        // Preferences are set up before the data check and the configuration request below start.
        PreferencesManager.INSTANCE.initPreferences(this);
        // The bundled event is copied into storage (first start) before the first request.
        new CheckIfNewDataTask(this, null, new CheckIfNewDataTask.OnCheckCompleteListener() {
            @Override
            public void onComplete(boolean isNewData) {
                // Runs whether or not new data was found, so the configuration is requested as
                // soon as the check reports completion.
                loadConfiguration();
            }
        }, null).execute();
        // Registers for pushes unless this app version already has a registration id.
        SharedPreferences registration = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Example: a stored id with stored version 3 while the installed app reports 4 registers
        // again; a missing id, read as empty, always does. Both values come from the preferences
        // file named after the package, not the default one.
        if (registration.getString(RegisterForGCMTask.PROPERTY_REG_ID, "").isEmpty()
                || registration.getInt(RegisterForGCMTask.PROPERTY_APP_VERSION, -1) != App.getAppVersion(this)) {
            new RegisterForGCMTask(this).execute(getString(R.string.sns_topic_arn),
                    getString(R.string.sns_platform_application_arn));
        }
    }

    /**
     * Fetches the event's configuration (the server, else the stored file, else the bundled one)
     * and shows its modules; in catalogue mode, the catalogue's configuration on the media host,
     * and its tabs.
     */
    private void loadConfiguration() {
        // The flag picks both the stored configuration id sent with the request and which cached
        // configuration is shown afterwards.
        final boolean catalogue = App.getConfig().isCatalogue();
        // The callback ignores the emitted list and reads the configuration back from AppCache, so
        // what is shown is AppCache's configuration at the moment the result arrives.
        configurationSubscription = new ConfigurationRequest(this, catalogue, AppCache.getInstance().getConfId(catalogue)).execute()
                .subscribe(new Action1<List<Configuration>>() {
                    @Override
                    public void call(List<Configuration> configurations) {
                        initActionBar(catalogue);
                        if (catalogue) {
                            loadCatalogue(AppCache.getInstance().getCatalogueConfig());
                        } else {
                            loadConference(AppCache.getInstance().getConfig());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // On failure only a long toast appears: the action bar is not styled and
                        // the drawer stays empty until some later loadConference.
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The bar in the configuration's colours, as the other screens' bars, with the drawer's button
     * in the bar's title colour.
     */
    private void initActionBar(boolean catalogue) {
        // May be null; the try below then falls back to white, because config.getDesign() throws
        // inside it.
        Configuration config = catalogue ? AppCache.getInstance().getCatalogueConfig() : AppCache.getInstance().getConfig();
        if (catalogue) {
            UIUtil.initActionBarForCatalog(getSupportActionBar(), String.valueOf(getTitle()), this);
        } else {
            UIUtil.initActionBar(getSupportActionBar(), String.valueOf(getTitle()), this);
        }
        int titleColor = Color.WHITE;
        try {
            // A null configuration, design or colour string, or a colour that Color.parseColor
            // rejects, lands in the catch and keeps Color.WHITE.
            titleColor = Color.parseColor(config.getDesign().getNavigationBarTitleColor());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The drawer button icon is tinted with the title colour so it matches the bar's text.
        getSupportActionBar().setHomeAsUpIndicator(UIUtil.colorizeActionBarIcon(titleColor, this));
    }

    @Override
    protected void onDestroy() {
        // Either subscription is null if its request never began, such as youtubeSubscription when
        // the YouTube module was never opened.
        if (configurationSubscription != null) {
            configurationSubscription.unsubscribe();
        }
        if (youtubeSubscription != null) {
            youtubeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the left drawer and consumes the event; any other item goes to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the module at this drawer position in the content frame.
     */
    public void selectModule(int position) {
        // The position must index the left drawer adapter; loadYoutubeReply looks its module's
        // position up again before calling back here.
        Module module = leftDrawerAdapter.getItem(position);
        // Checked before createFragment, so the auction module never goes into content_frame;
        // currentPos, the checked drawer item and the title stay on the previous module.
        if (module != null && Constants.ICON_AUCTION.equals(module.getIcon())) {
            // The auctions module is an activity of its own, in the configuration's colours.
            Configuration config = AppCache.getInstance().getConfig();
            // Without a loaded configuration, AuctionActivity gets a null design.
            startActivity(AuctionActivity.newIntent(this, config == null ? null : config.getDesign(), module.getConfigurations()));
            return;
        }
        // A null fragment (a type without a case, Home without the mosaic cover, or the first pass
        // of the YouTube module) leaves the screen and all selection state as they were.
        Fragment fragment = module == null ? null : createFragment(module);
        if (fragment == null) {
            return;
        }
        // prevPos takes the old position before currentPos moves; going from position 2 to 5
        // leaves prevPos 2 and currentPos 5.
        prevPos = currentPos;
        currentPos = position;
        leftDrawerAdapter.setCheckedItem(position);
        leftDrawerAdapter.notifyDataSetChanged();
        // The new screen starts with the right drawer locked closed and must unlock it itself if
        // it has filters.
        lockRightDrawer();
        setTitle(module.getDisplay_name());
        getSupportActionBar().setTitle(module.getDisplay_name());
        replaceFrag(fragment, R.id.content_frame);
    }

    /**
     * The fragment that shows a module, by its type; null for a type that this build can't show.
     */
    protected Fragment createFragment(Module module) {
        Fragment fragment;
        // The module type picks the fragment class; every case that breaks out gets its arguments
        // from moduleArguments after the switch, while YouTube builds and returns its own.
        switch (module.getModuleType()) {
            case Constants.MODULE_TYPE_HOME:
                Configuration config = AppCache.getInstance().getConfig();
                // Only the mosaic cover type has a fragment here; any other cover, or a missing
                // configuration or settings, makes Home select nothing.
                if (config == null || config.getSettings() == null
                        || config.getSettings().getCoverType() != Constants.HOME_PAGE_TYPE_MOSAIC) {
                    return null;
                }
                fragment = new HomeMosaicFrag();
                break;
            case Constants.MODULE_TYPE_PROGRAM:
                fragment = new ProgramFrag();
                break;
            case Constants.MODULE_TYPE_SPEAKERS:
                fragment = new SpeakersFrag();
                break;
            case Constants.MODULE_TYPE_FLOORPLAN:
                fragment = new FloorplansFrag();
                break;
            // Sponsors and exhibitors both get OrganizationsFrag, each with its own module type in
            // the "type" argument.
            case Constants.MODULE_TYPE_SPONSORS:
            case Constants.MODULE_TYPE_EXHIBITORS:
                fragment = new OrganizationsFrag();
                break;
            case Constants.MODULE_TYPE_FAVORITES:
                fragment = new ScheduleFrag();
                break;
            case Constants.MODULE_TYPE_ATTENDEES:
                fragment = new ParticipantsFrag();
                break;
            case Constants.MODULE_TYPE_ICEBREAKER:
                fragment = new IceBreakerParticipantsFrag();
                break;
            case Constants.MODULE_TYPE_PRODUCTS:
                fragment = new ProductsFrag();
                break;
            case Constants.MODULE_TYPE_MAP:
                fragment = new GoogleMapFrag();
                break;
            case Constants.MODULE_TYPE_INFO:
                fragment = new InformationsFrag();
                break;
            case Constants.MODULE_TYPE_SURVEY:
                fragment = new SurveyFrag();
                break;
            case Constants.MODULE_TYPE_ABOUT:
                fragment = new AboutFrag();
                break;
            case Constants.MODULE_TYPE_DOCUMENTS:
                fragment = new DocumentsFrag();
                break;
            case Constants.MODULE_TYPE_WEBVIEW:
                fragment = new WebViewFrag();
                break;
            case Constants.MODULE_TYPE_THEMES:
                fragment = new ThemesFrag();
                break;
            case Constants.MODULE_TYPE_NEWS:
                fragment = new NewsFrag();
                break;
            case Constants.MODULE_TYPE_MEDIA_CALENDAR:
                fragment = new CalendarFrag();
                break;
            case Constants.MODULE_TYPE_MEDIA_DIRECTORY:
                fragment = new DirectoryFrag();
                break;
            case Constants.MODULE_TYPE_MEDIA_CONFERENCE:
                fragment = new ConferencesFrag();
                break;
            case Constants.MODULE_TYPE_EVENT_FEED:
                fragment = new RssFrag();
                break;
            case Constants.MODULE_TYPE_TWITTER:
                fragment = new TwitterFrag();
                break;
            case Constants.MODULE_TYPE_YOUTUBE:
                // YoutubesFrag lists the videos of its "youtube_reply" argument: they are fetched
                // first, then the module is selected again.
                if (youtubeReply == null) {
                    // Each click while youtubeReply is null starts a fetch; meanwhile the screen
                    // stays on the previous module.
                    loadYoutubeReply(module);
                    return null;
                }
                fragment = new YoutubesFrag();
                Bundle args = moduleArguments(module);
                args.putSerializable("youtube_reply", youtubeReply);
                // Cleared once handed over, so the next selection of the module fetches the videos
                // again instead of reusing them.
                youtubeReply = null;
                fragment.setArguments(args);
                // Returns here rather than breaking, so the shared setArguments after the switch
                // does not replace the bundle that holds youtube_reply.
                return fragment;
            // Any type without a case yields null, and selectModule then does nothing.
            default:
                return null;
        }
        fragment.setArguments(moduleArguments(module));
        return fragment;
    }

    /**
     * The arguments that a module's fragment reads: the module's configurations, by name, and
     * its type.
     */
    private static Bundle moduleArguments(Module module) {
        // Example: configurations with a String title "Talks", an Integer limit 20, a Double ratio
        // 1.5 and a list under tags give the string title and the int limit; the Double and the
        // list are dropped, since only Integer, Boolean and String values are copied.
        Bundle args = new Bundle();
        if (module.getConfigurations() != null) {
            for (Map.Entry<String, Object> entry : module.getConfigurations().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    args.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Boolean) {
                    args.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof String) {
                    args.putString(entry.getKey(), (String) value);
                }
            }
        }
        // Written last, so it overrides any configuration entry that is itself named "type".
        args.putInt("type", module.getModuleType());
        return args;
    }

    /**
     * Fetches the videos of the YouTube module, then selects the module again to show them.
     */
    private void loadYoutubeReply(final Module module) {
        // The request is keyed by the event's configuration id from AppCache.
        youtubeSubscription = new YoutubePlaylistItemsRequest(this, false, AppCache.getInstance().getConfId()).execute()
                .subscribe(new Action1<YoutubeReply>() {
                    @Override
                    public void call(YoutubeReply reply) {
                        // The position is found again because the drawer may have been refilled
                        // while the request ran; -1 means the module is no longer listed and the
                        // reply is dropped.
                        int position = leftDrawerAdapter.getPosition(module);
                        if (position >= 0) {
                            // Stored just before selectModule, so that createFragment's YouTube
                            // case finds it and hands it to YoutubesFrag.
                            youtubeReply = reply;
                            selectModule(position);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shows the catalogue: MediaNavFrag's tabs and the action bar's spinner, one entry a catalogue
     * module.
     */
    private void loadCatalogue(Configuration catalogue) {
        // Cleared first so a second load does not repeat entries; callers of getCatalogueModules
        // see this same list.
        catalogueModules.clear();
        for (Module module : catalogue.getModules()) {
            // Boolean.TRUE.equals accepts only a real true value: a missing key, false, or the
            // string "true" leave the module out.
            if (module.getConfigurations() != null && Boolean.TRUE.equals(module.getConfigurations().get("forCatalog"))) {
                catalogueModules.add(module);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // The title is hidden because the list navigation spinner takes its place in the bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new NavSpinnerAdapter(this, R.layout.item_nav_spinner, R.id.label, catalogueModules),
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int position, long id) {
                        // The spinner position is used unchanged, both as the index into
                        // catalogueModules and as the tab index.
                        currentTypeCatalogue = catalogueModules.get(position).getModuleType();
                        // The pager is looked up on each choice and may not exist yet, before
                        // MediaNavFrag has made its view; then only the type is recorded.
                        ViewPager tabs = (ViewPager) findViewById(R.id.viewpager);
                        if (tabs != null) {
                            tabs.setCurrentItem(position);
                        }
                        return true;
                    }
                });
        Fragment fragment = new MediaNavFrag();
        Bundle args = new Bundle();
        // MediaNavFrag gets only the type in its arguments; nothing else from the catalogue is put
        // there.
        args.putInt("type", Constants.MODULE_TYPE_MEDIA_NAV);
        fragment.setArguments(args);
        replaceFrag(fragment, R.id.content_frame);
    }

    public ArrayList<Module> getCatalogueModules() {
        // The live list, not a copy: it changes when loadCatalogue runs again.
        return catalogueModules;
    }

    /**
     * Shows the modules of the event's configuration; one chosen in the catalogue (ConferencesFrag)
     * becomes the app's event first, as at a conference start.
     */
    public void loadConference(Configuration configuration) {
        // Identity, not equality, decides: the start-up path passes AppCache's own configuration,
        // so chosen is false, while a different instance makes it true.
        boolean chosen = configuration != null && configuration != AppCache.getInstance().getConfig();
        if (chosen) {
            // The chosen configuration's id and content are stored before the drawer is rebuilt,
            // so later lookups of the configuration id, such as loadYoutubeReply's, get this
            // event.
            AppCache.getInstance().setConfId(configuration.getId());
            ConfigurationManager.set("configuration", configuration);
            // Leaves the catalogue's spinner mode for a plain bar with a title.
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            setTitle(configuration.getName());
            getSupportActionBar().setTitle(configuration.getName());
        }
        // The drawer is emptied even for a null configuration, which then leaves it empty and
        // selects nothing.
        leftDrawerAdapter.clear();
        if (configuration != null && configuration.getModules() != null) {
            for (Module module : configuration.getModules()) {
                // A module with no name to show, such as the banners' settings, is no menu entry.
                if (module.getDisplay_name() != null) {
                    leftDrawerAdapter.add(module);
                }
            }
        }
        if (!leftDrawerAdapter.isEmpty()) {
            // The first entry is shown; if it yields no fragment, content_frame keeps what it had.
            selectModule(0);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public ListView getLeftDrawerList() {
        return leftDrawerList;
    }

    public ListView getRightDrawerList() {
        return rightDrawerList;
    }

    public void lockRightDrawer() {
        drawerLayout.closeDrawer(GravityCompat.END);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
    }

    public void unlockRightDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    }

    public void toggleRightDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    /**
     * The first time a screen with filters asks (one preference key a screen), the right drawer
     * opens to show them.
     */
    public void showcaseRightDrawerMenu(String prefKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so a key that was never stored opens the drawer.
        if (prefs.getBoolean(prefKey, true)) {
            // The flag is written before opening, so any later call with the same key does
            // nothing; apply saves it in the background.
            prefs.edit().putBoolean(prefKey, false).apply();
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    public int getCurrentTypeCatalogue() {
        return currentTypeCatalogue;
    }

    /**
     * In the catalogue's list mode the spinner is moved to the position as well; in standard mode
     * only currentPos changes.
     */
    public void updateNavigationSelection(int position) {
        currentPos = position;
        if (getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            getSupportActionBar().setSelectedNavigationItem(position);
        }
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setPrevPos(int prevPos) {
        this.prevPos = prevPos;
    }

    public void setCurrentTypeEvent(int currentTypeEvent) {
        this.currentTypeEvent = currentTypeEvent;
    }

    /**
     * Counts, by request key, the items that requests have delivered.
     */
    public static class LoadProgress {
        /**
         * Keeps only each list's size, by request key; a later add for the same key replaces the
         * count.
         */
        private final HashMap<String, Integer> loaded = new HashMap<>();

        /**
         * Synchronized on the instance, as isLoaded is, so the shared HashMap is never used from
         * two threads at once; a null list counts as 0 items.
         */
        public synchronized void add(String key, List<?> items) {
            loaded.put(key, items == null ? 0 : items.size());
        }

        /**
         * True once add ran for the key, even with an empty or null list: after add("news", null)
         * this is true while the stored count is 0.
         */
        public synchronized boolean isLoaded(String key) {
            return loaded.containsKey(key);
        }
    }
}
