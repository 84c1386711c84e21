/*
 * Shows the details of one media file chosen elsewhere and lets the user open it in another app.
 * onCreate takes the path from the SELECTED_MEDIA extra and splits it into file name and parent
 * folder. It then loads the matching MediaFile through DatabaseHandler and fills in the header
 * image, the file fields and the video and audio stream texts. The stream texts come from the raw
 * dump strings, reshaped by improveVDump and improveADump into one item per line. The play button
 * hands the path to playMediaFile; in the free build a banner ad is added, and it is destroyed
 * again in onDestroy.
 */
package com.garsalor.tc.vbeta;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaInfoActivity extends AppCompatActivity {


    /**
     * The full path from the launching intent, kept as a field because the play button's listener
     * reads it after onCreate returns.
     */
    private String selectedMedia = null;
    private String selFileName = null;
    private String selParentDir = null;

    private DatabaseHandler db;

    private TextView tMediaInfoTitle;
    private TextView tVideoTitle, tVideoInfo, tAudioTitle, tAudioInfo;
    private TextView tFilename, tMediaFolder, tMediaDuration, tMediaSize, tMediaModDate;

    private ImageView mediaPreview;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;

    private AdView bannerView;
    private AdSize bannerSize;
    /**
     * Holds -1 until setupAds reads R.integer.istablet.
     */
    private int isTablet = -1;
    RelativeLayout rContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediainfo);

        // The path is read from the intent, on a fresh start and when the screen is recreated.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedMedia = extras.getString("SELECTED_MEDIA");
        }

        mediaPreview = findViewById(R.id.mediaPreview);
        tMediaInfoTitle = findViewById(R.id.tMediaInfoTitle);
        tVideoTitle = findViewById(R.id.tVideoStreamTitle);
        tVideoInfo = findViewById(R.id.tVideoStreamText);
        tAudioTitle = findViewById(R.id.tAudioStreamTitle);
        tAudioInfo = findViewById(R.id.tAudioStreamText);
        tFilename = findViewById(R.id.info_filename);
        tMediaFolder = findViewById(R.id.info_media_folder);
        tMediaDuration = findViewById(R.id.info_mediaduration);
        tMediaSize = findViewById(R.id.info_filesize);
        tMediaModDate = findViewById(R.id.info_moddate);

       //Get filename and parentdir from slected media
        List<String> media = Utils.extractFileNameNParentDir(selectedMedia);
        selFileName = media.get(0);
        selParentDir = media.get(1);

        db = new DatabaseHandler(this);
        // The handler is closed right after this single lookup. searchedMedia must be non-null,
        // because its fields are read directly below.
        final MediaFile searchedMedia = db.getSingleMedia(selFileName, selParentDir);
        db.close();

        // The modification time shown is read from the file on disk, not from the database record.
        final File file = new File(searchedMedia.getFullPath());
        Date lastModDate = new Date(file.lastModified());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(searchedMedia.getMediaName());

        //Set preview pics (if audio = audio pic, if video = video, if not local (stream) = internet pic)
        if (searchedMedia.isOnline())
            mediaPreview.setImageResource(R.drawable.internet_background);
        else {
            // A local non-audio file uses its stored thumbnail from MainActivity.thumbDir when
            // that file exists, and a generic video picture otherwise. Right after this block, an
            // OGG file without a video stream is switched to the audio picture whichever branch
            // ran.
            if (!searchedMedia.isAudioOnly()) {
                File thumb = new File(MainActivity.thumbDir + File.separator + searchedMedia.getMediaPreviewName());
                if (thumb.exists())
                    mediaPreview.setImageURI(Uri.fromFile(thumb));
                else mediaPreview.setImageResource(R.drawable.video_background);
            } else {
                mediaPreview.setImageResource(R.drawable.audio_background);
            }
        }

        //File with no video track, if .ogg show audio cover
        if(searchedMedia.getFormat().toUpperCase().equals("OGG") && !searchedMedia.getHasVideo())
            mediaPreview.setImageResource(R.drawable.audio_background);

        mediaPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tFilename.setText(searchedMedia.getMediaName());
        tMediaFolder.setText(searchedMedia.getParentFolder());
        // Duration and size are formatted by Utils; a record whose values were never set still
        // holds -1 for them here.
        tMediaDuration.setText(Utils.secondToTime(searchedMedia.getDuration(), this));
        tMediaSize.setText(Utils.byteSizeToDimensionedString(searchedMedia.getDimension(), this));
        tMediaModDate.setText(Utils.convertDate(file.lastModified(), "yyyy/MM/dd HH:mm:ss"));

        // Each stays null when no dump of that type exists, which selects the "no stream" text
        // below.
        String vDump = null, aDump = null;

        // dump types: 0 = video, 1 = audio
        for (MediaDump md : searchedMedia.getMediaDumps()) {
            // When there are several dumps of one type, the last one wins, so at most one video
            // and one audio stream are shown.
            if (md.getMediaType() == StreamType.TYPE_VIDEO) {
                vDump = md.getMediaDump();
            } else if (md.getMediaType() == StreamType.TYPE_AUDIO) {
                aDump = md.getMediaDump();
            }
        }

        //Set Video Stream Data
        if(vDump!=null){
            tVideoInfo.setText(improveVDump(vDump));
        }
        else
            tVideoInfo.setText(getString(R.string.mediadetails_no_videostream));

        //Set Audio Stream Data
        if(aDump!=null){
            tAudioInfo.setText(improveADump(aDump));
        }
        else
            tAudioInfo.setText(getString(R.string.mediadetails_no_audiostream));

        //Play Media here
        FloatingActionButton fab = findViewById(R.id.fab);
        // The listener uses selectedMedia, the path from the intent, rather than the full path
        // stored in the database record.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMediaFile(selectedMedia);
            }
        });

        // This must run after setContentView, because setupAds looks up adViewContainer in this
        // layout.
        if (MainActivity.IS_FREE) {
            //Setup Banner Ads
            setupAds();
        }

        //Load Dynamic color for toolbar
        dynamicToolbarColor();

        toolbarTextAppearance();
    }

    @Override
    public void onDestroy() {
        // bannerView exists only when setupAds has run, hence the null check; it is destroyed
        // before the activity's own teardown.
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroy();
    }

    private void addTestDevices() {
        AdSettings.addTestDevices(Arrays.asList(getResources().getStringArray(R.array.fb_tdevices)));
    }

    private void setupAds() {
        // R.integer.istablet picks the banner height: 0 gives the 50-high banner, and 1 or more
        // gives the 90-high one.
        isTablet = getResources().getInteger(R.integer.istablet);
        if (isTablet == 0)
            bannerSize = AdSize.BANNER_HEIGHT_50;
        else if (isTablet >= 1)
            bannerSize = AdSize.BANNER_HEIGHT_90;

        rContainer = findViewById(R.id.adViewContainer);
        bannerView = new AdView(this, getString(R.string.facebook_banner), bannerSize);

        // The view is placed in the container before loadAd, so the ad appears in place once it
        // loads.
        rContainer.addView(bannerView);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Load failures are only logged, and the container keeps the empty view.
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

        // Test devices are registered before the first load request is made.
        addTestDevices();
        bannerView.loadAd();

    }

    private void dynamicToolbarColor() {

        // A bitmap is decoded and a palette generated asynchronously. The callback, however, sets
        // the theme's primary and primary-dark colors for the collapsed toolbar and the status bar
        // whatever the palette holds.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_background);
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                //toolbar image background for audio file
                collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(MediaInfoActivity.this, R.color.colorPrimary));
                collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(MediaInfoActivity.this, R.color.colorPrimaryDark));
            }
        });
    }

    private void toolbarTextAppearance() {
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    /**
     * Example: "Video: h264 (High) (avc1 / 0xAB), yuv420p, 1920x1080 [SAR 1:1 DAR 16:9], 25 fps"
     * becomes five lines: "h264 (High) (avc1)", "yuv420p", "1920x1080", "16:9" and "25 fps".
     */
    private String improveVDump(String vd) {
        // Drops the "Video: " label, every uppercase U, and any bracket holding exactly one
        // character, such as "[0]".
        String tempVd = vd.replace("Video: ", "").replaceAll("U", "").replaceAll("\\[.{1}\\]", "");
        // Strips a " / 0x..." tag that ends in a closing parenthesis; replace then removes every
        // identical copy of that match, not only the first.
        Pattern p = Pattern.compile(" / 0x\\p{Alnum}{1,}\\)");
        Matcher m = p.matcher(tempVd);
        if(m.find()){
            tempVd = tempVd.replace(m.group(0),")");
        }

        p = Pattern.compile("DAR \\d{1,}\\:\\d{1,}\\]");
        m = p.matcher(tempVd);

        if(m.find()){
            String targetDar = m.group(0).replace("DAR ","").replace("]","").trim();

            // The aspect bracket is swapped for the bare DAR value only when both SAR numbers are
            // single digits; otherwise the bracket is left as it is.
            p = Pattern.compile(" \\[SAR \\d\\:\\d DAR \\d{1,}\\:\\d{1,}\\]");
            m = p.matcher(tempVd);
            if(m.find())
                tempVd = tempVd.replace(m.group(0),", "+ targetDar);
        }

        // Empty parentheses left by the earlier steps are removed and spaces before commas
        // dropped. Each ", " then becomes a line break, so every item sits on its own line.
        return tempVd.replaceAll("\\(\\)", "").replaceAll("\\( \\)", "").replaceAll( " ,", ",").replaceAll(", ", "\n");
    }

    /**
     * Same cleanup as improveVDump, without the aspect-ratio step. Example: "Audio: aac (LC) (mp4a
     * / 0xAB), 44100 Hz, stereo" becomes "aac (LC) (mp4a)", "44100 Hz" and "stereo" on three
     * lines.
     */
    private String improveADump(String ad) {
        String tempAd = ad.replace("Audio: ", "").replaceAll("U", "").replaceAll("\\[.{1}\\]", "");
        Pattern p = Pattern.compile(" / 0x\\p{Alnum}{1,}\\)");
        Matcher m = p.matcher(tempAd);
        if(m.find()){
            tempAd = tempAd.replace(m.group(0),")");
        }

        return tempAd.replaceAll("\\(\\)", "").replaceAll("\\( \\)", "").replaceAll( " ,", ",").replaceAll(", ", "\n");
    }

    private void playMediaFile(String fileName){
        File selFile = new File(fileName);
        // Nothing happens at all when no file exists at the path.
        if(selFile.exists()){
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);

            //cross check for generate intent types
            String format = Utils.extractFormat(Utils.extractFileNameNParentDir(fileName).get(0));

            if (Utils.isVideo(format)) {
                intent.setDataAndType(Uri.fromFile(selFile), "video/*");
            } else {
                intent.setDataAndType(Uri.fromFile(selFile), "audio/*");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.mediadetails_cannot_play), Toast.LENGTH_LONG).show();
                }
            }else{
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Every item, the up arrow included, is handed to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
