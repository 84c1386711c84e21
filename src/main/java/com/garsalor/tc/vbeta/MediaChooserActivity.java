package com.garsalor.tc.vbeta;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Arrays;

/**
 * Hosts four tabs in a ViewPager, with a search bar that can replace the title in the action bar.
 * A banner ad is added only when MainActivity.IS_FREE is set.
 */
public class MediaChooserActivity extends AppCompatActivity {

    private PagerAdapter adapter;
    private AdSize bannerSize;
    private AdView bannerView;
    private InputMethodManager imm;
    private Drawable mIconCloseSearch;
    private Drawable mIconOpenSearch;
    private MenuItem mSearchAction;
    private EditText mSearchEt;
    private String mSearchQuery;

    RelativeLayout rContainer;

    private MenuItem mActionMenu = null;
    /**
     * -1 means no tab was requested. Otherwise it holds the page index passed in the PRELOAD_TAB
     * extra.
     */
    private int preloadTab = -1;
    private boolean mSearchOpened = false;
    private int currentTab = 0;
    private int isTablet = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Enabled before setContentView so vector drawables referenced by the layout and icons
        // below can be resolved.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediachooser);

        // Extras are read only on a fresh start, so a recreated activity does not jump back to the
        // requested tab.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // getInt returns 0 when the key is absent, so extras without PRELOAD_TAB select the
            // first tab.
            if (extras != null)
                preloadTab = extras.getInt("PRELOAD_TAB");
        }

        //set new Toolbar instance as a substitute for the actionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //add the back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mIconOpenSearch = ContextCompat.getDrawable(this, R.drawable.ic_search_24dp);
        mIconCloseSearch = ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp);

        //setup tablayout and viewpager
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tab order fixes the indexes used throughout: 0 videos, 1 audio, 2 images, 3 browse.
        // The currentTab checks and switch cases depend on it.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mediachooser_videos)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mediachooser_audio)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mediachooser_images)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mediachooser_browse)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //caching pages
        final ViewPager viewPager = findViewById(R.id.pager);
        // The page count is taken from the tab count so pager and tabs stay the same length.
        adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive, so no fragment is torn down when
        // the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // Swipes update the selected tab here, and tab taps move the pager below, keeping the two
        // in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The search bar is closed before currentTab changes, so closeSearchBar aborts the
                // search in the tab being left.
                if (mSearchOpened)
                    closeSearchBar();
                currentTab = tab.getPosition();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //open a specified tab
        if (preloadTab != -1)
            viewPager.setCurrentItem(preloadTab);

        // The banner is set up only in the free build; otherwise bannerView stays null.
        if (MainActivity.IS_FREE)
            setupAds();
    }

    /**
     * Handle the back key: close the search bar or navigate back in the browse tab
     *
     * @param keyCode Key code depressed
     * @param event   Event from keypress
     * @return True if the back key was handled here, otherwise the result of super.onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mSearchOpened)
                    closeSearchBar();
                else if (currentTab == 3) {
                    ((TabBrowseFragment) adapter.getCurrentFragment()).myOnKeyDown(keyCode);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Add action listeners to actions performed in the Action bar
     *
     * @param menu The Menu for the ActionBar
     * @return True if MenuItems were inflated from XML
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mediachooser_menu_item, menu);

        //setup search action
        mSearchAction = menu.findItem(R.id.action_msearch);

        //hide the search menu if page is Browse
        if (currentTab == 3) {
            // mSearchAction must be set before openSearchBar or closeSearchBar runs, since both
            // change its icon.
            mSearchAction.setVisible(false);
        }

        //Setup actionMenus
        mActionMenu = menu.findItem(R.id.action_ok);

        //hide final selection menu button until item(s) are selected
        mActionMenu.setVisible(false);
        return true;
    }

    /**
     * Handle actions when search action is selected.
     * Also handles back arrow action
     *
     * @param item The menu item that was selected
     * @return Boolean Value: True if search toggled or super.onOptionsItemSelected() called
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_msearch) {
            if (!mSearchOpened) {
                // Open the search bar layout
                openSearchBar(mSearchQuery);
            } else {
                // Close the search bar
                closeSearchBar();
            }
        }
        else { // The user pressed the back arrow in toolbar
            // Any other item, including the toolbar's up arrow, goes to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Show the search bar in the action bar and open the keyboard
     */
    private void openSearchBar(String query) {

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        //add a custom view as a search bar to the find bar
        ab.setCustomView(R.layout.search_bar);

        //view the custom layout
        View sCustomView = ab.getCustomView();

        // Attach views for the search bar
        mSearchEt = sCustomView.findViewById(R.id.etSearch);
        // setCustomView inflates a fresh view on each open, so the watcher attaches to the new
        // EditText. Setting the text afterwards fires the watcher, so a non-empty query is
        // searched again at once.
        mSearchEt.addTextChangedListener(new SearchWatcher());
        //if we have a previous query, add it
        mSearchEt.setText(query);

        // Show keyboard
        mSearchEt.requestFocus();
        mSearchEt.getBackground().setColorFilter(ContextCompat.getColor(this, android.R.color.white),
                PorterDuff.Mode.SRC_ATOP);

        imm.showSoftInput(mSearchEt, InputMethodManager.SHOW_IMPLICIT);

        //Change search icon to an cross to close search if open
        mSearchAction.setIcon(mIconCloseSearch);


        mSearchOpened = true;

    }

    /**
     * Remove the search bar from the view and close the keyboard
     */
    private void closeSearchBar() {

        //remove the custom view
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowTitleEnabled(true);

        //Abort the search in each tab
        switch (currentTab) {
            case 0:
                TabVideoFragment.abortSearch();
                break;
            case 1:
                TabMusicFragment.abortSearch();
                break;
            case 2:
                TabImagesFragment.abortSearch();
                break;
        }
        // Clearing the text fires SearchWatcher with "", which does no search, so the abort above
        // is what resets the tab.
        mSearchQuery = "";
        mSearchEt.setText(mSearchQuery);

        //hide the keyboard
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        mSearchAction.setIcon(mIconOpenSearch);
        mSearchOpened = false;
    }

    /**
     * Every time the search text is modified,
     * perform a search in the respective tab fragment
     */
    private class SearchWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable e) {
            // Keep the search field underline white
            mSearchEt.getBackground().setColorFilter(ContextCompat.getColor(MediaChooserActivity.this,
                    android.R.color.white), PorterDuff.Mode.SRC_ATOP);

            mSearchQuery = mSearchEt.getText().toString();

            // An empty field starts no search; clearing results is left to closeSearchBar.
            if (!mSearchQuery.equals("")) {
                switch (currentTab) {
                    case 0:
                        TabVideoFragment.performSearch(mSearchQuery);
                        break;
                    case 1:
                        TabMusicFragment.performSearch(mSearchQuery);
                        break;
                    case 2:
                        TabImagesFragment.performSearch(mSearchQuery);
                        break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private void addTestDevices() {

        //Facebook
        AdSettings.addTestDevices(Arrays.asList(
                getResources().getStringArray(R.array.fb_tdevices)));
    }

    private void setupAds() {

        //prepare size of ad banner based on phone or tablet
        isTablet = getResources().getInteger(R.integer.istablet);

        // A resource value of 0 gives a 50dp banner and 1 or more gives a 90dp one. A negative
        // value leaves bannerSize null.
        if (isTablet == 0)
            bannerSize = AdSize.BANNER_HEIGHT_50;
        else if (isTablet >= 1)
            bannerSize = AdSize.BANNER_HEIGHT_90;

        //grab a reference to ad container
        rContainer = findViewById(R.id.adViewContainer);

        //initialize and load the ad
        bannerView = new AdView(this, getString(R.string.facebook_banner), bannerSize);

        rContainer.addView(bannerView);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(Utils.TAG, "Banner error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        //add test devices
        addTestDevices();
        // Test devices are registered before loadAd so they apply to this request.
        bannerView.loadAd();
    }

    @Override
    public void onDestroy() {
        // bannerView is null when setupAds never ran.
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroy();
    }
}
