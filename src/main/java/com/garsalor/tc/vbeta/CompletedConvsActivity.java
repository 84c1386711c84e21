/*
 * Shows finished conversions as a two-column grid and lets the user inspect or open each output.
 * onCreate loads the saved records from DatabaseHandler and drops those whose output file is gone.
 * Only then does it build the adapter over that same list, so grid positions index completedList
 * directly. Tapping a cell opens a details dialog whose open button passes the output file to
 * another app through an ACTION_VIEW intent. In the free build a banner ad is also created, and
 * onDestroy releases it.
 */
package com.garsalor.tc.vbeta;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CompletedConvsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private CompletedDataAdapter adapter;

    private TextView mOutputFolder;

    private List<CompletedConversion> completedList;

    /**
     * Created in onCreate and closed as soon as the one read in getCompletedConversions finishes.
     */
    private DatabaseHandler db = null;
    private SharedPreferences sp;
    private TextView mNoCompleted;


    private AdSize bannerSize;
    private AdView bannerView;
    /**
     * Holds -1 until setupAds reads the istablet integer resource.
     */
    private int isTablet = -1;

    RelativeLayout rContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        db = new DatabaseHandler(this);

        recyclerView = findViewById(R.id.completed_recycler);
        mOutputFolder = findViewById(R.id.tOutputFolder);
        mNoCompleted = findViewById(R.id.mNothing);


        // When the flag is false, setupAds never runs and bannerView stays null, which onDestroy
        // checks for.
        if (MainActivity.IS_FREE) {
            setupAds();
        }

        // Shows the DEFAULT_OUTPUT_FOLDER preference, or /sdcard/ plus the base folder name when
        // unset, always with a trailing slash.
        mOutputFolder.setText(getString(R.string.output_current_folder) + ":\n" + sp.getString("DEFAULT_OUTPUT_FOLDER", "/sdcard/" + getString(R.string.base_output_folder)) + "/");

        getCompletedConversions();

        // A null or empty list keeps mNoCompleted visible; initViews hides it.
        if (completedList != null && !completedList.isEmpty()) {
            initViews();
        } else recyclerView.setVisibility(View.GONE);
    }


    private void getCompletedConversions() {

        // The list is fully loaded here, so the handler is closed right away; the result may be
        // null, which the loop below and onCreate both guard against.
        completedList = db.getAllCompletedConversions();
        db.close();

        // An explicit iterator is used because iterator.remove is the only way to delete while
        // walking the list; removing inside a for-each loop would throw
        // ConcurrentModificationException.
        if(completedList!=null)  for (Iterator<CompletedConversion> iterator = completedList.iterator(); iterator.hasNext(); ) {
            CompletedConversion value = iterator.next();
            File f = new File(value.getOutputFile());
            if (!f.exists()) { // drop entries whose output file no longer exists
                iterator.remove();
            }
        }



    }


    private void initViews() {
        recyclerView.setHasFixedSize(true);
        // Two columns per row.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(manager);
        // The adapter gets this same list instance, so a clicked position can be used as an index
        // into completedList.
        adapter = new CompletedDataAdapter(getApplicationContext(), completedList);
        recyclerView.setAdapter(adapter);
        adapter.SetOnItemClickListener(itemClickListener);
        mNoCompleted.setVisibility(View.GONE);
    }


    /**
     * Passes the adapter position on unchanged to the details dialog.
     */
    private CompletedDataAdapter.OnItemClickListener itemClickListener = new CompletedDataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            showCompletedConversionInfo(position);
        }
    };

    private void addTestDevices() {
        // Registers the device ids from the fb_tdevices array as ad test devices before loadAd is
        // called.
        AdSettings.addTestDevices(Arrays.asList(getResources().getStringArray(R.array.fb_tdevices)));
    }

    private void setupAds() {
        isTablet = getResources().getInteger(R.integer.istablet);

        // A value of 0 picks the 50-high banner; 1 or more picks the 90-high one.
        if (isTablet == 0) {
            bannerSize = AdSize.BANNER_HEIGHT_50;

        } else if (isTablet >= 1) {
            bannerSize = AdSize.BANNER_HEIGHT_90;
        }


        rContainer = findViewById(R.id.adViewContainer);
        // The banner is added to the layout container before it starts loading.
        bannerView = new AdView(this, getString(R.string.facebook_banner), bannerSize);
        rContainer.addView(bannerView);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Only load errors are logged; the other callbacks do nothing.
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


        addTestDevices();
        bannerView.loadAd();

    }


    @Override
    public void onDestroy() {
        // bannerView is null when ads were never set up.
        if (bannerView != null) {
            bannerView.destroy();
        }

        super.onDestroy();
    }


    private void showCompletedConversionInfo(final int pos) {
        // pos comes from the adapter, which wraps this same filtered list.
        CompletedConversion c = completedList.get(pos);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(c.getCompletedTime());
        // Calendar.MONTH counts from zero, so 1 is added: a March timestamp gives 2 and is shown
        // as 3.
        String date = calendar.get(Calendar.YEAR) + "-" + Utils.doubleOutput(calendar.get(Calendar.MONTH)+1) + "-" + Utils.doubleOutput(calendar.get(Calendar.DAY_OF_MONTH)) + " " + Utils.doubleOutput(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Utils.doubleOutput(calendar.get(Calendar.MINUTE)) + ":" + Utils.doubleOutput(calendar.get(Calendar.SECOND));


        final AlertDialog.Builder builder = new AlertDialog.Builder(CompletedConvsActivity.this);
        // Built as HTML so Html.fromHtml renders bold labels and line breaks; the total time is
        // divided by 1000 before formatting, so 90000 becomes 90.
        String msg = "<b>" + getString(R.string.completed_outputfile) + "</b>: " + c.getOutputFile() + "<br /><br />" +
                "<b>" + getString(R.string.completed_outputdim) + "</b>: " + Utils.byteSizeToDimensionedString(c.getOutputDim(), CompletedConvsActivity.this) + "<br /><br />" +
                "<b>" + getString(R.string.completed_time) + "</b>: " + date + "<br /><br />" +
                "<b>" + getString(R.string.completed_totaltime) + "</b>: " + Utils.secondToTime(c.getCompletedTotalTime() / 1000, this) + "<br /><br />"
                + "<b>" + getString(R.string.completed_inputfile) + "</b>: " + c.getmFile().getFullPath();


        // The negative button opens the output file; the positive one only closes the dialog.
        builder.setTitle(getString(R.string.info)).setMessage(Html.fromHtml(msg)).setNegativeButton(getString(R.string.open_file), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                playMediaFile(completedList.get(pos).getOutputFile());

            }
        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }


    private void playMediaFile(String fullPath) {
        File file = new File(fullPath);
        // A missing file does nothing at all, with no message.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            if (Utils.isVideo(Utils.extractFormat(Utils.extractFileNameNParentDir(fullPath).get(0)))) {
                intent.setDataAndType(Uri.fromFile(file), "video/*");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
            }

            // On N and later, startActivity is inside the try block. If the reflective call
            // throws or no viewer is found, none is launched and a toast says so.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                try {
                    // allow file:// URIs to be passed to other apps
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.mediadetails_cannot_play), Toast.LENGTH_LONG).show();
                }

            } else {
                startActivity(intent);
            }

        }
    }

}
