/*
 * Runs the tunnel app's main screen. It builds the home view, lets the user pick a server and a
 * payload profile from lists built from ServerRepository JSON, and copies the chosen entry's
 * fields into shared preferences for the tunnel service to read. The start button applies those
 * settings and then starts or stops the tunnel through LaunchVpn and VpnController. VpnStatus
 * callbacks are posted to the main thread to repaint the status area. A countdown kept in the
 * "time" preferences file limits connected time; rewarded ads top it up, and when it reaches zero
 * it stops the tunnel by local broadcast. A one-second Timer refreshes traffic counters, and
 * custom servers, payloads and SNI entries are added, renamed or deleted by rewriting the loaded
 * config JSON and rebuilding the lists.
 */
package ph.alberix.tunnel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dynamicvpn.als.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppDelegate;
import app.CrashHandler;
import config.ConfigManager;
import config.VersionHelper;
import control.AdsHelper;
import control.VpnController;
import core.ConnectionLevel;
import core.VpnStatus;
import guard.PackageBlocker;
import logs.LogAdapter;
import ph.alberix.service.AlberixService;
import ph.alberix.service.LaunchVpn;
import ph.alberix.tunnel.activities.BaseActivity;
import ph.alberix.tunnel.activities.ConfigGeralActivity;
import ph.alberix.tunnel.activities.IPHunter;
import ph.alberix.tunnel.util.Chronometer;
import ph.alberix.tunnel.view.CircleImageView;
import ui.ProfileEditFragment;
import ui.RecyclerItemClickListener;
import ui.SelectionAdapter;
import utils.AppUtils;
import utils.ConfigCipher;
import utils.NetworkStats;
import utils.ScheduledTasks;
import utils.ServerRepository;
import utils.TrafficMonitor;
import utils.UpdateChecker;

/**
 * The activity registers itself as the click, long-click, navigation and VPN state listener. The
 * VPN state listener is added in onResume and removed in onPause, so state changes only reach this
 * screen while it is in the foreground.
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener, VpnStatus.VpnStatusListener, View.OnLongClickListener  {

    /**
     * Request code handed to the in-app update flow; onActivityResult compares against it to tell
     * update results apart from any other result.
     */
    private static final int UPDATE_REQUEST_CODE = 781;
    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000. It is granted on a connection with no
     * saved time and once per earned reward.
     */
    private static final long ONE_HOUR = 3600000L;
    /**
     * Fixed id for the out-of-time notification, so a second expiry replaces the earlier
     * notification instead of stacking another one.
     */
    private static final int OUT_OF_TIME_NOTIFICATION_ID = 4130;
    /**
     * Period of the traffic Timer in milliseconds; each firing posts one updateTrafficStats call
     * to the main thread.
     */
    private static final long TRAFFIC_UPDATE_INTERVAL = 1000L;

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static labels for the upload and download totals. They are looked up again every time
     * updateTweakIcon runs and written only by updateTrafficStats.
     */
    public static TextView bytesInText;
    public static TextView bytesOutText;

    /**
     * Preferences from ConfigManager. They hold the selected positions ServerPos and TweakPos and
     * the connection fields copied from the chosen entries.
     */
    public SharedPreferences prefs;

    public LinearLayout tweakListLayout;
    /**
     * Rows for the payload sheet, with keys COUNTRY and INFO. Row 0 is always the direct
     * connection, so row n stands for payload n - 1 of ServerRepository.getPayloads().
     */
    public ArrayList<HashMap<String, String>> tweakList = new ArrayList<>();
    public LinearLayout serverListLayout;
    /**
     * Rows for the server sheet, with keys COUNTRY, FLAG and INFO. Row 0 is the random server, so
     * row n stands for server n - 1 of ServerRepository.getServers().
     */
    public ArrayList<HashMap<String, String>> serverList = new ArrayList<>();

    public ImageView selectedServerIcon, selectedCountryIcon, tweakIcon, customPayloadIcon;
    public TextView tweakNameText, serverNameText;

    public ConfigManager configManager;

    public Handler mainHandler;

    public ServerRepository serverRepository;

    public ProgressDialog progressDialog;

    public Toolbar toolbar;
    public Spinner serverSpinner;

    public CircleImageView powerButtonBackground;
    public TextView statusText;

    public CheckBox useDnsCheck;

    public ImageView startButton;

    public TextView timeRemainingText;

    public Button addTimeButton;

    public Chronometer connectionTimer;
    /**
     * generalPrefs ("AlberixGERAL") keeps the first-run flag and the last seen version code.
     * dailyPrefs ("todaydata") keeps today's date and the day's upload and download totals.
     */
    public SharedPreferences generalPrefs, dailyPrefs;

    /**
     * Set by startConnectionTimer and restoreTimerState and cleared by stopTimerAndDisconnect;
     * onAddTimeClick offers the reward dialog only while it is true.
     */
    public boolean connected;
    /**
     * Current access countdown. It is replaced each time startTimer runs and set to null when the
     * tunnel stops, so code touching it either checks for null or relies on timerRunning.
     */
    public CountDownTimer countDownTimer;
    public Timer trafficTimer;
    /**
     * True from startTimer until a stop or finish. startConnectionTimer and restoreTimerState test
     * it so a second countdown never starts over a running one.
     */
    public boolean timerRunning;
    /**
     * Tab labels for the pager; TabPagerAdapter reports a count of 1, so only the first label gets
     * a page.
     */
    public static final String[] tabTitles = new String[]{"HOME", "LOG"};
    public RecyclerView logRecycler;
    public LogAdapter logAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Milliseconds of access left. Every countdown tick copies it to SAVED_TIME in the "time"
     * preferences file, and loadSavedTime reads it back from there.
     */
    public long remainingTime;
    /**
     * Set to the added amount by addTime, then overwritten with the loaded total by loadSavedTime.
     */
    public long extraTime;
    public AdView adBanner;
    public AppDelegate appDelegate;
    public ReviewInfo reviewInfo;
    public ReviewManager reviewManager;

    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;

    public String releaseNotes;
    public AppOpenAd appOpenAd;
    /**
     * False until restoreTimerState first runs. It keeps later onResume calls from reloading the
     * saved time over the running countdown, and onDestroy clears it.
     */
    public boolean isResumed;
    public boolean interstitialLoading, appOpenLoading;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    public ImageView logsDownIcon;

    public EditText payloadEdit;
    public EditText payloadNameEdit;
    /**
     * Decides whether the SNI dialog prefills and edits the selected entry (true) or appends a new
     * one (false). onAddSniClick resets it to false and the edit context item sets it to true.
     */
    public boolean editingPayload = false;

    public EditText serverInfoEdit, serverIpEdit, serverPortEdit, sslPortEdit, proxyIpEdit, proxyPortEdit, usernameEdit, passwordEdit;

    public EditText sniEdit;

    /**
     * View that the long-click handler reads; initViews points it at the payload icon.
     */
    public ImageView longPressTarget;

    public View bottomSheetHandle;

    /**
     * Context used to build the rewarded-ad error dialog from inside the ad callback; onCreate
     * sets it to this activity.
     */
    public Context hostContext;

    /**
     * Package names passed to PackageBlocker, whose check runs once per onCreate.
     */
    public final String[] excludedPackages = {"com.njlabs.showjava", "co.we.torrent"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no looper argument binds to the thread that creates it. onCreate
        // runs on the main thread, so everything posted through mainHandler from VPN callbacks or
        // the traffic Timer runs where views may be touched.
        mainHandler = new Handler();
        hostContext = this;
        // ConfigManager and AppDelegate must exist before initViews, which reads preferences from
        // the first and stores the drawer toggle in the second.
        configManager = new ConfigManager(this);
        appDelegate = new AppDelegate(this);
        // Both calls only start asynchronous requests; their results arrive later through Task
        // listeners.
        initInAppUpdate();
        initReviewManager();

        // Replaces the default uncaught-exception handler for every thread of the process, not
        // just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        MobileAds.initialize(this);
        // The three ad loads start before the initialization callback fires. The app-open load is
        // requested again once initialization completes, and loadAppOpenAd skips the request when
        // an ad is already held.
        loadInterstitialAd();
        loadRewardedAd();
        loadAppOpenAd();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAppOpenAd();
            }
        });
        generalPrefs = getSharedPreferences("AlberixGERAL", MODE_PRIVATE);

        dailyPrefs = getSharedPreferences("todaydata", MODE_PRIVATE);

        // A missing key reads as true, so an install without the flag is treated as the first run.
        boolean firstTime = generalPrefs.getBoolean("connect_first_time", true);
        int lastAppVersion = generalPrefs.getInt("last_version", 0);

        // On the first run the flag is written false at once, the rating flow is asked for, and
        // default settings are written. The rating flow only opens if its info has already loaded.
        if (firstTime) {
            SharedPreferences.Editor editor = generalPrefs.edit();
            editor.putBoolean("connect_first_time", false);
            editor.apply();
            requestReview();
            ConfigManager.setDefaultSettings(this);
        }

        // Migration by version code. With last_version 10 and an installed code of 15, 15 is
        // stored; because this is not the first run and 10 ≤ 12, the defaults are rewritten and
        // the settings cleared. On a first run last_version is 0, so the code is stored but
        // nothing is cleared, since defaults were just written above.
        try {
            int pkgVerCode = VersionHelper.getVersionCode(this);
            if (lastAppVersion < pkgVerCode) {
                SharedPreferences.Editor editor = generalPrefs.edit();
                editor.putInt("last_version", pkgVerCode);
                editor.apply();

                if (!firstTime) {
                    if (lastAppVersion <= 12) {
                        ConfigManager.setDefaultSettings(this);
                        ConfigManager.clearSettings(this);
                    }

                }

            }
        } catch (IOException e) {
            // version code unavailable, settings migration is skipped
        }
        // initViews has to run before the receiver is registered, because an open-logs broadcast
        // expands bottomSheetBehavior, which initViews creates.
        initViews();

        // The receiver listens through the local broadcast manager for the main-update action and
        // the open-logs action, so only broadcasts sent inside this app arrive. onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MainUpdate");
        intentFilter.addAction("com.slipkprojects.sockshttp:openLogs");
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, intentFilter);

        PackageBlocker packageBlocker = new PackageBlocker(this, excludedPackages);
        packageBlocker.check();
        // TrafficMonitor.started is static, so a recreated activity does not start the monitor a
        // second time.
        if (!TrafficMonitor.started)
            TrafficMonitor.start();

        // Starts the one-second Timer that drives updateTrafficStats; onDestroy cancels it.
        startTrafficPolling();
    }

    /**
     * Inisialisasi tampilan awal aplikasi
     * <p>
     * Memuat preferensi, iklan banner, serta daftar server dan payload
     */
    public final void initViews() {

        // The layout must be set before any findViewById call below; every lookup in this method
        // and in updateTweakIcon depends on it.
        setContentView(R.layout.activity_main_drawer);
        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        timeRemainingText = findViewById(R.id.tvTimeRemaining);

        addTimeButton = findViewById(R.id.btnAddTime);
        // The add-time button gets its own listener, so its clicks go to onAddTimeClick rather
        // than onClick.
        addTimeButton.setOnClickListener(this::onAddTimeClick);

        // prefs must be set before updateServerIcon and updateTweakIcon, which read the stored
        // names and flags from it.
        prefs = configManager.getPreferences();

        // Ambil AdView dari layout
        adBanner = findViewById(R.id.adBannerMainView);

        // A banner is requested only when AdsHelper allows ads, and the listener makes it visible
        // only once an ad has actually loaded.
        if (AdsHelper.canShowAds(this)) {
            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adBanner != null)
                        adBanner.setVisibility(View.VISIBLE);
                }
            });

            adBanner.loadAd(new AdRequest.Builder().build());
        }

        selectedServerIcon = findViewById(R.id.imageIconSpinner);
        serverNameText = findViewById(R.id.imageNameSpinner);
        selectedCountryIcon = findViewById(R.id.selectedCountry);
        updateServerIcon();

        // updateServerIcon has just shown SSHName with the default "Select Server". This line
        // rewrites the label with the default "Random", so with no stored name the label reads
        // "Random".
        serverNameText.setText(prefs.getString("SSHName", "Random"));

        serverListLayout = findViewById(R.id.serverListLayout);
        // Each click builds a new bottom sheet with a fresh adapter, so the list always reflects
        // serverList as it is at that moment.
        serverListLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                LinearLayout serverLayout = new LinearLayout(MainActivity.this);
                serverLayout.setOrientation(LinearLayout.VERTICAL);

                // Title
                TextView title = new TextView(MainActivity.this);
                // setPadding takes pixels, so the title gets 20 px on every side whatever the
                // screen density.
                int padding = 20;
                title.setPadding(padding, padding, padding, padding);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                serverLayout.addView(title);

                RecyclerView serverRecycler = new RecyclerView(MainActivity.this);
                serverRecycler.setHasFixedSize(true);
                serverRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                serverRecycler.setItemAnimator(new DefaultItemAnimator());
                // SelectionAdapter receives true here and false for the payload sheet, along with
                // the saved ServerPos and the row list.
                serverRecycler.setAdapter(new SelectionAdapter(MainActivity.this, true, prefs.getInt("ServerPos", 0), serverList));
                // Scrolls so the saved selection is visible when the sheet opens on a long list.
                serverRecycler.scrollToPosition(prefs.getInt("ServerPos", 0));
                serverLayout.addView(serverRecycler);

                final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(serverLayout);
                dialog.show();

                // On a tap the position is committed synchronously before the selection is
                // applied, so a later applySelectedSettings in onPause reads the same position.
                serverRecycler.addOnItemTouchListener(new RecyclerItemClickListener(MainActivity.this, serverRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        prefs.edit().putInt("ServerPos", position).commit();
                        applyServerSelection(position);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
            }
        });

        tweakIcon = findViewById(R.id.imageIconTweak);
        tweakNameText = findViewById(R.id.imageNameTweak);

        // As with the server label, updateTweakIcon first shows TweakName with the default "Select
        // Payload", and this line replaces it using the default "Direct".
        updateTweakIcon();
        tweakNameText.setText(prefs.getString("TweakName", "Direct"));
        tweakListLayout = findViewById(R.id.tweakListLayout);

        tweakListLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                LinearLayout linearLayout = new LinearLayout(MainActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // Membuat TextView untuk judul
                TextView titleTextView = new TextView(MainActivity.this);
                int padding = 20;
                titleTextView.setPadding(padding, padding, padding, padding);
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                linearLayout.addView(titleTextView);

                // Membuat RecyclerView
                RecyclerView recyclerView = new RecyclerView(MainActivity.this);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // false marks this as the payload sheet; the saved TweakPos is passed in and
                // scrolled to, as for servers.
                recyclerView.setAdapter(new SelectionAdapter(MainActivity.this, false, prefs.getInt("TweakPos", 0), tweakList));
                recyclerView.scrollToPosition(prefs.getInt("TweakPos", 0));
                linearLayout.addView(recyclerView);

                // Membuat dialog bottom sheet
                final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(linearLayout);
                dialog.show();

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(MainActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // TweakPos is committed synchronously because onCreateContextMenu,
                        // renamePayload and deleteCustomPayload all find their target entry from
                        // it.
                        prefs.edit().putInt("TweakPos", position).commit();
                        applyTweakSelection(position);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

            }
        });
        // Both rows use onLongClick, which returns false. An unconsumed long click lets the view
        // show its context menu, and only the payload row is registered for one.
        serverListLayout.setOnLongClickListener(this);
        tweakListLayout.setOnLongClickListener(this);
        longPressTarget = tweakIcon;
        registerForContextMenu(tweakListLayout);

        // The lists are built only after updateTweakIcon has created serverRepository, which both
        // populate methods read.
        populateServerList();
        populateTweakList();

    }

    public void updateServerIcon() {
        serverNameText.setText(prefs.getString("SSHName", "Select Server"));

        // The flag text is lowercased and tested with contains in this order, and the first match
        // wins. A value such as "us-nx" gets the nx icon because nx is tested before us. The
        // "icon.png" used for random and custom servers reaches the last test and gets the app
        // icon.
        String serverName = prefs.getString("ServerFLAG", "icon").toLowerCase();

        int flagRes;
        if (serverName.contains("nx"))
            flagRes = R.drawable.netflix;
        else if (serverName.contains("tt"))
            flagRes = R.drawable.torrent;
        else if (serverName.contains("jp"))
            flagRes = R.drawable.jp;
        else if (serverName.contains("kr"))
            flagRes = R.drawable.kr;
        else if (serverName.contains("hk"))
            flagRes = R.drawable.hk;
        else if (serverName.contains("gg"))
            flagRes = R.drawable.xgame;
        else if (serverName.contains("vp"))
            flagRes = R.drawable.voip;
        else if (serverName.contains("sg"))
            flagRes = R.drawable.sg;
        else if (serverName.contains("ca"))
            flagRes = R.drawable.ca;
        else if (serverName.contains("br"))
            flagRes = R.drawable.br;
        else if (serverName.contains("ph"))
            flagRes = R.drawable.ph;
        else if (serverName.contains("de"))
            flagRes = R.drawable.de;
        else if (serverName.contains("in"))
            flagRes = R.drawable.in;
        else if (serverName.contains("us"))
            flagRes = R.drawable.us;
        else if (serverName.contains("icon"))
            flagRes = R.drawable.icon;
        else {
            // With no match the method returns before setting images, so both icons keep whatever
            // they showed before.
            return;
        }
        // The same drawable goes to the icon in the selector row and to the separate country
        // image.
        selectedServerIcon.setImageResource(flagRes);
        selectedCountryIcon.setImageResource(flagRes);
    }

    public void updateTweakIcon() {
        tweakNameText.setText(prefs.getString("TweakName", "Select Payload"));

        // Matching runs on the lowercased pInfo in this order; "gtm" has to be tested before "tm"
        // because every "gtm" value also contains "tm". Unlike the server icon there is always a
        // result: anything unmatched, including "direct connection", falls back to icon_speed.
        String tweakInfo = prefs.getString("pInfo", "").toLowerCase();

        int iconRes;
        if (tweakInfo.contains("globe"))
            iconRes = R.drawable.globe;
        else if (tweakInfo.contains("smart"))
            iconRes = R.drawable.smart;
        else if (tweakInfo.contains("gtm"))
            iconRes = R.drawable.gtm;
        else if (tweakInfo.contains("tm"))
            iconRes = R.drawable.tm;
        else if (tweakInfo.contains("truemove"))
            iconRes = R.drawable.tmove;
        else if (tweakInfo.contains("ais"))
            iconRes = R.drawable.ais;
        else if (tweakInfo.contains("dtac"))
            iconRes = R.drawable.dtac;
        else if (tweakInfo.contains("tnt"))
            iconRes = R.drawable.tnt;
        else if (tweakInfo.contains("dito"))
            iconRes = R.drawable.dito;
        else if (tweakInfo.contains("sun"))
            iconRes = R.drawable.sun;
        else
            iconRes = R.drawable.icon_speed;
        tweakIcon.setImageResource(iconRes);

        // From here on the method also binds the main-screen views, listeners, the drawer toggle
        // and a new ServerRepository, and starts a silent update check. All of this repeats each
        // time a payload is applied, because applyTweakSelection ends by calling this method.
        customPayloadIcon = findViewById(R.id.custom_p);
        customPayloadIcon.setOnClickListener(this::onCustomPayloadClick);
        LinearLayout timerLayout = findViewById(R.id.timerLayout);
        bytesInText = findViewById(R.id.bytes_in);
        bytesOutText = findViewById(R.id.bytes_out);
        powerButtonBackground = findViewById(R.id.ivPowerBack);
        useDnsCheck = findViewById(R.id.useDns);
        // The DNS box is reset to unchecked on every call, whatever it showed before.
        useDnsCheck.setChecked(false);
        ImageView itemImage = findViewById(R.id.itemImage);
        TextView customPayloadText = findViewById(R.id.customP);
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation);
        startButton = findViewById(R.id.activity_starterButtonMain);
        // Created here, before populateServerList and populateTweakList run in initViews. Every
        // later list read and selection uses whichever instance this line created last.
        serverRepository = new ServerRepository(this);
        statusText = findViewById(R.id.connection_status);
        navigationView.setNavigationItemSelectedListener(this);

        // The toggle links the toolbar's drawer button to drawerLayout. Storing it in appDelegate
        // lets onPostCreate, onConfigurationChanged and onOptionsItemSelected reach it.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);
        appDelegate.setDrawerToggle(drawerToggle);

        // Silent check: only an available update shows a dialog, while a failed or negative check
        // stays quiet.
        checkForUpdate(true);
        startButton.setOnClickListener(this);
        useDnsCheck.setOnClickListener(this);
        connectionTimer = findViewById(R.id.cmTimer);

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetHandle = findViewById(R.id.bshl);
        logsDownIcon = findViewById(R.id.ivLogsDown);
        // The handle toggles the log sheet. The two tests are separate ifs, so the second one
        // reads whatever state the first setState left.
        bottomSheetHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    logsDownIcon.animate().setDuration(500L).rotation(180.0F);
                }
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    logsDownIcon.animate().setDuration(500L).rotation(0.0F);
                }
            }
        });

        // Header text such as "v2.1 (Build 21)" is built from versionName and versionCode. When
        // AppUtils returns no package info, the header keeps its layout text.
        View header = navigationView.getHeaderView(0);
        PackageInfo info = AppUtils.getPackageInfo(this);
        if (info != null) {
            String version = String.format("v%s (Build %d)", info.versionName, info.versionCode);
            ((TextView) header.findViewById(R.id.nav_headerAppVersion)).setText(version);
        }

        // Keeps the arrow in step with the sheet: expanded rotates it to 180° in 300 ms, collapsed
        // turns it back to 0° in 500 ms, and hidden is forced back to collapsed. In the hidden
        // case an arrow not at 0° is turned to 0°, while one already at 0° is turned to 180°.
        // Dragging and settling states return without change.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
            }

            @Override
            public void onStateChanged(View view, int newState) {
                ViewPropertyAnimator animator;
                if (newState != BottomSheetBehavior.STATE_EXPANDED) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        logsDownIcon.animate().setDuration(500L).rotation(0.0F);
                        return;
                    }
                    if (newState != BottomSheetBehavior.STATE_HIDDEN) {
                        return;
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    if (logsDownIcon.getRotation() != 0.0F) {
                        logsDownIcon.animate().setDuration(500L).rotation(0.0F);
                        return;
                    }
                    animator = logsDownIcon.animate().setDuration(500L);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    animator = logsDownIcon.animate().setDuration(300L);
                }
                animator.rotation(180.0F);
            }
        });
        // The log list and tabs are set up last, once the layout and bottom sheet exist.
        setupLogTabs();
    }

    public void setupLogTabs() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Detaches the previous adapter from VpnStatus before replacing it, so a repeat call does
        // not leave the old adapter still receiving log lines.
        VpnStatus.removeLogListener(logAdapter);
        logAdapter = new LogAdapter(layoutManager, this);
        logRecycler = findViewById(R.id.recyclerLog);
        logRecycler.setAdapter(logAdapter);
        logRecycler.setLayoutManager(layoutManager);
        // From here the adapter receives VpnStatus log entries; onDestroy detaches it again.
        logAdapter.startListening();

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);
        viewPager.setAdapter(new TabPagerAdapter(Arrays.asList(tabTitles)));
        // Keeps up to two pages alive on either side of the current one. With a single page, this
        // just keeps that page from being dropped.
        viewPager.setOffscreenPageLimit(2);
        // Raw TabLayout constants: mode 1 is MODE_FIXED and gravity 0 is GRAVITY_FILL, so the tabs
        // share the bar width equally.
        tabLayout.setTabMode(1);
        tabLayout.setTabGravity(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Requests the in-app rating info asynchronously. onReviewInfoLoaded stores it, and
     * requestReview only proceeds once it is stored.
     */
    public final void initReviewManager() {
        reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(this::onReviewInfoLoaded);
    }

    /**
     * On failure reviewInfo stays null, so later rating requests do nothing, and a toast reports
     * the failure.
     */
    private void onReviewInfoLoaded(Task task) {
        if (task.isSuccessful()) {
            reviewInfo = (ReviewInfo) task.getResult();
        } else {
            Toast.makeText(this, "Review failed to start", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onCreate and from every onResume, so update availability is checked again each
     * time the screen returns.
     */
    public final void initInAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startInAppUpdate(appUpdateManager, appUpdateInfo));
    }

    /**
     * Raw Play Core constants: availability 2 is UPDATE_AVAILABLE and type 1 is IMMEDIATE. Only an
     * immediate, blocking update flow is started; anything else is ignored.
     */
    private void startInAppUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 2) {
            if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                try {
                    // The flow's result comes back to onActivityResult under UPDATE_REQUEST_CODE.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    Log.d(TAG, "callInAppUpdate: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that carry no Intent return here, before the request code is even checked.
        if (data == null)
            return;

        // The toast appears for any update result that carries data; a result other than RESULT_OK
        // is only logged.
        if (requestCode == UPDATE_REQUEST_CODE) {
            Toast.makeText(this, "Downloading Start", Toast.LENGTH_SHORT).show();
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "onActivityResult: Update flow failed" + resultCode);
            }
        }
    }

    /**
     * Loads one interstitial into interstitialAd. After each dismissal or failed show, the
     * callback clears the field and starts the next load, so once a first load has succeeded
     * showInterstitial normally finds an ad.
     */
    public final void loadInterstitialAd() {
        String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this,
                adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(
                                TAG,
                                loadAdError.getMessage());
                        // A failed load leaves the field null; showInterstitial then does nothing
                        // until a later load succeeds.
                        interstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The full-screen callback is attached at load time, so each shown ad
                        // triggers its own replacement.
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                loadInterstitialAd();
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });

    }

    /**
     * Starts a load only while no rewarded ad is held. The field is only set when the load
     * returns, so a second call during a pending load starts another request.
     */
    public final void loadRewardedAd() {
        if (rewardedAd == null) {
            String adUnitId = "YOUR_REWARDED_AD_UNIT_ID";

            RewardedAd.load(
                    this,
                    adUnitId,
                    new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            interstitialLoading = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            // Held until showRewardedAd shows it; the dismiss and reward paths
                            // clear it or request a new one.
                            rewardedAd = ad;
                            Log.d(TAG, "onAdLoaded");
                            interstitialLoading = false;
                        }
                    });
        }
    }

    /**
     * Same guard as for the rewarded ad: no request while an app-open ad is already held.
     */
    public final void loadAppOpenAd() {
        if (appOpenAd == null) {
            String adUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";

            AppOpenAd.load(
                    this,
                    adUnitId,
                    new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                            appOpenAd = null;
                            appOpenLoading = false;
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Kept in appOpenAd; later loadAppOpenAd calls skip loading while this
                            // is set.
                            appOpenAd = ad;
                            appOpenLoading = false;
                        }
                    });
        }
    }

    /**
     * Does nothing when no rewarded ad has loaded. Callers that opened the checking dialog first
     * then leave it on screen until the user cancels it.
     */
    public final void showRewardedAd() {
        if (rewardedAd == null)
            return;
        // Dismissal clears the ad and requests a new one. A failure to show clears it and opens an
        // error dialog whose button shows an interstitial; that path starts no new rewarded load.
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedAd = null;
                        loadRewardedAd();
                        loadRewardedAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // hostContext is the activity, which lets the dialog be built from inside
                        // this anonymous callback.
                        View mView = ((LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(hostContext);
                        dialog.setView(mView);

                        ImageView iconImage = mView.findViewById(R.id.icon);
                        TextView titleText = mView.findViewById(R.id.title);
                        TextView messageText = mView.findViewById(R.id.message);
                        TextView positiveText = mView.findViewById(R.id.positiveTxt);

                        iconImage.setImageResource(R.drawable.ic_error);
                        titleText.setText("Error Video");
                        messageText.setText("Error on playing video..\n\nPlease check your internet connection");
                        positiveText.setText("Ok, Close");

                        final AlertDialog dialog2 = dialog.create();
                        dialog2.setCancelable(true);
                        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog2.getWindow().setGravity(Gravity.CENTER);
                        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

                        dialog2.show();

                        positiveText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInterstitial();
                                dialog2.dismiss();
                            }
                        });

                        dialog2.show();

                        rewardedAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });

        // On an earned reward, a new ad is requested, an hour is added and the countdown
        // restarted, and startClaimCountdown locks the add-time button for 10 seconds.
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                loadRewardedAd();
                addOneHour();
                startClaimCountdown();
                Toast.makeText(MainActivity.this, "Time Added: 1 hour\ud83d\ude07", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * BroadcastReceiver untuk aksi MainUpdate
     */
    public final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored. The open-logs action expands the log sheet,
            // and the main-update action returns once the activity is finishing.
            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case "com.slipkprojects.sockshttp:openLogs":
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
                case "MainUpdate":
                    if (MainActivity.this.isFinishing())
                        return;
            }
        }
    };

    /**
     * Method yang dipanggil ketika Status berubah
     * Mengupdate UI sesuai dengan status koneksi VPN
     */
    @Override
    @SuppressLint("ResourceType")
    public void updateState(String state, String message, int resid, ConnectionLevel level, Intent intent) {

        // The level handling is posted to the main thread, while the switch below runs on the
        // caller's thread. Only the connected state string "CONECTADO" is handled there.
        mainHandler.post(() -> onConnectionLevelChanged(level));
        switch (state) {
            case "CONECTADO":
                // startConnectionTimer may also run from onConnectionLevelChanged for the same
                // connection. Its SAVED_TIME and timerRunning checks keep the second call from
                // adding another hour or starting a second countdown.
                startConnectionTimer();
                if (adBanner != null) {
                    if (AdsHelper.canShowAds(this)) {
                        adBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (adBanner != null && !isFinishing())
                                    adBanner.setVisibility(View.VISIBLE);

                            }
                        });

                        // The banner load is delayed 5000 ms after connecting; showBannerAd skips
                        // it if the activity is finishing by then.
                        adBanner.postDelayed(this::showBannerAd, 5000);
                    }
                }
                break;
        }
    }

    /**
     * Works on the banner found under the given view, not on the adBanner field. It hides that
     * banner and, when ads are allowed, removes its listener and loads a new ad.
     */
    public void loadAdBanner(View view) {
        AdView adBanner = view.findViewById(R.id.adBannerMainView);
        adBanner.setVisibility(View.GONE);

        if (AdsHelper.canShowAds(this)) {
            adBanner.setAdListener(null);
            AdRequest adRequest = new AdRequest.Builder().build();

            adBanner.loadAd(adRequest);
        }

    }

    /**
     * Guards against the delayed post firing after the activity has been destroyed or while it is
     * finishing.
     */
    private void showBannerAd() {
        if (adBanner == null || isFinishing())
            return;
        adBanner.loadAd(new AdRequest.Builder().build());
    }


    /**
     * KOMPONEN INTERSTISIAL DAN IKLAN
     */

    public final void showInterstitial() {
        // Shows an ad only when a loaded interstitial is held; the callback attached at load time
        // then clears it and loads the next one.
        if (interstitialAd != null)
            interstitialAd.show(this);
    }


    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed, so the context menu registered on the
        // payload row opens.
        longPressTarget.getId();
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Resyncs the drawer button icon with the drawer's open or closed state once the
        // activity's state has been restored.
        if (appDelegate.getDrawerToggle() != null) {
            appDelegate.getDrawerToggle().syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the toggle so its icon is redrawn for the new
        // configuration.
        if (appDelegate.getDrawerToggle() != null) {
            appDelegate.getDrawerToggle().onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onResume() {
        // The rewarded-ad load and the update check run on every resume, before the superclass
        // call.
        loadRewardedAd();
        initInAppUpdate();
        super.onResume();
        // The saved countdown is restored only on the first resume after creation; later resumes
        // keep the in-memory timer.
        if (!isResumed) {
            restoreTimerState();
        }
        // Paired with removeStateListener in onPause, so VPN state only reaches this screen while
        // it is resumed.
        VpnStatus.addStateListener(this);
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the selected server and payload fields back into preferences whenever the screen
        // leaves the foreground, so the service reads the current selection.
        applySelectedSettings();
        VpnStatus.removeStateListener(this);
        if (adBanner != null) {
            adBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        isResumed = false;
        // The countdown is cancelled without an extra save. Each tick has already saved the
        // remaining time, so at most about one second is lost.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Stops the traffic Timer thread; posts already queued on mainHandler can still run.
        trafficTimer.cancel();
        VpnStatus.removeLogListener(logAdapter);
        super.onDestroy();
        // Unregistered after super.onDestroy. The receiver was registered in onCreate through the
        // same local broadcast manager instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        if (adBanner != null) {
            adBanner.destroy();
        }
    }

    /**
     * Every info dialog in this class inflates the same dialog_help layout and fills its icon,
     * title, message and single action text, then centers it on a transparent window with the
     * sliding animation.
     */
    public final void showExitDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.icon);
        titleText.setText("Attention");
        messageText.setText("Are you sure you want to exit?");
        positiveText.setText("Exit");

        final Dialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back press always leads here, since onBackPressed opens this dialog instead of
                // finishing the activity.
                AppUtils.exitApp(MainActivity.this);

            }
        });

        dialog2.show();
    }

    /**
     * Shows a cancelable wait dialog. Nothing in this class keeps a reference to dismiss it, so
     * the user closes it with back or by touching outside.
     */
    public final void showCheckingDialog() {
        View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progresss, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ProgressBar progressBar = mView.findViewById(R.id.happ1ProgressBar);
        TextView messageText = mView.findViewById(R.id.happ1TextView);
        ImageView iconImage = mView.findViewById(R.id.icon);

        progressBar.getProgress();
        messageText.setText("Checking please wait...");
        iconImage.setImageResource(R.drawable.icon);

        Dialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.show();
    }

    //NAVIGATION DRAWABLE MENU
    public final void showWatchAdDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.ic_clock);
        titleText.setText("Renew Access");
        messageText.setText("Watch an Advertisement to review your access to the service.\n\n If you do not perform this step your connection\nwill be interrupted.");
        positiveText.setText("Watch - Free");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckingDialog();
                showRewardedAd();
                dialog2.dismiss();
            }
        });

        dialog2.show();
    }

    public final void showAboutDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.info);
        titleText.setText("About");
        messageText.setText("Dynamic VPN is a free HTTP/SSH/SSL TUNNEL vpn that help in encrypting and protecting your ip and internet browsing with ultimate high speed internet connection. Optimizing for Android, Dynamic VPN helps protect");
        positiveText.setText("Ok, Close");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showInterstitial();
                    dialog2.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        dialog2.show();
    }

    /**
     * Menampilkan dialog help/bantuan
     */
    public final void showHelpDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.help);
        titleText.setText("Help");
        messageText.setText("If you are connected to Dynamic VPN but no internet data connection please go to settings and enable DNS Forward then try to connect\n\n If enabling DNS Forward still no internet data connection try again to Disable DNS Forward and start to connect");
        positiveText.setText("Got It");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showInterstitial();
                    dialog2.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        dialog2.show();
    }

    public final void showNotificationsDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.bell);
        titleText.setText("Notifications");
        // The message text comes from ServerRepository rather than a fixed string.
        messageText.setText(serverRepository.getNotificationMessage());
        positiveText.setText("Ok, Close");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showInterstitial();
                    dialog2.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        dialog2.show();
    }

    /**
     * Same dialog and action as showWatchAdDialog, reached from the toolbar renew item.
     */
    public final void showRenewDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.ic_clock);
        titleText.setText("Renew Access");
        messageText.setText("Watch an Advertisement to review your access to the service.\n\n If you do not perform this step your connection\nwill be interrupted.");
        positiveText.setText("Watch - Free");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckingDialog();
                showRewardedAd();
                dialog2.dismiss();
            }
        });

        dialog2.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each drawer item maps to a dialog, an activity or a link. Unknown ids fall through, and
        // the drawer is closed in every case.
        switch (item.getItemId()) {
            case R.id.a_abouts:
                showAboutDialog();
                break;
            case R.id.a_help:
                showHelpDialog();
                break;
            case R.id.c_custom:
                showAddTweakDialog();
                break;
            case R.id.f_bug:
                Intent intent = new Intent(this, IPHunter.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.r_access:
                showWatchAdDialog();
                break;
            case R.id.r_notes:
                showNotificationsDialog();
                break;
            case R.id.rate_us:
                rateApp();
                break;
            case R.id.request:
                openRequestPage();
                break;
            case R.id.s_custom:
                showAddServerDialog();
                break;
            case R.id.update:
                checkForUpdate(false);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as selected.
        return true;
    }

    /**
     * A public method with a single View parameter, the signature a layout onClick attribute
     * needs; it opens the drawer from the start edge.
     */
    public void a_drawer(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Opens ConfigGeralActivity, the same target as the options item miOption.
     */
    public void a_settings(View v) {
        Intent intent = new Intent(this, ConfigGeralActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first; if it consumes the home button, the menu switch
        // below is skipped.
        if (appDelegate.getDrawerToggle() != null) {
            if (appDelegate.getDrawerToggle().onOptionsItemSelected(item))
                return true;
        }
        switch (item.getItemId()) {
            case R.id.exit:
                showExitDialog();
                break;
            case R.id.miOption:
                Intent intent = new Intent(this, ConfigGeralActivity.class);
                startActivity(intent);
                break;
            case R.id.miUpdate:
                checkForUpdate(false);
                break;
            case R.id.renew:
                showRenewDialog();
                break;
        }
        // Handled items still fall through to the superclass, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    public void openRequestPage() {
        String websiteUrl = "https://support.example/vpn-requests/";

        // A chooser titled with R.string.open_with lets the user pick which app opens the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooser = Intent.createChooser(intent, getText(R.string.open_with));

        startActivity(chooser);
    }

    public void rateApp() {
        String appPackageName = "com.dynamicvpn.als";
        // Opens the store listing for the fixed package name, through the same kind of chooser as
        // openRequestPage.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getText(R.string.open_with)));
    }

    public final void requestReview() {
        // Launches the in-app rating flow only when its info has loaded; otherwise the call is
        // skipped without notice.
        if (reviewInfo != null) {
            reviewManager.launchReviewFlow(this, reviewInfo)
                    .addOnCompleteListener(this::onReviewFinished);
        }
    }

    private void onReviewFinished(Task task) {
        // The completion task does not say whether the user actually rated, so this toast shows
        // after every completed flow.
        Toast.makeText(this, "Rating is Completed", Toast.LENGTH_SHORT).show();
    }

    public final void startClaimCountdown() {
        // Counts 10,000 ms in 1,000 ms ticks. The button is disabled and shows whole seconds left,
        // with integer division turning 9,999 ms into "9  Seconds", until onFinish enables it
        // again as "Claim Now".
        CountDownTimer timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                addTimeButton.setEnabled(false);
                addTimeButton.setText(millisUntilFinished / 1000 + "  Seconds");
            }

            @Override
            public void onFinish() {
                addTimeButton.setEnabled(true);
                addTimeButton.setText("Claim Now");
            }
        };
        timer.start();
    }

    private void onAddTimeClick(View view) {
        // Extra time is offered only while connected is true; otherwise the user is told to
        // connect first.
        if (connected) {
            showWatchAdDialog();
        } else {
            Toast.makeText(this, "Connect Fist!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mulai timer utama aplikasi
     * Dipanggil saat koneksi dimulai atau terhubung
     */
    public final void startConnectionTimer() {
        // Reads the stored time directly from the "time" file, not from the remainingTime field.
        SharedPreferences prefs = getSharedPreferences("time", MODE_PRIVATE);
        long savedTime = prefs.getLong("SAVED_TIME", 0);

        // A SAVED_TIME of 0 means nothing is stored: either a fresh install or a file cleared by
        // resetSavedTime after a countdown ended. One hour is then granted, so with remainingTime
        // 0 the new total is 0 + 3,600,000.
        if (savedTime == 0) {
            addTime(ONE_HOUR); // Give 1 hour when no time is left
        }

        // Guards against a second CountDownTimer when this runs again for the same connection.
        if (!timerRunning) {
            startTimer();
        }

        // connected is set even when the tunnel has not finished connecting yet, as happens on a
        // start-button press.
        connected = true;
    }

    public final void restoreTimerState() {
        // Loads SAVED_TIME into remainingTime and the label, then restarts the countdown only if
        // VpnStatus last reported the connected state and no countdown is running.
        loadSavedTime();
        if ("CONECTADO".equals(VpnStatus.getLastState()) && !timerRunning) {
            startTimer();
            connected = true;
        }
        // From here on onResume skips this method until onDestroy resets the flag.
        isResumed = true;
    }

    /**
     * Synchronized so two calls cannot interleave their preference writes.
     */
    public final synchronized void applySelectedSettings() {
        // Both selections are re-applied from the stored positions, so the connection keys always
        // match the rows shown as selected.
        applyServerSelection(prefs.getInt("ServerPos", 0));
        // applyTweakSelection sets isSSH, which the port choice below reads, so it must run first.
        applyTweakSelection(prefs.getInt("TweakPos", 0));

        // Copies the port matching the mode into sshPort. An SSL tweak sets isSSH to false, so
        // sshPort gets SSL_Port; otherwise it gets SSH_Port. A missing port is stored as an empty
        // string.
        if (prefs.getBoolean("isSSH", true)) {
            prefs.edit().putString("sshPort", prefs.getString("SSH_Port", "")).apply();
        } else {
            prefs.edit().putString("sshPort", prefs.getString("SSL_Port", "")).apply();
        }
    }

    public void applyServerSelection(int position) {
        // Position 0 is the random row; any other position n reads server n - 1, so position 3
        // loads servers index 2.
        try {

            if (position == 0) {
                // A random index from AppUtils picks the server. The label stays "Select Server"
                // with the generic flag, so the screen does not show which server was drawn.
                int randomServer = AppUtils.randomInt(0, serverRepository.getServers().length(), new Random());
                JSONObject jsonObject = serverRepository.getServers().getJSONObject(randomServer);

                prefs.edit().putString("SSHName", "Select Server").commit();
                prefs.edit().putString("ServerFLAG", "icon.png").commit();
                prefs.edit().putString("sInfo", "Auto Select").commit();
                // Display keys are written with commit and connection keys with apply; all of them
                // go to the same preferences that applySelectedSettings reads.
                prefs.edit().putString("sshServer", jsonObject.getString("ServerIP")).apply();
                prefs.edit().putString("SSH_Port", jsonObject.getString("ServerPort")).apply();
                prefs.edit().putString("SSL_Port", jsonObject.getString("SSLPort")).apply();
                prefs.edit().putString("proxyRemoto", jsonObject.getString("ProxyIP")).apply();
                prefs.edit().putString("proxyRemotoPorta", jsonObject.getString("ProxyPort")).apply();
                prefs.edit().putString("sshUser", jsonObject.getString("ServerUser")).apply();
                prefs.edit().putString("sshPass", jsonObject.getString("ServerPass")).apply();
            } else {
                // Every server entry must carry all ten keys read below. A missing key or an
                // out-of-range position throws, is caught and printed, and leaves the keys written
                // before the failure in place.
                JSONObject jsonObject = serverRepository.getServers().getJSONObject(position - 1);

                prefs.edit().putString("SSHName", jsonObject.getString("Name")).commit();
                prefs.edit().putString("ServerFLAG", jsonObject.getString("FLAG")).commit();
                prefs.edit().putString("sInfo", jsonObject.getString("sInfo")).commit();
                prefs.edit().putString("sshServer", jsonObject.getString("ServerIP")).apply();
                prefs.edit().putString("SSH_Port", jsonObject.getString("ServerPort")).apply();
                prefs.edit().putString("SSL_Port", jsonObject.getString("SSLPort")).apply();
                prefs.edit().putString("proxyRemoto", jsonObject.getString("ProxyIP")).apply();
                prefs.edit().putString("proxyRemotoPorta", jsonObject.getString("ProxyPort")).apply();
                prefs.edit().putString("sshUser", jsonObject.getString("ServerUser")).apply();
                prefs.edit().putString("sshPass", jsonObject.getString("ServerPass")).apply();
            }

            // Refreshes the label and flag from the values just written.
            updateServerIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyTweakSelection(int position) {
        try {

            // Position 0 stores the fixed direct profile: tunnel type 2, a built-in payload and
            // SSH mode.
            if (position == 0) {
                prefs.edit().putInt("tunnelType", 2).apply();
                prefs.edit().putString("TweakName", "Select Payload").commit();
                prefs.edit().putString("pInfo", "Direct Connection").commit();
                prefs.edit().putString("proxyPayload", "CONNECT [host_port] [protocol][crlf]Host: api-m.tiktok.com[crlf]X-Online-Host: api-m.tiktok.com[crlf]X-Forward-Host: api-m.tiktok.com[crlf]Connection: Keep-Alive[crlf][crlf]").commit();
                prefs.edit().putBoolean("isSSH", true).apply();
            } else {
                // Other positions read payload n - 1 from ServerRepository, matching row n of
                // tweakList.
                JSONObject jsonObject = serverRepository.getPayloads().getJSONObject(position - 1);

                prefs.edit().putString("TweakName", jsonObject.getString("Name")).apply();
                prefs.edit().putString("pInfo", jsonObject.getString("Info")).apply();

                // org.json getBoolean also accepts the strings "true" and "false", which is how
                // the custom entries added by this class store these flags.
                boolean isSSL = jsonObject.getBoolean("isSSL");
                boolean paySSL = jsonObject.getBoolean("PAYSSL");

                // isSSL wins over PAYSSL when both are true. That branch stores type 3 and the SNI
                // and never reads Payload. PAYSSL alone stores type 4 with both payload and SNI,
                // and with neither flag type 2 stores only the payload; only that last branch
                // keeps SSH mode.
                if (isSSL) {
                    prefs.edit().putInt("tunnelType", 3).apply();
                    prefs.edit().putString("sslSNI", jsonObject.getString("SNI")).apply();
                    prefs.edit().putBoolean("isSSH", false).apply();
                } else if (paySSL) {
                    prefs.edit().putString("proxyPayload", jsonObject.getString("Payload")).apply();
                    prefs.edit().putInt("tunnelType", 4).apply();
                    prefs.edit().putString("sslSNI", jsonObject.getString("SNI")).apply();
                    prefs.edit().putBoolean("isSSH", false).apply();
                } else {
                    prefs.edit().putInt("tunnelType", 2).apply();
                    prefs.edit().putString("proxyPayload", jsonObject.getString("Payload")).apply();
                    prefs.edit().putBoolean("isSSH", true).apply();
                }
            }

            // Reached only when every read above succeeded. A missing field throws before this
            // line, leaving a mix of old and new keys and the previous icon.
            updateTweakIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the server list shown in the selection sheet
     */
    public void populateServerList() {
        // The list is cleared and refilled in place, so any adapter holding this same ArrayList
        // sees the new rows.
        try {
            if (serverList.size() > 0) {
                serverList.clear();
            }

            HashMap<String, String> hm2 = new HashMap<>();
            hm2.put("COUNTRY", "Random Server");
            hm2.put("FLAG", "icon.png");
            hm2.put("INFO", "Auto Select");
            // The random row always comes first, so positions line up with applyServerSelection,
            // which treats 0 as random.
            serverList.add(hm2);

            for (int i = 0; i < serverRepository.getServers().length(); i++) {
                JSONObject jsonObject = serverRepository.getServers().getJSONObject(i);
                String name = jsonObject.getString("Name");

                HashMap<String, String> hm = new HashMap<>();

                hm.put("COUNTRY", name);
                // The list's FLAG gets ".png" appended, while the ServerFLAG preference keeps the
                // raw value used for icon matching.
                hm.put("FLAG", jsonObject.getString("FLAG") + ".png");
                hm.put("INFO", jsonObject.getString("sInfo"));

                serverList.add(hm);
            }
        } catch (JSONException e) {
            // A bad entry stops the loop, leaving only the rows added before it.
            e.printStackTrace();
        }
    }

    /**
     * Fills the payload list shown in the selection sheet
     */
    public void populateTweakList() {
        try {
            if (tweakList.size() > 0) {
                tweakList.clear();
            }

            // Same layout as the server list but without FLAG; the direct row at 0 matches
            // applyTweakSelection treating position 0 as direct.
            HashMap<String, String> hm2 = new HashMap<>();
            hm2.put("COUNTRY", "Direct Connection");
            hm2.put("INFO", "Direct Data / Wifi");
            tweakList.add(hm2);

            for (int i = 0; i < serverRepository.getPayloads().length(); i++) {
                JSONObject jsonObject = serverRepository.getPayloads().getJSONObject(i);
                String name = jsonObject.getString("Name");

                HashMap<String, String> hm = new HashMap<>();

                hm.put("COUNTRY", name);
                hm.put("INFO", jsonObject.getString("Info"));

                tweakList.add(hm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void vibrateOnConnect() {
        // Reads the app's default preferences, not the ConfigManager ones. Vibration is on unless
        // "vibrate" is false, and this runs on both connect and disconnect.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean vibrateEnabled = prefs.getBoolean("vibrate", true);

        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200); // milliseconds
        }
    }

    /**
     * Compares the version in the update data with the installed one
     */
    public final boolean isUpdateAvailable(String data) {
        // data must be the decrypted update JSON. Its "Version" is compared with the installed
        // version by ServerRepository.isNewerVersion(new, old), and unparseable data or a missing
        // key returns false.
        try {
            String oldversion = serverRepository.getCurrentVersion();
            JSONObject jsonObject = new JSONObject(data);

            String newversion = jsonObject.getString("Version");

            return serverRepository.isNewerVersion(newversion, oldversion);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Countdown of the remaining access time
     */
    public final void startTimer() {
        // A CountDownTimer's length is fixed when it is created, so any change to remainingTime
        // needs a new timer; that is why addOneHour stops the old one and calls this again.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every tick saves the remaining time, so a killed process resumes from the last
                // whole second.
                remainingTime = millisUntilFinished;
                saveSavedTime();
                updateTimeText();
            }

            @Override
            public void onFinish() {
                // At zero, the timer is stopped with 0 saved and then the "time" file is cleared,
                // so the next startConnectionTimer grants a fresh hour.
                timerRunning = false;
                stopTimerAndSave();
                resetSavedTime();

                // The stop request reaches the service through the local broadcast manager with
                // AlberixService.ACTION_STOP.
                Intent intent = new Intent(AlberixService.ACTION_STOP);
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                // The user is told twice: by a notification that stays in the shade and by a
                // dialog on this screen.
                showOutOfTimeNotification();
                showOutOfTimeDialog();
            }
        };

        countDownTimer.start();
        timerRunning = true;
    }

    public final void stopTimerAndSave() {
        // Requires countDownTimer to be non-null. Callers test timerRunning first, which is only
        // true after startTimer has created a timer.
        countDownTimer.cancel();
        saveSavedTime();
        timerRunning = false;
    }

    public final void saveSavedTime() {
        SharedPreferences.Editor editor = getSharedPreferences("time", MODE_PRIVATE).edit();
        editor.putLong("SAVED_TIME", remainingTime);
        // apply writes in the background, but the in-memory value updates at once, so a read right
        // after sees the new time.
        editor.apply();
    }

    public final void loadSavedTime() {
        SharedPreferences prefs = getSharedPreferences("time", MODE_PRIVATE);
        remainingTime = prefs.getLong("SAVED_TIME", 0);
        // extraTime ends up equal to the loaded total, not to the amount last added.
        extraTime = remainingTime;
        updateTimeText();
    }

    public final void resetSavedTime() {
        SharedPreferences.Editor editor = getSharedPreferences("time", MODE_PRIVATE).edit();
        // Clears the whole "time" file, after which SAVED_TIME reads as the default 0.
        editor.clear();
        editor.apply();
    }

    public final void updateTimeText() {
        // Splits the milliseconds into hours, then minutes and seconds of the remainder. For
        // 5,025,000 ms: 1 h, then 1,425,000 ms left gives 23 min, then 45,000 ms left gives 45 s,
        // shown as "1h:23m:45s". There is no zero padding, so 3,605,000 ms reads "1h:0m:5s".
        long hr = TimeUnit.MILLISECONDS.toHours(remainingTime);
        long hrMillis = TimeUnit.HOURS.toMillis(hr);

        long min = TimeUnit.MILLISECONDS.toMinutes(remainingTime - hrMillis);
        long minMillis = TimeUnit.MINUTES.toMillis(min);

        long sec = TimeUnit.MILLISECONDS.toSeconds(remainingTime - hrMillis - minMillis);

        String timeFormatted = hr + "h:" + min + "m:" + sec + "s";

        timeRemainingText.setText(timeFormatted);
    }

    public final void showRenamePayloadDialog(String title) {
        View mView = getLayoutInflater().inflate(R.layout.rename_profile_dialog, null);
        EditText mName = mView.findViewById(R.id.rename_profile_name);
        // Strips the "(custom)" tag and trims, so "Fast (custom)" is offered as "Fast"; selectAll
        // then lets typing replace it.
        mName.setText(title.replace("(custom)", "").trim());
        mName.selectAll();
        // Both buttons share this listener, which acts only on the positive button.
        DialogInterface.OnClickListener dialogButtonClick = (dialogInterface, i) -> onRenameConfirmed(mName, dialogInterface, i);
        new AlertDialog.Builder(this)
                .setTitle("Rename Payload")
                .setView(mView)
                .setPositiveButton(R.string.rename_profile_yes, dialogButtonClick)
                .setNegativeButton(R.string.rename_profile_cancel, dialogButtonClick)
                .show();
    }

    public final void showDeletePayloadDialog(String title) {
        DialogInterface.OnClickListener dialogButtonClick = (dialog, which) -> onDeleteConfirmed(dialog, which);
        // The message shows the untagged name; only Confirm deletes.
        new AlertDialog.Builder(this)
                .setTitle("Delete Payload")
                .setMessage(title.replace("(custom)", "").trim())
                .setPositiveButton("Confirm", dialogButtonClick)
                .setNegativeButton(R.string.rename_profile_cancel, dialogButtonClick)
                .show();
    }

    private void onRenameConfirmed(EditText nameEdit, DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            String newTitle = nameEdit.getText().toString();
            renamePayload(newTitle);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            deleteCustomPayload();
        }
    }

    private void onConnectionLevelChanged(ConnectionLevel level) {
        // Runs on the main thread through mainHandler. Every level except no-network is handled
        // only while VpnStatus reports the tunnel as active.
        if (VpnStatus.isTunnelActive()) {
            if (level.equals(ConnectionLevel.LEVEL_CONNECTED)) {
                // On connect: shows an interstitial, vibrates, repaints the button and status
                // text, and starts or continues the countdown.
                showInterstitial();
                vibrateOnConnect();

                powerButtonBackground.setBackgroundResource(R.drawable.connected_gradient);
                startButton.setImageResource(R.drawable.antenna_light_3);
                statusText.setText("Connected !!");
                statusText.setTextColor(Color.parseColor(getString(R.color.connected_text)));
                startConnectionTimer();
            }
            if (level.equals(ConnectionLevel.LEVEL_NOTCONNECTED)) {
                showInterstitial();
                vibrateOnConnect();

                powerButtonBackground.setBackgroundResource(R.drawable.disconnect_light);
                statusText.setTextColor(Color.parseColor(getString(R.color.disconnect_text)));
                // On disconnect: stops the on-screen chronometer, saves the countdown, then
                // cancels and drops it, so the next connection builds a new timer from the saved
                // time.
                connectionTimer.stop();

                stopTimerAndDisconnect();

                // Safely cancel any pending countdown timers
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                statusText.setText(R.string.servicestop);
            }
            if (level.equals(ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED)) {
                statusText.setText(R.string.authenticating);
                statusText.setTextColor(Color.parseColor(getString(R.color.connected_text2)));
                startButton.setImageResource(R.drawable.antenna_light_2);
            }
            if (level.equals(ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET)) {
                statusText.setText(R.string.connecting);
                statusText.setTextColor(Color.parseColor(getString(R.color.connected_text2)));
                startButton.setImageResource(R.drawable.antenna_light_1);
            }
            if (level.equals(ConnectionLevel.LEVEL_AUTH_FAILED)) {
                statusText.setText(R.string.authfailed);
            }
            if (level.equals(ConnectionLevel.UNKNOWN_LEVEL)) {
                connectionTimer.stop();
                statusText.setText(R.string.disconnected);
                powerButtonBackground.setBackgroundResource(R.drawable.disconnect_light);
                statusText.setTextColor(Color.parseColor(getString(R.color.disconnect_text)));
                startButton.setImageResource(R.drawable.antenna_disconnect_light);
            }
        }

        // Checked outside the active-tunnel block, so loss of network is shown whether or not a
        // tunnel is running.
        if (level.equals(ConnectionLevel.LEVEL_NONETWORK)) {
            statusText.setText(R.string.nonetwork);
        }

    }

    /**
     * Shown only by a manual check whose response carries the error marker; the data argument is
     * not displayed.
     */
    public final void showErrorUpdateDialog(String data) {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.ic_error);
        titleText.setText("Error Update");
        messageText.setText("Please try again later");
        positiveText.setText("Ok, Close");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showInterstitial();
                    dialog2.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        dialog2.show();
    }

    /**
     * Shown only by a manual check that finds no newer version.
     */
    public final void showNoUpdateDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.ic_update);
        titleText.setText("No Update");
        messageText.setText("There is no new update available");
        positiveText.setText("Ok, Close");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showInterstitial();
                    dialog2.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        dialog2.show();
    }

    public final void addOneHour() {
        // Adds to the current remainingTime: with 20 minutes (1,200,000 ms) left, the stored total
        // becomes 4,800,000 ms, shown as "1h:20m:0s". A running countdown is stopped and saved
        // with that total, then a new one starts from it; a new one also starts when none was
        // running.
        addTime(ONE_HOUR);
        if (timerRunning) {
            stopTimerAndSave();
        }
        startTimer();
    }

    public final void addTime(long timeToAdd) {
        // Writes remainingTime plus the added amount to SAVED_TIME and reads it straight back, so
        // remainingTime and the label hold the new total on return.
        SharedPreferences prefs = getSharedPreferences("time", MODE_PRIVATE);
        extraTime = timeToAdd;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("SAVED_TIME", remainingTime + extraTime);
        editor.apply();

        loadSavedTime();
    }

    public final void createNotificationChannel(NotificationManager manager, String channelId) {
        // Only called on API 26 and above, where channels exist. Creating a channel whose id
        // already exists does not add a second one.
        NotificationChannel channel = new NotificationChannel(channelId, "Developer", NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(true);
        manager.createNotificationChannel(channel);
    }

    public final String formatBytes(double bytes) {
        // Thresholds are decimal but divisors are powers of 1024. 1,500,000 bytes passes 1e6 and
        // shows 1,500,000 / 1,048,576 = "1.43 MB"; 1,000 bytes shows "0.98 KB"; anything under
        // 1,000 is a bare integer such as "999". Formatting uses the default locale, so the
        // decimal mark may be a comma.
        float value = (float) bytes;
        float unit;
        String suffix;
        if (value >= 1.0E12F) {
            unit = 1.0995116E12F;
            suffix = "TB";
        } else if (value >= 1.0E9F) {
            unit = 1.0737418E9F;
            suffix = "GB";
        } else if (value >= 1.0E6F) {
            unit = 1048576.0F;
            suffix = "MB";
        } else {
            if (!(value >= 1000.0F)) {
                return String.format("%.0f", value);
            }
            unit = 1024.0F;
            suffix = "KB";
        }
        return String.format("%.2f %s", value / unit, suffix);
    }

    public final void showOutOfTimeNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);

        // From API 26 a notification needs a channel. The id is the package name plus ".zeus", and
        // the channel is created on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getPackageName() + ".zeus");
            createNotificationChannel(manager, getPackageName() + ".zeus");
        }

        builder.setContentTitle("Out of Time!")
                .setContentText("Return to App and Renew Access!")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icon);


        // getNotification is the older name for build(); the fixed id replaces any earlier
        // out-of-time notification.
        manager.notify(OUT_OF_TIME_NOTIFICATION_ID, builder.getNotification());
    }

    /**
     * The renew action takes the same route as the other renew dialogs: the wait dialog, then the
     * rewarded ad, whose reward adds an hour.
     */
    public final void showOutOfTimeDialog() {
        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.ic_clock);
        titleText.setText("Out Of Time");
        messageText.setText("Click renew access to watch advertisement.\n\nAlways renew your access to prevent this problem");
        positiveText.setText("Renew Access");

        final AlertDialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckingDialog();
                showRewardedAd();
                dialog2.dismiss();
            }
        });

        dialog2.show();
    }

    /**
     * Check for update
     * @param silent when true, nothing is shown if there is no update or the check fails
     */
    public final void checkForUpdate(boolean silent) {
        // UpdateChecker calls back with the raw response, which handleUpdateResponse interprets;
        // silent is passed to both.
        UpdateChecker updater = new UpdateChecker(this,
                response -> handleUpdateResponse(silent, response)
        );
        updater.check(silent);
    }

    /**
     * Handle update response
     * @param silent when true, nothing is shown if there is no update or the check fails
     * @param response the response from the server
     */
    private void handleUpdateResponse(boolean silent, String response) {
        try {
            // A response containing the error marker text counts as a failed fetch. Anything else
            // is decrypted with the key constants held in CircleImageView, and its version is
            // compared.
            if (!response.contains("Error on getting data")) {
                if (isUpdateAvailable(ConfigCipher.decrypt(CircleImageView.PLEX_SOURCE, CircleImageView.PLEX_KEY, response))) {
                    // The still-encrypted response is passed on; showUpdateDialog decrypts it
                    // again to read the notes and saves it unchanged.
                    showUpdateDialog(response);
                } else {
                    if (!silent) {
                        showNoUpdateDialog();
                    }
                }
            } else if (response.contains("Error on getting data")) {
                // Failures are shown only for manual checks. Any exception, such as a failed
                // decrypt, is printed, and nothing is shown even when not silent.
                if (!silent) {
                    showErrorUpdateDialog(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void showUpdateDialog(final String data) {
        try {
            // Only the release notes are read here. A JSONException keeps the releaseNotes from an
            // earlier call, or null on the first call.
            String json = ConfigCipher.decrypt(CircleImageView.PLEX_SOURCE, CircleImageView.PLEX_KEY, data);
            JSONObject updateObject = new JSONObject(json);
            releaseNotes = updateObject.getString("ReleaseNotes");
        } catch (JSONException e) {
            // keep the previous release notes
        }

        final View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);

        ImageView iconImage = mView.findViewById(R.id.icon);
        TextView titleText = mView.findViewById(R.id.title);
        TextView messageText = mView.findViewById(R.id.message);
        TextView positiveText = mView.findViewById(R.id.positiveTxt);

        iconImage.setImageResource(R.drawable.ic_update);
        titleText.setText("New Update!!");
        messageText.setText(releaseNotes);
        positiveText.setText("Update");

        final Dialog dialog2 = dialog.create();
        dialog2.setCancelable(true);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

        dialog2.show();

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Update overwrites Config.json in the app's files directory with the
                    // encrypted response. It then restarts this activity so onCreate rebuilds
                    // everything from scratch.
                    File file = new File(getFilesDir(), "Config.json");
                    OutputStream outStream = new FileOutputStream(file);
                    outStream.write(data.getBytes());
                    outStream.flush();
                    outStream.close();
                    recreateActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog2.show();
    }

    public final void renamePayload(String title) {
        try {
            // loadConfig and saveConfig read and write the whole config JSON; the change is made
            // on the loaded object and written back in one piece.
            JSONObject jsonObject = loadConfig(MainActivity.this);
            JSONArray jsonArray = jsonObject.getJSONArray("Networks");

            // The Networks index is TweakPos - 1 because row 0 of the payload list is the direct
            // connection.
            int pos = prefs.getInt("TweakPos", 0) - 1;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                String name = obj.getString("Name");
                if (i == pos) {
                    // The name is replaced by the new title plus " (custom)" whenever it differs.
                    // Stored "Fast (custom)" and title "Fast" differ, so the result is "Fast
                    // (custom)" again; a title identical to the stored name leaves it untouched.
                    if (!title.equals(name)) {
                        obj.put("Name", title + " (custom)");
                    }
                }
            }

            saveConfig(jsonObject);

            // Rebuilds the rows; the TweakName preference keeps the old name until the entry is
            // applied again.
            populateTweakList();

            Toast.makeText(MainActivity.this, "Payload Successfully Renamed!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each item carries an Intent whose extra holds the target: "Direct" for position 0,
        // otherwise the stored TweakName. onContextItemSelected reads it back through getMenuKey.
        Intent key = new Intent().putExtra("net.openvpn.openvpn.MENU_KEY", prefs.getInt("TweakPos", 0) == 0 ? "Direct" : prefs.getString("TweakName", ""));
        // The string resource ids serve as both the item ids and the titles, which is why
        // onContextItemSelected switches on R.string values.
        for (int id : new int[]{R.string.payload_context_menu_rename, R.string.payload_context_menu_delete, R.string.payload_context_menu_edit, R.string.payload_context_cancel}) {
            menu.add(0, id, 0, id).setIntent(key).setOnMenuItemClickListener(item -> {
                onContextItemSelected(item);
                return true; // handled: the intent only carries the key and is never started
            });
        }
    }

    public final String getMenuKey(MenuItem item) {
        // Returns null for a null item, an item without an Intent, or an Intent without the extra.
        if (item != null) {
            Intent intent = item.getIntent();
            if (intent != null) {
                return intent.getStringExtra("net.openvpn.openvpn.MENU_KEY");
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar items that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called, so back never finishes the activity directly. It shows
        // an interstitial if one is loaded, then the exit dialog.
        showInterstitial();
        showExitDialog();
    }

    public final void recreateActivity() {
        // Starting the same Intent before finishing gives a fresh instance.
        // overridePendingTransition(0, 0) removes the switch animation so it looks like an
        // in-place reload.
        startActivity(getIntent());
        finish();
        overridePendingTransition(0, 0);
    }

    public void toggleVpn(Activity activity) {
        // VpnStatus decides the direction: an active tunnel is stopped, otherwise LaunchVpn is
        // started.
        if (VpnStatus.isTunnelActive()) {
            // stop the tunnel
            VpnController.stopVpn(activity);
            // The selector rows are disabled when connecting and re-enabled on stop, so the
            // selection cannot change under a running tunnel.
            serverListLayout.setEnabled(true);
            tweakListLayout.setEnabled(true);

            //Stop the timer and disconnect
            stopTimerAndDisconnect();

            // Safely cancel any pending countdown timers
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } else {
            serverListLayout.setEnabled(false);
            tweakListLayout.setEnabled(false);

            ConfigManager configManager = new ConfigManager(activity);
            SharedPreferences settings = configManager.getPreferences();
            boolean inputPassword = settings.getBoolean("inputPassword", false);

            Intent intent = new Intent(activity, LaunchVpn.class);
            intent.setAction(Intent.ACTION_MAIN);

            // When ConfigManager reports the log window as hidden, LaunchVpn is told so through
            // this extra.
            if (configManager.isLogWindowHidden()) {
                intent.putExtra("com.slipkprojects.sockshttp.showNoLogWindow", true);
            }

            activity.startActivity(intent);
        }
    }

    public final void stopTimerAndDisconnect() {
        // Saves and stops the countdown only if it is running; connected is cleared in either
        // case.
        if (timerRunning) {
            stopTimerAndSave();
        }
        connected = false;
    }

    public final void deleteCustomPayload() {
        try {
            JSONObject jsonObject = loadConfig(MainActivity.this);

            // The target is Networks index TweakPos - 1, so TweakPos 3 removes index 2. At
            // TweakPos 0 the index is -1, nothing matches and the config is saved unchanged; the
            // context menu already refuses the direct row.
            int pos = prefs.getInt("TweakPos", 0) - 1;
            JSONArray jsonArray = jsonObject.getJSONArray("Networks");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Only one index can match, so the shift of later entries after a removal does not
                // affect the loop.
                if (i == pos) {
                    jsonArray.remove(i);
                }
            }
            saveConfig(jsonObject);

            populateTweakList();
            Toast.makeText(MainActivity.this, "Custom Payload Successfully Deleted!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void showAddSniDialog() {
        View mView = getLayoutInflater().inflate(R.layout.add_sni, null);
        final AlertDialog dialog2 = new AlertDialog.Builder(this).create();
        EditText payloadNameEdit = mView.findViewById(R.id.sni_name);
        TextView mTitle = findViewById(R.id.ctitle);
        sniEdit = mView.findViewById(R.id.add_sni);

        // In edit mode the fields are prefilled from the selected payload, but only when it has an
        // SNI; the " (custom)" tag is removed from the shown name.
        if (editingPayload) {
            try {
                JSONObject jsonObject = serverRepository.getPayloads().getJSONObject(prefs.getInt("TweakPos", 0) - 1);

                String name = jsonObject.getString("Name");

                if (jsonObject.has("SNI")) {
                    payloadNameEdit.setText(name.replace(" (custom)", ""));
                    sniEdit.setText(jsonObject.getString("SNI"));
                }
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // Set up dialog buttons
        dialog2.setButton(DialogInterface.BUTTON_POSITIVE, "Save", (dialogInterface, i) -> ignoreDialogClick(dialogInterface, i));

        // Override positive button click after show
        dialog2.setOnShowListener(dialogInterface -> {
            // The Save button exists only after show, so its listener is replaced in the show
            // callback. Unlike the one passed to setButton, a listener set directly on the button
            // does not dismiss the dialog, so a failed check keeps it open.
            bindSniSaveButton(dialog2, payloadNameEdit, dialogInterface);
        });

        // Cancel closes the dialog without saving.
        dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialogInterface, i) -> dismissDialog(dialog2, dialogInterface, i));

        dialog2.setTitle(null);
        dialog2.setView(mView);
        dialog2.show();
    }

    private void bindSniSaveButton(AlertDialog dialog, EditText nameEdit, DialogInterface dialogInterface) {
        // getButton returns the button only once the dialog has been shown, which is why this runs
        // from the show listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> saveSniEntry(nameEdit, dialog, v));
    }

    private void saveSniEntry(EditText nameEdit, AlertDialog dialog, View view) {
        String name = nameEdit.getText().toString();
        // sniEdit is the activity field set by the most recent showAddSniDialog.
        String sni = sniEdit.getText().toString();

        // The first failing rule sets the message, checked in this order: both empty, then name,
        // then SNI. On any error the dialog stays open.
        String error = null;
        if (name.isEmpty() && sni.isEmpty()) {
            error = "Field cannot be Empty!";
        } else if (name.isEmpty()) {
            error = "Name cannot be Empty!";
        } else if (sni.isEmpty()) {
            error = "SNI cannot be Empty!";
        }

        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        // editingPayload decides between changing the selected entry and appending a new one.
        if (editingPayload) {
            renamePayloadAndSni(name, sni);
        } else {
            addCustomSni(name, sni);
        }

        dialog.dismiss();
    }

    /**
     * No-op listener for setButton; the real Save handling is bound after show.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    private static void dismissDialog(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }

    private void onAddSniClick(View view) {
        // Clears edit mode so the SNI dialog opens empty and appends a new entry.
        editingPayload = false;
        showAddSniDialog();
    }

    private void onAddTweakClick(View view) {
        showAddTweakDialog();
    }

    private void onAddServerClick(View view) {
        showAddServerDialog();
    }

    private void onCustomPayloadClick(View view) {
        showCustomTweakDialog();
    }

    public void showCustomTweakDialog() {
        // A menu for adding an SNI entry, a payload or a server; each choice opens its own dialog
        // on top of this one.
        View mView = LayoutInflater.from(this).inflate(R.layout.custom_tweak, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setCancelable(true);
        dialog.setView(mView);

        final Dialog dialog2 = dialog.create();
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.show();

        mView.findViewById(R.id.sni).setOnClickListener(this::onAddSniClick);

        mView.findViewById(R.id.tweak).setOnClickListener(this::onAddTweakClick);

        mView.findViewById(R.id.add_server).setOnClickListener(this::onAddServerClick);
    }

    public final void showAddServerDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.add_server, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        EditText serverNameEdit = mView.findViewById(R.id.serverName_edit);
        TextView mTitle = findViewById(R.id.ctitle);
        // The edit fields are kept in activity fields and read when Save is pressed.
        serverInfoEdit = mView.findViewById(R.id.serverInfo_edit);
        serverIpEdit = mView.findViewById(R.id.serverIP_edit);
        serverPortEdit = mView.findViewById(R.id.serverPort_edit);
        sslPortEdit = mView.findViewById(R.id.serverSSLPort_edit);
        proxyIpEdit = mView.findViewById(R.id.proxyIP_edit);
        proxyPortEdit = mView.findViewById(R.id.proxyPort_edit);
        usernameEdit = mView.findViewById(R.id.serverUsername);
        passwordEdit = mView.findViewById(R.id.serverPassword);


        dialog.setView(mView);

        final AlertDialog dialog2 = dialog.create();

        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.show();

        TextView save = mView.findViewById(R.id.save1);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Save checks the fields in order and reports the first empty one; only a complete
                // form is saved and closes the dialog.
                String serverName = serverNameEdit.getText().toString();
                String serverInfo = serverInfoEdit.getText().toString();
                String serverIP = serverIpEdit.getText().toString();
                String serverPort = serverPortEdit.getText().toString();
                String serverSSLPort = sslPortEdit.getText().toString();
                String proxyIP = proxyIpEdit.getText().toString();
                String proxyPort = proxyPortEdit.getText().toString();
                String serverUser = usernameEdit.getText().toString();
                String serverPass = passwordEdit.getText().toString();

                if (!serverName.isEmpty()) {
                    if (!serverName.isEmpty()) {
                        if (!serverIP.isEmpty()) {
                            if (!serverPort.isEmpty()) {
                                if (!serverSSLPort.isEmpty()) {
                                    if (!proxyIP.isEmpty()) {
                                        if (!proxyPort.isEmpty()) {
                                            if (!serverUser.isEmpty()) {
                                                if (!serverPass.isEmpty()) {
                                                    addCustomServer(serverName, serverIP, serverPort, serverSSLPort, proxyIP, proxyPort, serverUser, serverPass);
                                                    dialog2.dismiss();
                                                } else {
                                                    Toast.makeText(MainActivity.this, "Password cannot be Empty!", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(MainActivity.this, "Username cannot be Empty!", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(MainActivity.this, "Proxy Port cannot be Empty!", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(MainActivity.this, "Proxy IP/Host cannot be Empty!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, "SSL Port cannot be Empty!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MainActivity.this, "Server Port cannot be Empty!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Server IP/Host cannot be Empty!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Server Name cannot be Empty!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Field cannot be Empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView cancel = mView.findViewById(R.id.cancel1);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });

        dialog2.setTitle(null);
        dialog2.setView(mView);
        dialog2.show();
    }

    public final void addCustomServer(String serverName, String serverIP, String serverPort, String serverSSLPort, String proxyIP, String proxyPort, String serverUser, String serverPass) {
        try {
            // Appends to the config's Servers array. The new entry always gets the generic flag
            // and the info "Custom Server", and its row in the server list is the array's old
            // length, because row 0 is the random server.
            JSONObject jsonObject = loadConfig(MainActivity.this);
            JSONArray jsonArray = jsonObject.getJSONArray("Servers");
            jsonArray.put(new JSONObject().put("Name", serverName).put("FLAG", "icon.png").put("sInfo", "Custom Server").put("ServerIP", serverIP).put("ServerPort", serverPort).put("SSLPort", serverSSLPort).put("ProxyIP", proxyIP).put("ProxyPort", proxyPort).put("ServerUser", serverUser).put("ServerPass", serverPass));
            saveConfig(jsonObject);

            populateServerList();

            Toast.makeText(MainActivity.this, "Custom Server Successfully Added!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void addCustomSni(String sniName, String sni) {
        try {
            JSONObject jsonObject = loadConfig(MainActivity.this);
            JSONArray jsonArray = jsonObject.getJSONArray("Networks");
            // isSSL is stored as the string "true", which getBoolean accepts, so
            // applyTweakSelection takes the SSL branch for this entry and never reads its Payload.
            jsonArray.put(new JSONObject().put("Name", sniName).put("SNI", sni).put("Payload", "ddd").put("isSSL", "true").put("PAYSSL", "false").put("Info", "ssl").put("PInfo", "Custom SNI"));
            saveConfig(jsonObject);

            populateTweakList();

            Toast.makeText(MainActivity.this, "Custom SNI Successfully Added!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void renamePayloadAndSni(String title, String newSni) {
        try {
            JSONObject jsonObject = loadConfig(MainActivity.this);
            // Uses the same TweakPos - 1 index as renamePayload.
            int position = prefs.getInt("TweakPos", 0) - 1;
            JSONArray jsonArray = jsonObject.getJSONArray("Networks");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String name = obj.getString("Name");
                // SNI is read from every entry, not only the target. An entry without one throws,
                // nothing is saved and the message is toasted; entries added by this class always
                // carry an SNI.
                String oldSni = obj.getString("SNI");
                if (i == position) {
                    // The name is retagged with " (custom)" when it differs, and the SNI is
                    // replaced when it differs.
                    if (!title.equals(name)) {
                        obj.put("Name", title + " (custom)");
                    }
                    if (!newSni.equals(oldSni)) {
                        obj.put("SNI", newSni);
                    }
                }
            }
            saveConfig(jsonObject);

            populateTweakList();
            Toast.makeText(MainActivity.this, "Custom SNI Successfully Edited! ", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void showAddTweakDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.add_tweak, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // payloadNameEdit and payloadEdit are activity fields, so the generator callback below can
        // write into the payload box.
        payloadNameEdit = mView.findViewById(R.id.add_payloadNameEditText);
        payloadEdit = mView.findViewById(R.id.add_myHTTPEditText);

        dialog.setCancelable(true);
        dialog.setView(mView);

        final AlertDialog dialog2 = dialog.create();

        dialog2.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.show();

        TextView generate = mView.findViewById(R.id.gen);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The generator opens on top. Its Save copies the generated text into the payload
                // box, and its Cancel changes nothing.
                ProfileEditFragment fragment = new ProfileEditFragment(MainActivity.this);
                fragment.setCancelButton("Cancel", new ProfileEditFragment.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });

                fragment.setSaveButton("Save", new ProfileEditFragment.OnSaveListener() {
                    @Override
                    public void onSave(String content) {
                        payloadEdit.setText(content);
                    }
                });

                // Show the payload generator
                fragment.show();
            }
        });

        TextView save = mView.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String payloadName = payloadNameEdit.getText().toString();
                String payload = payloadEdit.getText().toString();

                // Checks run in order: both empty, name empty, payload empty. Only a named,
                // non-empty payload is saved and closes the dialog.
                if (payloadName.isEmpty() && payload.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Field cannot be Empty!", Toast.LENGTH_SHORT).show();
                } else if (payloadName.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Name cannot be Empty!", Toast.LENGTH_SHORT).show();
                } else if (!payload.isEmpty()) {
                    addCustomPayload(payloadName, payload);
                    dialog2.dismiss();
                } else {
                    Toast.makeText(MainActivity.this, "Payload cannot be Empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public final void addCustomPayload(String payloadName, String payload) {
        try {
            JSONObject jsonObject = loadConfig(MainActivity.this);
            JSONArray jsonArray = jsonObject.getJSONArray("Networks");
            // Both flags are stored as the string "false", so applyTweakSelection takes the plain
            // branch: type 2 with this payload. The SNI "w" is stored, but that branch does not
            // read it.
            jsonArray.put(new JSONObject().put("Name", payloadName).put("SNI", "w").put("Payload", payload).put("isSSL", "false").put("PAYSSL", "false").put("Info", "Custom Payload"));
            saveConfig(jsonObject);

            populateTweakList();

            Toast.makeText(MainActivity.this, "Custom Payload Successfully Added!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void updateTrafficStats() {
        // Runs once a second on the main thread. Element 0 of the NetworkStats list is taken as
        // download and element 1 as upload, and both go to TrafficMonitor before the daily totals
        // are updated.
        boolean tunnelActive = VpnStatus.isTunnelActive();
        List<Long> downloadData = NetworkStats.getTraffic();
        long download = downloadData.get(0);
        long upload = downloadData.get(1);

        TrafficMonitor.update(download, upload);

        //Today Data Manager
        Calendar calendar = Calendar.getInstance();
        // The date key uses the default locale's month names. On the first poll with a new date
        // the file is cleared and the date stored, and that poll's counts are not added.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        String formattedDate = sdf.format(calendar.getTime());

        String todayDate = dailyPrefs.getString("today_date", "empty");
        SharedPreferences.Editor editor = dailyPrefs.edit();

        // On the same day each poll's values are added: totals of 2,000 down and 1,000 up plus a
        // poll of 50 and 20 become 2,050 and 1,020.
        if (todayDate.equals(formattedDate)) {
            long totalUploadData = dailyPrefs.getLong("UP_DATA", 0);
            long totalDownloadData = dailyPrefs.getLong("DOWN_DATA", 0);

            editor.putLong("UP_DATA", upload + totalUploadData); // Added upload data
            editor.putLong("DOWN_DATA", download + totalDownloadData); // Added download data
        } else {
            editor.clear();
            editor.putString("today_date", formattedDate);
        }
        editor.apply();

        // While the tunnel is active the totals are shown. While it is not, both are set back to 0
        // on every poll, and the labels keep their last shown values.
        if (tunnelActive) {
            bytesOutText.setText(formatBytes(dailyPrefs.getLong("UP_DATA", 0)));
            bytesInText.setText(formatBytes(dailyPrefs.getLong("DOWN_DATA", 0)));
        } else {
            dailyPrefs.edit().putLong("UP_DATA", 0).apply();
            dailyPrefs.edit().putLong("DOWN_DATA", 0).apply();
        }

        // One scheduled task is taken per poll and run with its own value when ready; poll must
        // never return null here.
        ScheduledTasks.Task task = ScheduledTasks.getInstance().poll();
        if (task.isReady()) {
            task.run(task.getValue());
        }
    }

    public final void startTrafficPolling() {
        // java.util.Timer runs its task on a background thread, first at once and then every
        // TRAFFIC_UPDATE_INTERVAL ms, so the work is posted to mainHandler before any view is
        // touched.
        trafficTimer = new Timer();
        trafficTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrafficStats();
                    }
                });
            }
        }, 0, TRAFFIC_UPDATE_INTERVAL);
    }

    /**
     * Start button starts or stops the VPN connection
     */
    @Override
    public void onClick(View v) {
        // The start button both starts and stops the tunnel.
        switch (v.getId()) {
            case R.id.activity_starterButtonMain:
                // Settings are written and the countdown set up before toggleVpn runs. When the
                // tunnel is already active, toggleVpn then saves and stops that countdown and
                // clears connected.
                applySelectedSettings();
                startConnectionTimer();

                // The chronometer restarts from zero on every press.
                connectionTimer.setBase(SystemClock.elapsedRealtime());
                connectionTimer.start();
                toggleVpn(this);
                break;
            case R.id.btnAddTime:

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.dialog_video));
                progressDialog.setTitle(getString(R.string.dialog_title));
                progressDialog.setCancelable(false);
                progressDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        Log.d(TAG, "CLI: onContextItemSelected");
        // The ids here are the string resource ids that onCreateContextMenu used as item ids.
        switch (aItem.getItemId()) {
            case R.string.payload_context_menu_rename: {
                String key = getMenuKey(aItem);
                if (key != null) {
                    // The direct row can be neither renamed nor deleted; returning false reports
                    // the item as not handled.
                    if (key.equals("Direct")) {
                        Toast.makeText(this, "You cannot rename the direct connection", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    showRenamePayloadDialog(key);
                }
                return true;
            }
            case R.string.payload_context_menu_delete: {
                String key = getMenuKey(aItem);
                if (key != null) {
                    if (key.equals("Direct")) {
                        Toast.makeText(this, "You cannot delete the direct connection", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    showDeletePayloadDialog(key);
                }
                return true;
            }
            case R.string.payload_context_menu_edit: {
                String key = getMenuKey(aItem);
                if (key != null) {
                    // Edit turns on edit mode and opens the payload dialog.
                    editingPayload = true;
                    showAddTweakDialog();
                }
                return true;
            }
            // The cancel items only close the menu.
            case R.string.payload_context_cancel:
                return true;
            case R.string.profile_context_cancel:
                return true;
        }

        return false;
    }

    /**
     * Serves pages that already exist in the activity layout, looked up by id rather than inflated
     * or added to the container.
     */
    public class TabPagerAdapter extends PagerAdapter {
        public final List<String> titles;

        public TabPagerAdapter(List<String> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Only one page is reported, so only position 0 is ever requested and the second title
            // is never used.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The id array has a single entry, tab1. Any position above 0 would be out of range,
            // which the count of 1 prevents.
            int tabId = (new int[]{R.id.tab1})[position];
            return MainActivity.this.findViewById(tabId);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so an identity comparison is the match test.
            return view == object;
        }
    }
}
