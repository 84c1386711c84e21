/*
 * Edits the video conversion settings of one entry in MainActivity.cList. onCreate reads
 * INPUT_FORMAT and LIST_POSITION from the launching intent, fills the codec spinner with the
 * codecs offered for that format, and loads the entry's ConvPars into the bit rate, frame size,
 * frame rate and aspect widgets. Listeners then enable or dim widgets as the codec, disable-video
 * and do-not-rescale choices change, sharing that work with disableWidgets, disableFrameWidgets
 * and setShownItemColor. saveProc checks the bit rate and, for H.263, the frame size, then writes
 * the widget values through selConvPars and finishes with RESULT_OK and the list position. The
 * home menu item and exit finish with RESULT_CANCELED and write nothing.
 */
package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class VideoOptions extends AppCompatActivity {

	/**
	 * Index of the edited entry in MainActivity.cList. It is read from LIST_POSITION and handed
	 * back as VIDEO_POSITION when saving.
	 */
	private int position = -1;
    private ConvPars selConvPars = null;
	private MediaFile fMedia = null;

	/**
	 * Value of INPUT_FORMAT. It selects which codec list onCreate builds; the switch handles 0
	 * through 18.
	 */
	private int format = -1;								// Type of format
	/**
	 * Index of the codec preselected before the stored codec is applied. Cases that don't set it
	 * keep the initial 0.
	 */
	private int autoSelect = 0;
	/**
	 * 1 when the format's codec list is shown in sCodec. 0 when sCodec gets the single "No video"
	 * item instead.
	 */
	private int video = 1;
    /**
     * Stays -1 until a custom size is entered in the dialog or loaded from a stored size outside
     * the preset lists.
     */
    private int cFWidth = -1;                               // Custom frame dimensions
    private int cFHeight = -1;
	
	private Spinner sCodec, wFrame, hFrame, framePers, aspect;
	private TextView tCodec, tBitRate, tWidth, tHeight,
    	tFPS, tAspect, tkB;
	private EditText bitRate;
    private CheckBox cDisableVideo, cDoNotRescale, cReverseAspect,
            cReverseDim;
	private Button bSetCustomFrameDims;

    private ArrayAdapter<String> aCodec = null;             // Codec list
    private ArrayList<String> adapterBackup = null;
    /**
     * Preset width and height lists are kept in fields so the dialog's reset button can reattach
     * them after a one-item custom adapter replaced them.
     */
    private ArrayAdapter<String> awFrame, ahFrame;

	private SharedPreferences preferences;
	private Context mainContext;
	private RelativeLayout mLayout;
	/**
	 * Item layout shared by every spinner adapter built here, the custom-size ones included.
	 */
	private int spinnerLayout;
	/**
	 * Mirrors cReverseDim. When true, saveProc stores the height spinner's value as the width and
	 * the width spinner's value as the height.
	 */
	private boolean frameReverse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_options);

	    /* Read the input format and list position */
	    /* Get bundle */
	    Bundle extras = getIntent ().getExtras ();

	    if (extras != null) {
		    // Bundle.getInt returns 0 for a missing key, so an absent format acts as format 0 and
		    // an absent position as entry 0.
		    format = extras.getInt ("INPUT_FORMAT");
			position = extras.getInt("LIST_POSITION");
	    }

	    /* Get variables */
	    fMedia = MainActivity.cList.get(position).getMediaElement();
		// The entry at position supplies the settings object that the widgets are loaded from and
		// that saveProc writes to.
		selConvPars = MainActivity.cList.get(position).getConvPars();
		mainContext = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    spinnerLayout = R.layout.spinner_center;

	    /* Get elements */
	    mLayout = findViewById(R.id.videoLayout);
	    cDisableVideo = findViewById(R.id.cDisableVideo);
	    cDoNotRescale = findViewById(R.id.cDoNotRescale);
	    tCodec = findViewById(R.id.tCodec);
	    tCodec.setTextColor(Color.BLACK);
	    tBitRate = findViewById(R.id.tBitrate);
	    tWidth = findViewById(R.id.tWidth);
	    tHeight = findViewById(R.id.tHeight);
	    tFPS = findViewById(R.id.tFps);
	    tAspect = findViewById(R.id.tAspect);
	    tkB = findViewById(R.id.tKB);
	    sCodec = findViewById(R.id.sCodec);

	    /* Modify the select codec spinner */
	    switch (format) {
		    // Each case lists the codecs offered for one format, always ending with the localised
		    // copy entry, and sets autoSelect as the default; for example, format 3 defaults to
		    // index 3, "MPEG-4".
		    case 0:
			    aCodec = new ArrayAdapter<>(this, spinnerLayout,
					    new String[] {"H.263", "MPEG-4", getString(R.string.par_copy)});
			    video = 1;
			    autoSelect = 0;
			    break;
		    // This case leaves autoSelect at its initial 0. With video set to 0, the list is
		    // replaced below anyway.
		    case 1:
			    aCodec = new ArrayAdapter<> (this, spinnerLayout,
					    new String[] {"AAC", getString(R.string.par_copy)});
			    video = 0;
			    break;
		    case 2:
			    aCodec = new ArrayAdapter<> (this, spinnerLayout,
					    new String[] {"AC3", getString(R.string.par_copy)});
			    video = 0;
			    break;
		    case 3:
			    aCodec = new ArrayAdapter<> (this, spinnerLayout,
					    new String[] {"H.264", "MPEG-1", "MPEG-2", "MPEG-4", "Motion JPEG",
                                "MS MPEG4v2", "THEORA", "xVid", "VP8", "VP9", "WMV7", "WMV8",
                                getString(R.string.par_copy)});
			    video = 1;
			    autoSelect = 3;
			    break;
	        case 4:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"FLAC", getString(R.string.par_copy)});
		        video = 0;
		        autoSelect = 0;
		        break;
	        case 5:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"H.263", "FLV", "SCREEN-VIDEO2", getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 1;
		        break;
	        case 6:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"AAC", getString(R.string.par_copy)});
		        video = 0;
		        autoSelect = 0;
		        break;
	        case 7:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"MP2", getString(R.string.par_copy)});
		        video = 0;
		        autoSelect = 0;
		        break;
	        case 8:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"MP3", getString(R.string.par_copy)});
		        video = 0;
		        autoSelect = 0;
		        break;
            case 9:
                aCodec = new ArrayAdapter<> (this, spinnerLayout,
                        new String[] {"H.264","MPEG-1","MPEG-2","MPEG-4","Motion JPEG",
                                "MS MPEG4v2", getString(R.string.par_copy)});
                video = 1;
                autoSelect = 3;
                break;
	        case 10:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"MPEG-1", "MPEG-2", getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 1;
		        break;
	        case 11:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"H.264", "MPEG-1", "MPEG-2", "MPEG-4", "Motion JPEG",
                                "MS MPEG4v2", "xVid", "VP8", "VP9", "WMV7", "WMV8", getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 3;
		        break;
	        case 12:
                aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"H.264", "MPEG-1", "MPEG-2", "MPEG-4", "Motion JPEG",
                                "MS MPEG4v2", "VP8", "VP9", "xVid", getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 3;
		        break;
	        case 13:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"THEORA", getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 0;
		        break;
	        case 14:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"MPEG-1", "MPEG-2", "MPEG-4", "xVid",
                            getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 2;
		        break;
	        case 15:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"WAV", getString(R.string.par_copy)});
		        video = 0;
		        autoSelect = 0;
		        break;
	        case 16:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
                        new String[] {"VP8", "VP9", getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 0;
		        break;
            case 17:
                aCodec = new ArrayAdapter<> (this, spinnerLayout,
                        new String[] {"WMA1", "WMA2", getString(R.string.par_copy)});
                video = 0;
                autoSelect = 1;
                break;
	        case 18:
		        aCodec = new ArrayAdapter<> (this, spinnerLayout,
				        new String[] {"VP8", "WMV7", "WMV8", getString(R.string.par_copy)});
		        video = 1;
		        autoSelect = 2;
		        break;
	        default:
		        break;
	    }

        /* Apply selected spinner configuration */
	    if (video == 1) {
		    // Video formats show their codec list with the default preselected. The stored codec,
		    // selected later in onCreate, takes its place.
		    sCodec.setAdapter(aCodec);
		    sCodec.setSelection(autoSelect);
	    } else {
		    // When video is 0, the list built in the switch is replaced by a single "No video"
		    // entry.
		    aCodec = new ArrayAdapter<> (this, spinnerLayout,
				    new String[] {"No video"});
		    sCodec.setAdapter(aCodec);
	    }

	    /* Video bit rate */
        bitRate = findViewById(R.id.eBitrate);
	    bitRate.setGravity(Gravity.CENTER);

        /* Video resolution initialization */
        wFrame = findViewById(R.id.sWidth);
        hFrame = findViewById(R.id.sHeight);

        // Preset widths. A stored width not in this list is shown through a one-item adapter
        // further down.
        awFrame = new ArrayAdapter<> (this, spinnerLayout,
                new String[] {"128", "160", "176", "320", "352", "416", "480", "640", "704", "720", "852",
                        "960", "1024", "1080", "1280", "1366", "1408", "1600", "1920",
                        "2048", "2560", "3200", "3840", "5120", "6400", "7680"});
        wFrame.setAdapter(awFrame);
        // Index 14 is "1280" and height index 10 is "720", so the preset default frame is
        // 1280x720.
        wFrame.setSelection(14);

        ahFrame = new ArrayAdapter<> (this, spinnerLayout,
                new String[] {"96", "120", "144", "200", "240", "288", "360", "480", "540", "576", "720",
                        "768", "1024", "1080", "1152", "1200", "1280", "1440", "1600",
                        "1920", "2048", "2400", "4096", "4800"});
        hFrame.setAdapter(ahFrame);
        hFrame.setSelection(10);

        // Default bit rate, overwritten by the stored value later in onCreate.
        bitRate.setText("1500");

        /* FPS */
        framePers = findViewById(R.id.sFps);
        // Entries must equal Float.toString of the stored rate after the ".0" trimming below,
        // because getPosition matches the text exactly.
        ArrayAdapter<String> fpsList = new ArrayAdapter<> (this, spinnerLayout,
                new String[] {"10", "12.5", "15", "23.976", "25", "29.97", "30"});
        framePers.setAdapter(fpsList);
        // Index 5 is "29.97".
        framePers.setSelection(5);

	    /* Build the aspect spinner */
	    cReverseAspect = findViewById(R.id.cAspReverse);
	    aspect = findViewById(R.id.sAspect);
        ArrayAdapter<String> aspectList = new ArrayAdapter<> (this, spinnerLayout,
                new String[] {"1:1", "3:2", "4:3", "5:4", "11:9", "12:5", "16:9"});
	    aspect.setAdapter(aspectList);
	    // Index 6 is "16:9". Index 0, "1:1", is saved as null by saveProc.
	    aspect.setSelection(6);

	    /* Swap width and height on save when checked */
	    cReverseDim= findViewById(R.id.cReverse);
	    // This listener only records the choice. The swap happens in saveProc after the H.263 size
	    // check, so that check sees the spinners unswapped.
	    cReverseDim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    frameReverse = isChecked;
		    }
	    });


	    /* Button to set custom frame dimensions */
	    bSetCustomFrameDims = findViewById(R.id.bCustomFrameDims);
		// Opens a dialog with three buttons. Set replaces both size spinners with one-item
		// adapters holding the typed values. Reset restores the preset lists and the 1280x720
		// default. Cancel changes nothing.
		bSetCustomFrameDims.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
    			LayoutInflater inflater = getLayoutInflater();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(VideoOptions.this, R.style.Dialog));
				builder.setTitle(getString(R.string.custom_frame_dims_title));

				View dialogLayout = inflater.inflate(R.layout.customframedimlayout, null);
				builder.setView(dialogLayout);

				/* Build dialog elements */
				final EditText tWidth = dialogLayout.findViewById(R.id.tCustomWidth);
				// These locals shadow the tWidth and tHeight label fields. Inside the dialog
				// handlers, the names refer to the input boxes.
				final EditText tHeight = dialogLayout.findViewById(R.id.tCustomHeight);

				builder.setPositiveButton(getString(R.string.action_set), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						/* Check for empty fields */
						if ((tWidth.getText().toString().equals("")) || (tWidth.getText().toString().equals(" "))
								|| (tHeight.getText().toString().equals(""))
								|| (tHeight.getText().toString().equals(" "))) {
							// Only "" and a single space count as empty here. Other input goes on
							// to the numeric check.
							Toast.makeText(VideoOptions.this, getString(R.string.empty_frame_dim),
									Toast.LENGTH_LONG).show();
						} else if ((!Utils.isNumeric(tWidth.getText().toString()))
								|| (!Utils.isNumeric(tHeight.getText().toString()))) {
							Toast.makeText(VideoOptions.this, getString(R.string.frame_dim_not_numeric),
									Toast.LENGTH_LONG).show();
						} else {
							// Parsing runs only after Utils.isNumeric has accepted both strings.
							cFWidth = Integer.parseInt(tWidth.getText().toString());
							cFHeight = Integer.parseInt(tHeight.getText().toString());

							// The typed text, not the parsed int, becomes the spinner item, and
							// saveProc parses that item again when saving.
							ArrayAdapter<String> customWidthAdapter = new ArrayAdapter<>(VideoOptions.this,
			    					spinnerLayout,
									new String[]{tWidth.getText().toString()});
							wFrame.setAdapter(customWidthAdapter);

							ArrayAdapter<String> customHeightAdapter = new ArrayAdapter<>(VideoOptions.this,
			    					spinnerLayout,
									new String[]{tHeight.getText().toString()});
							hFrame.setAdapter(customHeightAdapter);
						}
					}
				});

				builder.setNeutralButton(getString(R.string.frame_reset), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The preset adapters are reattached, and the default indices 14 and 10
						// are set explicitly afterwards.
						wFrame.setAdapter(awFrame);
						hFrame.setAdapter(ahFrame);
						wFrame.setSelection(14);
						hFrame.setSelection(10);
					}
				});

				// Leaves the spinners and cFWidth/cFHeight as they were.
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/* Do nothing */
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		/* Do not rescale option set, disable the frame dimension widgets */
		cDoNotRescale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked dims both size spinners. Unchecked re-enables them and blackens their
				// shown items, leaving every other widget as it is.
				if (isChecked == true) {
					disableFrameWidgets();
				} else {
					/* Re-enable the video frame sizes widgets */
					wFrame.setEnabled(true);
					hFrame.setEnabled(true);

					TextView tWText = (TextView) wFrame.getChildAt(0);
					if (tWText != null) {
						tWText.setTextColor(Color.BLACK);
					}

					TextView tHText = (TextView) hFrame.getChildAt(0);
					if (tHText != null) {
						tHText.setTextColor(Color.BLACK);
					}
				}
			}
		});

        /* Load selected video configuration */
        sCodec.setSelection(aCodec.getPosition(selConvPars.getVideoCodec()));
        // The stored bit rate is a string and replaces the "1500" default.
        bitRate.setText(selConvPars.getVideoBitrate());

	    /* Load configuration */
	    cDoNotRescale.setChecked(selConvPars.doNotRescale());
	    // The do-not-rescale listener attached above has already run if this box changed to
	    // checked. The spinners have no item views before layout, though, so only their enabled
	    // state takes effect here.
	    if (cDoNotRescale.isChecked()) {
		    wFrame.setEnabled(false);         // Disable rescaling from here on
		    hFrame.setEnabled(false);
	    }

        String nFPS = Float.toString(selConvPars.getvFPS());
        // replace removes every ".0", so "25.0" becomes "25" and "10.0" becomes "10", while "12.5"
        // and "29.97" stay as they are; the result is then looked up in fpsList.
        nFPS = nFPS.replace(".0","");
        framePers.setSelection(fpsList.getPosition(nFPS));
	    aspect.setSelection(aspectList.getPosition(selConvPars.getVideoAspect()));

	    // The box is set before its own listener is attached further down, so loading a
	    // disabled-video state doesn't run that listener. The dimming comes from the cDisableVideo
	    // check at the end of the codec listener.
	    if (selConvPars.isVideoDisabled())
			cDisableVideo.setChecked(true);
	    else
		    cDisableVideo.setChecked(false);

        // A stored width found in the preset list is selected. Any other value, for example 1000,
        // becomes the only item of a new adapter and is recorded in cFWidth.
        if (awFrame.getPosition(Integer.toString(selConvPars.getwFrame())) >= 0) {
            wFrame.setSelection(awFrame.getPosition(Integer.toString(selConvPars.getwFrame())));
        } else {
	        cFWidth = selConvPars.getwFrame();                      // Set custom width

            ArrayAdapter<String> customWidthAdapter = new ArrayAdapter<>(this,
					spinnerLayout,
                    new String[]{Integer.toString(cFWidth)});
            wFrame.setAdapter(customWidthAdapter);
        }

        // Same rule for the height, recorded in cFHeight.
        if (ahFrame.getPosition(Integer.toString(selConvPars.gethFrame())) >= 0) {
            hFrame.setSelection(ahFrame.getPosition(Integer.toString(selConvPars.gethFrame())));
        } else {
	        cFHeight = selConvPars.gethFrame();                     // Set custom height

            ArrayAdapter<String> customHeightAdapter = new ArrayAdapter<>(this,
					spinnerLayout,
                    new String[]{Integer.toString(cFHeight)});
            hFrame.setAdapter(customHeightAdapter);
        }

        /* Select codec listener */
        sCodec.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Choosing the copy entry disables and dims every parameter widget, and any other
            // codec re-enables and blackens them. The two checks at the end then reapply the
            // disable-video and do-not-rescale states, which that blanket enabling would otherwise
            // undo.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                @SuppressWarnings("unused") Object item = parent.getItemAtPosition(pos);

				// Copy is detected by comparing with the localised par_copy string, the same text
				// the codec adapters were built with.
				if (sCodec.getSelectedItem().toString().equals(getString (R.string.par_copy))) {
					wFrame.setEnabled (false);
					hFrame.setEnabled (false);
					framePers.setEnabled (false);
					aspect.setEnabled (false);
					bitRate.setEnabled (false);
					cDisableVideo.setEnabled (false);
					cDoNotRescale.setEnabled (false);
					cReverseAspect.setEnabled (false);
					cReverseDim.setEnabled (false);
					bSetCustomFrameDims.setEnabled (false);
					// Colors
					tBitRate.setTextColor(-4144960);
					tWidth.setTextColor(-4144960);
					tHeight.setTextColor(-4144960);
					tFPS.setTextColor(-4144960);
					tAspect.setTextColor(-4144960);
					tkB.setTextColor(-4144960);
					bitRate.setTextColor(-4144960);
					// Spinners are coloured through setShownItemColor, which colours the item view
					// each one currently shows.
					setShownItemColor(wFrame, -4144960);
					setShownItemColor(hFrame, -4144960);
					setShownItemColor(framePers, -4144960);
					setShownItemColor(aspect, -4144960);
				} else {
					wFrame.setEnabled (true);
					hFrame.setEnabled (true);
					framePers.setEnabled (true);
					aspect.setEnabled (true);
					bitRate.setEnabled (true);
					cDisableVideo.setEnabled (true);
					cDoNotRescale.setEnabled (true);
					cReverseAspect.setEnabled (true);
					cReverseDim.setEnabled (true);
					bSetCustomFrameDims.setEnabled (true);
					// Colors
					tBitRate.setTextColor(Color.BLACK);
					tWidth.setTextColor(Color.BLACK);
					tHeight.setTextColor(Color.BLACK);
					tFPS.setTextColor(Color.BLACK);
					tAspect.setTextColor(Color.BLACK);
					tkB.setTextColor(Color.BLACK);
					bitRate.setTextColor (Color.BLACK);
					setShownItemColor(wFrame, Color.BLACK);
					setShownItemColor(hFrame, Color.BLACK);
					setShownItemColor(framePers, Color.BLACK);
					setShownItemColor(aspect, Color.BLACK);
				}

				/* If disable video is selected, disabled elements pertaining video parameters */
				if (cDisableVideo.isChecked()) {
					disableWidgets();
				}

				/* If no resize parameters is selected, disable related widgets */
				if (cDoNotRescale.isChecked()) {
					disableFrameWidgets();
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        /* Listener for the width frame spinner */
        wFrame.setOnItemSelectedListener(new OnItemSelectedListener() {
            // While copy is selected, a width selection dims both size spinners' shown items
            // again. Other codecs leave the colour alone.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                @SuppressWarnings("unused") Object item = parent.getItemAtPosition(pos);

				/* If copy mode is true for codec, let us not do anything here */
				if (sCodec.getSelectedItem().toString().equals(getString (R.string.par_copy))) {
					/* Disable the text colors for width and height frames */
					setShownItemColor(wFrame, -4144960);
					setShownItemColor(hFrame, -4144960);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        /* Listener for the height frame spinner */
        hFrame.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Same as the width listener, for height selections.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                @SuppressWarnings("unused") Object item = parent.getItemAtPosition(pos);

				/* If copy mode is true for codec, let us not do anything here */
				if (sCodec.getSelectedItem().toString().equals(getString (R.string.par_copy))) {
					/* Disable the text colors for width and height frames */
					setShownItemColor(wFrame, -4144960);
					setShownItemColor(hFrame, -4144960);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

	    /* Listener for disable video check box */
	    cDisableVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    // Checked disables the codec spinner and the video parameter widgets and dims their
		    // labels, the same steps as disableWidgets. Unchecked enables and blackens that same
		    // set.
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
		        	sCodec.setEnabled(false);
					wFrame.setEnabled (false);
					hFrame.setEnabled (false);
					framePers.setEnabled (false);
					aspect.setEnabled (false);
					bitRate.setEnabled (false);
					cDoNotRescale.setEnabled (false);

			        tCodec.setTextColor(-4144960);
			        tBitRate.setTextColor(-4144960);
			        tWidth.setTextColor(-4144960);
			        tHeight.setTextColor(-4144960);
			        tFPS.setTextColor(-4144960);
			        tAspect.setTextColor(-4144960);
			        tkB.setTextColor(-4144960);
			        bitRate.setTextColor(-4144960);
			        setShownItemColor(wFrame, -4144960);
			        setShownItemColor(hFrame, -4144960);
			        setShownItemColor(sCodec, -4144960);
			        setShownItemColor(framePers, -4144960);
			        setShownItemColor(aspect, -4144960);
				} else {
					sCodec.setEnabled(true);
					wFrame.setEnabled (true);
					hFrame.setEnabled (true);
					framePers.setEnabled (true);
					aspect.setEnabled (true);
					bitRate.setEnabled (true);
					cDoNotRescale.setEnabled (true);

			        tCodec.setTextColor(Color.BLACK);
			        tBitRate.setTextColor(Color.BLACK);
			        tWidth.setTextColor(Color.BLACK);
			        tHeight.setTextColor(Color.BLACK);
			        tFPS.setTextColor(Color.BLACK);
			        tAspect.setTextColor(Color.BLACK);
			        tkB.setTextColor(Color.BLACK);
			        bitRate.setTextColor(Color.BLACK);
			        setShownItemColor(wFrame, Color.BLACK);
			        setShownItemColor(hFrame, Color.BLACK);
			        setShownItemColor(sCodec, Color.BLACK);
			        setShownItemColor(framePers, Color.BLACK);
			        setShownItemColor(aspect, Color.BLACK);
				}
		    }
	    });

	    /* Keep the soft keyboard hidden */
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

	/* Disable widgets related to video size if do not rescale is enabled */
	private void disableFrameWidgets() {
		// Called from the do-not-rescale listener and from the codec listener, so the size
		// spinners stay dimmed after a codec change has re-enabled everything.
		wFrame.setEnabled(false);       // Disable rescaling from here on
		hFrame.setEnabled(false);
		TextView tWText = (TextView) wFrame.getChildAt(0);
		if (tWText != null) {
			tWText.setTextColor(-4144960);
		}

		TextView tHText = (TextView) hFrame.getChildAt(0);
		if (tHText != null) {
			tHText.setTextColor(-4144960);
		}
	}

	/* Colours the item view a spinner shows. It is absent until the spinner is laid out, as when
	 * a recreated screen restores a choice while measuring. */
	private static void setShownItemColor(Spinner spinner, int color) {
		TextView shown = (TextView) spinner.getChildAt(0);
		if (shown != null) {
			shown.setTextColor(color);
		}
	}

	/* Disable all the widgets related to video manipulation. Usually invoked
	 * when the disable video feature is selected.
 	 */
	private void disableWidgets() {
		// Used by the codec listener after its blanket re-enabling. The disable-video checkbox
		// listener performs the same steps inline.
		sCodec.setEnabled (false);
		wFrame.setEnabled (false);
		hFrame.setEnabled (false);
		framePers.setEnabled (false);
		aspect.setEnabled (false);
		bitRate.setEnabled (false);
		cDoNotRescale.setEnabled (false);

		tCodec.setTextColor(-4144960);
		tBitRate.setTextColor(-4144960);
		tWidth.setTextColor(-4144960);
		tHeight.setTextColor(-4144960);
		tFPS.setTextColor(-4144960);
		tAspect.setTextColor(-4144960);
		tkB.setTextColor(-4144960);
		bitRate.setTextColor(-4144960);
		setShownItemColor(wFrame, -4144960);
		setShownItemColor(hFrame, -4144960);
		setShownItemColor(sCodec, -4144960);
		setShownItemColor(framePers, -4144960);
		setShownItemColor(aspect, -4144960);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The save item runs the same saveProc as the save(View) button. Home finishes with
		// RESULT_CANCELED without writing anything.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_convopts_save) {
			saveProc ();
			return true;
		}
		if (id == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /* Save the desired parameters */
    public void save(View view) {
		// Public with a single View parameter, the signature that a layout onClick attribute
		// requires.
		saveProc();
    }

	/**
	 * Nothing is written unless the bit rate parses to 1 through 50000 and, for H.263, the frame
	 * size is one of five allowed pairs. Each failure shows a message and leaves the activity
	 * open.
	 */
	private void saveProc() {
		/* Set initial state */
		boolean saveOk = true;

		/* Perform base checks */
		if (!Utils.isNumeric(bitRate.getText().toString())) {
			Toast.makeText(this,getString(R.string.numeric_required),Toast.LENGTH_LONG).show();
		} else if ((bitRate.getText().toString().equals(""))
				|| (bitRate.getText().toString().equals(" "))) {
			Toast.makeText(this,getString(R.string.numeric_required_string),Toast.LENGTH_LONG).show();
		} else {
			// The three range checks are separate ifs, but at most one of them fires. For example,
			// 60000 shows only less_required, and the range test below then skips saving.
			int bitRateCheck = Integer.parseInt(bitRate.getText().toString());
			/* Check for bit rates equal to 0 */
			if (bitRateCheck == 0) {
				Toast.makeText(this, getString(R.string.positive_required), Toast.LENGTH_LONG).show();
			}
			/* Check for negative bit rates */
			if (bitRateCheck < 0) {
				Toast.makeText(this, getString(R.string.positive_required_negative), Toast.LENGTH_LONG).show();
			}
			/* Check for bit rates larger than 50000 */
			if (bitRateCheck > 50000) {
				Toast.makeText(this, getString(R.string.less_required), Toast.LENGTH_LONG).show();
			}

			/* Proceed to codec check only if above checks are tested positive */
			if ((bitRateCheck > 0) && (bitRateCheck <= 50000)) {

				String wFrameSize,hFrameSize;

				/* Special considerations for h.263 */
				if (sCodec.getSelectedItem().toString().equals("H.263")) {

					/* Internal h263 frame sizes array */
					String [] h263W = {"128", "176", "352", "704", "1408"};
					// Widths and heights pair by index: 128x96, 176x144, 352x288, 704x576 and
					// 1408x1152. The 1280x720 default, for example, matches none of them and shows
					// the error dialog.
					String [] h263H = {"96", "144", "288", "576", "1152"};

					/* Get video frame sizes */
					wFrameSize = wFrame.getSelectedItem ().toString();
					hFrameSize = hFrame.getSelectedItem ().toString();

					/* Check whether the frame size is one of the h263 sizes */
					boolean validFrameDim = false;
					for (int i = 0; i < 5; i++) {
						if ((wFrameSize.equals (h263W[i])) && (hFrameSize.equals (h263H[i]))) {
							validFrameDim = true;
							break;
						}
					}

					/* If incorrect dimensions are given, present an error message to the user */
					if (!validFrameDim) {
						// saveOk turns false and the method returns, so nothing below is written
						// for a rejected size.
						saveOk = false;
						/* This is a fatal error */
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
						builder.setTitle(getString(R.string.error));
						builder.setMessage (getString (R.string.h263_dialog_error_info))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										/* Do nothing */
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						return;
					}
				}

				/* Write the configuration */
				selConvPars.setVideoCodec(sCodec.getSelectedItem().toString());
				// From here on, values go into selConvPars. The codec is stored as its display
				// text, for example "MPEG-4", and the bit rate as the checked string.
				selConvPars.setVideoBitrate(bitRate.getText().toString());

				/* - By default the wFrame is the width
				 * - By default the hFrame is the height
				 */
				if (frameReverse) {
					// Swapped store: with 1280 and 720 selected, width 720 and height 1280 are
					// saved.
					selConvPars.setwFrame(Integer.parseInt(hFrame.getSelectedItem().toString()));
					selConvPars.sethFrame(Integer.parseInt(wFrame.getSelectedItem().toString()));
				} else {
					selConvPars.setwFrame(Integer.parseInt(wFrame.getSelectedItem().toString()));
					selConvPars.sethFrame(Integer.parseInt(hFrame.getSelectedItem().toString()));
				}

				// Float.parseFloat reads the list text back, for example "29.97".
				selConvPars.setvFPS(Float.parseFloat(framePers.getSelectedItem().toString()));

				/* Inverse aspect ratio selection */
				if (aspect.getSelectedItemPosition() > 0) {
					// Reversal swaps the parts around the colon. For "16:9", indexOf gives 2, the
					// text after it is "9" and the text before it is "16", so "9:16" is stored.
					if (cReverseAspect.isChecked()) {
						String aRatio = aspect.getSelectedItem().toString();
						String reverseRatio = aRatio.substring(aRatio.indexOf(":") + 1) + ":" + aRatio.substring(0, aRatio.indexOf(":"));
						selConvPars.setvAspect(reverseRatio);
					} else {
						selConvPars.setvAspect(aspect.getSelectedItem().toString());
					}
				} else {
					// Position 0, "1:1", is stored as null rather than as a ratio, and the reverse
					// box plays no part for it.
					selConvPars.setvAspect(null);
				}

				/* Do not rescale selected ? */
				if (cDoNotRescale.isChecked()) {
					selConvPars.setDoNotRescale(true);
				} else {
					selConvPars.setDoNotRescale(false);
				}

				/* Disabled video ? */
				if (cDisableVideo.isChecked()) {
					selConvPars.setDisableVideo(true);
				} else {
					selConvPars.setDisableVideo(false);
				}

				/* Close only if the frame dimensions were accepted */
				if (saveOk) {
					/* Assign to result the new list position */
					Intent resultIntent = new Intent();
					// The result carries the list position so it identifies the edited entry.
					resultIntent.putExtra("VIDEO_POSITION", position);

					setResult(Activity.RESULT_OK, resultIntent);
					finish();
					Toast.makeText(this, getString(R.string.video_options_saved),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

    /* Exit without saving anything */
    public void exit(View view) {
		// Like the home menu item, this finishes without writing anything to selConvPars.
		setResult(Activity.RESULT_CANCELED);
		finish();
    }
}
