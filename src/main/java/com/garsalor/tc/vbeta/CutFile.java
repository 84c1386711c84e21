/*
 * Lets the user pick a trim range and a target output size for one entry of MainActivity.cList
 * while previewing the file through libVLC, then writes start, end and size back into that entry's
 * ConvPars and returns RESULT_OK with the list position. onCreate reads the entry and fills six
 * NumberPickers and a three-thumb MultiSlider (start mark, playback progress, end mark). It also
 * builds the libVLC player on a SurfaceView, and for audio extensions it draws a still background
 * there instead of video. Tapping the surface goes through pauseProc, which starts playback with
 * playProc or, after a finished player was released, rebuilds it with mRestart; both schedule
 * MainTimerTask every second to keep the slider and labels in step. The flags pause, mediaStarted
 * and mediaFinished are shared by these methods and onStop, and together they choose the next
 * action.
 */
package com.garsalor.tc.vbeta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.apptik.widget.MultiSlider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements OnNewVideoLayoutListener so that, once views are attached with this activity, libVLC
 * reports video geometry to onNewVideoLayout.
 */
public class CutFile extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener {
    private static final int DELAY_TIME = 1000;
    /**
     * Index into MainActivity.cList read from LIST_POSITION; it stays -1 when the intent has no
     * extras, and saveProc sends it back as TRIM_POSITION.
     */
    private int position=-1;
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Milliseconds between repeated size steps while a size button is held, so a long press
     * changes the size by about 20 steps of 0.1 per second.
     */
    private final int REPEAT_DELAY = 50;

    private ConvPars selConvPars=null;
    private MediaFile fMedia=null;
    private int format =-1;
    private TextView fhh,fmm,fss,shh,smm,sss,tFrom,tTo,tSize,tKB;
    private ImageView iState;
    private SharedPreferences preferences;
    private boolean keepON;
    private DisplayMetrics metrics;
    private int densityDpi;
    private ComplexDuration cStart=null;
    private ComplexDuration cEnd=null;
    private ComplexDuration complexMediaDuration=null;
    private boolean autoincrement = false;
    private boolean autodecrement = false;
    private Button bSave,bExit;
    private EditText eSize;
    private Button bSizePlus,bSizeMinus;
    private NumberPicker nHoursStart,nMinutesStart,nSecondsStart,nHoursEnd,nMinutesEnd,nSecondsEnd;
    private RelativeLayout mLayout;
    private SurfaceView mSurfaceView;
    private boolean surfaceSet=false;
    private int scale = 0;
    private int cWidth,cHeight;
    /**
     * True means the next pauseProc call on a running player pauses it, false means the player is
     * paused and the next call resumes it; it starts true, flips in pauseProc and onStop resets it
     * to true. MainTimerTask reads a true value with a non-playing player as the end of playback.
     */
    private boolean pause=true;
    private Timer pUpdate;
    /**
     * Second last handed to a seek from the progress thumb, so releasing the thumb on the same
     * second does not seek again.
     */
    private int lastSeekValue = -1;
    /**
     * Set to 1 when the path carries one of the aMedias extensions; surfaceCreated then paints a
     * background image instead of leaving the surface to video.
     */
    private int forceAudio=0;
    private boolean activityFinish=false;
    /**
     * With mediaStarted, decides in pauseProc whether a start goes through playProc (never
     * started, or stopped mid-play) or through mRestart (player released after reaching its end).
     */
    private boolean mediaFinished=true;
    private boolean mediaStarted=false;
    /**
     * Used for range checks and seek fractions; seeded from the MediaFile, then replaced by
     * MainTimerTask with the player's length in seconds once that is known.
     */
    private long mediaDuration=-1L;
    private boolean hasStopped=false;
    /**
     * pauseProc acts only while this is 0; onCreate sets it to 0 after building the player.
     */
    private int initRes=-2;
    /**
     * Extensions treated as audio-only; onCreate matches each in upper and lower case.
     */
    private String[] aMedias = {"AC3","AAC","FLAC","M4A","MP3","MP2","WAV","WMA"};
    private ArrayList<String> args =new ArrayList<String>();
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    private TextView tProgress,tDuration;
    private String mediaPath;
    private MultiSlider sProgress;
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    private TimeObj startObj,endObj;
    private int spinnerLayout;
    private double frameRate;
    private int currentFrame;
    private int totalFrames;
    private double duration2;
    /* SIZE CALCULATION FIELDS */
    private String sSize="";
    /**
     * Holds the last size built by increment or decrement, or the saved size; BigDecimal keeps
     * steps of 0.1 exact, so 1.2 plus 0.1 gives 1.3 rather than a binary rounding tail.
     */
    private BigDecimal dSize = new BigDecimal("0");
    /**
     * Guards the one-time setup of the slider maxima in MainTimerTask; nothing resets it, so a
     * player rebuilt by mRestart keeps the first maxima.
     */
    boolean setMaxs=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_file);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                format= extras.getInt("INPUT_FORMAT");
                position = extras.getInt("LIST_POSITION");
            }
        // The entry's MediaFile supplies path and duration; its ConvPars holds the current trim
        // and size and is changed in place by saveProc.
        fMedia=MainActivity.cList.get(position).getMediaElement(); //get main object
        selConvPars=MainActivity.cList.get(position).getConvPars();
        mediaPath=fMedia.getFullPath();
        complexMediaDuration=Utils.longToComplexDuration(fMedia.getDuration());
        mediaDuration=fMedia.getDuration();

        // In ConvPars a size or start of -1 means unset, and an end of 0 means the full length, so
        // the end pickers then show the whole duration.
        if(selConvPars.getFinalMediaDim()!=-1){
            dSize=new BigDecimal(selConvPars.getFinalMediaDim());
        }
        if(selConvPars.getStartTime()!=-1){
            cStart=Utils.longToComplexDuration(selConvPars.getStartTime());
        }
        if(selConvPars.getEndTime()!=0){
            cEnd=Utils.longToComplexDuration(selConvPars.getEndTime());
        }else{
            cEnd=Utils.longToComplexDuration(mediaDuration);
        }


        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        keepON=preferences.getBoolean("KEEPON",false);
        // The KEEPON preference keeps the screen lit while this screen is shown.
        if(keepON){ getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            spinnerLayout=R.layout.spinner_white;
        }else{
            spinnerLayout=android.R.layout.simple_spinner_item;
        }
        mLayout = findViewById(R.id.cutLayout);
        bExit =findViewById(R.id.bExit);
        bSave=findViewById(R.id.bSave);

        tFrom=findViewById(R.id.tStart);
        tTo=findViewById(R.id.tEnd);
        tSize=findViewById(R.id.tSize);
        tKB=findViewById(R.id.tkB);

        /// TextViews
        shh =findViewById(R.id.tHoursStart);
        smm =findViewById(R.id.tMinutesStart);
        sss =findViewById(R.id.tSecondsStart);
        fhh =findViewById(R.id.tHoursEnd);
        fmm =findViewById(R.id.tMinutesEnd);
        fss =findViewById(R.id.tSecondsEnd);
        //New number pickers
        eSize=findViewById(R.id.eSize);
        bSizePlus=findViewById(R.id.bSizeMore);
        bSizeMinus=findViewById(R.id.bSizeLess);
        nHoursStart=findViewById(R.id.nHoursStart);
        nMinutesStart=findViewById(R.id.nMinutesStart);
        nSecondsStart=findViewById(R.id.nSecondsStart);
        nHoursEnd=findViewById(R.id.nHoursEnd);
        nMinutesEnd=findViewById(R.id.nMinutesEnd);
        nSecondsEnd=findViewById(R.id.nSecondsEnd);

        metrics = getResources().getDisplayMetrics();
        // Density times 160 gives the dpi, e.g. density 2.0 gives 320.
        densityDpi = (int)(metrics.density * DisplayMetrics.DENSITY_DEFAULT);

        // Picker sizes come from integer resources; if a lookup throws, sizes fall back to 40 by
        // 55 dp, e.g. at 320 dpi 40*320/160 = 80 px high and 55*320/160 = 110 px wide, and pickers
        // not yet reached keep their default text size.
        try{
            cHeight=getResources().getInteger(R.integer.cut_height);
            cWidth=getResources().getInteger(R.integer.cut_width);

            nHoursStart.setESize(getResources().getInteger(R.integer.cut_text_size));
            nHoursStart.setButtonTextSize(getResources().getInteger(R.integer.cut_text_size));
            nMinutesStart.setESize(getResources().getInteger(R.integer.cut_text_size));
            nMinutesStart.setButtonTextSize(getResources().getInteger(R.integer.cut_text_size));
            nSecondsStart.setESize(getResources().getInteger(R.integer.cut_text_size));
            nSecondsStart.setButtonTextSize(getResources().getInteger(R.integer.cut_text_size));

            nHoursEnd.setESize(getResources().getInteger(R.integer.cut_text_size));
            nHoursEnd.setButtonTextSize(getResources().getInteger(R.integer.cut_text_size));
            nMinutesEnd.setESize(getResources().getInteger(R.integer.cut_text_size));
            nMinutesEnd.setButtonTextSize(getResources().getInteger(R.integer.cut_text_size));
            nSecondsEnd.setESize(getResources().getInteger(R.integer.cut_text_size));
            nSecondsEnd.setButtonTextSize(getResources().getInteger(R.integer.cut_text_size));

        }catch(Exception e){
            e.printStackTrace();
            cHeight=densityDpi*40/DisplayMetrics.DENSITY_DEFAULT;
            cWidth=densityDpi*55/DisplayMetrics.DENSITY_DEFAULT;
        }
        nHoursStart.setWidth(cWidth);
        nHoursStart.setHeight(cHeight);

        nMinutesStart.setWidth(cWidth);
        nMinutesStart.setHeight(cHeight);

        nSecondsStart.setWidth(cWidth);
        nSecondsStart.setHeight(cHeight);

        nHoursEnd.setWidth(cWidth);
        nHoursEnd.setHeight(cHeight);

        nMinutesEnd.setWidth(cWidth);
        nMinutesEnd.setHeight(cHeight);

        nSecondsEnd.setWidth(cWidth);
        nSecondsEnd.setHeight(cHeight);

        // PROGRESS SLIDER + TEXT
        tProgress = findViewById(R.id.tCurrentTime);
        tDuration = findViewById(R.id.tDuration);
        sProgress = findViewById(R.id.sProgress);
        // Thumb 0 marks the cut start, thumb 1 shows playback progress and seeks, thumb 2 marks
        // the cut end; their values are seconds once MainTimerTask has set the maxima.
        sProgress.getThumb(0).setThumb(ContextCompat.getDrawable(this, R.drawable.start));
        sProgress.getThumb(1).setThumb(ContextCompat.getDrawable(this, R.drawable.progress4));
        sProgress.getThumb(2).setThumb(ContextCompat.getDrawable(this, R.drawable.start));

        sProgress.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
           @Override
           public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value,boolean fromUser) {
              // Moving the start mark splits its seconds into the start pickers through TimeObj,
              // e.g. 3725 gives 1, 2 and 5.
              if(thumbIndex==0){
                  Log.d("multiSlider","Value: "+Integer.toString(value) +" user: "+Boolean.toString(fromUser));
                  startObj=new TimeObj(value);
                  nHoursStart.setValue(startObj.getHours());
                  nMinutesStart.setValue(startObj.getMins());
                  nSecondsStart.setValue(startObj.getSecs());
              }
               // Moving the end mark fills the end pickers the same way; when pause is false and
               // the mark lies before the full length, pauseProc runs first.
               if(thumbIndex==2){
                   if(!pause && (value<mediaDuration)){
                       pauseProc();
                   }
                   endObj=new TimeObj(value);
                   nHoursEnd.setValue(endObj.getHours());
                   nMinutesEnd.setValue(endObj.getMins());
                   nSecondsEnd.setValue(endObj.getSecs());
               }
           }

           @Override
           public void onStartTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {

           }
           @Override
           public void onStopTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                Log.d("mmm", "Value==" + Integer.toString(multiSlider.getThumb(0).getValue()) + "-" + Integer.toString(multiSlider.getThumb(1).getValue()) + "-" + Integer.toString(multiSlider.getThumb(2).getValue()));
                // Only a released progress thumb seeks, and only when its second differs from the
                // last seek.
                if(thumbIndex==1 && value!=lastSeekValue) {
                    // setPosition takes a fraction of the length, so the thumb's second is divided
                    // by mediaDuration, e.g. second 30 of a 120 second file gives 0.25.
                    float seekVal = value/(float) mediaDuration;
                    lastSeekValue=value;
                    float thumbMax = sProgress.getThumb(1).getMax();
                    if (seekVal == thumbMax) {
                        seekVal = seekVal - 1;
                    }
                    mMediaPlayer.setPosition(seekVal);
                    Log.i(Utils.TAG, "seekVal=" + seekVal + " " + value+" "+mediaDuration);
                }
            }

       });
        sProgress.setDrawThumbsApart(true);
        sProgress.getThumb(1).setValue(0);
        sProgress.getThumb(1).setInvisibleThumb(false);
        // The slider stays disabled until playProc starts playback or pauseProc resumes it.
        sProgress.setEnabled(false);
        ///////////////////////////////////////
        // INITIALIZE VLC SECTION ////////////
        //////////////////////////////////////
        mSurfaceView = findViewById(R.id.surfaceView1);
        SurfaceHolder holder = mSurfaceView.getHolder();
        // surfaceCreated paints the still background only for audio files; for video the surface
        // is left to libVLC.
        holder.addCallback(new SurfaceHolder.Callback() {

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceCreated(SurfaceHolder holder) {
                if(forceAudio==1) {
                    tryDrawing(holder);
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Any touch on the video toggles playback through pauseProc; returning false lets the view
        // go on handling the event.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pauseProc();
                return false;
            }
        });
        iState=findViewById(R.id.iState);
        iState.bringToFront();

        //check if need to force audio skin:
        for(int i=0;i<aMedias.length;i++){
            if (mediaPath.contains("."+aMedias[i]) || mediaPath.contains("."+aMedias[i].toLowerCase())) {
                forceAudio=1;
            }
        }
            // The -vvv option raises libVLC's log verbosity; mRestart reuses the same args list.
            args.add("-vvv");
            mLibVLC = new LibVLC(this, args);

            mMediaPlayer = new MediaPlayer(mLibVLC);
            IVLCVout vout = mMediaPlayer.getVLCVout();

            if (mSurfaceView != null) {
                vout.setVideoView(mSurfaceView);
            }

            // Attaching views with this activity as listener is what routes layout reports to
            // onNewVideoLayout.
            vout.attachViews(this);
            Media media = new Media(mLibVLC, mediaPath);
            media.setHWDecoderEnabled(true, true);
            mMediaPlayer.setMedia(media);

            // The Media is released right after setMedia; only this local reference is dropped.
            media.release();

        // Surface buffer and libVLC window get the same fixed 1280 by 720 size; onResume and
        // mRestart repeat these two calls.
        mSurfaceView.getHolder().setFixedSize(1280, 720);
        mMediaPlayer.getVLCVout().setWindowSize(1280, 720);

        // Setting initRes to 0 skips the error toast below and lets pauseProc act.
        initRes=0;

        if(initRes==-1){
            Toast.makeText(this, getString(R.string.cut_cannot_init), Toast.LENGTH_LONG).show();
        }else{
            // When the player already reports a position, the length is time divided by that
            // fraction, e.g. 30000 ms at 0.25 gives 120000.
            if (mMediaPlayer.getPosition() > 0) {
                mediaDuration=(int)(mMediaPlayer.getTime()/mMediaPlayer.getPosition());
            }
            tDuration.setText(Utils.secondToTime(mediaDuration, this));

        }



        // Manage pause/play
        pUpdate = new Timer();

        // Pickers start from the saved trim; with no saved start cStart is null and the start
        // pickers keep their initial values.
        if (cStart!=null){
            nHoursStart.setValue(cStart.getHours());
            nMinutesStart.setValue(cStart.getMinutes());
            nSecondsStart.setValue(cStart.getSeconds());
        }
        if(cEnd!=null){
            nHoursEnd.setValue(cEnd.getHours());
            nMinutesEnd.setValue(cEnd.getMinutes());
            nSecondsEnd.setValue(cEnd.getSeconds());
        }
        // Only a saved size above 0 is written into the size field; 0 or -1 leaves the field
        // untouched.
        if(selConvPars.getFinalMediaDim()>0){
            double bSize=selConvPars.getFinalMediaDim();
            if (bSize > 0) {
                eSize.setText(Double.toString(bSize));
            }
        }

        bSizePlus.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        autoincrement = true;
                        // A long press starts repeating steps every REPEAT_DELAY ms. The touch
                        // listener below stops them on ACTION_UP or ACTION_CANCEL.
                        repeatUpdateHandler.post( new RepetetiveUpdater() );
                        return false;
                    }
                });

        // Lifting or cancelling the touch clears the flag, so the next RepetetiveUpdater run posts
        // no follow-up and the repetition stops.
        bSizePlus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && autoincrement ){
                    autoincrement = false;
                }
                return false;
            }
        });



        bSizeMinus.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        autodecrement = true;
                        repeatUpdateHandler.post( new RepetetiveUpdater() );
                        return false;
                    }
                });

        bSizeMinus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && autodecrement ){
                    autodecrement = false;
                }
                return false;
            }
        });
        // Keeps the soft keyboard hidden when the screen opens, even though eSize is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
    /*************
     * Events
     *************/

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Stores the geometry libVLC reports: full buffer size, the visible part within it, and
        // the sample aspect ratio as sarNum over sarDen.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
    }
    /**
     * lockCanvas returns null when the surface cannot be drawn; otherwise the canvas must go back
     * through unlockCanvasAndPost to be shown.
     */
    private void tryDrawing(SurfaceHolder holder) {
        Log.i(Utils.TAG, "Trying to draw...");

        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            Log.e(Utils.TAG, "Cannot draw onto the canvas as it's null");
        } else {
            drawMyStuff(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }
    private void drawMyStuff(final Canvas canvas) {
        Log.i(Utils.TAG, "Drawing...");
            // The background is decoded, scaled to the canvas size and drawn over a black fill, so
            // the image covers the whole surface.
            Bitmap bMap= BitmapFactory.decodeResource(getResources(), R.drawable.audio_background);
            Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, canvas.getWidth(), canvas.getHeight(), true);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bMapScaled,0,0,null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The save menu item does the same work as the save button.
        if (id == R.id.action_convopts_save) {
            saveProc();
            return true;
        }

        if (id == android.R.id.home) {
            // The home button leaves without saving and reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Button handler taking the clicked View; it does the same work as the save menu item.
     */
    public void save(View view){
        saveProc();
    }
    private void saveProc() {
        // Values come from the pickers, so what is saved is what the pickers show; slider marks
        // count only through the picker values they set.
        ComplexDuration sc = new ComplexDuration(nHoursStart.value, nMinutesStart.value, nSecondsStart.value);
        ComplexDuration ec = new ComplexDuration(nHoursEnd.value, nMinutesEnd.value, nSecondsEnd.value);
        BigDecimal tSize=new BigDecimal("0");
        if (!eSize.getText().toString().equals("")) {
            // Text that is no number, such as a lone point, counts as no size.
            try{
                tSize=new BigDecimal(eSize.getText().toString());
            }catch(NumberFormatException e){e.printStackTrace();}
        }

        // Both ends in seconds, e.g. 0:01:30 gives 90 and 0:02:00 gives 120.
        int totalStartTime=sc.getSeconds()+sc.getMinutes()*60+sc.getHours()*3600;
        int totalEndTime=ec.getSeconds()+ec.getMinutes()*60+ec.getHours()*3600;
        // All zero means nothing to save; finishing without setResult leaves the activity result
        // at RESULT_CANCELED.
        if((totalStartTime==0) && (totalEndTime==0) && (tSize.compareTo(new BigDecimal("0"))==0)){
            Toast.makeText(this, getString(R.string.cut_nothing_saved), Toast.LENGTH_LONG).show();
            finish();
        }else {
            // A start at or after the end is rejected only when both are non-zero, so an end of 0
            // with any start is stored; after this toast the screen stays open.
            if((totalStartTime>=totalEndTime) && (totalStartTime>0) && (totalEndTime>0)){
                Toast.makeText(this, getString(R.string.cut_start_greater_end), Toast.LENGTH_LONG).show();
            }else {
                selConvPars.setStartTime(sc.getHours() * 3600L + sc.getMinutes() * 60L + sc.getSeconds());

                // An unknown length (-1) keeps the entered end as it is.
                if ((totalEndTime >= mediaDuration) && (mediaDuration != -1)) {
                    selConvPars.setEndTime(0L); //if is set to 0 it is the same as full length
                } else {
                    selConvPars.setEndTime(ec.getHours() * 3600L + ec.getMinutes() * 60L + ec.getSeconds());
                }
                // Empty, 0 or 0.0 store 0; any other text stores the parsed tSize, which is still
                // 0 when parsing failed, and 0.00 also ends up as 0.
                if ((eSize.getText().toString().equals("")) || (eSize.getText().toString().equals("0")) || (eSize.getText().toString().equals("0.0"))) {
                    selConvPars.setFinalMediaDim(0D);
                    Log.i(Utils.TAG, "size null");
                } else {
                    selConvPars.setFinalMediaDim(Double.parseDouble(tSize.toString()));
                }

                String hhs = Integer.toString(sc.getHours());
                String mms = Integer.toString(sc.getMinutes());
                String sss = Integer.toString(sc.getSeconds());
                String hhf = Integer.toString(ec.getHours());
                String mmf = Integer.toString(ec.getMinutes());
                String ssf = Integer.toString(ec.getSeconds());
                String dS = dSize.toString();

                // Only the list position goes back; the new values already sit in the entry's
                // ConvPars.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("TRIM_POSITION", position);
                setResult(RESULT_OK, returnIntent);
                finish();

                Toast.makeText(this, getString(R.string.cut_settings_saved), Toast.LENGTH_LONG).show();
            }
        }
    }
    public void exit(View view){
        finish();
    }
    public void plussize(View view){
        increment();
    }
    /**
     * The back key closes the screen without a result, so the caller sees RESULT_CANCELED.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Log.e("back key pressed", "Back key pressed");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e(Utils.TAG, "onResume!");
        // Views detached by onStop are attached again here, with the same fixed size as in
        // onCreate.
        if (!mMediaPlayer.getVLCVout().areViewsAttached()) {
            IVLCVout vout = mMediaPlayer.getVLCVout();

            if (mSurfaceView != null) {
                vout.setVideoView(mSurfaceView);
            }

            vout.attachViews(this);

            mSurfaceView.getHolder().setFixedSize(1280, 720);
            mMediaPlayer.getVLCVout().setWindowSize(1280, 720);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the progress timer, then detaches the views and releases the player before its
        // LibVLC.
        super.onDestroy();
        Log.e(Utils.TAG, "onDestroy!");
        pUpdate.cancel();
        finish();
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.release();
        mLibVLC.release();
    }
    @Override
    protected void onStop(){
        super.onStop();
        Log.e(Utils.TAG, "onStop!");
        // Stopping and detaching leave the activity ready for a fresh start. mediaFinished true
        // and mediaStarted false make the next pauseProc call playProc; a player released at
        // its end (finished, started) keeps mediaStarted true, so it is rebuilt by mRestart.
        try{
            pause=true;
            mediaStarted=mediaStarted && mediaFinished;
            mediaFinished=true;
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            iState.setVisibility(View.VISIBLE);
            iState.setImageResource(R.drawable.ic_play);
            pUpdate.cancel();
        }catch(Exception e){e.printStackTrace();}
        // When the screen is finishing and mediaStop was not used, activityFinish is set and the
        // timer cancelled; a failure in the try block is printed and this check still runs.
        if(isFinishing() && !hasStopped){
            activityFinish=true;
            pUpdate.cancel();
        }
    }
    /**
     * Runs one size step, then posts a new copy of itself after REPEAT_DELAY for as long as the
     * long-press flag stays set; the touch listeners end the chain by clearing the flag.
     */
    private class RepetetiveUpdater implements Runnable {
        public void run() {
            if( autoincrement ){
                increment();
                repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
            }
            else if( autodecrement ){
                decrement();
                repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
            }
        }
    }

    /**
     * Empty text becomes 0.1; otherwise the text is parsed and raised by 0.1, e.g. 2.5 becomes
     * 2.6. Text that does not parse is left as it is and the exception is printed.
     */
    private void increment(){
        sSize = eSize.getText().toString();
        if(sSize.equals("")) {
            sSize = "0.1";
            eSize.setText("0.1");
            dSize = new BigDecimal("0.1");
        }else{
            try {
                dSize = new BigDecimal(sSize);
                dSize = dSize.add(new BigDecimal("0.1"));
                eSize.setText(dSize.toString());
            }catch(Exception e){e.printStackTrace();}
        }
    }
    /**
     * Empty text becomes 0.1, as in increment; otherwise 0.1 is subtracted only from values above
     * 0, so 0 stays 0 and 0.3 becomes 0.2.
     */
    private void decrement(){
        sSize = eSize.getText().toString();
        if(sSize.equals("")) {
            sSize = "0.1";
            eSize.setText("0.1");
            dSize = new BigDecimal("0.1");
        }else{
            try {
                dSize = new BigDecimal(sSize);
                if(dSize.compareTo(new BigDecimal("0"))==1){
                    dSize = dSize.subtract(new BigDecimal("0.1"));
                }
                eSize.setText(dSize.toString());
            }catch(Exception e){e.printStackTrace();}
        }
    }
    public void minussize(View view){
        decrement();
    }
    /**
     * True only when every character is a digit, so 12 passes while -1 and 1.5 fail; an empty
     * string has no characters to test and returns true.
     */
    public static boolean isNumeric(String str){
        for(char c : str.toCharArray()) {
            if(!Character.isDigit(c)) return false;
        }
        return true;
    }
    /**
     * Treats the display as small only when it is under 340 pixels wide and under 480 pixels high.
     */
    public Boolean smallScreen(){
        Boolean res= false;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = display.getWidth();
        int height = display.getHeight();
        if( (width <340) && (height<480)){
            res=true;
        }
        return res;
    }

    /**
     * Runs every second on the Timer's thread and posts its work to the UI thread, because it
     * updates views and calls into the player.
     */
    private class MainTimerTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The player time is in milliseconds and its position is a fraction, so time
                    // divided by position gives the full length in milliseconds.
                    if(mMediaPlayer!=null) {
                        long totalMSecs = mMediaPlayer.getTime();
                        // At the start, when time and position are both 0, the float division
                        // gives NaN, which the cast turns into 0, so the max setup below waits for
                        // a later tick.
                        long playTotalTime= (long) (totalMSecs / mMediaPlayer.getPosition());
                        long totalSecs = totalMSecs / 1000;
                        // Minutes are not wrapped at the hour, e.g. 3725000 ms is shown as 62:05.
                        int minutes = (int) (totalMSecs / (1000 * 60));
                        int seconds = (int) (totalSecs % 60);

                        int minutesTotal =(int)(playTotalTime/(1000*60));
                        int secondsTotal = (int) ((playTotalTime / 1000) % 60);

                        String currentDurationLabel = String.format("%02d:%02d / %02d:%02d", minutes, seconds, minutesTotal, secondsTotal);
                        Log.e(Utils.TAG, "Duration: " + currentDurationLabel);
                        // On the first tick with a known length, all three thumbs get that length
                        // in seconds as their maximum, start and progress go to 0, and the end
                        // mark moves to the full length unless it is already beyond it.
                        if ((int) (playTotalTime/1000)>0 && (!setMaxs)) {
                            sProgress.setMax((int) (playTotalTime / 1000));
                            sProgress.getThumb(0).setMax((int)(playTotalTime/1000));
                            sProgress.getThumb(1).setMax((int) (playTotalTime / 1000));
                            sProgress.getThumb(2).setMax((int) (playTotalTime / 1000));
                            sProgress.getThumb(0).setValue(0);
                            sProgress.getThumb(1).setValue(0);
                            if(sProgress.getThumb(2).getValue()<=((int)(playTotalTime/1000))) {
                                sProgress.getThumb(2).setValue((int) (playTotalTime / 1000));
                            }
                            setMaxs=true;
                            // From here on mediaDuration is in seconds, the unit the seek fraction
                            // and range checks use.
                            mediaDuration=playTotalTime/1000;
                        }
                        tProgress.setText(Utils.secondToTime(totalSecs, CutFile.this));
                        sProgress.getThumb(1).setValue((int) (totalMSecs/1000));

                        tDuration.setText(Utils.secondToTime(playTotalTime/1000, CutFile.this));
                        // When progress reaches the end mark before the file's end, pauseProc is
                        // called to stop there.
                        if((sProgress.getThumb(1).getValue()==sProgress.getThumb(2).getValue()) && (int) totalSecs<mediaDuration){
                            pauseProc();
                        }
                        // A player that no longer plays while pause is still true has reached its
                        // end: the timer is cancelled, the play icon is shown, and player and
                        // LibVLC are released, so the next start has to go through mRestart.
                        if(!mMediaPlayer.isPlaying() && (playTotalTime>0) && pause){
                            Log.d(Utils.TAG,"Play finished!");
                            pUpdate.cancel();
                            sProgress.getThumb(1).setValue(0);
                            sProgress.getThumb(1).setInvisibleThumb(true);
                            iState.setVisibility(View.VISIBLE);
                            iState.setImageResource(R.drawable.ic_play);
                            mMediaPlayer.release();
                            mLibVLC.release();
                            mediaFinished=true;
                            if(!mediaFinished){
                                mediaStarted=true;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only acts once initRes is 0. With mediaFinished set, playback starts only while the start
     * mark sits at 0, otherwise the tap does nothing; during playback each call pauses or resumes,
     * and a resume is skipped while progress sits on the end mark.
     */
    public void pauseProc(){
        Log.e(Utils.TAG, "PAUSEPROC!");
        if(initRes==0){
            if(mediaFinished){
                if(sProgress.getThumb(0).getValue()==0) {
                    if (mediaStarted) {
                        mRestart();
                    } else {
                        playProc();
                    }
                    mediaFinished = false;
                    iState.setVisibility(View.GONE);
                    sProgress.getThumb(1).setInvisibleThumb(false);
                }
            }else {
                if (pause) {
                    mMediaPlayer.pause();
                    pause = false;
                    iState.setVisibility(View.VISIBLE);
                    iState.setImageResource(R.drawable.ic_pause);
                    sProgress.getThumb(1).setInvisibleThumb(true);
                    sProgress.getThumb(1).setValue(1);
                } else {
                    if((sProgress.getThumb(1).getValue())!=(sProgress.getThumb(2).getValue())) {
                        mMediaPlayer.play();
                        pause = true;
                        sProgress.setEnabled(true);
                        iState.setVisibility(View.GONE);
                        sProgress.getThumb(1).setInvisibleThumb(false);
                    }
                }
            }
        }
    }
    /**
     * Starts the player and a fresh Timer whose first tick runs at once, then every 1000 ms; it
     * sets mediaStarted so a later start after the end goes through mRestart.
     */
    private void playProc(){
        mMediaPlayer.play();
        iState.setVisibility(View.GONE);
        MainTimerTask progressUpdatetemp = new MainTimerTask();
        pUpdate = new Timer(); // a new one, to make sure we have no old ones!
        pUpdate.scheduleAtFixedRate(progressUpdatetemp, 0, 1000);
        sProgress.setEnabled(true);
        mediaStarted=true;
    }
    /**
     * Builds a new LibVLC and player on the same surface and path as onCreate, starts playback and
     * schedules MainTimerTask with a 500 ms first delay, then every second.
     */
    private void mRestart(){
        Log.e(Utils.TAG, "RESTART!");
        mMediaPlayer.detachViews();

        mLibVLC = new LibVLC(this, args);

        mMediaPlayer = new MediaPlayer(mLibVLC);
        IVLCVout vout = mMediaPlayer.getVLCVout();

        if (mSurfaceView != null) {
            vout.setVideoView(mSurfaceView);
        }

        vout.attachViews(this);
        Media media = new Media(mLibVLC, mediaPath);
        media.setHWDecoderEnabled(true, true);
        mMediaPlayer.setMedia(media);

        media.release();

        mSurfaceView.getHolder().setFixedSize(1280, 720);
        mMediaPlayer.getVLCVout().setWindowSize(1280, 720);

        mMediaPlayer.play();
        pUpdate = new Timer();
        MainTimerTask progressUpdatetemp = new MainTimerTask();
        pUpdate.scheduleAtFixedRate(progressUpdatetemp, 500, 1000);
        iState.setVisibility(View.GONE);
    }
    /**
     * Stops playback and disables the slider; hasStopped keeps onStop from setting activityFinish.
     */
    public void mediaStop(View v){
        mMediaPlayer.stop();
        hasStopped=true;
        sProgress.setEnabled(false);
    }
    /**
     * Splits a count of seconds into hours, minutes and seconds, e.g. 3725 gives 1 hour, 2 minutes
     * and 5 seconds; values under 60 stay in secs.
     */
    private class TimeObj {
        private int secs=0;
        private int mins=0;
        private int hours=0;
        public TimeObj(int secs){
            this.secs=secs;
            if (secs>=60){
                this.mins=secs/60;
                this.secs=mod(secs,60);
            }
            if(this.mins>=60){
                this.hours=mins/60;
                this.mins=mod(mins,60);
            }
        }
        public int getSecs(){
            return secs;
        }
        public int getMins(){
            return mins;
        }
        public int getHours(){
            return hours;
        }
    }
    /**
     * Remainder that is never negative for a positive y, e.g. mod(-7, 60) gives 53 where -7 % 60
     * gives -7.
     */
    public int mod(int x, int y)
    {
        int result = x % y;
        return result < 0? result + y : result;
    }
    /**
     * Returns width then height in pixels, through getSize from API 13 on and the older getWidth
     * and getHeight below that.
     */
    private int[] getScreenRes() {
        int[] r = new int[2];
        Display dis = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            dis.getSize(size);
            r[0] = size.x;
            r[1] = size.y;
        } else {
            r[0] = dis.getWidth();
            r[1] = dis.getHeight();
        }
        return r;
    }
    /**
     * Resizes the surface by changing its RelativeLayout parameters; setLayoutParams makes the new
     * size take effect.
     */
    private void updateSurfaceView(int displayW, int displayH){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            lp.width = displayW;
            lp.height = displayH;
            mSurfaceView.setLayoutParams(lp);
    }
}
