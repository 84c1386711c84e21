/*
 * Runs the converter's main screen. The user builds a shared list of media items from single
 * files, folders, recent files, incoming view intents or online links. Each item is probed through
 * the native methods backed by the codec library and cached in a DatabaseHandler store, then
 * ConvOptions collects settings from which ConvEngine builds the item's argument list. A run
 * converts one item at a time: convertNextFile starts the FFsummoner service and a polling thread
 * running rCycle, which reads the tail of the conversion log and posts each reading to mHandler on
 * the UI thread. mHandler turns readings into progress, estimate, size and status, and on the end
 * marker or an error code it joins the thread and calls convertNextFile again. cList, convPos,
 * isConverting, conversionAborted and workingThread are the state these paths share, and an abort
 * only sets conversionAborted, which the polling thread acts on in its next cycle.
 */
package com.garsalor.tc.vbeta;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalor.directorychooserdialog.DirectoryChooserDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ipaulpro.afilechooser.utils.FileUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Receives drawer item clicks itself through onNavigationItemSelected, while the list adapter,
 * dialogs and buttons call back into it through anonymous listeners that mostly read isConverting
 * to choose between idle and in-progress behaviour.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	static {
		// Must load before any native method declared below is called; the static block runs when
		// the class is first initialized, so a missing library fails there rather than at the
		// first probe.
		System.loadLibrary("codec");
	}

	/**
	 * Request codes for per-item option screens; unlike the private ones they are public, so code
	 * outside this class can start those screens for a result that lands in onActivityResult,
	 * where each reply carries the list position whose argument list is then rebuilt.
	 */
	public static final int REQUEST_AUDIO_OPTIONS = 99;
	public static final int REQUEST_CUT_FILE = 998;
	public static final int REQUEST_META_TAGS = 999;
	public static final int REQUEST_VIDEO_OPTIONS = 77;
	/**
	 * Static, so it outlives a single activity instance in the process, and onCreate empties it
	 * through clearMainList. updateListAdapter may replace the reference with a sorted list, so no
	 * copy of the reference should be kept across calls. The scan methods append to it from
	 * runnables posted to the UI thread, and applyGenConvStrings takes its last element as the one
	 * just added.
	 */
	public static List<ConvElement> cList = new ArrayList<ConvElement>();
	/**
	 * Set once write permission is held, in onCreate or onRequestPermissionsResult; the scan
	 * methods join it directly with a hashed name and .jpg, so it serves as a full path prefix for
	 * thumbnails.
	 */
	public static String thumbDir = null;
	/**
	 * Written by detectVersionType from a signature check; it picks the key or star icon in the
	 * action bar and decides whether the interstitial is loaded when write permission is granted.
	 */
	public static boolean IS_FREE = true;
	private static final int REQUEST_CHOOSER = 111;
	private static final int REQUEST_FOLDERMEDIA_CONVOPTS = 444;
	private static final int REQUEST_ONLINEMEDIA_CONVOPTS = 555;
	private static final int REQUEST_PERMISSION_INTERNET = 14;
	private static final int REQUEST_PERMISSION_READ_EXTERNAL = 12;
	private static final int REQUEST_PERMISSION_WRITE_EXTERNAL = 13;
	private static final int REQUEST_SETTINGS = 222;
	private static final int REQUEST_SINGLEMEDIA_CONVOPTS = 333;
	/**
	 * Filled in onCreate with the device's first supported ABI in parentheses on Lollipop and
	 * later, or an empty string otherwise, and shown with appVer and appCodename in the info
	 * dialog.
	 */
	private static String appABI;
	private static String appCodename;
	private static String appVer;
	private Context mainContext = null;
	//Handlers
	private Handler mHandler = null;
	/**
	 * The polling thread of the item being converted; convertNextFile creates a new one per item
	 * and mHandler joins it when the end marker or an error code arrives.
	 */
	private Thread tConvert = null;
	/**
	 * One Runnable reused for every item's polling thread; it keeps no per-item state of its own
	 * and reads the activity's fields instead.
	 */
	private Runnable rCycle = null;
	/**
	 * Length of output expected for the current item, in the same unit as the seconds parsed from
	 * the log's time= field; initTimeVars derives it from the media duration and the trim bounds,
	 * and mHandler skips the percentage division while it is zero.
	 */
	private long ffmpegTotal = 0;
	private long timeToEnd = 0;
	/**
	 * Whole seconds of output written so far, from the latest time= reading; percentage is
	 * percTotal × 100 / ffmpegTotal, capped at 100, so 90 of 360 gives 25.
	 */
	private long percTotal = 0;
	private long percentage = 0;
	private double totalSize = 0;
	/**
	 * Three pairs of earlier (pDurationN) and later (aDurationN) elapsed-time samples form a
	 * sliding window for the remaining-time estimate in mHandler; each deltaN is one pair's
	 * advance and delta is their average.
	 */
	private double pDuration1 = 0;
	private double aDuration1 = 0;
	private double delta1 = 0;
	private double pDuration2 = 0;
	private double aDuration2 = 0;
	private double delta2 = 0;
	private double pDuration3 = 0;
	private double aDuration3 = 0;
	private double delta3 = 0;
	private double delta = 0;
	private double remaining = 0;
	private String backTimeToEnd = "";
	/**
	 * Last output size text cut from the log, such as 2048kB; initTimeVars sets it to null for
	 * each item, mHandler and the polling thread fill it, and while it is null the completion
	 * branch falls back to a file length.
	 */
	private String sizeString = "";
	/**
	 * The element, settings, status and media of the item at convPos, set together by
	 * convertNextFile before its polling thread starts; mHandler dereferences currentConvSTS and
	 * currentConvPars on every message.
	 */
	private ConvElement currentConvElement = null;
	private ConvPars currentConvPars = null;
	private ConvStatus currentConvSTS = null;
	private MediaFile currentMediaFile = null;
	//Conversions vars
	private int completedConversions = 0;
	/**
	 * Counters for the summary dialog: resetConvVars zeroes them at the start of a run and
	 * countFinishedConversions adds one per item whose status is 1 (completed) or 2 (error).
	 */
	private int errorConversions = 0;
	private SharedPreferences.Editor editPref;
	/**
	 * Notification and screen behaviour read from preferences in initPrefsAndCo, which onCreate
	 * calls once per activity instance.
	 */
	private boolean vibrate;
	private boolean playSounds;
	private boolean showLights;
	private boolean keepOn = false;
	/**
	 * Chooses between the app's own MediaChooserActivity (true, the default) and the system
	 * content picker when adding a single file.
	 */
	private boolean useDefMediaSel;
	/**
	 * When true, updateListAdapter re-sorts cList by name on every refresh, so manual moves and
	 * insertion order do not survive the next refresh.
	 */
	private boolean orderByName;
	/**
	 * Folder every output path is built in; initPrefsAndCo fills it from the DEFAULT_OUTPUT_FOLDER
	 * preference or, on first run, from external storage plus a base folder name, and stores that
	 * default back.
	 */
	private String defaultOutputFolder = "";
	//Notifications vars
	private NotificationManager mNotificationManager;
	/**
	 * One builder per item: convertNextFile sets it to null so the next message creates a fresh
	 * one on the channel, and every notification here is posted under id 0, so progress,
	 * completion and error notices replace one another.
	 */
	private NotificationCompat.Builder mBuilder;
	/**
	 * LED on and off times in milliseconds passed to setLights: 200 on with 1500 off during
	 * progress and 3000 off for final states, or all zero when lights are turned off.
	 */
	private int lightOn;
	private int lightOff15;
	private int lightOff30;
	/**
	 * Which of three animation frames the progress notification shows next; each progress message
	 * advances it 0, 1, 2 and back to 0.
	 */
	private int iconCount;
	/**
	 * Channel id shared by createChannel and every builder; on Android O and later a notification
	 * whose channel does not exist is not shown, which is why onCreate creates the channel before
	 * any conversion.
	 */
	private String NOTIFICATION_CHANNEL = "VIDEOCONVERTER_CHANNEL";
	//Sounds Uri
	private Uri soundURI;
	/**
	 * Sound resource URIs built in initPrefsAndCo; soundURI takes one of them, or null when sounds
	 * are off, just before each final notification.
	 */
	private Uri soundCompleted;
	private Uri soundAbort;
	private Uri soundError;
	//Conversion counters
	private long startConvMilli;
	/**
	 * startConvMilli is set once per run by startStopConversion; both the per-item database record
	 * and the summary's total time are measured from it.
	 */
	private long endConvMilli;
	private long totalConvDuration;
	/**
	 * Clock hour, minute and second at an item's start and end, and their difference, computed
	 * with borrowing in mHandler to word how long an item took.
	 */
	private int startHour;
	private int startMin;
	private int startSec;
	private int endHour;
	private int endMin;
	private int endSec;
	private int convHour;
	private int convMin;
	private int convSec;
	private Calendar now;
	//Shared Preferences
	private SharedPreferences preferences;
	/**
	 * Created for each error and used by that error's log upload thread.
	 */
	private MyFTPClient ftpclient = null;
	private List<MediaFile> selectedMediaFiles = new ArrayList<MediaFile>();
	/**
	 * isConverting tells UI handlers whether a run is active; conversionAborted is set from the UI
	 * and read by the polling thread and convertNextFile; workingThread is true while the polling
	 * loop runs and mHandler reads it to decide whether to start the next item.
	 */
	private boolean isConverting = false;
	private boolean conversionAborted = false;
	private boolean appExited = false;
	private boolean workingThread = false;
	/**
	 * Index into cList of the item being converted; -1 means no run, and convertNextFile
	 * increments it before use, so a run starts at 0.
	 */
	private int convPos = -1;
	//Logs directory
	private String LOG_PATH;
	private int TIP_COUNTER = 0;
	private String dataDirectory = null;
	/**
	 * Describes the most recent add action; its type selects the ConvOptions mode, which elements
	 * applyGenConvStrings configures and what removeLastMediaFiles takes back when the options
	 * screen is cancelled.
	 */
	private InputVars inputObj = new InputVars();
	private int threadsNumber;
	/**
	 * Folder the directory chooser opens in; addFolderProc stores each chosen folder here.
	 */
	private String initialPath = "";
	/**
	 * Settings returned by ConvOptions; applyGenConvStrings gives each affected element its own
	 * clone, so later per-item edits stay separate.
	 */
	private ConvPars selConvPars = null;
	private Bitmap bm;
	/**
	 * Files visited by the folder import, including ones skipped as already listed; written by the
	 * import thread and read by runnables posted to the UI thread.
	 */
	private int scanCount = 0;
	private DatabaseHandler db = null;
	private AlertDialog rateAlert;
	private ProgressDialog scanDialog;
	/**
	 * 1 when the signature check matches, else 0; it picks the version label in the info dialog.
	 */
	private int paid = 0;
	private boolean showVersionNumber = true;
	/**
	 * Created by setupAds on the free path, so they stay null in the paid case; onDestroy checks
	 * bannerView before destroying it.
	 */
	private AdView bannerView;
	private InterstitialAd interstitialAd;
	private AdSize bannerSize;
	private DrawerLayout mDrawer = null;
	/**
	 * Set when a probe or cached lookup succeeds; if it is still true when the options menu is
	 * built, initActionMenu shows the ready icon and clears it.
	 */
	private boolean scanSuccess = false;
	/**
	 * Set by a first back press; the next back press, with the drawer and the button menu closed,
	 * leads to exit or the rate dialog.
	 */
	private boolean doubleBack = false;
	RelativeLayout rContainer;
	/**
	 * Read from an integer resource in setupAds: 0 picks the 50-high banner and 1 or more the
	 * 90-high one, while -1 means the resource has not been read yet.
	 */
	private int isTablet = -1;

	//RecyclerView Variables
	private RecyclerView rList;
	private ListAdapter listAdapt;
	private LinearLayout lAddMedia;
	private TextView tAddMedia;
	private ImageView iAddMedia;
	private NavigationView navigationView;
	/**
	 * interstitialShown limits the interstitial to one showing per activity instance;
	 * hideInterstitial, when true, keeps setupAds from loading it.
	 */
	private boolean interstitialShown = false;
	private boolean hideInterstitial = false;

	//FABS
	private FloatingActionButton fabPause;
	private FloatingActionButton fabAddSingleMedia;
	private FloatingActionButton fabAddFolder;
	private FloatingActionButton fabAddOnlineMedia;
	private FloatingActionButton fabStartConversion;
	private FloatingActionMenu mFabMenu;

	/**
	 * Both listeners route by isConverting at the moment of the tap: the edit dialog while idle
	 * and the reduced in-progress dialog during a run; a long press does the same as a short tap.
	 */
	ListAdapter.OnItemClickListener listener = new ListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if (!isConverting) {
				openMediaItemDialog(position);
			} else {
				openMediaItemConvDialog(position);
			}
		}
	};

	ListAdapter.OnLongClickListener listener2 = new ListAdapter.OnLongClickListener() {

		@Override
		public void onItemLongClick(View view, int position) {
			if (!isConverting) {
				openMediaItemDialog(position);
			} else {
				openMediaItemConvDialog(position);
			}
		}
	};
	/**
	 * Both stay null until onCreateOptionsMenu runs, which can come after a scan has finished;
	 * changeActionMenuIcon checks actionMenuImage in its idle cases for that reason.
	 */
	private Menu actionMenu = null;
	private ImageView actionMenuImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is started before the layout is set, so it is active while the screen is
		// built.
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
		setContentView(R.layout.activity_main);

		Toolbar mtoolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mtoolbar);

		fabPause = findViewById(R.id.fPause);
		fabAddSingleMedia = findViewById(R.id.fAddSingleFile);
		fabAddFolder = findViewById(R.id.fAddFolder);
		fabAddOnlineMedia = findViewById(R.id.fAddOnlineMedia);
		fabStartConversion = findViewById(R.id.fStartConversion);
		mFabMenu = findViewById(R.id.mAddMediaNConvert);
		initFABS();

		mDrawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, mDrawer, mtoolbar, R.string.drawer_open, R.string.drawer_close);
		mDrawer.addDrawerListener(toggle);
		// syncState matches the toolbar's drawer indicator to the drawer's current open or closed
		// state.
		toggle.syncState();
		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// A null tint list shows the drawer icons in their own colours instead of one shared tint.
		navigationView.setItemIconTintList(null);

		mainContext = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
		}

		initPrefsAndCo();
		appVer = getString(R.string.app_version);
		appCodename = getString(R.string.app_codename);

		// The package lookup's result is not used; if it throws, appABI is left empty. From
		// Lollipop on, SUPPORTED_ABIS lists the device's ABIs in order of preference, and the
		// first one is shown.
		if (showVersionNumber) {
			String abi;
			try {
				getPackageManager().getPackageInfo(getPackageName(), 0);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					abi = Build.SUPPORTED_ABIS[0];
					appABI = " (" + abi + ")";
				} else {
					appABI = "";
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				appABI = "";
			}
		}

		initHandler();
		initRunnable();

		// The adapter wraps cList as it is now; updateListAdapter and the scan methods later build
		// fresh adapters instead of notifying this one.
		listAdapt = new ListAdapter(cList, false, isConverting, MainActivity.this);
		listAdapt.SetOnItemClickListener(listener);
		listAdapt.SetOnLongClickListener(listener2);
		rList = findViewById(R.id.rList);
		lAddMedia = findViewById(R.id.lAddYourFirstMedia);
		tAddMedia = findViewById(R.id.tAddYourFirstMedia);
		iAddMedia = findViewById(R.id.iAddMedia);
		// The prompt is a format string filled with a character built from a Unicode code point;
		// tapping either the text or the image opens the add dialog.
		tAddMedia.setText(String.format(getString(R.string.cmon_add_media), Utils.getEmojiByUnicode(0x2795)));
		tAddMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddMediaDialog();
			}
		});
		iAddMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddMediaDialog();
			}
		});
		LinearLayoutManager llm = new LinearLayoutManager(this);
		rList.setLayoutManager(llm);
		// A fixed size lets the RecyclerView skip measuring itself again when item content
		// changes.
		rList.setHasFixedSize(true);
		rList.setAdapter(listAdapt);

		dataDirectory = Utils.getDataDir(this);

		// Without write permission the thumbnail folder can't be made yet;
		// onRequestPermissionsResult makes it once the grant arrives.
		if (!requiresPermission()) {
			thumbDir = Utils.checkThumbFolder(MainActivity.this);
		}
		requestPermission();
		// cList is static and may still hold items from an earlier instance in the same process,
		// so the screen starts from an empty list.
		clearMainList();

		// The launch intent is handled only on a fresh start, so an activity recreated from saved
		// state does not add its file a second time.
		if (savedInstanceState == null) {
			// New activity
			Intent intent = getIntent();
			evokate(intent);
		}
	}

	@Override
	public void onDestroy() {
		// The banner exists only on the free path, so it may be null here.
		if (bannerView != null) {
			bannerView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(Utils.TAG, "Got an intent: " + intent.toString());
		if (!isConverting) {
			evokate(intent);
		} else {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Toast.makeText(this, getString(R.string.operation_not_permitted_during_conversion), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void addTestDevices() {
		// Device ids from an array resource are registered with the ad settings, so those devices
		// are served test ads.
		List<String> testDevices = Arrays.asList(getResources().getStringArray(R.array.fb_tdevices));
		AdSettings.addTestDevices(testDevices);
	}

	private void setupAds() {
		// Called from detectVersionType's free branch, which runs every time the options menu is
		// built.
		isTablet = getResources().getInteger(R.integer.istablet);
		if (isTablet == 0) {
			bannerSize = AdSize.BANNER_HEIGHT_50;
		} else if (isTablet >= 1) {
			bannerSize = AdSize.BANNER_HEIGHT_90;
		}

		rContainer = findViewById(R.id.adViewContainer);
		bannerView = new AdView(this, getString(R.string.facebook_banner), bannerSize);
		rContainer.addView(bannerView);
		bannerView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e(Utils.TAG, "Banner error: " + adError.getErrorMessage());
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		addTestDevices();
		bannerView.loadAd();

		interstitialAd = new InterstitialAd(this, getString(R.string.facebook_int));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			// Shows the interstitial as soon as it loads, at most once per activity instance, so a
			// later load does not show it again.
			@Override
			public void onAdLoaded(Ad ad) {
				if (!interstitialShown) {
					interstitialAd.show();
					interstitialShown = true;
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		// While write permission is still pending, loading waits for onRequestPermissionsResult,
		// which loads the interstitial when the grant arrives on the free version.
		if (hideInterstitial == false) {
			if (!requiresPermission()) {
				interstitialAd.loadAd();
			}
		}
	}

	private void evokate(Intent intent) {
		if (intent == null) {
			return;
		}
		// Figure out what to do based on the intent type
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String inputURI = intent.getDataString();
			Uri fileUri = Uri.parse(inputURI);
			String filePath;
			if (fileUri.toString().contains("/external/video/media/") || fileUri.toString().contains("/external/audio/media/")) {
				filePath = Utils.getFilePathFromContentUri(fileUri, getContentResolver());
			} else if (Utils.URIHasOnlineProtocolScheme(inputURI)) {
				filePath = inputURI;		// an online link keeps its scheme
			} else {
				filePath = fileUri.getPath();
			}
			Log.i(Utils.TAG, "EvoKation of: " + inputURI);

			// A local file is probed on the calling thread, which is the UI thread for onCreate
			// and onNewIntent; an online link goes to a worker, and addOnlineMedia sets inputType
			// to online itself.
			inputObj.inputURI = filePath;
			if (Utils.URIHasOnlineProtocolScheme(filePath) == false) {
				File currentFile = new File(filePath);
				inputObj.inputType = InputType.TYPE_SINGLEMEDIA;
				scanNAddSingleMedia(currentFile.getName(), currentFile.getParent());
			} else {
				new Thread(new Runnable() {
					public void run() {
						addOnlineMedia(filePath);		// the link is probed off the UI thread
					}
				}).start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		actionMenu = menu;
		initActionMenu();
		return true;
	}

	/**
	 * detectVersionType runs first so IS_FREE is current when the first icon is chosen: a key on
	 * the free version, opening the purchase dialog, and a star on the paid one, opening the store
	 * page.
	 */
	private void initActionMenu() {
		detectVersionType();

		LayoutInflater inflater = LayoutInflater.from(this);
		ImageView iUpgrade = (ImageView) inflater.inflate(R.layout.menu_item, null);
		if (IS_FREE) {
			iUpgrade.setImageResource(R.drawable.ic_vpn_key_white_24dp);
		} else {
			iUpgrade.setImageResource(R.drawable.ic_star_24dp);
		}
		actionMenu.getItem(0).setActionView(iUpgrade);
		iUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IS_FREE) {
					showPROKEYDialog();
				} else {
					Utils.openLinkCustom(MainActivity.this, getString(R.string.app_market_link), getString(R.string.app_store_link));
				}
			}
		});
		actionMenuImage = (ImageView) inflater.inflate(R.layout.menu_item, null);
		actionMenuImage.setImageResource(R.drawable.ic_add_white_24dp);
		actionMenu.getItem(1).setActionView(actionMenuImage);
		// The second action view does three jobs by state: it aborts while converting, starts a
		// run when items are listed, and opens the add dialog when the list is empty.
		actionMenuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConverting) {
					conversionAbortedByUser();
				} else {
					if (cList.size() > 0) {
						startStopConversion();
					} else {
						openAddMediaDialog();
					}
				}

			}
		});
		// A scan that finished before the menu existed couldn't change the icon, so the ready icon
		// is applied now and the flag is cleared.
		if (scanSuccess) {
			changeActionMenuIcon(1);
			scanSuccess = false;
		}
	}

	/**
	 * Posts to the UI thread because scan workers call it. 0 is the empty state with the add icon,
	 * 1 the ready state with the sync icon, and 2 the start of a run, where the icon spins once
	 * and ends as a pause icon. States 0 and 1 also restore drawer item 0, which
	 * startStopConversion turns into the abort entry.
	 */
	private void changeActionMenuIcon(final int count) {
		runOnUiThread(new Runnable() {
			public void run() {
				switch (count) {
					case 0:
						if (actionMenuImage != null) {
							actionMenuImage.setImageResource(R.drawable.ic_add_white_24dp);
						}
						navigationView.getMenu().getItem(0).setIcon(R.drawable.ic_plus);
						navigationView.getMenu().getItem(0).setTitle(getString(R.string.new_file));
						break;
					case 1:
						if (actionMenuImage != null) {
							actionMenuImage.setImageResource(R.drawable.ic_sync_black_24dp);
						}
						navigationView.getMenu().getItem(0).setIcon(R.drawable.ic_plus);
						navigationView.getMenu().getItem(0).setTitle(getString(R.string.new_file));
						break;
					case 2:
						final Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_refresh);
						animation.setRepeatCount(0);
						animation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation a) {
							}

							public void onAnimationRepeat(Animation a) {
							}

							public void onAnimationEnd(Animation a) {
								actionMenuImage.setImageResource(R.drawable.ic_pause_white_24dp);
							}
						});
						actionMenuImage.startAnimation(animation);

						break;
					default:
						break;
				}
			}
		});
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Drawer item 0 clears the list and adds media when idle, and aborts during a run, because
		// startStopConversion requests an abort whenever isConverting is true.
		if (id == R.id.nav_add_media) {
			if (!isConverting) {
				cList.clear();
				if (cList.size() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							fabStartConversion.setVisibility(View.GONE);
						}
					});
					changeActionMenuIcon(0);
				}
				updateListAdapter();
				openAddMediaDialog();
			} else {
				startStopConversion();
			}
		} else if (id == R.id.nav_cli) {
			Intent fcli = new Intent(MainActivity.this, FFmpegCLI.class);
			startActivity(fcli);
		} else if (id == R.id.nav_recent_files) {
			openRecentFilesDialog();
		} else if (id == R.id.nav_completed_convs) {
			Intent cconv = new Intent(MainActivity.this, CompletedConvsActivity.class);
			startActivity(cconv);
		} else if (id == R.id.nav_prokey) {
			// The same entry opens the key purchase link on the free version and a dialog of
			// official links on the paid one, where detectVersionType has relabelled it.
			if (IS_FREE) {
				Utils.openLinkCustom(MainActivity.this, getString(R.string.pro_key_market), getString(R.string.pro_key_link));
			} else {
				final AlertDialog d = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog)).setPositiveButton(android.R.string.ok, null).setTitle(getString(R.string.garsalor_official_links_title)).setMessage(Html.fromHtml(String.format(getString(R.string.garsalor_official_links_text), getString(R.string.garsalor_bugtracker), getString(R.string.garsalor_forum), getString(R.string.garsalor_email1), getString(R.string.garsalor_email2), getString(R.string.garsalor_facebook), getString(R.string.garsalor_twitter), getString(R.string.garsalor_youtube), getString(R.string.garsalor_googleplus)))).create();
				// The message view exists only once the dialog is shown, so its links are made
				// clickable after show().
				d.show();
				((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else if (id == R.id.nav_settings) {
			Intent settings = new Intent(MainActivity.this, Settings.class);
			startActivityForResult(settings, REQUEST_SETTINGS);
		} else if (id == R.id.nav_info) {
			openInfoDialog();
		} else if (id == R.id.nav_exit) {
			// Exit during a run asks first, since appClose aborts the conversion; when idle the
			// rate dialog appears unless it was turned off, and both of its buttons close the app.
			if (isConverting) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NewDialog));
				builder.setTitle(getString(R.string.app_close_abort_title));
				builder.setMessage(getString(R.string.app_close_abort_text));
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface p1,
							int p2) {
						appClose();
					}
				});
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface p1,
							int p2) {
					}
				});
				builder.show();
			} else {
				if (preferences.getBoolean("RATEALERT_DISABLED", false) == false) {
					showRateDialog();
				} else {
					appClose();
				}
			}
		}

		// Every drawer choice falls through to here, so the drawer closes whichever item was
		// picked.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CHOOSER:
				if (resultCode == RESULT_OK) {
					Bundle mBundle = data.getExtras();
					if (mBundle != null) {
						if (mBundle.getParcelableArrayList("SELPREVIEW") != null) {
							ArrayList<MediaPreview> previewList = mBundle.getParcelableArrayList("SELPREVIEW");
							if (previewList.size() > 0) {
								if (previewList.size() == 1) {
									inputObj.inputURI = previewList.get(0).getMediaFile().toString();
									inputObj.inputType = InputType.TYPE_SINGLEMEDIA;
									List<String> nameNParentDir = Utils.extractFileNameNParentDir(inputObj.inputURI);
									if (Utils.convListHasMedia(cList, nameNParentDir.get(0), nameNParentDir.get(1)) == false) {
										scanNAddSingleMedia(nameNParentDir.get(0), nameNParentDir.get(1));
									} else {
										Toast.makeText(MainActivity.this, getString(R.string.media_already_added), Toast.LENGTH_LONG).show();
									}
								} else {
									List<File> list = new ArrayList<>();
									for (MediaPreview preview : previewList) {
										list.add(new File(preview.getMediaFile()));
									}
									// importMediasFolder works from inputMedias; inputURI gets the
									// storage root with doubled slashes collapsed, so /storage//x
									// becomes /storage/x.
									inputObj.inputURI = Environment.getExternalStorageDirectory().toString();
									inputObj.inputType = InputType.TYPE_MEDIAFOLDER;
									inputObj.inputURI = inputObj.inputURI.replaceAll("//", "/");
									inputObj.inputMedias = list;
									importMediasFolder(inputObj.inputMedias);
								}
							}
						} else {
							ArrayList<MediaPreview> previewList = mBundle.getParcelableArrayList("BROWSE_FILE");
							if (previewList.size() > 0) {
								inputObj.inputURI = previewList.get(0).getMediaFile().toString();
								inputObj.inputType = InputType.TYPE_SINGLEMEDIA;
								List<String> nameNParentDir = Utils.extractFileNameNParentDir(inputObj.inputURI);
								if (Utils.convListHasMedia(cList, nameNParentDir.get(0), nameNParentDir.get(1)) == false) {
									scanNAddSingleMedia(nameNParentDir.get(0), nameNParentDir.get(1));
								} else {
									Toast.makeText(MainActivity.this, getString(R.string.media_already_added), Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Uri uri = data.getData();
						// Only paths that resolve to a local file are accepted; a null or
						// non-local path ends the result without a message.
						String path = FileUtils.getPath(this, uri);
						if (path != null && FileUtils.isLocal(path)) {
							inputObj.inputURI = path;
							inputObj.inputType = InputType.TYPE_SINGLEMEDIA;
							List<String> nameNParentDir = Utils.extractFileNameNParentDir(inputObj.inputURI);
							if (Utils.convListHasMedia(cList, nameNParentDir.get(0), nameNParentDir.get(1)) == false) {
								scanNAddSingleMedia(nameNParentDir.get(0), nameNParentDir.get(1));
							} else {
								Toast.makeText(MainActivity.this, getString(R.string.media_already_added), Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			// The three option-screen results share handling: OK stores the returned settings and
			// builds argument lists for what was just added, while any other result removes what
			// was just added through removeLastMediaFiles.
			case REQUEST_FOLDERMEDIA_CONVOPTS:
				if (resultCode == RESULT_OK) {
					selConvPars = data.getExtras().getParcelable("CONVOPTS");
					applyGenConvStrings();
				} else {
					removeLastMediaFiles();
				}
				break;
			case REQUEST_SINGLEMEDIA_CONVOPTS:
				if (resultCode == RESULT_OK) {
					selConvPars = data.getExtras().getParcelable("CONVOPTS");
					applyGenConvStrings();
				} else {
					removeLastMediaFiles();
				}
				break;
			case REQUEST_ONLINEMEDIA_CONVOPTS:
				if (resultCode == RESULT_OK) {
					selConvPars = data.getExtras().getParcelable("CONVOPTS");
					applyGenConvStrings();
				} else {
					removeLastMediaFiles();
				}
				break;
			// Per-item screens return the edited position, and only that element's argument list
			// is rebuilt, from the settings the screen edited.
			case REQUEST_VIDEO_OPTIONS:
				if (resultCode == RESULT_OK) {
					int videoPosition = data.getExtras().getInt("VIDEO_POSITION");
					applyGenConvStringsToSingleElement(videoPosition);
				}
				break;
			case REQUEST_CUT_FILE:
				if (resultCode == RESULT_OK) {
					int videoPosition = data.getExtras().getInt("TRIM_POSITION");
					applyGenConvStringsToSingleElement(videoPosition);
				}
				break;
			case REQUEST_AUDIO_OPTIONS:
				if (resultCode == RESULT_OK) {
					int audioPosition = data.getExtras().getInt("AUDIO_POSITION");
					applyGenConvStringsToSingleElement(audioPosition);
				}
				break;
			case REQUEST_META_TAGS:
				if (resultCode == RESULT_OK) {
					int metaPosition = data.getExtras().getInt("META_POSITION");
					applyGenConvStringsToSingleElement(metaPosition);
				}
				break;
		}
	}

	/**
	 * Requests write access only; its answer arrives in onRequestPermissionsResult under
	 * REQUEST_PERMISSION_WRITE_EXTERNAL. Before Android M permissions are granted at install, so
	 * requiresPermission reports false there.
	 */
	private boolean requestPermission() {
		boolean permissionRequested = false;
		if (requiresPermission()) {
			requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL);
			Log.i(Utils.TAG, "Requesting permissions!");
			permissionRequested = true;
		}
		return permissionRequested;
	}

	private boolean requiresPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSION_WRITE_EXTERNAL) {
			if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(Utils.TAG, "READ perm got!");
				}
			}
		} else {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d(Utils.TAG, "WRITE perm got!");
				thumbDir = Utils.checkThumbFolder(MainActivity.this);
				new File(defaultOutputFolder).mkdirs();
				if (IS_FREE) {
					interstitialAd.loadAd();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Positions follow itemArray: 0 a single file, through the app's chooser or the system picker
	 * per useDefMediaSel, 1 a folder, 2 an online link. The dialog is dismissed before acting, so
	 * the next screen opens over the main one.
	 */
	private void openAddMediaDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NewDialog));
		LayoutInflater factory = getLayoutInflater();
		final String[] itemArray = {getString(R.string.add_single_media), getString(R.string.add_media_folder), getString(R.string.add_online_media)};
		View textEntryView = factory.inflate(R.layout.customdialog, null);
		ListView listview = textEntryView.findViewById(R.id.listView1);
		TextView tDlgTitle = textEntryView.findViewById(R.id.tDialogTitle);
		tDlgTitle.setText(getString(R.string.add_input_media));
		CustomDialogAdapter adapter = new CustomDialogAdapter(this, R.id.tlabel, itemArray);
		listview.setAdapter(adapter);
		builder.setView(textEntryView);
		final AlertDialog addMediasDialog = builder.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				addMediasDialog.dismiss();
				switch (position) {
					case 0:
						if (useDefMediaSel) {
							Intent intent = new Intent(MainActivity.this, MediaChooserActivity.class);
							startActivityForResult(intent, REQUEST_CHOOSER);
						} else {
							Intent target = FileUtils.createGetContentIntent();
							Intent intent = Intent.createChooser(target, "Select a file");
							startActivityForResult(intent, REQUEST_CHOOSER);
						}
						break;
					case 1:
						addFolderProc();
						break;
					case 2:
						openOnlineMediaDialog();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * The chosen folder's files become one batch import with a single settings screen, and
	 * initialPath remembers the folder so the next chooser opens there. Doubled slashes are
	 * collapsed before listing.
	 */
	private void addFolderProc() {
		DirectoryChooserDialog directoryChooserDialog =
				new DirectoryChooserDialog(MainActivity.this,
						new DirectoryChooserDialog.ChosenDirectoryListener() {
							@Override
							public void onChosenDir(
									String chosenDir) {
								inputObj.inputURI = chosenDir;
								inputObj.inputType = InputType.TYPE_MEDIAFOLDER;
								inputObj.inputURI = inputObj.inputURI.replaceAll("//", "/");
								inputObj.inputMedias = Utils.getListFiles(new File(inputObj.inputURI));
								initialPath = chosenDir;
								importMediasFolder(inputObj.inputMedias);
							}
						});

		// Toggle new folder button enabling
		directoryChooserDialog.setNewFolderEnabled(true);
		directoryChooserDialog.chooseDirectory(initialPath);
	}

	private void openOnlineMediaDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NewDialog));
		builder.setTitle(getString(R.string.online_media_title)).setMessage(getString(R.string.online_media_text));
		final EditText mInput = new EditText(MainActivity.this);
		mInput.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		mInput.setHint(getString(R.string.online_media_hint));
		mInput.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(mInput);

		// The field is prefilled with the clipboard text so a copied link can be added with one
		// tap.
		String clipCntString = Utils.readFromClipboard(this);
		if (clipCntString != "") {
			mInput.setText(clipCntString);
		}

		builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String filePath = mInput.getText().toString();
				if (filePath.equals("")) {
					Toast.makeText(MainActivity.this, getString(R.string.online_media_empty_string), Toast.LENGTH_LONG).show();
				} else {
					// Only links with an online scheme are probed, on a worker thread; other text
					// gets a toast.
					if (Utils.URIHasOnlineProtocolScheme(filePath) == true) {
						inputObj.inputType = InputType.TYPE_ONLINEMEDIA;
						new Thread(new Runnable() {
							public void run() {
								addOnlineMedia(filePath);		// the link is probed off the UI thread
							}
						}).start();
					} else {
						Toast.makeText(MainActivity.this, getString(R.string.online_media_invalid_string), Toast.LENGTH_LONG).show();
					}
				}
				// These run after the worker starts, whatever the outcome above;
				// applyGenConvStrings and removeLastMediaFiles read inputURI once ConvOptions
				// returns.
				inputObj.inputURI = filePath;
				inputObj.inputType = InputType.TYPE_ONLINEMEDIA;
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		AlertDialog dlg = builder.show();

		// Title and divider are recoloured through framework view ids looked up by name; when a
		// platform version lacks one, the resulting exception is caught and logged and the default
		// look stays.
		try {
			Resources resources = dlg.getContext().getResources();
			int color = ContextCompat.getColor(MainActivity.this, R.color.colorPrimary);
			// for title text
			int alertTitle = resources.getIdentifier("alertTitle", "id", "android");
			TextView textView = dlg.getWindow().getDecorView().findViewById(alertTitle);
			textView.setTextColor(color);
			// for title divider
			int titleDivider = resources.getIdentifier("titleDivider", "id", "android");
			View titleDividerView = dlg.getWindow().getDecorView().findViewById(titleDivider);
			titleDividerView.setBackgroundColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * mediaPos is captured when the dialog opens, and the chosen action works on that index.
	 * Positions follow itemArray: 0 remove, 1 up, 2 down, 3 clear, 4 details, 5 share.
	 */
	private void openMediaItemDialog(final int mediaPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NewDialog));
		LayoutInflater factory = getLayoutInflater();

		final String[] itemArray = {getString(R.string.media_options_remove), getString(R.string.media_options_moveup), getString(R.string.media_options_movedown), getString(R.string.media_options_clear_list), getString(R.string.media_options_mediadetails), getString(R.string.media_options_share)};
		View textEntryView = factory.inflate(R.layout.customdialog, null);
		ListView listview = textEntryView.findViewById(R.id.listView1);
		TextView tDlgTitle = textEntryView.findViewById(R.id.tDialogTitle);
		tDlgTitle.setText(getString(R.string.media_options_title));
		CustomDialogAdapter adapter = new CustomDialogAdapter(this, R.id.tlabel, itemArray);
		listview.setAdapter(adapter);
		builder.setView(textEntryView);
		final AlertDialog convListOpts = builder.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> arg0,
					View arg1,
					final int position,
					long arg3) {

				convListOpts.dismiss();
				MediaFile selMedia = cList.get(mediaPos).getMediaElement();
				switch (position) {
					case 0:
						cList.remove(mediaPos);

						updateListAdapter();
						// When the last item is removed, the start button hides, the icons return
						// to the empty state and the add prompt replaces the list.
						if (cList.size() == 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									fabStartConversion.setVisibility(View.GONE);
								}
							});
							changeActionMenuIcon(0);
						}
						if (cList.size() == 0) {
							disableMediaList();
						}
						break;
					case 1:
						// Moving up swaps with the previous element, so mediaPos 2 swaps items 1
						// and 2; the first item can't move up and the last can't move down. With
						// orderByName on, the refresh re-sorts the list afterwards.
						if (mediaPos > 0) {
							ConvElement first = cList.get(mediaPos);
							ConvElement second = cList.get(mediaPos - 1);
							cList.set(mediaPos - 1, first);
							cList.set(mediaPos, second);
							updateListAdapter();
						}
						break;
					case 2:
						if (mediaPos < cList.size() - 1) {
							ConvElement first = cList.get(mediaPos);
							ConvElement second = cList.get(mediaPos + 1);
							cList.set(mediaPos, second);
							cList.set(mediaPos + 1, first);
							updateListAdapter();
						}
						break;
					case 3:
						cList.clear();
						if (cList.size() == 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									fabStartConversion.setVisibility(View.GONE);
								}
							});
							changeActionMenuIcon(0);
						}
						updateListAdapter();
						disableMediaList();
						break;
					case 4:
						Intent i = new Intent(MainActivity.this, MediaInfoActivity.class);
						i.putExtra("SELECTED_MEDIA", selMedia.getFullPath());
						startActivity(i);
						break;
					case 5:
						shareME(cList.get(mediaPos).getMediaElement().getFullPath(), cList.get(mediaPos).getMediaElement().isAudioOnly());
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Offered during a run: the first entry aborts the whole run through the shared flag rather
	 * than only the tapped item, and the other entries only read the item.
	 */
	private void openMediaItemConvDialog(final int mediaPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.NewDialog));
		LayoutInflater factory = getLayoutInflater();
		final String[] itemArray = {getString(R.string.media_options_stop), getString(R.string.media_options_mediadetails), getString(R.string.media_options_share)};
		View textEntryView = factory.inflate(R.layout.customdialog, null);
		ListView listview = textEntryView.findViewById(R.id.listView1);
		TextView tDlgTitle = textEntryView.findViewById(R.id.tDialogTitle);
		tDlgTitle.setText(getString(R.string.media_options_title));
		CustomDialogAdapter adapter = new CustomDialogAdapter(this, R.id.tlabel, itemArray);
		listview.setAdapter(adapter);
		builder.setView(textEntryView);
		final AlertDialog convListConvOpts = builder.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> arg0,
					View arg1,
					final int position,
					long arg3) {
				convListConvOpts.dismiss();
				MediaFile selMedia = cList.get(mediaPos).getMediaElement();
				switch (position) {
					case 0:
						conversionAbortedByUser();
						break;
					case 1:
						Intent i = new Intent(MainActivity.this, MediaInfoActivity.class);
						i.putExtra("SELECTED_MEDIA", selMedia.getFullPath());
						startActivity(i);
						break;
					case 2:
						shareME(cList.get(mediaPos).getMediaElement().getFullPath(), cList.get(mediaPos).getMediaElement().isAudioOnly());
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Called every time the options menu is built. The pro state is a signature match between this
	 * package and the key package named in resources, which the package manager reports only when
	 * both are installed and signed with the same certificates. The paid path relabels drawer item
	 * 5 and shows a one-time thank-you whose OK button stores THANKYOU_PRO; the free path sets up
	 * ads.
	 */
	private void detectVersionType() {
		int checkResult = getPackageManager().checkSignatures(getPackageName(), getString(R.string.pro_key_package));
		if (checkResult == PackageManager.SIGNATURE_MATCH) {
			paid = 1;
			IS_FREE = false;
			navigationView.getMenu().getItem(5).setIcon(R.drawable.ic_garsalor);
			navigationView.getMenu().getItem(5).setTitle(getString(R.string.garsalor_official_links));

			if (preferences.getBoolean("THANKYOU_PRO", false) == false) {
				new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Dialog)).setTitle(getString(R.string.pro_thanks_title)).setMessage(String.format(getString(R.string.pro_thanks_message), getString(R.string.app_name))).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface p1,
							int p2) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("THANKYOU_PRO", true);
						editor.commit();
					}
				}).show();
			}
		} else {
			paid = 0;
			IS_FREE = true;
			setupAds();
		}
	}

	/**
	 * The database is closed as soon as the list is read. Checked states are tracked by index in
	 * checksList and start all false; the checked files are imported as one batch with a single
	 * settings screen, and with none checked the import finds nothing and shows its no-result
	 * toast.
	 */
	private void openRecentFilesDialog() {
		db = new DatabaseHandler(MainActivity.this);
		final List<String> fileList = db.getMostRecentFiles();
		db.close();
		if (fileList != null) {
			CharSequence[] cs = fileList.toArray(new CharSequence[fileList.size()]);
			int len = fileList.size();
			final boolean[] checksList = new boolean[len];
			for (int i = 0; i < checksList.length; i++) {
				Boolean b = checksList[i];
				b = false;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Dialog));
			builder.setTitle(getString(R.string.recent_files)).setMultiChoiceItems(cs, null, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
					checksList[arg1] = arg2;
				}
			}).setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					boolean moreThanOneChecked = false;

					for (int i = 0; i < fileList.size(); i++) {
						if (checksList[i] == true) {
							moreThanOneChecked = true;
						} else {
							moreThanOneChecked = false;
						}
					}

					inputObj.inputMedias = new ArrayList<>();
					inputObj.inputType = InputType.TYPE_MEDIAFOLDER;
					for (int i = 0; i < fileList.size(); i++) {
						if (checksList[i] == true) {
							File mediaFile = new File(fileList.get(i));
							inputObj.inputMedias.add(mediaFile);
						}
					}
					importMediasFolder(inputObj.inputMedias);
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			}).show();
		} else {
			Toast.makeText(MainActivity.this, getString(R.string.no_recent_files), Toast.LENGTH_LONG).show();
		}
	}

	private void openInfoDialog() {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		String ver = "";
		if (paid == 1) {
			ver = "<font color=#66ff33>" + getString(R.string.info_paid_version) + "</font>";
		} else {
			ver = "<font color=#ffff00>" + getString(R.string.info_free_version) + "</font>";
		}
		String y;
		if (currentYear > 2013) {
			y = "2013-" + Integer.toString(currentYear);
		} else {
			y = "2013";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
		builder.setNegativeButton(R.string.credits, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AlertDialog d = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Dialog)).setPositiveButton(android.R.string.ok, null).setTitle(getString(R.string.credits)).setMessage(Html.fromHtml(String.format(getString(R.string.credits_text), getString(R.string.app_name)))).create();
				d.show();
				((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			}
		}).setPositiveButton(getString(R.string.privacy_policy), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface p1, int p2) {
				Utils.openLink(MainActivity.this, getString(R.string.garsalor_policy), getString(R.string.garsalor_policy));
			}
		}).setNeutralButton(getString(R.string.changelog_dialog), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface p1, int p2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Dialog));
				builder.setTitle(getString(R.string.changelog_title)).setMessage(Html.fromHtml(String.format(getString(R.string.changelog_intro), getString(R.string.app_name)) + "<br>" + getString(R.string.changelog_latest))).setPositiveButton(getString(R.string.ok), null);
				builder.show();
			}
		}).setTitle(String.format(getString(R.string.about_dialog), getString(R.string.app_short))).setMessage(Html.fromHtml(getString(R.string.app_full_name) + "<br />" + "v." + appVer + " " + "\"" + appCodename + "\" " + appABI + "<br />" + ver + "<br /><br />" + getString(R.string.info_text_copyright) + " " + y + " Alex Sample<br /><br />" + getString(R.string.info_text)));
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Shows a non-cancelable progress dialog sized to the file count and probes each file on a
	 * worker, skipping files already listed. scanCount counts every file visited, so with three
	 * files of which one is already listed the bar ends at 3 and two are probed. When any file was
	 * visited, ConvOptions opens once in folder mode, since scanNAddSingleMedia leaves that to
	 * this method for folder-type input.
	 */
	private void importMediasFolder(final List<File> inputMedias) {
		scanDialog = new ProgressDialog(new ContextThemeWrapper(MainActivity.this, R.style.NewDialog));
		scanDialog.setTitle(getString(R.string.scan_title));
		scanDialog.setMessage(getString(R.string.scan_text));
		scanDialog.setIndeterminate(false);
		scanDialog.setMax(inputMedias.size());
		scanDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		scanDialog.setCancelable(false);
		scanDialog.show();
		scanCount = 0;
		new Thread(new Runnable() {
			public void run() {
				for (File element : inputMedias) {
					List<String> nameNParentDir = Utils.extractFileNameNParentDir(element.getAbsolutePath().toString());
					String fileName = nameNParentDir.get(0);
					String parentFolder = nameNParentDir.get(1);
					if (Utils.convListHasMedia(cList, fileName, parentFolder) == false) {
						scanNAddSingleMedia(fileName, parentFolder);
					}
					scanCount++;
					// Each posted update reads scanCount when it runs, so the bar may show a later
					// count than the file just finished.
					runOnUiThread(new Runnable() {
						public void run() {
							scanDialog.setProgress(scanCount);
						}
					});
				}
				Log.d(Utils.TAG, "scan count: " + scanCount);
				runOnUiThread(new Runnable() {
					public void run() {
						scanDialog.cancel();
						if (scanCount > 0) {
							Toast.makeText(MainActivity.this, getString(R.string.scan_completed), Toast.LENGTH_LONG).show();
							openConvOptsActivity(-1);
						} else {
							Toast.makeText(MainActivity.this, getString(R.string.scan_completed_noresult), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Probes one local file, or takes it from the database when already known, appends it to cList
	 * and opens ConvOptions for single or online input; success leaves scanSuccess set.
	 */
	private synchronized void scanNAddSingleMedia(String fileName, String parentFolder) {		// one media probed at a time: the codec library holds one
		final String fullPath = parentFolder + File.separator + fileName;
		File currentFile = new File(fullPath);
		DatabaseHandler db = new DatabaseHandler(MainActivity.this);		// its own: a folder is scanned off the UI thread
		// Cleared first, so only a success for this file leaves it set.
		scanSuccess = false;
		// The start button hides while probing and comes back through enableMediaList.
		runOnUiThread(new Runnable() {
			public void run() {
				fabStartConversion.setVisibility(View.INVISIBLE);
			}
		});
		// A file already in the database is taken from there without a native probe; the lookup
		// key is its name and parent folder.
		if (db.containsMedia(currentFile.getName(), currentFile.getParent()) == false) {
			boolean isAudioOnly;
			// The mode passed to init comes from the extension: a video extension, or no extension
			// at all, opens the file as video, and any other as audio-only.
			if (Utils.extractFormat(fullPath) != null) {
				if (Utils.isVideo(Utils.extractFormat(fullPath).toLowerCase())) {
					isAudioOnly = false;
				} else {
					isAudioOnly = true;
				}
			} else {
				isAudioOnly = false;
			}
			int errInit;
			if (isAudioOnly) {
				errInit = init(fullPath, 1, 0);
			} else {
				errInit = init(fullPath, 0, 0);
			}
			// A negative init result is a failure; zero or more means the native side now holds
			// this file until close().
			if (errInit >= 0) {
				String fname = fullPath;
				// The thumbnail name is the MD5 of the full path, so the same path always maps to
				// the same .jpg in thumbDir.
				String fnameHash = Hash.getHash(fname, "MD5");
				List<MediaDump> mDumpList = new ArrayList<MediaDump>();
				List<String> mDump2List = new ArrayList<String>();
				scanSuccess = true;
				changeActionMenuIcon(1);
				long dimension = currentFile.length();
				int wFrameTemp = -1;
				int hFrameTemp = -1;
				int vCodecTemp = -1;
				// A thumbnail, video codec and frame size are read only when there is a video
				// stream; otherwise they stay -1.
				if (getHasVideoStream() > 0) {
					exportImage(thumbDir + fnameHash + ".jpg");
					vCodecTemp = getVideoCodec();
					wFrameTemp = getWidth();
					hFrameTemp = getHeight();
				}
				int aCodecTemp = getAudioCodec();
				int sNumberTemp = getStreamsNumber();
				int audioTracksNumberTemp = getAudioTracksCount();
				// Duration comes from getMediaDuration2; if that is negative, getMediaDuration
				// divided by 1,000,000 is used, so 90,500,000 gives 90.5, which the cast cuts to
				// 90.
				long durationTemp = (long) getMediaDuration2();
				String vDumpTemp = "";
				// Streams of unknown type get no dump; the last video stream's dump becomes the
				// video description stored in the database, with the frame rate appended below.
				for (int i = 0; i < sNumberTemp; i++) {
					byte[] mDump = getStreamDump(i);
					String mDumpString = "";
					try {
						mDumpString = new String(mDump, "UTF-8");
						int sType = getStreamType(i);
						if (sType != StreamType.TYPE_UNKNOWN) {
							mDumpList.add(new MediaDump(sType, mDumpString));
						}
						if (sType == StreamType.TYPE_VIDEO) {
							vDumpTemp = mDumpString;
						}
						if (sType == StreamType.TYPE_AUDIO) {
							mDump2List.add(mDumpString);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Log.e(Utils.TAG, "Error converting mDump string!");
					}
				}
				if (durationTemp < 0) {
					durationTemp = (long) ((double) getMediaDuration() / 1000000);
				}
				MediaFile currMed = new MediaFile(currentFile.getAbsolutePath(), currentFile.getName(), false);
				if (isAudioOnly == false) {
					currMed.setMediaPreviewName(fnameHash + ".jpg");
				} else {
					currMed.setMediaPreviewName(null);
				}
				currMed.setMediaDumps(mDumpList);
				currMed.setWFrame(wFrameTemp);
				currMed.setHFrame(hFrameTemp);
				currMed.setDuration(durationTemp);
				currMed.setDimension(dimension);
				currMed.setIsAudioOnly(isAudioOnly);
				int hasVideo = 0;
				int hasAudio = 0;
				if (getHasVideoStream() > 0) {
					currMed.setHasVideo(true);
					vDumpTemp = vDumpTemp + ", FPS: " + Double.toString(getMediaFrameRate());
					hasVideo = 1;
				}
				if (audioTracksNumberTemp > 0) {
					currMed.setHasAudio(true);
					hasAudio = 1;
				}
				// All native queries for this file are done by now; closing releases the native
				// side for the next init.
				close();
				selectedMediaFiles.add(currMed);
				ConvElement conv = new ConvElement(currMed);
				runOnUiThread(new Runnable() {
					public void run() {
						cList.add(conv);		// the list is changed on the UI thread, where the adapter reads it
						listAdapt = new ListAdapter(cList, false, isConverting, MainActivity.this);
						listAdapt.SetOnItemClickListener(listener);
						listAdapt.SetOnLongClickListener(listener2);
						rList.setAdapter(listAdapt);
					}
				});
				// The last argument is 0 for a local file where addOnlineMedia passes 1, and
				// dimension is the file length in bytes.
				db.insertMedia(fullPath, fileName, parentFolder, wFrameTemp, hFrameTemp, vCodecTemp, aCodecTemp, vDumpTemp, "", hasVideo, hasAudio, audioTracksNumberTemp, durationTemp, System.currentTimeMillis(), dimension, fnameHash, 0);
				for (MediaDump item : mDumpList) {
					db.insertDump(fileName, parentFolder, item.getMediaType(), item.getMediaDump());
				}
				db.addRecentFile(fullPath);
				db.close();
				// Only single and online imports open ConvOptions per file; a folder import opens
				// it once when its loop ends.
				if (inputObj.inputType == InputType.TYPE_SINGLEMEDIA || inputObj.inputType == InputType.TYPE_ONLINEMEDIA) {
					openConvOptsActivity(durationTemp);
				}
			} else {
				db.close();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity.this, getString(R.string.error_unable_to_import_media), Toast.LENGTH_LONG).show();
					}
				});
				if (cList.size() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							fabStartConversion.setVisibility(View.GONE);
						}
					});
					changeActionMenuIcon(0);
				}
			}
		} else {
			// Cached branch: the stored MediaFile is reused as it is, and only the recent-files
			// entry is written.
			MediaFile med = db.getSingleMedia(currentFile.getName(), currentFile.getParent());
			selectedMediaFiles.add(med);
			scanSuccess = true;
			changeActionMenuIcon(1);
			ConvElement conv = new ConvElement(med);
			runOnUiThread(new Runnable() {
				public void run() {
					cList.add(conv);
					listAdapt = new ListAdapter(cList, false, isConverting, MainActivity.this);
					listAdapt.SetOnItemClickListener(listener);
					listAdapt.SetOnLongClickListener(listener2);
					rList.setAdapter(listAdapt);
				}
			});
			db.addRecentFile(fullPath);
			db.close();
			if (inputObj.inputType == InputType.TYPE_SINGLEMEDIA || inputObj.inputType == InputType.TYPE_ONLINEMEDIA) {
				openConvOptsActivity(med.getDuration());
			}
		}
		if (scanSuccess || cList.size() > 0) {		// an item just added may not be on the list yet
			enableMediaList();
		}
	}

	/**
	 * Follows scanNAddSingleMedia with these differences: the probe is opened with the online
	 * flag, a thumbnail is always exported, the size is stored as -1 since there is no local file,
	 * and the hash covers the whole link. inputType is set to online first, so the closing checks
	 * always lead to the online ConvOptions mode.
	 */
	private synchronized void addOnlineMedia(final String inputURI) {
		List<String> nameNParentDir = Utils.extractFileNameNParentDir(inputURI);
		inputObj.inputType = InputType.TYPE_ONLINEMEDIA;
		final String parentFolder = nameNParentDir.get(1);
		final String fileName = nameNParentDir.get(0);
		DatabaseHandler db = new DatabaseHandler(MainActivity.this);		// its own: the link is probed off the UI thread
		scanSuccess = false;
		// The ready icon is shown before the probe result is known.
		changeActionMenuIcon(1);
		runOnUiThread(new Runnable() {
			public void run() {
				fabStartConversion.setVisibility(View.INVISIBLE);
			}
		});
		if (db.containsMedia(fileName, parentFolder) == false) {
			int errInit = init(inputURI, 0, 1);
			if (errInit >= 0) {
				scanSuccess = true;

				String fname = inputURI;
				String fnameHash = Hash.getHash(fname, "MD5");
				List<MediaDump> mDumpList = new ArrayList<MediaDump>();
				List<String> mDump2List = new ArrayList<String>();

				exportImage(thumbDir + fnameHash + ".jpg");
				int vCodecTemp = getVideoCodec();
				int aCodecTemp = getAudioCodec();
				int wFrameTemp = getWidth();
				int hFrameTemp = getHeight();
				int sNumberTemp = getStreamsNumber();
				int audioTracksNumberTemp = getAudioTracksCount();
				long durationTemp = (long) getMediaDuration2();
				String vDumpTemp = "";
				for (int i = 0; i < sNumberTemp; i++) {
					byte[] mDump = getStreamDump(i);
					String mDumpString = "";
					try {
						mDumpString = new String(mDump, "UTF-8");
						int sType = getStreamType(i);
						if (sType != StreamType.TYPE_UNKNOWN) {
							mDumpList.add(new MediaDump(sType, mDumpString));
						}
						if (sType == StreamType.TYPE_VIDEO) {
							vDumpTemp = mDumpString;
						}
						if (sType == StreamType.TYPE_AUDIO) {
							mDump2List.add(mDumpString);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Log.e(Utils.TAG, "Error converting mDump string!");
					}
				}

				if (durationTemp < 0) {
					durationTemp = (long) ((double) getMediaDuration() / 1000000);
				}
				MediaFile currMed = new MediaFile(inputURI, fileName, true);
				currMed.setMediaPreviewName(fnameHash + ".jpg");
				currMed.setMediaDumps(mDumpList);
				currMed.setWFrame(wFrameTemp);
				currMed.setHFrame(hFrameTemp);
				currMed.setDuration(durationTemp);
				currMed.setDimension(-1);
				int hasVideo = 0;
				int hasAudio = 0;
				if (getHasVideoStream() > 0) {
					currMed.setHasVideo(true);
					vDumpTemp = vDumpTemp + ", FPS: " + Double.toString(getMediaFrameRate());
					hasVideo = 1;
				}
				if (audioTracksNumberTemp > 0) {
					currMed.setHasAudio(true);
					hasAudio = 1;
				}
				close();
				selectedMediaFiles.add(currMed);
				ConvElement conv = new ConvElement(currMed);
				runOnUiThread(new Runnable() {
					public void run() {
						cList.add(conv);
						listAdapt = new ListAdapter(cList, false, isConverting, MainActivity.this);
						listAdapt.SetOnItemClickListener(listener);
						listAdapt.SetOnLongClickListener(listener2);
						rList.setAdapter(listAdapt);
					}
				});
				db.insertMedia(inputURI, fileName, parentFolder, wFrameTemp, hFrameTemp, vCodecTemp, aCodecTemp, vDumpTemp, "", hasVideo, hasAudio, audioTracksNumberTemp, durationTemp, System.currentTimeMillis(), -1, fnameHash, 1);
				for (MediaDump item : mDumpList) {
					db.insertDump(fileName, parentFolder, item.getMediaType(), item.getMediaDump());
				}
				db.addRecentFile(inputURI);
				db.close();
				if (inputObj.inputType == InputType.TYPE_SINGLEMEDIA || inputObj.inputType == InputType.TYPE_ONLINEMEDIA) {
					openConvOptsActivity(durationTemp);
				}
			} else {
				// On failure the error toast and the reset appear only when the list is empty;
				// with other items listed the failure passes without a message.
				db.close();
				if (cList.size() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							fabStartConversion.setVisibility(View.GONE);
							Toast.makeText(MainActivity.this, getString(R.string.error_unable_to_import_media), Toast.LENGTH_LONG).show();
						}
					});
					changeActionMenuIcon(0);
				}
			}
		} else {
			MediaFile med = db.getSingleMedia(fileName, parentFolder);
			selectedMediaFiles.add(med);
			scanSuccess = true;
			ConvElement conv = new ConvElement(med);
			runOnUiThread(new Runnable() {
				public void run() {
					cList.add(conv);
					listAdapt = new ListAdapter(cList, false, isConverting, MainActivity.this);
					listAdapt.SetOnItemClickListener(listener);
					listAdapt.SetOnLongClickListener(listener2);
					rList.setAdapter(listAdapt);
				}
			});
			db.addRecentFile(inputURI);
			db.close();
			if (inputObj.inputType == InputType.TYPE_SINGLEMEDIA || inputObj.inputType == InputType.TYPE_ONLINEMEDIA) {
				openConvOptsActivity(med.getDuration());
			}
		}
		if (scanSuccess || cList.size() > 0) {
			enableMediaList();
		}
	}

	/**
	 * Tells ConvOptions which mode to show through CONVOPTS_TYPE: 0 single media with its path and
	 * duration, 1 folder, 2 online. Each mode has its own request code so onActivityResult knows
	 * what the result covers, and an unknown type opens nothing.
	 */
	private void openConvOptsActivity(long duration) {
		Intent intent = new Intent(MainActivity.this, ConvOptions.class);
		switch (inputObj.inputType) {
			case InputType.TYPE_SINGLEMEDIA:
				intent.putExtra("MEDIA_FULLPATH", inputObj.inputURI);
				intent.putExtra("CONVOPTS_TYPE", 0);
				intent.putExtra("MEDIA_DURATION", duration);
				startActivityForResult(intent, REQUEST_SINGLEMEDIA_CONVOPTS);
				break;
			case InputType.TYPE_MEDIAFOLDER:
				intent.putExtra("CONVOPTS_TYPE", 1);
				startActivityForResult(intent, REQUEST_FOLDERMEDIA_CONVOPTS);
				break;
			case InputType.TYPE_ONLINEMEDIA:
				intent.putExtra("CONVOPTS_TYPE", 2);
				startActivityForResult(intent, REQUEST_ONLINEMEDIA_CONVOPTS);
				break;
			default:
				break;
		}
	}

	/**
	 * For a single or online add, the last list element is taken as the one just added. Each
	 * configured element gets its own clone of selConvPars, and its output path joins the default
	 * folder with the base name from Utils.unFormattedFilename, a dot and the format's extension
	 * string, so a base name clip with format string mp4 gives <output folder>/clip.mp4. ConvPars
	 * then records the argument list's last entry, the output in ffmpeg's argument order, as the
	 * output file.
	 */
	private void applyGenConvStrings() {
		if (inputObj.inputType != InputType.TYPE_MEDIAFOLDER) {
			ConvElement current = cList.get(cList.size() - 1);
			ConvPars cp = Utils.cloneConvPars(this, selConvPars);
			current.setConvPars(cp);
			String filePath = inputObj.inputURI;
			String outFile = defaultOutputFolder + File.separator + Utils.unFormattedFilename(Utils.extractFileNameNParentDir(inputObj.inputURI).get(0)) + "." + Utils.getStringFormatFromInteger(selConvPars.getFormat());
			List<String> argv = ConvEngine.buildConvString(MainActivity.this, filePath, outFile, current, true, threadsNumber);
			current.setFullArgs(argv);
			current.getConvPars().setFullOutputFile(argv.get(argv.size() - 1));
		} else if (inputObj.inputType == InputType.TYPE_MEDIAFOLDER) {
			// For a folder batch only elements whose path is among the batch's files are
			// configured; items added by earlier imports keep their own settings.
			for (ConvElement current : cList) {
				if (inputObj.inputMedias.contains(new File(current.getMediaElement().getFullPath()))) {		// a file of the chosen folder, as removeLastMediaFiles matches them
					String currentFile = current.getMediaElement().getFullPath();
					String outFile = defaultOutputFolder + File.separator + Utils.unFormattedFilename(Utils.extractFileNameNParentDir(currentFile).get(0)) + "." + Utils.getStringFormatFromInteger(selConvPars.getFormat());
					ConvPars cp = Utils.cloneConvPars(this, selConvPars);
					current.setConvPars(cp);
					List<String> argv = ConvEngine.buildConvString(MainActivity.this, currentFile, outFile, current, false, threadsNumber);
					current.setFullArgs(argv);
					current.getConvPars().setFullOutputFile(argv.get(argv.size() - 1));
				}
			}
		}
		// With name ordering on, the refresh places the new elements by name; otherwise they stay
		// at the end.
		if (orderByName) {
			updateListAdapter();
		}
	}

	/**
	 * Rebuilds one element from the settings the per-item screen edited; the output name comes
	 * from the element's media name rather than inputURI, so any position can be rebuilt.
	 */
	private void applyGenConvStringsToSingleElement(int position) {
		ConvElement current = cList.get(position);
		MediaFile medElement = current.getMediaElement();
		String filePath = medElement.getFullPath();
		String outFile = defaultOutputFolder + File.separator + Utils.unFormattedFilename(medElement.getMediaName()) + "." + Utils.getStringFormatFromInteger(current.getConvPars().getFormat());
		List<String> argv = ConvEngine.buildConvString(MainActivity.this, filePath, outFile, current, true, threadsNumber);
		current.setFullArgs(argv);
		current.getConvPars().setFullOutputFile(argv.get(argv.size() - 1));
	}

	/**
	 * Reads settings once per creation and prepares folders. The log folder lives in the app's
	 * data directory and needs no permission; the output folder's mkdirs may fail before write
	 * permission is granted and is run again after the grant.
	 */
	private void initPrefsAndCo() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editPref = preferences.edit();
		LOG_PATH = getApplicationInfo().dataDir + "/log/";
		new File(LOG_PATH).mkdirs();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		vibrate = preferences.getBoolean("VIBRATE", true);
		playSounds = preferences.getBoolean("PLAYSOUNDS", true);
		showLights = preferences.getBoolean("SHOWLIGHTS", true);
		keepOn = preferences.getBoolean("KEEPON", false);
		useDefMediaSel = preferences.getBoolean("USE_DEFAULT_MEDIASEL", true);
		orderByName = preferences.getBoolean("ORDERBYNAME", false);

		// The stored index maps to a thread count of 8 minus the index: 0 gives 8, 2 gives 6, 7
		// gives 1. matches needs the whole string to equal the digit, and any other value leaves
		// threadsNumber at its default of 0.
		if (preferences.getString("THREADS_NUMBER", "0").matches("0")) {
			threadsNumber = 8;
		}
		if (preferences.getString("THREADS_NUMBER", "0").matches("1")) {
			threadsNumber = 7;
		}
		if (preferences.getString("THREADS_NUMBER", "0").matches("2")) {
			threadsNumber = 6;
		}
		if (preferences.getString("THREADS_NUMBER", "0").matches("3")) {
			threadsNumber = 5;
		}
		if (preferences.getString("THREADS_NUMBER", "0").matches("4")) {
			threadsNumber = 4;
		}
		if (preferences.getString("THREADS_NUMBER", "0").matches("5")) {
			threadsNumber = 3;
		}
		if (preferences.getString("THREADS_NUMBER", "0").matches("6")) {
			threadsNumber = 2;
		}
		if (preferences.getString("THREADS_NUMBER", "0").matches("7")) {
			threadsNumber = 1;
		}

		if (showLights) {
			lightOn = 200;
			lightOff15 = 1500;
			lightOff30 = 3000;
		} else {
			lightOn = 0;
			lightOff15 = 0;
			lightOff30 = 0;
		}
		// A stored folder wins; otherwise the default is built and committed, so later runs read
		// it back from preferences.
		if (preferences.getString("DEFAULT_OUTPUT_FOLDER", null) != null) {
			defaultOutputFolder = preferences.getString("DEFAULT_OUTPUT_FOLDER", null);
		} else {
			String baseFolderName = getString(R.string.base_output_folder);
			defaultOutputFolder = Environment.getExternalStorageDirectory().toString() + "/" + baseFolderName;
			editPref.putString("DEFAULT_OUTPUT_FOLDER", defaultOutputFolder);
			editPref.commit();
		}

		// Log the available external files folders
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			File[] externalFilesDirs;
			try {
				externalFilesDirs = getExternalFilesDirs(null);
				for (File file : externalFilesDirs) {
					Log.d(Utils.TAG, "Found available folder: " + file.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		new File(defaultOutputFolder).mkdirs();

		// Raw resources are addressed as android.resource URIs built from the package name and
		// resource id, which notification sounds accept.
		soundCompleted = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.completed);
		soundAbort = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.abort);
		soundError = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.error);
	}

//Handler
	private void initHandler() {
		// Built without a Looper argument inside onCreate, so the handler belongs to the main
		// thread and handleMessage runs there. Each message carries one log reading, the end
		// marker or an error code under the key My Key, and the text is wrapped in slashes before
		// the checks below.
		mHandler = new Handler() {
			@Override
			public void handleMessage(
					Message msg) {
				//get the message from thread
				String aResponse = "///" + msg.getData().getString("My Key") + "///";
				// Tapping the notification returns to the existing activity: CLEAR_TOP with
				// SINGLE_TOP delivers to the running instance instead of starting a new one.
				Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (aResponse.contains("time=")) {
					try {
						// The text between time= and bitrate= is split by position: for
						// time=00:01:30.50 the parts are 00, 01 and 30.50, giving 0 × 3600 + 1 ×
						// 60 + 30.5 = 90.5 seconds, of which 90 is kept as percTotal. Any parse
						// failure is caught and leaves the previous percentage.
						String sub1 = aResponse.substring(aResponse.indexOf("time=") + 5, aResponse.indexOf(" bitrate="));
						String hrsStr = sub1.substring(0, 2);
						String minStr = sub1.substring(3, 5);
						String secStr = sub1.substring(6);
						String hrs = hrsStr.replace(":", "");
						String min = minStr.replace(":", "");
						String sec = secStr.replace(":", "");
						int hours = Integer.parseInt(hrs);
						int minutes = Integer.parseInt(min);
						double seconds = Double.parseDouble(sec);
						double actualDur = hours * 60 * 60 + minutes * 60 + seconds;
						int seconds2 = (int) actualDur;
						try {
							percTotal = seconds2;
							if (ffmpegTotal > 0) {
								percentage = (percTotal * 100) / ffmpegTotal;
							}
							if (percentage > 100) {
								percentage = 100;
							}
							currentConvSTS.setProgress((int) percentage);
							// The first sample fills pDuration1, the next two fill the later
							// pairs, and each sample after that closes the window. With samples
							// 10, 12, 14 and 16 every pair advances 2, so delta is 2 and with
							// ffmpegTotal 100 the estimate is (100 − 16) / 2 = 42.
							if (pDuration1 == 0) {
								pDuration1 = actualDur;
							} else if (aDuration1 == 0 || pDuration2 == 0) {
								pDuration2 = actualDur;
								aDuration1 = actualDur;
							} else if (aDuration2 == 0 || pDuration3 == 0) {
								pDuration3 = actualDur;
								aDuration2 = actualDur;
							} else {
								aDuration3 = actualDur;
								delta1 = aDuration1 - pDuration1;
								delta2 = aDuration2 - pDuration2;
								delta3 = aDuration3 - pDuration3;
								delta = (delta1 + delta2 + delta3) / 3;
								remaining = ffmpegTotal - aDuration3;
								// If no progress was made across the window, delta is 0 and the
								// double division gives infinity, which the int cast turns into
								// Integer.MAX_VALUE.
								timeToEnd = (int) (remaining / delta);
								// Shift the sampling window by one step
								pDuration1 = aDuration1;
								pDuration2 = aDuration1 = aDuration2;
								pDuration3 = aDuration2 = aDuration3;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The progress bar is updated only while the app has not been closed through
					// appClose.
					if (appExited == false) {
						if (mNotificationManager != null) {
							if (mBuilder == null) {
								mBuilder = new NotificationCompat.Builder(MainActivity.this, NOTIFICATION_CHANNEL);
							}
							mBuilder.setProgress(100, currentConvSTS.getProgress(), false);
							mBuilder.setContentText(Long.toString(percentage) + "%" + " ca. " + Long.toString(timeToEnd));
							mBuilder.setContentIntent(resultPendingIntent);
						}
					}
				}

				// Both blocks cut the text between the size label and kB time=, keeping kB, so
				// size=    2048kB time= gives 2048kB once spaces are removed. The second test, on
				// ize=, also matches labels ending in that text, and when both match its result is
				// the one kept. Lines with score= are left out.
				if (aResponse.contains("size=") && aResponse.contains("kB time=") && !aResponse.contains("score=")) {
					sizeString = aResponse.substring(aResponse.indexOf("size=") + 5, aResponse.indexOf("kB time=") + 2);
					sizeString = sizeString.replace(" ", "");
				}
				if (aResponse.contains("ize=") && aResponse.contains("kB time=") && !aResponse.contains("score=")) {
					sizeString = aResponse.substring(aResponse.indexOf("ize=") + 5, aResponse.indexOf("kB time=") + 2);
					sizeString = sizeString.replace(" ", "");
				}

				String sizePart = "";

				// The kB figure is scaled by 1024 at most twice: 2048 gives 2.0 with the megabyte
				// label and 3145728 gives 3.0 with the gigabyte label, rounded to two decimals.
				// When the number can't be parsed or is 0, the raw text is shown instead.
				if (sizeString != null) {
					String kbLabel = getString(R.string.kylobyte);
					String sizeTemp = sizeString.replace("kB", "");
					int kbVal = 0;
					try {
						kbVal = Integer.parseInt(sizeTemp);
					} catch (NumberFormatException e) {
						Log.e(Utils.TAG, e.getLocalizedMessage());
					}

					if (kbVal == 0) {
						sizePart = ", " + sizeString;
					} else {
						double size = kbVal;
						if (size > 1024) {
							kbLabel = getString(R.string.megabyte);
							size = size / 1024;
							if (size > 1024) {
								kbLabel = getString(R.string.gigabyte);
								size = size / 1024;
							}
						}
						double dimension = Utils.round(size, 2);
						currentConvSTS.setOutputDimension(Double.toString(dimension) + " " + kbLabel);
						sizePart = ", " + Double.toString(dimension) + " " + kbLabel;
					}
				}

				if (mBuilder == null) {
					mBuilder = new NotificationCompat.Builder(MainActivity.this, NOTIFICATION_CHANNEL);
				}
				// The title counts items from 1, so convPos 0 of 3 reads as item 1 of 3.
				mBuilder.setContentTitle(String.format(getString(R.string.converting_media_number_inlist), Integer.toString(convPos + 1), Integer.toString(cList.size())));
				mBuilder.setContentIntent(resultPendingIntent);
				// Video output gets the richer text with frame rate, frame number and estimate;
				// audio-only output takes the shorter branch below.
				if (currentConvPars.hasVideo()) {
					String fps = "";
					String tbr = "";
					if (aResponse.contains("fps") && aResponse.contains("tbr")) {
						String sub2 = aResponse.substring(aResponse.indexOf("fps") - 4, aResponse.indexOf("fps"));
						tbr = tbr.replace(" ", "");
					}

					if (aResponse.contains("tbr")) {
						String sub2 = aResponse.substring(aResponse.indexOf("tbr") - 4, aResponse.indexOf("tbr"));
						tbr = tbr.replace(" ", "");
					}

					int frame = -1;
					// The frame number is the text between frame= and fps with spaces removed, so
					// frame=  250 fps gives 250; a failed parse leaves -1 and the frame part is
					// left out.
					if (aResponse.contains("frame=")) {
						try {
							String frameS = aResponse.substring(aResponse.indexOf("frame=") + 6, aResponse.indexOf("fps"));
							frameS = frameS.replace(" ", "");
							frame = Integer.parseInt(frameS);
						} catch (Exception e) {
							e.printStackTrace();
							Log.v(Utils.TAG, "Error:" + e.getMessage());
						}
					}

					if (aResponse.contains("rame=")) {
						try {
							String frameS = aResponse.substring(aResponse.indexOf("rame=") + 5, aResponse.indexOf("fps"));
							frameS = frameS.replace(" ", "");
							frame = Integer.parseInt(frameS);
						} catch (Exception e) {
							e.printStackTrace();
							Log.v(Utils.TAG, "Error:" + e.getMessage());
						}
					}

					// The frame rate is the four characters after fps, so fps= 25 q= gives 25 once
					// spaces are removed.
					if (aResponse.contains("fps=") && aResponse.contains("time=")) {
						try {
							fps = aResponse.substring(aResponse.indexOf("fps") + 4, aResponse.indexOf("fps") + 8);
							fps = fps.replace(" ", "");
						} catch (Exception e) {
							e.printStackTrace();
							Log.v(Utils.TAG, e.getMessage());
						}
						try {
							double exFps = Double.parseDouble(fps);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					if (tbr != "") {
						try {
							double exTbr = Double.parseDouble(tbr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String notifText = Long.toString(ffmpegTotal);

					notifText = Long.toString(percentage) + "%";
					if (fps != "") {
						notifText = notifText + ", " + fps + "f/s";
						currentConvSTS.setConvFPS(fps + "f/s");
					}

					// The estimate shows only once timeToEnd is positive; if it can't be worded,
					// the last worded estimate is used. Without an estimate, past 50 percent the
					// text says only a few seconds remain.
					if (timeToEnd > 0) {
						if (Utils.secondToTime(timeToEnd, backTimeToEnd) != "") {
							notifText = notifText + ", ~" + Utils.secondToTime(timeToEnd, backTimeToEnd);
							currentConvSTS.setrTimeString(Utils.secondToTime(timeToEnd, backTimeToEnd));
						} else {
							if (backTimeToEnd != "") {
								notifText = notifText + ", ~" + backTimeToEnd;
								currentConvSTS.setrTimeString(backTimeToEnd);
							}
						}
					} else {
						if (percentage > 50) {
							notifText = notifText + ", " + getString(R.string.few_seconds_end);
						}
					}

					if (frame != -1) {
						notifText = notifText + ", f" + Integer.toString(frame);
						currentConvSTS.setCurrentFrame(frame);
					}

					notifText = notifText + sizePart;
					if (mBuilder != null) {
						mBuilder.setContentText(notifText);
						mBuilder.setLights(Color.BLUE, lightOn, lightOff15);
						// Each message shows the next of three icons, giving a turning animation;
						// on Lollipop and later a large icon bitmap is decoded for the matching
						// frame.
						switch (iconCount) {
							case 0: {
								mBuilder.setSmallIcon(R.drawable.conversion);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									bm = BitmapFactory.decodeResource(getResources(), R.drawable.conversion);
									mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_conversion_1_lolli);
								}
								iconCount = 1;
								break;
							}
							case 1: {
								mBuilder.setSmallIcon(R.drawable.conversion2);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									bm = BitmapFactory.decodeResource(getResources(), R.drawable.conversion2);
									mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_conversion_2_lolli);
								}
								iconCount = 2;
								break;
							}
							case 2: {
								mBuilder.setSmallIcon(R.drawable.conversion3);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									bm = BitmapFactory.decodeResource(getResources(), R.drawable.conversion3);
									mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_conversion_3_lolli);
								}
								iconCount = 0;
								break;
							}
						}
					}
					if (appExited == false && mBuilder != null) {
						mNotificationManager.notify(0, mBuilder.build());
					}
				} else {
					// mBuilder was created above for this message, so it is non-null here; the
					// text is the percentage, the worded estimate when there is one and the size.
					if (Utils.secondToTime(timeToEnd, backTimeToEnd) != "") {
						try {
							mBuilder.setContentText(Long.toString(percentage) + "%" + ", ~" + Utils.secondToTime(timeToEnd, backTimeToEnd) + sizePart);
							currentConvSTS.setrTimeString(Utils.secondToTime(timeToEnd, backTimeToEnd));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (backTimeToEnd != "") {
							mBuilder.setContentText(Long.toString(percentage) + "%" + ", ~" + backTimeToEnd + sizePart);
							currentConvSTS.setrTimeString(backTimeToEnd);
						} else {
							mBuilder.setContentText(Long.toString(percentage) + "%" + sizePart);
						}
					}
					if (mBuilder == null) {
						mBuilder = new NotificationCompat.Builder(MainActivity.this, NOTIFICATION_CHANNEL);
					}
					mBuilder.setLights(Color.BLUE, lightOn, lightOff15);

					switch (iconCount) {
						case 0: {
							mBuilder.setSmallIcon(R.drawable.conversion);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								bm = BitmapFactory.decodeResource(getResources(), R.drawable.conversion);
								mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_conversion_1_lolli);
							}
							iconCount = 1;
							break;
						}
						case 1: {
							mBuilder.setSmallIcon(R.drawable.conversion2);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								bm = BitmapFactory.decodeResource(getResources(), R.drawable.conversion2);
								mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_conversion_2_lolli);
							}
							iconCount = 2;
							break;
						}
						case 2: {
							mBuilder.setSmallIcon(R.drawable.conversion3);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								bm = BitmapFactory.decodeResource(getResources(), R.drawable.conversion3);
								mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_conversion_3_lolli);
							}
							iconCount = 0;
							break;
						}
					}
					if (appExited == false) {
						mNotificationManager.notify(0, mBuilder.build());
					}
				}

				// The end marker comes from the polling thread both when the log shows the final
				// statistics without a known error and when the user aborted; conversionAborted
				// tells the two apart below.
				if (aResponse.contains("thisIsANonAmbigousString")) {
					percentage = 0;
					timeToEnd = 0;
					backTimeToEnd = "";
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					now = Calendar.getInstance();
					endHour = now.get(Calendar.HOUR);
					endMin = now.get(Calendar.MINUTE);
					endSec = now.get(Calendar.SECOND);
					// Clock time taken is end minus start with borrowing: a start at 10:59:50 and
					// an end at 11:00:05 borrow 60 seconds and then 60 minutes, giving 0 hours, 0
					// minutes and 15 seconds.
					if (endSec < startSec) {
						endSec = endSec + 60;
						endMin = endMin - 1;
					}
					if (endMin < startMin) {
						endMin = endMin + 60;
						endHour = endHour - 1;
					}
					convSec = endSec - startSec;
					convMin = endMin - startMin;
					convHour = endHour - startHour;
					// On abort the current item and every later one are marked 3, the notification
					// turns orange with a pause icon and the abort sound, and isConverting is
					// cleared; convertNextFile then resets the rest of the screen.
					if (conversionAborted == true) {
						currentConvSTS.resetStatus();
						currentConvSTS.setStatus(3);
						setElementsAborted();
						if (playSounds) {
							soundURI = soundAbort;
						} else {
							soundURI = null;
						}
						if (mBuilder == null) {
							mBuilder = new NotificationCompat.Builder(MainActivity.this, NOTIFICATION_CHANNEL);
						}
						mBuilder.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.conversion_aborted)).setProgress(0, 0, false).setDefaults(0).setSound(soundURI).setLights(0xFFFF9900, lightOn, lightOff30).setPriority(NotificationCompat.PRIORITY_DEFAULT).setSmallIcon(R.drawable.ic_pause).setContentIntent(resultPendingIntent);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause);
							mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_pause_lollipop);
						}
						long c = 0;
						String sizeTemp1 = "";

						if (sizeString != null) {
							sizeTemp1 = sizeString;
							sizeTemp1 = sizeTemp1.replace("kB", "");
							try {
								int i1 = Integer.parseInt(sizeTemp1);
							} catch (NumberFormatException e) {
								System.out.println("Could not parse " + e);
							}
						} else {
							File f = new File(currentMediaFile.getFullPath());
							if (f.exists() == true) {
								c = f.length() / 1024;
							}
						}
						Toast.makeText(MainActivity.this, getString(R.string.conversion_aborted), Toast.LENGTH_LONG).show();
						isConverting = false;
					} else {
						// A completed item gets status 1; the last item posts the completion
						// notification, while earlier ones only show a short toast.
						Log.v(Utils.TAG, "Conversion completed.");
						currentConvSTS.resetStatus();
						currentConvSTS.setStatus(1);
						currentConvSTS.setProgress(0);
						if (convPos == cList.size() - 1) {
							if (playSounds) {
								soundURI = soundCompleted;
							} else {
								soundURI = null;
							}
							if (mBuilder == null) {
								mBuilder = new NotificationCompat.Builder(MainActivity.this, NOTIFICATION_CHANNEL);
							}
							mBuilder.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.conversion_completed)).setDefaults(0).setSound(soundURI).setLights(Color.GREEN, lightOn, lightOff30).setPriority(NotificationCompat.PRIORITY_DEFAULT).setProgress(0, 0, false).setSmallIcon(R.drawable.ic_play).setContentIntent(resultPendingIntent);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play);
								mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_play_lollipop);
							}
						} else {
							Toast.makeText(mainContext, String.format(getString(R.string.converted_media_number_inlist), Integer.toString(convPos + 1), Integer.toString(cList.size())), Toast.LENGTH_SHORT).show();
						}

						String sizeTemp1 = "";

						int i1 = 0;
						String sizeMsg = "";
						// The written size uses the same kB scaling as progress and is added in kB
						// to totalSize; an unparsable or zero value keeps the raw text.
						if (sizeString != null) {
							sizeTemp1 = sizeString;
							sizeTemp1 = sizeTemp1.replace("kB", "");
							try {
								i1 = Integer.parseInt(sizeTemp1);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								Log.e(Utils.TAG, e.getLocalizedMessage());
							}
							if (i1 == 0) {
								sizeMsg = sizeString;
							} else {
								String kbLabel = getString(R.string.kylobyte);
								double size = i1;
								totalSize = totalSize + size;
								if (size > 1024) {
									kbLabel = getString(R.string.megabyte);
									size = size / 1024;
									if (size > 1024) {
										kbLabel = getString(R.string.gigabyte);
										size = size / 1024;
									}
								}
								double dimension = Utils.round(size, 2);
								sizeMsg = Double.toString(dimension) + " " + kbLabel;
							}
						} else {
							// Without any size read from the log, the length of the file at
							// currentMediaFile's path is used, or an empty text when it doesn't
							// exist.
							File f = new File(currentMediaFile.getFullPath());
							if (f.exists() == true) {
								String kbLabel = getString(R.string.kylobyte);
								double size = f.length() / 1024;
								totalSize = totalSize + size;
								if (size > 1024) {
									kbLabel = getString(R.string.megabyte);
									size = size / 1024;
									if (size > 1024) {
										kbLabel = getString(R.string.gigabyte);
										size = size / 1024;
									}
								}
								double dimension = Utils.round(size, 2);
								sizeMsg = Double.toString(dimension) + " " + kbLabel;
							} else {
								sizeMsg = "";
							}
						}
						String completeMessageLong = sizeMsg;
						currentConvSTS.setOutputDimension(completeMessageLong);
						String timeMsg = "";
						// Singular or plural words are chosen by whether each part is above 1, and
						// parts equal to 0 are left out, so 0 hours, 2 minutes and 30 seconds read
						// as 2 minutes and 30 seconds in the resource strings' wording.
						if (convHour > 1) {
							timeMsg = Integer.toString(convHour);
							timeMsg = timeMsg + " " + getString(R.string.hours_string);
						} else if (convHour > 0) {
							timeMsg = Integer.toString(convHour);
							timeMsg = timeMsg + " " + getString(R.string.hour_string);
						}

						if (convMin > 1) {
							if (convSec > 0 && convHour > 0) {
								timeMsg = timeMsg + ",";
							} else if (convHour > 0) {
								timeMsg = timeMsg + " " + getString(R.string.and_conjuction) + " ";
							}

							timeMsg = timeMsg + Integer.toString(convMin);
							timeMsg = timeMsg + " " + getString(R.string.minutes_string);
						} else if (convMin > 0) {
							if (convSec > 0 && convHour > 0) {
								timeMsg = timeMsg + ",";
							} else if (convHour > 0) {
								timeMsg = timeMsg + " " + getString(R.string.and_conjuction) + " ";
							}

							timeMsg = timeMsg + Integer.toString(convMin);
							timeMsg = timeMsg + " " + getString(R.string.minute_string);
						}

						if (convSec > 1) {
							if (convMin > 0 || convHour > 0) {
								timeMsg = timeMsg + " " + getString(R.string.and_conjuction) + " ";
							}

							timeMsg = timeMsg + Integer.toString(convSec);
							timeMsg = timeMsg + " " + getString(R.string.seconds_string);
						} else if (convSec > 0) {
							if (convMin > 0 || convHour > 0) {
								timeMsg = timeMsg + " " + getString(R.string.and_conjuction) + " ";
							}

							timeMsg = timeMsg + Integer.toString(convSec);
							timeMsg = timeMsg + " " + getString(R.string.second_string);
						}

						String modText = String.format(getString(R.string.written_string), completeMessageLong, timeMsg);
						currentConvSTS.setrTimeString(timeMsg);

						// The record stores the output file's length, 0 when the file is missing,
						// and the time since startConvMilli, which startStopConversion sets once
						// per run.
						db = new DatabaseHandler(MainActivity.this);
						File f = new File(cList.get(convPos).getConvPars().getFullOutputFile());
						CompletedConversion cc = new CompletedConversion(cList.get(convPos).getMediaElement(), System.currentTimeMillis(), System.currentTimeMillis() - startConvMilli, f.length(), cList.get(convPos).getConvPars().getFullOutputFile());
						db.addCompletedConversion(cc, cList.get(convPos).getMediaElement().getMediaName(), cList.get(convPos).getMediaElement().getParentFolder());
						db.close();
						if (convPos == cList.size() - 1) {
							showCompletedDialogAndToast();
						}
					}

					if (vibrate) {
						Utils.vibrate(mainContext, 80);
					}

					if (appExited == false) {
						try {
							mNotificationManager.notify(0, mBuilder.build());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Reached by every message other than the end marker, progress readings
					// included, so percentage and estimate are cleared after each update and
					// computed again from the next reading.
					percentage = 0;
					timeToEnd = 0;
					backTimeToEnd = "";
					int errID = 0;
					String toastMSG = null;

					// Later checks override earlier ones; eRRorCode1 is also a prefix of
					// eRRorCode10, so a code-10 message passes the code-1 test too and ends with
					// the code-10 text.
					if (aResponse.contains("eRRorCode1")) {
						toastMSG = getString(R.string.error_desc1);
						errID = 1;
					}

					if (aResponse.contains("eRRorCode2")) {
						toastMSG = getString(R.string.error_desc2);
						errID = 2;
					}
					if (aResponse.contains("eRRorCode3")) {
						toastMSG = getString(R.string.error_desc3);
						errID = 3;
					}
					if (aResponse.contains("eRRorCode4")) {
						toastMSG = getString(R.string.error_desc4);
						errID = 4;
					}
					if (aResponse.contains("eRRorCode5")) {
						toastMSG = getString(R.string.error_desc5);
						errID = 5;
					}
					if (aResponse.contains("eRRorCode6")) {
						toastMSG = getString(R.string.error_desc6);
						errID = 6;
					}
					if (aResponse.contains("eRRorCode7")) {
						toastMSG = getString(R.string.error_desc7);
						errID = 7;
					}
					if (aResponse.contains("eRRorCode8")) {
						String notifMSG = getString(R.string.error_desc8);
						toastMSG = getString(R.string.error_toast8);
						errID = 8;
					}
					if (aResponse.contains("eRRorCode9")) {
						String notifMSG = getString(R.string.error_desc9);
						toastMSG = getString(R.string.error_toast9);
						errID = 9;
					}
					if (aResponse.contains("eRRorCode10")) {
						String notifMSG = getString(R.string.error_desc10);
						toastMSG = getString(R.string.error_toast10);
						errID = 10;
					}
					// An error ends the current item with status 2; only the last item shows the
					// summary dialog, earlier ones a toast, and the screen may turn off again.
					if (errID >= 1) {
						currentConvSTS.resetStatus();
						currentConvSTS.setStatus(2);
						currentConvSTS.setErrCode(errID);
						currentConvSTS.setProgress(0);
						if (convPos == cList.size() - 1) {
							showCompletedDialogAndToast();
						} else {
							Toast.makeText(mainContext, toastMSG, Toast.LENGTH_LONG).show();
						}
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						percentage = 0;
						timeToEnd = 0;
						backTimeToEnd = "";
						if (vibrate) {
							Utils.vibrate(mainContext, 80);
						}
						if (playSounds) {
							soundURI = soundError;
						} else {
							soundURI = null;
						}
						if (mBuilder == null) {
							mBuilder = new NotificationCompat.Builder(MainActivity.this, NOTIFICATION_CHANNEL);
						}
						mBuilder.setContentTitle(getString(R.string.app_name)).setContentText(toastMSG).setDefaults(0).setSound(soundURI).setContentIntent(resultPendingIntent);
						// Code 2 gets a white light and every other code red; code 7 has its own
						// internal-error icon.
						if (errID == 2) {
							mBuilder.setLights(Color.WHITE, lightOn, lightOff30);
						} else {
							mBuilder.setLights(Color.RED, lightOn, lightOff30);
						}
						mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT).setProgress(0, 0, false);
						if (errID == 7) {
							mBuilder.setSmallIcon(R.drawable.ic_internal_error);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_internal_error);
								mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_internal_error_lolli);
							}
						} else {
							mBuilder.setSmallIcon(R.drawable.ic_error);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error);
								mBuilder.setLargeIcon(bm).setSmallIcon(R.drawable.ic_error);
							}
						}

						mNotificationManager.notify(0, mBuilder.build());
						// Each error also starts a thread that copies the conversion log into the
						// files folder, waits 750 ms, connects on FTP port 21 with a host, user
						// and password from string resources and uploads it under a timestamp and
						// 15 random characters.
						if (errID >= 1) {
							ftpclient = new MyFTPClient();
							new Thread(new Runnable() {
								public void run() {
									SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy-HHmm");
									Date resultdate = new Date(System.currentTimeMillis());
									String timestamp = sdf.format(resultdate);
									String random = Utils.getRandomString(15);
									String remoteLogFilename = timestamp + "-" + random;
									File f = new File(mainContext.getApplicationInfo().dataDir + "/log/");
									if (f.exists()) {
										String libLogPath = preferences.getString("libLogPath", null);
									}
									try {
										Utils.copy(new File(LOG_PATH + "hypkis.log"), new File(mainContext.getFilesDir() + "/hypkis.log"));
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										Thread.sleep(750);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									boolean status = false;
									status = ftpclient.ftpConnect(getString(R.string.ftp_hostname), getString(R.string.ftp_username), getString(R.string.ftp_psw), 21);
									if (status == true) {
										Log.d(Utils.TAG, "Connection Success");
										ftpclient.ftpUpload("hypkis.log", remoteLogFilename, getString(R.string.ftp_folder), mainContext);
									} else {
										Log.d(Utils.TAG, "Connection failed");
									}
								}
							}).start();

						}

					}
				}
				// The list is rebuilt after every message so status, progress and sizes stay
				// current.
				updateListAdapter();
				// Joining here makes workingThread false before the check below, so the next item
				// starts once; for progress readings the thread is still running and workingThread
				// stays true.
				if (aResponse.contains("thisIsANonAmbigousString") || aResponse.contains("eRRorCode")) {
					try {
						tConvert.join();		// the polling thread sends its last message just before it ends
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (workingThread == false) {
					convertNextFile();
				}
			}
		};
	}

//Timers vars
	private void initTimeVars() {
		// The expected length follows the trim bounds: with a duration of 300, a start of 60 and
		// an end of 120 it is 60; a start of 60 alone gives 240; an end of 120 alone gives 120; an
		// end of 400 alone exceeds the duration and leaves 300.
		long soughtTime = currentConvPars.getStartTime();
		long maxTime = currentConvPars.getEndTime();
		ffmpegTotal = currentMediaFile.getDuration();
		if (soughtTime > 0) {
			if (maxTime > 0) {
				ffmpegTotal = maxTime - soughtTime;
			} else {
				ffmpegTotal = ffmpegTotal - soughtTime;
			}
		} else if (maxTime > 0 && maxTime <= ffmpegTotal) {
			ffmpegTotal = maxTime;
		} else {
			ffmpegTotal = currentMediaFile.getDuration();
		}
		// The start clock is recorded here for the time-taken words, and sizeString is reset so no
		// size from the previous item is reused.
		now = Calendar.getInstance();
		startHour = now.get(Calendar.HOUR);
		startMin = now.get(Calendar.MINUTE);
		startSec = now.get(Calendar.SECOND);
		endSec = 0;
		endMin = 0;
		endHour = 0;
		convSec = 0;
		convMin = 0;
		convHour = 0;
		sizeString = null;
	}

	/**
	 * Called once per run by startStopConversion, so the summary covers only the current run.
	 */
	private void resetConvVars() {
		completedConversions = 0;
		errorConversions = 0;
		totalConvDuration = 0;
		totalSize = 0;
	}

//Runnable
	private void initRunnable() {
		// The polling loop for one item: each cycle checks for an abort, reads the last two log
		// lines, sends the end marker or an error code and exits when either is found, and
		// otherwise sends the lines as a progress reading and sleeps.
		rCycle = new Runnable() {
			public void run() {
				try {
					// The one-second wait gives the service time to start writing the log before
					// the first read.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				File ffmpegLog = new File(LOG_PATH + "hypkis.log");
				if (!ffmpegLog.exists()) {
					ffmpegLog = new File(getApplicationInfo().dataDir + "/log/hypkis.log");
				}
				while (true) {
					workingThread = true;
					String line = null;
					// On abort the service is told to stop, and the end marker is sent; mHandler
					// reads conversionAborted and treats it as an abort.
					if (conversionAborted == true) {
						abortConversion();
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "thisIsANonAmbigousString");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					}
					try {
						// A failed read leaves line null, which is handled right below.
						line = Utils.tail2(ffmpegLog, 2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (line == null) {
						line = "";		// the log can't be read yet: read again after the pause
					}
					long laMod = ffmpegLog.lastModified();
					Date d1 = new Date(laMod);
					Date d2 = new Date();
					// Statistics with seeks is the log's closing summary; errors found in it still
					// beat the end marker.
					if (line.contains("Statistics:") && line.contains("seeks")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						// The last matching error wins
						boolean errorFound = false;
						if (line.contains("does not contain any stream")) {
							b.putString("My Key", "eRRorCode1");
							errorFound = true;
						}

						if (line.contains("No such file or directory")) {
							b.putString("My Key", "eRRorCode2");
							errorFound = true;
						}

						if (line.contains("Could not open file")) {
							b.putString("My Key", "eRRorCode3");
							errorFound = true;
						}

						if (line.contains("Permission denied")) {
							b.putString("My Key", "eRRorCode4");
							errorFound = true;
						}

						if (line.contains("option h")) {
							b.putString("My Key", "eRRorCode6");
							errorFound = true;
						}

						// && binds tighter than ||, so this matches Invalid argument, Unknown
						// encoder, or both encoder-opening phrases together.
						if (line.contains("Invalid argument") || line.contains("Unknown encoder") || line.contains("Error while opening encoder for output stream") && line.contains("maybe incorrect parameters such as bit_rate, rate, width or height")) {
							b.putString("My Key", "eRRorCode7");
							errorFound = true;
						}

						if (line.contains("rror splitting the argument list: Option not found")) {
							b.putString("My Key", "eRRorCode7");
							errorFound = true;
						}

						if (line.contains("moov atom not found") && line.contains("Invalid data found when processing input")) {
							b.putString("My Key", "eRRorCode9");
							errorFound = true;
						}

						if (line.contains("No space left on device") && line.contains("Conversion failed!")) {
							b.putString("My Key", "eRRorCode10");
							errorFound = true;
						}

						// With no error phrase in the closing lines, the item counts as completed.
						if (!errorFound) {
							b.putString("My Key", "thisIsANonAmbigousString");
						}
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						try {
							// The final size is parsed from the closing lines after the message
							// has been posted, in the same way mHandler parses it.
							if (line.contains("size=") && line.contains("kB time=") && !line.contains("score=")) {
								sizeString = line.substring(line.indexOf("size=") + 5, line.indexOf("kB time=") + 2);
								sizeString = sizeString.replace(" ", "");
								Log.v(Utils.TAG, sizeString);
							}
							if (line.contains("ize=") && line.contains("kB time=") && !line.contains("score=")) {
								sizeString = line.substring(line.indexOf("ize=") + 5, line.indexOf("kB time=") + 2);
								sizeString = sizeString.replace(" ", "");
								Log.v(Utils.TAG, sizeString);
							}
						} catch (StringIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						break;
					} else if (line.contains("does not contain any stream")) {
						// Error phrases found before the closing summary end the item at once with
						// the matching code and stop polling.
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode1");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("No such file or directory")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode2");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("Could not open file")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode3");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("Permission denied")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode4");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("option h")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode6");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("Invalid argument") || line.contains("Unknown encoder") || line.contains("Error while opening encoder for output stream") && line.contains("maybe incorrect parameters such as bit_rate, rate, width or height")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode7");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("rror splitting the argument list: Option not found")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode7");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("moov atom not found") && line.contains("Invalid data found when processing input")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode9");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else if (line.contains("No space left on device") && line.contains("Conversion failed!")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", "eRRorCode10");
						msg.setData(b);
						mHandler.sendMessage(msg);
						Log.v(Utils.TAG, "Exiting from thread...");
						break;
					} else {
						// A progress reading is sent with the current date and the log's
						// last-modified time appended on lines of their own.
						line = line + d2.toString() + "\n";
						line = line + Long.toString(laMod) + "\n";
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("My Key", line);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}

					try {
						// Readings arrive about every 1.5 seconds, which sets the pace of the
						// notification updates and of the estimate's sampling.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Cleared only once the loop has exited, which mHandler waits for through join
				// before starting the next item.
				workingThread = false;
			}
		};
	}

	/**
	 * Starting needs convPos at -1, which the end branches of convertNextFile restore; the
	 * counters and run clock are reset, the add menu gives way to the pause button, the icons
	 * switch to the running state and earlier statuses are cleared before the first item starts.
	 */
	private void startStopConversion() {
		if (isConverting == false) {
			resetConvVars();
			startConvMilli = System.currentTimeMillis();
			mFabMenu.setVisibility(View.GONE);
			fabPause.setVisibility(View.VISIBLE);
			changeActionMenuIcon(2);
			navigationView.getMenu().getItem(0).setIcon(R.drawable.ic_pause_black_24dp);
			navigationView.getMenu().getItem(0).setTitle(getString(R.string.abort_conversion));
			resetConvStatus();
			if (keepOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			convertNextFile();
			Log.v(Utils.TAG, "Conversion started!");
		} else {
			conversionAbortedByUser();
		}
	}

	private void convertNextFile() {
		Log.d(Utils.TAG, "Converting next media file!");
		// Cleared so each item starts with a fresh notification builder.
		mBuilder = null;
		if (conversionAborted == false) {
			convPos++;
			// convPos has just been advanced, so it is 0 for the first item; past the end the run
			// is over.
			if (convPos < cList.size()) {
				currentConvElement = cList.get(convPos);
				currentConvPars = currentConvElement.getConvPars();
				currentMediaFile = currentConvElement.getMediaElement();
				currentConvSTS = new ConvStatus();
				currentConvElement.setConvSTS(currentConvSTS);
				currentConvSTS.setStatus(0);
				currentConvSTS.setProgress(0);
				// The service is started before the time values are set and the thread is started;
				// the thread's one-second wait keeps the handler from reading those values before
				// they exist.
				summonFFmpeg(currentConvElement.getFullArgs());
				initTimeVars();
				if (convPos < cList.size()) {
					tConvert = new Thread(rCycle);
					tConvert.start();
				}
				isConverting = true;
			} else {
				// Past the last item the run ends: the add menu returns, the ready icon shows and
				// convPos returns to -1.
				isConverting = false;
				convPos = -1;
				mFabMenu.setVisibility(View.VISIBLE);
				fabPause.setVisibility(View.GONE);
				changeActionMenuIcon(1);
				updateListAdapter();
			}
		} else {
			// An abort clears the flag so the next run starts clean, and resets the screen as a
			// normal end does.
			conversionAborted = false;
			isConverting = false;
			mFabMenu.setVisibility(View.VISIBLE);
			fabPause.setVisibility(View.GONE);
			changeActionMenuIcon(1);
			convPos = -1;
			updateListAdapter();
		}
	}

	private void resetConvStatus() {
		// Statuses seen in this class are -1 reset, 0 converting, 1 completed, 2 error and 3
		// aborted; items that never got a status are left without one.
		for (ConvElement item : cList) {
			if (item.getConvSTS() != null) {
				item.getConvSTS().setStatus(-1);
			}
		}
	}

	private void setElementsAborted() {
		// Marks the current item and every later one, creating a status for items the run never
		// reached.
		for (int i = convPos; i < cList.size(); i++) {
			ConvElement currentElement = cList.get(i);
			if (currentElement.getConvSTS() != null) {
				currentElement.getConvSTS().setStatus(3);
			} else {
				ConvStatus status = new ConvStatus();
				status.setStatus(3);
				currentElement.setConvSTS(status);
			}
		}
	}

	private void summonFFmpeg(List<String> argv) {
		// Command 0 starts a conversion with the argument list as a string array; abortConversion
		// sends command 1 to the same service.
		Intent convIntent = new Intent(MainActivity.this, FFsummoner.class);
		convIntent.putExtra("FFSUMMONER_COMMAND", 0);
		convIntent.putExtra("FFSUMMONER_ARGV", Utils.ArrayListToArrayString(argv));
		startService(convIntent);
	}

	private void updateListAdapter() {
		// A new adapter is built on each call; the layout manager's state is saved before
		// setAdapter and restored after it, so the scroll position survives the refresh.
		if (orderByName) {
			cList = Utils.orderByName(cList);
		}
		listAdapt = new ListAdapter(cList, false, isConverting, MainActivity.this);
		Parcelable recyclerViewState;
		recyclerViewState = rList.getLayoutManager().onSaveInstanceState();
		listAdapt.SetOnItemClickListener(listener);
		listAdapt.SetOnLongClickListener(listener2);
		rList.setAdapter(listAdapt);
		rList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
	}

	private void appClose() {
		// A running conversion is told to stop right away instead of waiting for the polling
		// thread's next cycle.
		if (isConverting) {
			conversionAborted = true;
			abortConversion();
		}
		try {
			mNotificationManager.cancel(0);
			mNotificationManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isConverting = false;
		// appExited keeps mHandler from posting progress and final notifications after the app is
		// closed.
		appExited = true;
		finish();
	}

	private void conversionAbortedByUser() {
		// Only sets the flag; within about 1.5 seconds the polling thread sees it, stops the
		// service and sends the end marker.
		conversionAborted = true;
	}

	private void showCompletedDialogAndToast() {
		// Called only when the last item ends, by which point convertNextFile has given every item
		// a status, so countFinishedConversions can read them all.
		endConvMilli = System.currentTimeMillis();
		totalConvDuration = endConvMilli - startConvMilli;
		now = Calendar.getInstance();
		endHour = now.get(Calendar.HOUR);
		endMin = now.get(Calendar.MINUTE);
		endSec = now.get(Calendar.SECOND);

		// Written bytes are the sizes of every output file that exists, whether from this run or
		// left from an earlier one with the same path.
		long writtenBytes = countTotalWrittenBytes();
		Toast.makeText(mainContext, getString(R.string.conversion_completed), Toast.LENGTH_LONG).show();
		countFinishedConversions();
		String timeStr = Utils.formatTotalConversionTime(totalConvDuration, MainActivity.this);
		String writeStr = Utils.byteSizeToDimensionedString(writtenBytes, MainActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Dialog));
		builder.setTitle(getString(R.string.conversion_completed));
		builder.setMessage(String.format(getString(R.string.conversion_completed_dialog_message), Integer.toString(completedConversions), Integer.toString(errorConversions), writeStr, timeStr));
		builder.setPositiveButton(getString(R.string.gotit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton(getString(R.string.media_options_share), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), getString(R.string.app_store_link)));
				i.setType("text/plain");
				startActivity(i);
			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is skipped when the activity is finishing, since showing a dialog
				// over a finishing activity can throw.
				if (!isFinishing()) {
					builder.show();
				}
			}
		});
	}

	private long countTotalWrittenBytes() {
		// Missing output files add nothing, so a failed item counts 0 bytes.
		long writeCount = 0;
		for (ConvElement item : cList) {
			File f = new File(item.getConvPars().getFullOutputFile());
			if (f.exists()) {
				writeCount = writeCount + f.length();
			}
		}
		Log.v(Utils.TAG, "Total written dim: " + Utils.byteSizeToDimensionedString(writeCount, MainActivity.this));
		return writeCount;
	}

	private void countFinishedConversions() {
		for (ConvElement item : cList) {
			if (item.getConvSTS().getStatus() == 1) {
				completedConversions++;
			} else if (item.getConvSTS().getStatus() == 2) {
				errorConversions++;
			}
		}
	}

	private void abortConversion() {
		Intent convIntent = new Intent(MainActivity.this, FFsummoner.class);
		convIntent.putExtra("FFSUMMONER_COMMAND", 1);
		startService(convIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes the drawer, then the button menu, and only then counts towards
				// exiting; closing either resets doubleBack.
				if (mDrawer.isDrawerOpen(Gravity.START)) {
					mDrawer.closeDrawer(Gravity.START);
					if (mFabMenu.isOpened()) {
						mFabMenu.close(true);
					}
					doubleBack = false;
					return true;
				}
				if (mFabMenu.isOpened()) {
					mFabMenu.close(true);
					doubleBack = false;
					return true;
				}
				// A second back press exits directly when the rate dialog is turned off; otherwise
				// the rate dialog appears and its buttons close the app.
				if (doubleBack) {
					if (preferences.getBoolean("RATEALERT_DISABLED", false) == true) {
						appClose();
						return super.onKeyDown(keyCode, event);
					} else {
						showRateDialog();
					}
					return true;
				} else {
					Toast.makeText(this, getString(R.string.back_exit), Toast.LENGTH_LONG).show();
					doubleBack = true;
					return true;
				}

			case KeyEvent.KEYCODE_MENU:
				// The hardware menu key toggles the drawer instead of opening the options menu.
				if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
					mDrawer.closeDrawers();
				} else {
					mDrawer.openDrawer(Gravity.LEFT);
				}
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showPROKEYDialog() {
		// The message view exists only once the dialog is shown, so its links are made clickable
		// after show().
		final AlertDialog d = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Dialog)).setPositiveButton(android.R.string.ok, null).setTitle(getString(R.string.free_purchase_pro)).setMessage(Html.fromHtml(String.format(getString(R.string.pro_key_text), getString(R.string.pro_key_link)))).create();
		d.show();
		((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showRateDialog() {
		// Both buttons store RATEALERT_DISABLED when the box is checked and then close the app;
		// the dialog can't be cancelled, so one of them must be pressed.
		View checkBoxView = View.inflate(this, R.layout.dialog_checkbox, null);
		CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton p1, boolean p2) {

			}
		});
		checkBox.setText(getString(R.string.rate_dontshowagain_text));
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Dialog));
		builder.setTitle(getString(R.string.rate_dialog_title)).setView(checkBoxView).setCancelable(false).setMessage(String.format(getString(R.string.rate_text), getString(R.string.app_name)));
		builder.setPositiveButton(getString(R.string.rate_gotostore), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.openLinkCustom(MainActivity.this, getString(R.string.app_market_link), getString(R.string.app_store_link));
				if (checkBox.isChecked() == true) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("RATEALERT_DISABLED", true);
					editor.commit();
				}
				appClose();
			}
		}).setNegativeButton(getString(R.string.rate_notnow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				rateAlert.dismiss();
				if (checkBox.isChecked() == true) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("RATEALERT_DISABLED", true);
					editor.commit();
				}
				appClose();
			}
		});

		// The buttons exist only once the dialog is shown, so their colours are set after show().
		rateAlert = builder.show();
		Button positive = rateAlert.getButton(AlertDialog.BUTTON_POSITIVE);
		Button negative = rateAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (positive != null && negative != null) {
			positive.setTextColor(ContextCompat.getColor(this, R.color.rate_color));
			negative.setTextColor(ContextCompat.getColor(this, R.color.donotrate_color));
		}
	}

	private void initFABS() {
		// Icons are loaded through AppCompatDrawableManager so vector drawables work on older
		// versions; the pause button only raises the abort flag.
		fabPause.setImageDrawable(AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_pause_white_24dp));
		fabPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conversionAbortedByUser();
			}
		});

		fabAddSingleMedia.setImageDrawable(AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_add_white_24dp));
		fabAddSingleMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (useDefMediaSel) {
					Intent intent = new Intent(MainActivity.this, MediaChooserActivity.class);
					startActivityForResult(intent, REQUEST_CHOOSER);
				} else {
					Intent target = FileUtils.createGetContentIntent();
					Intent intent = Intent.createChooser(target, "Select a file");
					startActivityForResult(intent, REQUEST_CHOOSER);
				}
				// Each button closes the menu without animation after starting its action.
				mFabMenu.close(false);
			}
		});

		fabAddFolder.setImageDrawable(AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_folder_open_black_24dp));
		fabAddFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFolderProc();
				mFabMenu.close(false);
			}
		});

		fabAddOnlineMedia.setImageDrawable(AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_wifi_black_24dp));
		fabAddOnlineMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOnlineMediaDialog();
				mFabMenu.close(false);
			}
		});

		fabStartConversion.setImageDrawable(AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_sync_black_24dp));
		fabStartConversion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startStopConversion();
				mFabMenu.close(false);
			}
		});
	}

	private void clearMainList() {
		// Empties the static list and rebuilds the adapter, so no item from an earlier instance
		// stays on screen.
		cList.clear();
		updateListAdapter();
	}

	private void enableMediaList() {
		// Posted to the UI thread because the scan workers call it; the start button comes back
		// only when no run is active.
		runOnUiThread(new Runnable() {
			public void run() {
				rList.setVisibility(View.VISIBLE);
				lAddMedia.setVisibility(View.GONE);
				if (!isConverting) {
					fabStartConversion.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void disableMediaList() {
		// Touches views directly, so callers must already be on the UI thread, as the dialog
		// handlers that call it are.
		rList.setVisibility(View.GONE);
		lAddMedia.setVisibility(View.VISIBLE);
	}

	private void removeLastMediaFiles() {
		// Takes back the last import when ConvOptions is cancelled. A single or online add removes
		// the first element with the same path; a folder batch removes every element whose path is
		// among the batch's files, including one that was listed before this import.
		switch (inputObj.inputType) {
			case InputType.TYPE_SINGLEMEDIA:
				for (ConvElement ce : cList) {
					if (ce.getMediaElement().getFullPath().equals(inputObj.inputURI)) {
						cList.remove(ce);
						updateListAdapter();
						break;
					}
				}
				break;
			case InputType.TYPE_MEDIAFOLDER:
				for (File file : inputObj.inputMedias) {
					for (Iterator<ConvElement> it = cList.iterator(); it.hasNext(); ) {
						ConvElement ce = it.next();
						if (ce.getMediaElement().getFullPath().equals(file.toString())) {
							it.remove();
						}
					}
				}
				updateListAdapter();
				break;
			case InputType.TYPE_ONLINEMEDIA:
				for (ConvElement ce : cList) {
					if (ce.getMediaElement().getFullPath().equals(inputObj.inputURI)) {
						cList.remove(ce);
						break;
					}
				}
				updateListAdapter();
				break;
			default:
				break;
		}
		// An emptied list hides the start button and returns the icons to the empty state.
		if (cList.size() == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					fabStartConversion.setVisibility(View.GONE);
				}
			});
			changeActionMenuIcon(0);
		}
	}

//NATIVE HANDLING
	private native int init(String fname, int type, int online);

	/**
	 * The native methods below work on the one media opened by init, which takes the path, 1 for
	 * audio-only or 0 otherwise, and 1 for a link or 0 for a local file; the getters read that
	 * media, and close releases it before the next init.
	 */
	private native void close();

	private native int getStreamsNumber();

	/**
	 * Both durations are read; callers use getMediaDuration2 unless it is negative, then
	 * getMediaDuration divided by 1,000,000.
	 */
	private native double getMediaDuration2();

	private native long getMediaDuration();

	private native int getWidth();

	private native int getHeight();

	private native int getVideoCodec();

	private native int getAudioCodec();

	private native int exportImage(String imageFileName);

	/**
	 * Streams are indexed from 0 to getStreamsNumber() − 1; callers decode the dump bytes as
	 * UTF-8.
	 */
	private native byte[] getStreamDump(int streamNumber);

	private native int getStreamType(int streamNumber);

	private native int getHasVideoStream();

	private native double getMediaFrameRate();

	private native int getAudioTracksCount();

	private void shareME(String filePath, boolean isAudioOnly) {
		// A media-store row is inserted with the file's path to get a content URI for the share
		// intent; DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
		ContentValues content = new ContentValues(4);
		content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		if (isAudioOnly) {
			content.put(MediaStore.Video.Media.MIME_TYPE, "audio/*");
			content.put(MediaStore.Video.Media.DATA, filePath);
		} else {
			content.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
			content.put(MediaStore.Video.Media.DATA, filePath);
		}
		ContentResolver resolver = getBaseContext().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("video/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, "Share via"));
	}

	private void createChannel() {
		// Called on Android O and later only, before the first notification. Low importance shows
		// the notification without sound from the channel, the badge is off, and the full content
		// is shown on the lock screen.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The user-visible name of the channel.
		CharSequence name = "Video Converter Notification";
		// The user-visible description of the channel.
		String description = "Video Converter Notification";
		int importance = NotificationManager.IMPORTANCE_LOW;
		NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL, name, importance);
		// Configure the notification channel.
		mChannel.setDescription(description);
		mChannel.setShowBadge(false);
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		mNotificationManager.createNotificationChannel(mChannel);
	}

	private class InputVars {
		/**
		 * Fields describing the last add action; inputMedias is filled for folder-type imports and
		 * read by applyGenConvStrings and removeLastMediaFiles.
		 */
		public int inputType = InputType.TYPE_UNKNOWN;
		public String inputURI;
		public String inputFile;
		public List<File> inputMedias = null;
	}

	private class InputType {
		/**
		 * The -1 type matches none of the switch cases, so openConvOptsActivity and
		 * removeLastMediaFiles do nothing for it.
		 */
		public static final int TYPE_UNKNOWN = -1;
		public static final int TYPE_SINGLEMEDIA = 0;
		public static final int TYPE_MEDIAFOLDER = 1;
		public static final int TYPE_ONLINEMEDIA = 2;
	}
}
