/*
 * Collects conversion settings for one media file on a screen of cards for format, video, audio,
 * trimming and output, and returns them to the calling activity as a ConvPars object under the
 * extra CONVOPTS. onCreate reads the path, type and duration from the starting intent, binds the
 * widgets and fills the spinners. The format spinner's listener then calls populateAdapters, which
 * decides which codec lists and default codecs the video and audio spinners show. Save runs
 * pushConvSettings, which reads the widgets, checks the trim times and two codec rules, and
 * finishes with RESULT_OK only when every check passes; exit and the back key finish with
 * RESULT_CANCELED. Listeners write fields such as format, hasVideo, frameReverse and the output
 * folder state, and pushConvSettings reads them at save time.
 */
package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalor.directorychooserdialog.DirectoryChooserDialog;

import java.math.BigDecimal;
import java.util.List;

public class ConvOptions extends AppCompatActivity
{
	/**
	 * Comes from the CONVOPTS_TYPE extra. Values of 1 or more hide the trim card and the track
	 * button in onCreate; any lower value fills the end-time pickers from mediaDuration instead.
	 */
	private		  int            			CONVOPTS_TYPE =  -1;
	/**
	 * Comes from the MEDIA_DURATION extra. onCreate splits it into the end pickers, and
	 * pushConvSettings compares the end time with it; the value -1 turns that comparison off.
	 */
	private		  long						mediaDuration = -1L;
	/**
	 * Comes from the MEDIA_FULLPATH extra and is matched against MainActivity.cList in
	 * selectAudioTracks to find the source MediaFile.
	 */
	private       String         			fullMediaPath =	 null;

	// Card Views for Settings categories
	private       CardView	                cBasicOpts;
	private       CardView       			cVideoOpts;
	private       CardView       			cAudioOpts;
	private       CardView       			cTrimOpts;
	private       CardView       			cOutputOpts;
	
	
	// Basic Options Elements
	private       Spinner  					sFormat;
	private       Spinner  					sProfile;

	// Video Options Elements
	private       Spinner                   sVideoCodec;
	private       Spinner                   wFrame;
	private       Spinner                   hFrame;
	private       Spinner                   sFramePers;
	private       Spinner                   sAspect;
	/**
	 * When checked, pushConvSettings swaps the two sides of the chosen aspect ratio. The aspect
	 * listener disables it while the aspect spinner sits at position 0.
	 */
	private		  CheckBox                  cReverseAspect;
	private		  CheckBox					cDoNotRescale;
	private		  CheckBox					cDisableVideo;
	/**
	 * Its listener copies the checked state into frameReverse, which swaps width and height when
	 * the settings are saved.
	 */
	private		  CheckBox					cReverseDim;
	private       EditText 					eVideoBitRate;
	/**
	 * Opens the custom width and height dialog. The do-not-rescale box disables it together with
	 * the dimension spinners.
	 */
	private		  Button					bSetCustomFrameDims;

	// Audio Options Elements
	private       Spinner                   sAudioCodec;
	private       Spinner                   sAudioBitRate;
	private       Spinner                   sFrequency;
	/**
	 * Its raw progress is passed on unchanged as the audio volume; onCreate starts it at 256.
	 */
	private       SeekBar                   sVolume;
	private		  CheckBox					cDisableAudio;
	private       Button                    bSelTracks;

	
	// Trimming/Other Options Elements
	private		   NumberPicker 			nHoursStart;
	private        NumberPicker 			nMinutesStart;
	private        NumberPicker 			nSecondsStart;
	private		   NumberPicker 			nHoursEnd;
	private        NumberPicker 			nMinutesEnd;
	private        NumberPicker 			nSecondsEnd;
	/**
	 * Target size, typed in or stepped by 0.1 with the plus and minus buttons. It is held as text
	 * and parsed with BigDecimal only at save time.
	 */
	private		   EditText     			eSize;
	private        Button                   bSizePlus;
	private        Button                   bSizeMinus;


	// Output settings
	private         EditText               eOutputFolder;
	private         CheckBox               cDoNotOverWrite;
	private         Button                 bChangeFolder;





	// Other app resources
	private  int    densityDpi;
	/**
	 * Pixel width and height given to each trim picker and to the two size buttons.
	 */
	private  int    cHeight;
	private  int    cWidth;
	

	private SharedPreferences preferences;

	private  DisplayMetrics   metrics;
	
	/**
	 * Item layout for every ArrayAdapter in this class. onCreate sets it before building any
	 * adapter, so populateAdapters and the custom-dimension dialog depend on onCreate having run
	 * first.
	 */
	private  int              spinnerLayout = -1;
	
	/**
	 * populateAdapters rebuilds these for the current format. Audio-only formats replace only
	 * aAudioCodec, so aVideoCodec keeps the last video list it was given.
	 */
	private  ArrayAdapter<String> aVideoCodec = null;
	private  ArrayAdapter<String> aAudioCodec = null;




	/**
	 * Index preselected in each codec spinner after populateAdapters runs. For mp4 they are 3 and
	 * 1, which pick MPEG-4 and AAC from the lists built for that format.
	 */
	private  int                  autoVideoCodec = -1;
	private  int                  autoAudioCodec = -1;

	// Custom frame dimensions settings

	private ArrayAdapter<String>  awFrame, ahFrame;

	// Used for storing settings

	private   int                 format = 9; // mp4 as default
	/**
	 * Whether the chosen format carries video. Both the format listener and populateAdapters set
	 * it, and it decides whether the video card, the disable-video box and the profile spinner are
	 * shown.
	 */
	private   boolean             hasVideo = true;
	/**
	 * Copied from the swap box. When true, pushConvSettings stores the height spinner as width and
	 * the width spinner as height.
	 */
	private   boolean             frameReverse = false;
	
	private   String              defaultVid = null;
	private   String              defaultAud = null;
	private   String              defaultMeta = null; // Variable to store the default metadata parameter for FFmpeg
	private   String              sWidth = null;
	private   String              sHeight = null;
	
	
	// Custom frame width and height

	private int                    cFWidth = -1;
	private int                    cFHeight = -1;

	/**
	 * Created with the activity on the UI thread, so every RepetetiveUpdater it runs can change
	 * eSize directly.
	 */
	private	Handler repeatUpdateHandler = new Handler();


	/**
	 * A long click on the plus or minus button sets these flags, and ACTION_UP or ACTION_CANCEL
	 * clears them. RepetetiveUpdater keeps stepping the size while its flag is true.
	 */
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;
	/**
	 * Milliseconds between automatic steps, about twenty steps a second while a size button is
	 * held down.
	 */
	private static final int REPEAT_DELAY = 50;

	// Stores the current size in the widget
	private String sSize = "";
	/**
	 * Last value computed by increment or decrement. pushConvSettings parses the text field again
	 * and does not read this field.
	 */
	private BigDecimal dSize = new BigDecimal("0");

	// Stores the new custom output path. If this is modified outputFolderChanged should be true
	private String newOutputFolder = "";
	/**
	 * Only when this is true does pushConvSettings store newOutputFolder as a custom output path.
	 */
	private boolean outputFolderChanged = false;

	// Formats not available in the free version

	private String[] paidFormats = {"3gp", "flac", "ogg", "mkv"};
	/**
	 * Recomputed on each format choice when MainActivity.IS_FREE is true. Otherwise it keeps its
	 * starting value of false.
	 */
	private boolean  paidCollision = false;
	/**
	 * Last accepted format. Format numbers equal list positions, so this value can be passed
	 * straight to setSelection to undo a paid choice.
	 */
	private int previousSelection = -1;

	/**
	 * The order of steps matters: extras and preferences are read first, then widgets are bound
	 * and listeners attached, then the adapters are filled, and last the trim pickers are sized.
	 * Some listeners refer to widgets bound further down; they only dereference those fields once
	 * a selection or check event arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_convoptions);
			// Extras are read on every start, recreation included. Without them the path, type
			// and duration keep their field defaults (null, -1, -1).
				Bundle extras = getIntent().getExtras();
				// When extras exist but a key is missing, getInt and getLong return 0.
				// CONVOPTS_TYPE then becomes 0, and the trim card stays visible.
				if(extras != null) {
					fullMediaPath = extras.getString("MEDIA_FULLPATH");
					CONVOPTS_TYPE = extras.getInt("CONVOPTS_TYPE");
					mediaDuration	= extras.getLong("MEDIA_DURATION");
				}

		// Default shared preferences. Of these, only DEFAULT_OUTPUT_FOLDER is read here.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Initializes and links all UI elements

		cBasicOpts	= findViewById(R.id.cBasicOpts);
		cVideoOpts	= findViewById(R.id.cVideoOpts);
		cAudioOpts	= findViewById(R.id.cAudioOpts);
		cTrimOpts	= findViewById(R.id.cTrimOpts);
		cOutputOpts	= findViewById(R.id.cOutputOpts);

		
		// Basic Options Card
		sFormat = findViewById(R.id.sFormat);
		sProfile= findViewById(R.id.sProfile) ;

		// Video Options Card
		sVideoCodec = findViewById(R.id.sVideoCodec);
		eVideoBitRate= findViewById(R.id.eVideoBitrate);
		eVideoBitRate.setGravity(android.view.Gravity.CENTER);
		// This is the same figure the medium preset writes. The profile listener overwrites it
		// whenever a preset other than custom is chosen.
		eVideoBitRate.setText("1500");
		wFrame = findViewById(R.id.sWidth);
		hFrame = findViewById(R.id.sHeight);
		sFramePers  = findViewById(R.id.sFps);
		sAspect = findViewById(R.id.sAspect);
		// Position 0 is the copy entry, which has no two sides to swap, so the reverse box is
		// disabled there. cReverseAspect is bound further down and is only touched when a
		// selection arrives.
		sAspect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (position == 0)
				{
					cReverseAspect.setEnabled(false);
				}
				else
				{
					cReverseAspect.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		cDoNotRescale = findViewById(R.id.cDoNotRescale);
		// Checking the box disables both dimension spinners, the swap box and the custom-dimension
		// button. pushConvSettings still reads the spinners and only adds the doNotRescale flag on
		// top.
		cDoNotRescale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked)
					{
						// getChildAt(0) is the item view the spinner currently shows. Greying or
						// blackening it is only a visual cue next to the enabled state.
						wFrame.setEnabled(false);
						hFrame.setEnabled(false);
						((TextView) wFrame.getChildAt(0)).setTextColor(0xFFC0C0C0);
						((TextView) hFrame.getChildAt(0)).setTextColor(0xFFC0C0C0);
						cReverseDim.setEnabled(false);
						bSetCustomFrameDims.setEnabled(false);
					}
				else
				{
					wFrame.setEnabled(true);
					hFrame.setEnabled(true);
					((TextView) wFrame.getChildAt(0)).setTextColor(Color.BLACK);
					((TextView) hFrame.getChildAt(0)).setTextColor(Color.BLACK);
					cReverseDim.setEnabled(true);
					bSetCustomFrameDims.setEnabled(true);
				}

			}
		});
		cReverseDim = findViewById(R.id.cReverse);
		cReverseDim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				frameReverse = isChecked;
			}
		});

		// Frame dimensions custom settings
		bSetCustomFrameDims = findViewById(R.id.bCustomFrameDims);
		// Set replaces each dimension spinner's adapter with a one-item list holding the typed
		// number, so getSelectedItem in pushConvSettings then returns the custom value. Reset
		// restores the full lists, and Cancel changes nothing.
		bSetCustomFrameDims.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				LayoutInflater layoutInflaterAndroid = getLayoutInflater();
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ConvOptions.this, R.style.Dialog));
				builder.setTitle(getString(R.string.custom_frame_dims_title));
				View dialogView = layoutInflaterAndroid.inflate(R.layout.customframedimlayout, null);
				builder.setView(dialogView);
				final EditText tWidth = dialogView.findViewById(R.id.tCustomWidth);
				final EditText tHeight= dialogView.findViewById(R.id.tCustomHeight);
				builder.setPositiveButton(getString(R.string.action_set), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Each field must be neither empty nor a single space, and then both must
						// pass Utils.isNumeric. A failure at either step shows a toast and leaves
						// the spinners as they were.
						if ((!tWidth.getText().toString().equals("") && !tWidth.getText().toString().equals(" "))
								&& (!tHeight.getText().toString().equals("") && !tHeight.getText().toString().equals(" ")))
						{
							if (Utils.isNumeric(tWidth.getText().toString()) && Utils.isNumeric(tHeight.getText().toString()))
							{

								// The parsed numbers go into cFWidth and cFHeight. The spinners
								// receive the typed text itself, and that text is parsed again at
								// save time.
								cFWidth = Integer.parseInt(tWidth.getText().toString());
								cFHeight= Integer.parseInt(tHeight.getText().toString());

								// Modifies the Spinner by changing the visualized values. Some custom check is needed

								ArrayAdapter<String> tempw = new ArrayAdapter<String>(ConvOptions.this, spinnerLayout, new String[] {tWidth.getText().toString()});
								wFrame.setAdapter(tempw);

								ArrayAdapter<String> temph = new ArrayAdapter<String>(ConvOptions.this, spinnerLayout, new String[] {tHeight.getText().toString()});
								hFrame.setAdapter(temph);

							}
							else
							{
								Toast.makeText(ConvOptions.this, getString(R.string.frame_dim_not_numeric) , Toast.LENGTH_LONG).show();
							}
						}
						else
							{
								Toast.makeText(ConvOptions.this, getString(R.string.empty_frame_dim) , Toast.LENGTH_LONG).show();
							}
					}
				});
				builder.setNeutralButton(getString(R.string.frame_reset), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Index 14 and index 10 are 1280 and 720 in the full lists, the same pair
						// onCreate selects at start.
						wFrame.setAdapter(awFrame);
						hFrame.setAdapter(ahFrame);
						wFrame.setSelection(14);
						hFrame.setSelection(10);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
					}
				});
				builder.create();

				builder.show();

			}
		});

		cDisableVideo   = findViewById(R.id.cDisableVideo);
		// Hiding the card does not reset its widgets. pushConvSettings still reads them and adds
		// the disableVideo flag.
		cDisableVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked)
				{
					cVideoOpts.setVisibility(View.GONE);
				}
				else
				{
					cVideoOpts.setVisibility(View.VISIBLE);
				}

			}
		});
			

		
		// Audio Options Card
		cReverseAspect  = findViewById(R.id.cAspReverse);

		sAudioBitRate   = findViewById(R.id.sAudioBitrate);
		sAudioCodec = findViewById(R.id.sAudioCodec);
		sFrequency  = findViewById(R.id.sFrequency);
		sVolume     = findViewById(R.id.sVolume);
		sVolume.setProgress(256);

		cDisableAudio = findViewById(R.id.cDisableAudio);
		// Works like the video box: the audio card is hidden, its values are still saved, and
		// pushConvSettings adds the disableAudio flag.
		cDisableAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked)
				{
					cAudioOpts.setVisibility(View.GONE);
				}
				else
				{
					cAudioOpts.setVisibility(View.VISIBLE);
				}

			}
		} );


		bSelTracks	= findViewById(R.id.bSelectTracks);
		
		// Time settings
		nHoursStart    = findViewById(R.id.nHoursStart);
		nMinutesStart  = findViewById(R.id.nMinutesStart);
		nSecondsStart  = findViewById(R.id.nSecondsStart);
		nHoursEnd      = findViewById(R.id.nHoursEnd);
		nMinutesEnd    = findViewById(R.id.nMinutesEnd);
		nSecondsEnd    = findViewById(R.id.nSecondsEnd);
		eSize          = findViewById(R.id.eSize);
		bSizePlus      = findViewById(R.id.bSizeMore);
		bSizeMinus     = findViewById(R.id.bSizeLess);


		// Output settings

		eOutputFolder = findViewById(R.id.eCurrentPos);
		// Shows the folder stored under DEFAULT_OUTPUT_FOLDER and moves the cursor to the end of
		// the text. Removing the key listener stops typing into the field.
		eOutputFolder.setText(preferences.getString("DEFAULT_OUTPUT_FOLDER", null));
		eOutputFolder.setSelection(eOutputFolder.getText().length());
		eOutputFolder.setKeyListener(null);
		
		cDoNotOverWrite = findViewById(R.id.cDoNotOverwrite);
		bChangeFolder   = findViewById(R.id.bChangeFolder);
		

		// A long press sets the flag and posts one RepetetiveUpdater, which then reposts itself
		// every REPEAT_DELAY. Returning false leaves the long press unconsumed.
		bSizePlus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				autoIncrement = true;
				repeatUpdateHandler.post( new RepetetiveUpdater() );
				return false;
			}
		});

		// Releasing the finger or a cancelled gesture clears the flag, which ends the loop.
		// Returning false keeps normal button touch handling, which is what fires the long
		// click at all.
		bSizePlus.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});

		// Now decrement option

		bSizeMinus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {

				autoDecrement = true;
				repeatUpdateHandler.post( new RepetetiveUpdater() );
				return false;
			}
		});

		// Same release handling as the plus button, here for autoDecrement.
		bSizeMinus.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});




		
		// Actually populates the Spinner View (drop-down list) with data
		spinnerLayout = R.layout.spinner_center;
		
		// Positions 0 to 18 equal the format numbers the listener assigns. For example, position 9
		// is mp4 and format 9, so setSelection(9) agrees with the field's starting value.
		ArrayAdapter<String> formatcontainer = new ArrayAdapter<String>(this, spinnerLayout, new String[]
				{"3gp", "aac", "ac3", "avi", "flac", "flv",
				"m4a", "mp2", "mp3", "mp4", "mpg", "mkv", "mov", "ogg", "vob", "wav", "webm", "wma", "wmv"});
			sFormat.setAdapter(formatcontainer);
			sFormat.setSelection(9);

			// Runs on every format choice, the first one included. It sets format, hasVideo and
			// the default FFmpeg strings, rebuilds the codec adapters, shows or hides the video
			// controls, resets the sample rate and, in the free build, rolls back a paid format.
			sFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
				{
					Object      item          =     adapterView.getItemAtPosition(i);

					// At most one branch matches each item. format receives the item's list
					// position, and defaultVid stays empty for audio-only formats.
					if (item.toString() == "3gp")
							{
								format = 0;
								hasVideo = true;
								defaultAud = "-c:a libopencore_amrnb -ab 12.2k -ar 8000 -ac 1";
								defaultVid = "-c:v h263 -b:v 500k -s 352x288 -r 30";
							}
					if (item.toString() == "aac")
							{
								format = 1;
								hasVideo = false;
								defaultAud = "-c:a aac -ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "ac3")
							{
								format = 2;
								hasVideo = false;
								defaultAud = "-c:a aac -ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "avi")
							{
								format = 3;
								hasVideo = true;
								defaultAud = "-c:a libmp3lame -ab 192k -ar 44100";
								defaultVid = "-c:v mpeg4 -b:v 1000k -aspect 16:9 -s " + sWidth + "x"+ sHeight + " -r 30";
							}
					if (item.toString() == "flac")
							{
								format = 4;
								hasVideo = false;
								defaultAud = "-c:a flac -ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "flv")
							{
								format = 5;
								hasVideo = true;
								defaultAud = "-c:a libmp3lame -ab 192k -ar 44100";
								defaultVid = "-c:v flv -b:v 1000k -aspect 16:9 -s " + sWidth + "x"+ sHeight +" -r 30";
							}
					if (item.toString() == "m4a")
							{
								format = 6;
								hasVideo = false;
								defaultAud = "-c:a aac -ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "mp2")
							{
								format = 7;
								hasVideo = false;
								defaultAud = "-c:a mp2 -ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "mp3")
							{
								format = 8;
								hasVideo = false;
								defaultAud = "-c:a libmp3lame -ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "mp4")
							{
								format = 9;
								hasVideo = true;
								defaultAud = "-c:a aac -ab 192k -ar 44100";
								defaultVid = "-c:v mpeg4 -b:v 1000k -aspect 16:9 -s " + sWidth + "x"+ sHeight + " -r 30";
							}
					if (item.toString() == "mpg")
							{
								format = 10;
								hasVideo = true;
								defaultAud = "-c:a libmp3lame -ab 192k -ar 44100";
								defaultVid = "-c:v mpeg2video -b:v 1000k -aspect 16:9 -s "+ sWidth + "x" + sHeight + " -r 30";
							}
					if (item.toString() == "mkv")
							{
								format = 11;
								hasVideo = true;
								defaultAud = "-c:a libmp3lame -ab 192k -ar 44100";
								defaultVid = "-c:v mpeg4 -b:v 1000k -aspect 16:9 -s " + sWidth + "x"+ sHeight + " -r 30";
							}
					if (item.toString() == "mov")
							{
								format = 12;
								hasVideo = true;
								defaultAud = "-c:a libmp3lame -ab 192k -ar 44100";
								defaultVid = "-c:v mpeg4 -b:v 1000k -aspect 16:9 -s " + sWidth + "x" + sHeight + " -r 30";
							}
					if (item.toString() == "ogg")
							{
								format = 13;
								hasVideo = true;
								defaultAud = "-c:a libvorbis -ab 192k -ar 44100";
								defaultVid = "-c:v libtheora -b:v 1000k -aspect 16:9 -s " + sWidth + "x"+ sHeight + " -r 30";
							}
					if (item.toString() == "vob")
							{
								format = 14;
								hasVideo = true;
								defaultAud = "-c:a libmp3lame -ab 192k -ar 44100";
								defaultVid = "-c:v mpeg4 -b:v 1000k -aspect 16:9 -s " + sWidth +  "x"+ sHeight + " -r 30";
							}
					if (item.toString() == "wav")
							{
								format = 15;
								hasVideo = false;
								defaultAud = "-ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "webm")
							{
								format = 16;
								hasVideo = true;
								defaultAud = "-c:a libvorbis -ab 192k -ar 44100";
								defaultVid = "-c:v libvpx -b:v 1000k -aspect 16:9 -s "+ sWidth +"x"+ sHeight + " -r 30";
							}
					if (item.toString() == "wma")
							{
								format = 17;
								hasVideo = false;
								defaultAud = "-c:a wmav2 -ac 2 -ab 192k -ar 44100";
								defaultVid = "";
							}
					if (item.toString() == "wmv")
							{
								format = 18;
								hasVideo = true;
								defaultAud = "-c:a wmav2 -ac 2 -ab 192k -ar 44100";
								defaultVid = "-c:v wmv2 -b:v 1000k -aspect 16:9 -s "+ sWidth + "x" + sHeight + " -r 30";
							}

					// Comment metadata built from the created_with string, with the full app name
					// filled in.
					defaultMeta = "-metadata comment=\"" + String.format(getString(R.string.created_with), getString(R.string.app_full_name)) + "\"";

					// This must follow the branches above, because populateAdapters switches on
					// the format they just set.
					populateAdapters();
					if (hasVideo)
					{
					    // Installs the freshly built lists and selects the defaults chosen for
					    // this format, for example MPEG-4 and AAC for mp4.
					    sVideoCodec.setAdapter(aVideoCodec);
					    sVideoCodec.setSelection(autoVideoCodec);
						sAudioCodec.setAdapter(aAudioCodec);
						sAudioCodec.setSelection(autoAudioCodec);
					    cVideoOpts.setVisibility(View.VISIBLE);
						cDisableVideo.setVisibility(View.VISIBLE);
					    sProfile.setEnabled(true);
						enablePresets();
                    }
					else
					{
						cVideoOpts.setVisibility(View.GONE);
						cDisableVideo.setVisibility(View.GONE);
						sProfile.setEnabled(false);
						disablePresets();
					}

					// The audio adapter is set again here, so audio-only formats get their list as
					// well; for video formats this repeats the step above.
					sAudioCodec.setAdapter(aAudioCodec);
					sAudioCodec.setSelection(autoAudioCodec);
					// Position 7 in the sample-rate list is 44100. It is applied again on every
					// format change, so a frequency chosen earlier does not survive a format
					// switch.
					sFrequency.setSelection(7);

					// Checks if collision with paid format and take consecutive action
					if (MainActivity.IS_FREE == true)
					{
						paidCollision = false;
						for (int k = 0; k < paidFormats.length; k++)
						{
							if (paidFormats[k] == item.toString())
							{
								paidCollision = true;
							}
						}
					}
					if (paidCollision)
					{
						// Selecting the previous position fires this listener again with an
						// accepted format, which restores format, hasVideo and the adapters for
						// it. The dialog then explains the refusal.
						sFormat.setSelection(previousSelection);
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ConvOptions.this, R.style.Dialog))
								.setPositiveButton(android.R.string.ok, null)
								.setTitle(getString(R.string.pro_feature_title))
								.setMessage(Html.fromHtml(String.format(getString(R.string.pro_format_text), getString(R.string.app_name), getString(R.string.pro_key_link))));
						// The message is HTML containing a link. The movement method is set after
						// show, once the message view exists, so that the link can be tapped.
						AlertDialog dialog = builder.create();
						dialog.show();
						((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
					}
					else
						{
							// format equals the list position, so storing it here gives the
							// position to fall back to later.
							previousSelection = format;
						}


				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView)
				{

				}
			});
			// Position 0 is custom and changes nothing. Every other entry sets the two dimension
			// spinners, the video bitrate and the audio bitrate together.
			ArrayAdapter<String> profilecontainer = new ArrayAdapter<String>(this, spinnerLayout, new String[]
			{
					getString(R.string.preset_custom) , getString(R.string.preset_low), getString(R.string.preset_medium), getString(R.string.preset_hd),
					getString(R.string.preset_fullhd),
					getString(R.string.preset_2k), getString(R.string.preset_qhd)
			});
			sProfile.setAdapter(profilecontainer);
			sProfile.setSelection(0);
			sProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
				{
					String item = adapterView.getItemAtPosition(i).toString();

					// Entries are matched by label text, not by position. Low gives 640x360, video
					// 1000, audio 128. Medium gives 960x540, 1500, 192. HD gives 1280x720, 2000,
					// 256. Full HD gives 1920x1080, 2600, 320. 2K gives 2048x1080, 2900, 320. QHD
					// gives 2560x1440, 3740, 320.
					if (item.equals(getString(R.string.preset_low)))
					{
						wFrame.setSelection(7);
						hFrame.setSelection(6);
						eVideoBitRate.setText("1000");
						sAudioBitRate.setSelection(5);
					}
					else if (item.equals(getString(R.string.preset_medium)))
					{
						wFrame.setSelection(11);
						hFrame.setSelection(8);
						eVideoBitRate.setText("1500");
						sAudioBitRate.setSelection(6);
					}
					else if (item.equals(getString(R.string.preset_hd)))
					{
						wFrame.setSelection(14);
						hFrame.setSelection(10);
						eVideoBitRate.setText("2000");
						sAudioBitRate.setSelection(7);
					}
					else if (item.equals(getString(R.string.preset_fullhd)))
					{
						wFrame.setSelection(18);
						hFrame.setSelection(13);
						eVideoBitRate.setText("2600");
						sAudioBitRate.setSelection(8);
					}
					else if (item.equals(getString(R.string.preset_2k)))
					{
						wFrame.setSelection(19);
						hFrame.setSelection(13);
						eVideoBitRate.setText("2900");
						sAudioBitRate.setSelection(8);
					}
					else if (item.equals(getString(R.string.preset_qhd)))
					{
						wFrame.setSelection(20);
						hFrame.setSelection(16);
						eVideoBitRate.setText("3740");
						sAudioBitRate.setSelection(8);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView)
				{

				}
			});
			// Index 14 is 1280. The presets and the reset button select by index, so inserting or
			// reordering entries changes what they pick.
			awFrame = new ArrayAdapter<String>(this, spinnerLayout, new String[] {
					"128", "160", "176", "320", "352", "416", "480", "640", "704", "720", "852", "960", "1024", "1080", "1280", "1366", "1408", "1600", "1920", "2048", "2560", "3200", "3840", "5120", "6400", "7680"
			});
			wFrame.setAdapter(awFrame);
			wFrame.setSelection(14);
			// Index 10 is 720. The same index rule applies as for the width list.
			ahFrame = new ArrayAdapter<String>(this, spinnerLayout, new String[] {"96", "120", "144", "200", "240", "288", "360", "480", "540", "576", "720", "768", "1024", "1080", "1152", "1200", "1440", "1600", "1920", "2048", "2400", "4096", "4800"
			});
			hFrame.setAdapter(ahFrame);
			hFrame.setSelection(10);

			// Position 0 is the copy entry, which is saved as -1; the default position 6 is 29.97.
			ArrayAdapter<String> fpscontainer = new ArrayAdapter<String>(this, spinnerLayout, new String[]{
					getString(R.string.par_copy), "10", "12.5", "15", "23.976", "25", "29.97", "30"
			});
			sFramePers.setAdapter(fpscontainer);
			sFramePers.setSelection(6);
			
			// Position 0 is the copy entry, which is saved as null; the default position 7 is
			// 16:9.
			ArrayAdapter<String> aspectcontainer = new ArrayAdapter<String>(this, spinnerLayout, new String[]{
					getString(R.string.par_copy), "1:1",  "3:2", "4:3", "5:4", "11:9", "12:5", "16:9"
			});
			sAspect.setAdapter(aspectcontainer);
			sAspect.setSelection(7);
			
			// No selection is made here; the format listener later picks position 7, which is
			// 44100.
			ArrayAdapter<String> sampcontainer = new ArrayAdapter<String>(this, spinnerLayout, new String[]{
					"8000", "11025", "12000", "16000", "22050", "24000", "32000", "44100", "48000"
			});
			sFrequency.setAdapter(sampcontainer);
			
			// Default position 6 is 192. The presets move it between 128 and 320.
			ArrayAdapter<String> bitratecontainer = new ArrayAdapter<String>(this, spinnerLayout, new String[]{
					"32", "48", "56", "64", "96", "128", "192", "256", "320"
			});
			sAudioBitRate.setAdapter(bitratecontainer);
			sAudioBitRate.setSelection(6);

			sVideoCodec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
				sAudioCodec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
		// Resources loading

				metrics 		= getResources().getDisplayMetrics();
				// Density times 160 gives dots per inch, so a density of 2.0 gives 320.
				densityDpi 	= (int)(metrics.density * DisplayMetrics.DENSITY_DEFAULT);
				// Sizes come from integer resources. If any lookup throws, the catch falls back to
				// density-based pixel sizes, and pickers not yet reached keep their own text
				// sizes.
				try
				{
					cHeight = getResources().getInteger(R.integer.cut_height);
					cWidth  = getResources().getInteger(R.integer.cut_width);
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
				}
				catch (Exception e)
				{
					// Converts 40 and 55 density-independent units to pixels. At 320 dpi this
					// gives a height of 80 and a width of 110.
					cHeight =  (densityDpi * 40) / DisplayMetrics.DENSITY_DEFAULT;
					cWidth  =  (densityDpi * 55) / DisplayMetrics.DENSITY_DEFAULT;
				}
		
		// Sets resource loaded size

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
		
				// The size buttons get the same box as the pickers, through new LinearLayout
				// params that replace the ones from the layout.
				bSizePlus.setLayoutParams(new LinearLayout.LayoutParams(cWidth, cHeight));
				bSizeMinus.setLayoutParams(new LinearLayout.LayoutParams(cWidth, cHeight));

		
		// For CONVOPTS_TYPE >= 1 remove the Cut Card View and the Select Audio Tracks button
					if (CONVOPTS_TYPE >= 1)
					{
						// Types of 1 or more get no trim card and no track button, and their end
						// pickers are not filled from the duration.
						cTrimOpts.setVisibility(View.GONE);
						bSelTracks.setVisibility(View.GONE);
					}
		
		// Otherwise populates the end time pickers with the media duration
					else
					{
						// The duration is split into hours, minutes and seconds, so an untouched
						// end time matches the length of the media.
						ComplexDuration e_cd = Utils.longToComplexDuration(mediaDuration);
						nHoursEnd.setValue(e_cd.getHours());
						nMinutesEnd.setValue(e_cd.getMinutes());
						nSecondsEnd.setValue(e_cd.getSeconds());
					}

		// Keeps the soft keyboard hidden
					
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_convopts, menu);
		return true;
	}

	/**
	 * Save runs pushConvSettings, which keeps the screen open when a check fails; exit always
	 * cancels.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_convopts_save)
		{
			pushConvSettings();
			return true;
		}

		else if (id == R.id.action_convopts_exit)
		{
			abortOpts();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The back key is consumed here and ends the screen through abortOpts with RESULT_CANCELED.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			abortOpts();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Kept as a field so that the OK button of the track dialog can read each stream's selected
	 * state from it.
	 */
	private StreamAdapter listAdapter;
	/**
	 * Finds the source file in MainActivity.cList by fullMediaPath and lists its audio tracks in a
	 * dialog. On OK it joins the bitrate and codec of each selected track, one line per track, and
	 * logs the result.
	 */
	public  void 		  selectAudioTracks(View view)
	{
		LayoutInflater inflater = this.getLayoutInflater();
		final 	  View iList	= inflater.inflate(R.layout.sdialog_layout, null);
		RecyclerView mList = iList.findViewById(R.id.mList);

		// Obtains the audio tracks from an un-modified MediaFile element retrieved from the cList of MainActivity

		MediaFile input = null;
		// Every element is checked, so when several elements share the path, the last one wins.
		for (ConvElement element : MainActivity.cList)
		{
			if (element.getMediaElement().getFullPath().equals(fullMediaPath)) {
				input = element.getMediaElement();
			}
		}

		List<StreamInfo> audioTracks = input.getAudioTracks();
		listAdapter = new StreamAdapter(audioTracks, true, this);

		listAdapter.SetOnItemClickListener(new StreamAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			}
		});
		mList.setLayoutManager(new LinearLayoutManager(this));
		mList.setHasFixedSize(true);
		mList.setAdapter(listAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ConvOptions.this, R.style.Dialog));
		builder.setView(iList)
				.setTitle(getString(R.string.audio_tracks))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {
						String selected = "";
						List<StreamInfo> streams = listAdapter.getList();
						for (StreamInfo stream : streams) {
							if (stream.getSelectedState()) {
								selected += stream.getBitrate() + " " + stream.getCodec() + "\n";
							}
						}
						Log.e("utils", "Selected: " + selected);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {

					}
				}).show();
	}

	/**
	 * Opens a directory chooser that starts at newOutputFolder. Its callback records the choice
	 * for pushConvSettings and updates the read-only folder field on the UI thread.
	 */
	public void changeFolder(View view)
	{
		DirectoryChooserDialog directoryChooserDialog =
				new DirectoryChooserDialog(this,
						new DirectoryChooserDialog.ChosenDirectoryListener()
						{
							@Override
							public void onChosenDir(String chosenDir)
							{
								newOutputFolder = chosenDir;
								Toast.makeText(ConvOptions.this, getString(R.string.chosen_directory) +": " + chosenDir + "/",
										Toast.LENGTH_LONG).show();
								outputFolderChanged = true;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										eOutputFolder.setText(newOutputFolder);
									}
								});
							}
						});
		// Toggle new folder button enabling
		directoryChooserDialog.setNewFolderEnabled(true);
		// Opens the chooser at newOutputFolder; the registered callback is called upon final directory selection.
		directoryChooserDialog.chooseDirectory(newOutputFolder);

	}
	
	
	// This method retrieves all the user settings from the current activity, and store it in a ConvPars Container
	// which is then accessed by the MainActivity
	public void pushConvSettings()
	{
				// Widgets are read card by card. stat first takes the result of the trim checks;
				// the codec checks can only turn it to false, and the result is sent only if it
				// stays true.
				ConvPars pars = new ConvPars(format, hasVideo, -1, null);
				pars.setVideoCodec(sVideoCodec.getSelectedItem().toString());
				pars.setVideoBitrate(eVideoBitRate.getText().toString());
				// With the swap box checked, 1280 by 720 on screen is stored as width 720 and
				// height 1280.
				if (frameReverse)
				{
					pars.setwFrame(Integer.parseInt(hFrame.getSelectedItem().toString()));
					pars.sethFrame(Integer.parseInt(wFrame.getSelectedItem().toString()));
				}
				else
				{
					pars.setwFrame(Integer.parseInt(wFrame.getSelectedItem().toString()));
					pars.sethFrame(Integer.parseInt(hFrame.getSelectedItem().toString()));
				}

				// Position 0 stores null. With the reverse box checked, the text is split at the
				// colon, so 16:9 becomes 9:16.
				if (sAspect.getSelectedItemPosition() > 0)
					{
						if (cReverseAspect.isChecked())
						{
							String tempAspect = sAspect.getSelectedItem().toString();
							String reversedAspect = tempAspect.substring(tempAspect.indexOf(":")+1) + ":" +
																					tempAspect.substring(0, tempAspect.indexOf(":"));
							pars.setvAspect(reversedAspect);
						}
						else
							{
								pars.setvAspect(sAspect.getSelectedItem().toString());
							}
					}
				else
				{
					pars.setvAspect(null);
				}

				// The copy entry at position 0 is stored as -1.0. A rate such as 29.97 is parsed
				// and stored as a float.
				if (sFramePers.getSelectedItemPosition() > 0)
					{
						pars.setvFPS(Float.parseFloat(sFramePers.getSelectedItem().toString()));
					}
				else
				{
					pars.setvFPS(-1.0F);
				}

				// Set only when checked. When unchecked, ConvPars keeps whatever value it starts
				// with.
				if (cDoNotRescale.isChecked())
					{
						pars.setDoNotRescale(true);
					}
				if (cDisableVideo.isChecked())
					{
						pars.setDisableVideo(true);
					}
				// Audio settings are stored even when audio is disabled; the disableAudio flag is
				// added on top of them.
				pars.setAudioCodec(sAudioCodec.getSelectedItem().toString());
				pars.setAudioBitRate(Integer.parseInt(sAudioBitRate.getSelectedItem().toString()));
				pars.setAudioFrequency(Integer.parseInt(sFrequency.getSelectedItem().toString()));
				pars.setAudioVolume(sVolume.getProgress());

				if (cDisableAudio.isChecked())
					{
						pars.setDisableAudio(true);
					}
				// TimeSpans and file fixed values

				ComplexDuration startTime	= new ComplexDuration(nHoursStart.value, nMinutesStart.value, nSecondsStart.value);
				ComplexDuration endTime		= new ComplexDuration(nHoursEnd.value, nMinutesEnd.value, nSecondsEnd.value);
				BigDecimal size;
				// Zero is the reference used both for a missing size and for the untouched test
				// below.
				BigDecimal defSize = new BigDecimal("0");
				if (!eSize.getText().toString().equals(""))
					// Text that is no number, such as a lone point, counts as no size.
					try {
						size = new BigDecimal(eSize.getText().toString());
					} catch (NumberFormatException e) {
						size = defSize;
					}
				else
					size = defSize;

				// Both times are converted to seconds; for example, 1 h 2 min 5 s gives 5 + 120 +
				// 3600 = 3725.
				int totalStartTime = startTime.getSeconds() + (startTime.getMinutes() * 60) + (startTime.getHours() * 3600);
				int totalEndTime = endTime.getSeconds() + (endTime.getMinutes() * 60) + (endTime.getHours() * 3600);

				boolean stat = false;
				// When both times and the size are zero, stat is true, but no times and no size
				// are written into pars.
				if (totalStartTime == 0 && totalEndTime == 0 && size.compareTo(defSize) == 0)
					{
						// Means that settings have not been modified manually, so we good to go
						stat = true;
						Log.d(Utils.TAG, "Log settings not modified!");
					}
				else if ((totalStartTime >= totalEndTime) && (totalStartTime > 0) && (totalEndTime > 0))
					{
						// IF start time is greater than end time
						stat = false;
						Toast.makeText(this, getString(R.string.cut_start_greater_end), Toast.LENGTH_LONG).show();
					}
				else
					{
						// This branch is also reached when only one time is zero. For example,
						// start 10 s with end 0 passes, because the error check needs both times
						// above zero.
						stat = true;
						// Sets start and end times for cut to the container

						pars.setStartTime(startTime.getHours()*3600L + startTime.getMinutes()*60L + startTime.getSeconds());

						// This is to avoid cutting a file which is longer than its original duration
						if (totalEndTime >= mediaDuration && mediaDuration != -1L)
						{
							pars.setEndTime(0L);
						}
						else {
							pars.setEndTime(endTime.getHours() * 3600L + endTime.getMinutes() * 60L + endTime.getSeconds());
						}

						// Only these three spellings count as zero. Anything else, such as "0.00",
						// takes the size path.
						if (eSize.getText().toString().equals("") || eSize.getText().toString().equals("0") || eSize.getText().toString().equals("0.0"))
							{
								pars.setFinalMediaDim(0.0);
								Log.i(Utils.TAG, "size null");
							}
						else
							{
								// Uses size, the value the field shows, typed or set by the +/- buttons.
								pars.setFinalMediaDim(Double.parseDouble(size.toString()));
							}

				}

				// Only the five listed pairs pass, matched index by index: 128x96, 176x144,
				// 352x288, 704x576 and 1408x1152. The spinners are read as shown on screen.
				if (sVideoCodec.getSelectedItem().toString().equals("H.263"))
					{
						// checks for presets for the H.263 video codec

						String[] presetWidth = {"128", "176", "352", "704", "1408"};
						String[] presetHeight = {"96", "144", "288", "576", "1152"};
						String wFrameSize = wFrame.getSelectedItem().toString();
						String hFrameSize = hFrame.getSelectedItem().toString();
						boolean isOk = false;
						for (int k = 0; k < presetWidth.length; k++)
							{
								if (wFrameSize.equals(presetWidth[k]) && hFrameSize.equals(presetHeight[k]))
									{
										isOk = true;
									}
							}
						// Clearing stat means nothing is returned. The dialog only informs, and
						// the screen stays open for changes.
						if (!isOk)
							{
								stat = false;
								new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
										.setTitle(getString(R.string.error))
										.setMessage(getString(R.string.h263_dialog_error_info))
										.setCancelable(false)
										.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{

											}
										})
										.show();
							}
					}
				// Another check for AMR-NB Audio Codec
				// The only frequency admited is 8000

				if (sAudioCodec.getSelectedItem().toString().equals("AMRNB"))
					{
						// Any sample rate other than the 8000 entry blocks saving while AMRNB is
						// selected.
						if (!sFrequency.getSelectedItem().toString().equals("8000"))
							{
								stat = false;
								new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
										.setTitle(getString(R.string.error))
										.setMessage(getString(R.string.amrnb_dialog_error_info))
										.setCancelable(false)
										.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{

											}
										})
										.show();
							}
					}

				if (cDoNotOverWrite.isChecked())
					{
						pars.setDoNotOverWrite(true);
					}

				if (outputFolderChanged)
					{
						pars.setHasModifiedOutputPath(true);
						pars.setCustomOutputPath(newOutputFolder);
					}
				// Returns the settings only if all checks passed

				if (stat)
				{
							// The result intent carries pars under CONVOPTS for the caller's
							// activity result.
							Intent intent = new Intent();
							intent.putExtra("CONVOPTS", pars);
							setResult(Activity.RESULT_OK, intent);
							finish();
							Toast.makeText(this, getString(R.string.media_added), Toast.LENGTH_LONG).show();

				}
	}
	
	
	/**
	 * Used by the exit menu item and the back key; the empty intent carries no settings.
	 */
	private void abortOpts()
	{
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
	}

	/**
	 * Builds the codec lists for the current format and picks a default index in each, and every
	 * list ends with the copy entry. It sets hasVideo to the same value the format listener gave
	 * it. Formats without video change only the audio adapter and autoAudioCodec.
	 */
	private void populateAdapters()
	{
		switch (format)
		{
			// The defaults are H.263 at index 0 and AAC at index 0.
			case 0: // 3gp
				aVideoCodec =  new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"H.263", "MPEG-4",  getString(R.string.par_copy)});
				hasVideo = true;
					autoVideoCodec = 0;
				aAudioCodec =  new ArrayAdapter<String>(this, spinnerLayout, new String[]{
				// Audio codecs
						"AAC", "AMRNB",	getString(R.string.par_copy)});
					autoAudioCodec = 0;
				break;
			case 1: // aac
				hasVideo = false;

				aAudioCodec =  new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AAC", getString(R.string.par_copy)});
					autoAudioCodec = 0;
				break;
			case 2: // ac3
				hasVideo = false;

				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AC3", getString(R.string.par_copy)});
					autoAudioCodec = 0;
				break;
			// Each default index points into the list just built; here 3 is MPEG-4 and 2 is MP3.
			// Reordering a list without updating its index changes the default codec.
			case 3: // avi
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"H.264", "MPEG-1", "MPEG-2", "MPEG-4", "Motion JPEG", "MS MPEG4v2", "THEORA", "xVid",
						"VP8", "VP9", "WMV7", "WMV8", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 3;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AC3", "MP2", "MP3", "VORBIS", "WMA2", getString(R.string.par_copy)});
					autoAudioCodec = 2;
				break;
			case 4: // flac
				hasVideo = false;

				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"FLAC", getString(R.string.par_copy)});
				autoAudioCodec = 0;
				break;
			// Index 1 picks FLV and index 2 picks MP3.
			case 5: // flv
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"H.263", "FLV", "SCREEN-VIDEO2", getString(R.string.par_copy)});
				hasVideo = true;
					autoVideoCodec = 1;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AAC", "ASAO", "MP3", "WAV", getString(R.string.par_copy)});
					autoAudioCodec = 2;
				break;
			case 6: // m4a
				hasVideo = false;

				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AAC", getString(R.string.par_copy) });
					autoAudioCodec = 0;
				break;
			case 7: // mp2
				hasVideo = false;

				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"MP2", getString(R.string.par_copy)});
					autoAudioCodec = 0;
				break;
			case 8: // mp3
				hasVideo = false;

				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"MP3", getString(R.string.par_copy)});
					autoAudioCodec = 0;
				break;
			case 9: // mp4
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"H.264", "MPEG-1", "MPEG-2", "MPEG-4", "Motion JPEG", "MS MPEG4v2", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 3;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AC3", "AAC", "MP3", getString(R.string.par_copy)});
					autoAudioCodec = 1;
				break;
			case 10: // mpg
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"MPEG-1", "MPEG-2", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 1;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AC3", "MP2", "MP3", getString(R.string.par_copy)});
					autoAudioCodec = 2;
				break;
			// Index 3 picks MPEG-4 from the video list and MP3 from the audio list.
			case 11: // mkv
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"H.264", "MPEG-1", "MPEG-2", "MPEG-4", "Motion JPEG", "MS MPEG4v2", "xVid",
						"VP8", "VP9", "WMV7", "WMV8", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 3;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AC3", "AAC", "MP2", "MP3", "VORBIS", "WMA2", getString(R.string.par_copy)});
					autoAudioCodec = 3;
				break;
			case 12: // mov
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"H.264", "MPEG-1", "MPEG-2", "MPEG-4", "Motion JPEG", "MS MPEG4v2", "VP8", "VP9", "xVid", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 3;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AAC", "MP2", "MP3", "VORBIS", "WMA2", getString(R.string.par_copy)});
					autoAudioCodec = 2;
				break;
			case 13: // ogg
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{
					"THEORA", getString(R.string.par_copy)});
				hasVideo = true;
					autoVideoCodec = 0;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"FLAC", "VORBIS", getString(R.string.par_copy)});
					autoAudioCodec = 1;
				break;
			// Index 2 picks MPEG-4 and index 1 picks MP2.
			case 14: // vob
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"MPEG-1", "MPEG-2", "MPEG-4", "xVid", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 2;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"AAC", "MP2", "MP3", getString(R.string.par_copy)});
					autoAudioCodec = 1;
				break;
			case 15: // wav
				hasVideo = false;

				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"WAV", getString(R.string.par_copy)});
					autoAudioCodec = 0;
				break;
			case 16: // webm
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"VP8", "VP9", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 0;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"VORBIS", getString(R.string.par_copy)});
					autoAudioCodec = 0;
				break;
			case 17: // wma
				hasVideo = false;

				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{
					"WMA1", "WMA2", getString(R.string.par_copy)});
					autoAudioCodec = 1;
				break;
			// Index 2 picks WMV8 and index 1 picks WMA2.
			case 18: // wmv
				aVideoCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

					"VP8", "WMV7", "WMV8", getString(R.string.par_copy)});
					hasVideo = true;
					autoVideoCodec = 2;
				aAudioCodec = new ArrayAdapter<String>(this, spinnerLayout, new String[]{

						"WMA1", "WMA2", getString(R.string.par_copy)});
					autoAudioCodec = 1;
				break;
			default:
				break;
		}
	}

	/**
	 * Greys only the item view currently shown, none while the spinner is not laid out yet (a
	 * recreated screen measures the format spinner first). The enabled state is set separately by
	 * the format listener.
	 */
	private void disablePresets()
	{
		if (sProfile.getChildAt(0) != null)
			((TextView) sProfile.getChildAt(0)).setTextColor(0xFFC0C0C0);
	}

	/**
	 * Counterpart of disablePresets: it turns the shown item black again and does nothing when no
	 * item is laid out yet.
	 */
	private void enablePresets()
	{
		if (sProfile.getChildAt(0) != null)
			((TextView) sProfile.getChildAt(0)).setTextColor(Color.BLACK);
	}


	/**
	 * Each run posts a new instance 50 ms later while its flag stays set, so the loop ends on the
	 * first run after ACTION_UP or ACTION_CANCEL clears the flag. If both flags are set, only
	 * increment runs.
	 */
	private class RepetetiveUpdater implements Runnable
	{
		public void run()
		{
			if( autoIncrement )
			{
				increment();
				repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
			}
			else if( autoDecrement )
			{
				decrement();
				repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
			}
		}
	}


	/**
	 * Adds 0.1 with BigDecimal so the decimals stay exact: 1.2 becomes 1.3, with no binary
	 * rounding. An empty field starts at 0.1. Text that BigDecimal cannot parse leaves the field
	 * as it was and prints the stack trace.
	 */
	private void increment()
	{
		sSize = eSize.getText().toString();
		if (sSize.equals(""))
		{
			sSize = "0.1";
			eSize.setText("0.1");
			dSize = new BigDecimal("0.1");
		}
		else
		{
			try {
				dSize = new BigDecimal(sSize);
				dSize = dSize.add(new BigDecimal("0.1"));
				eSize.setText(dSize.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Subtracts 0.1 only while the value is above zero, so 0.1 steps to 0.0 and then stays there.
	 * An empty field becomes 0.1, as it does in increment.
	 */
	private void decrement()
	{
		sSize = eSize.getText().toString();
		if (sSize.equals(""))
		{
			sSize = "0.1";
			eSize.setText("0.1");
			dSize = new BigDecimal("0.1");
		}
		else {
			try {
				dSize = new BigDecimal(sSize);
				if (dSize.compareTo(new BigDecimal("0")) == 1) {
					dSize = dSize.subtract(new BigDecimal("0.1"));
				}
				eSize.setText(dSize.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Single-step entry points that take a View, the signature used for click handlers named in
	 * layouts; each calls the shared step method once.
	 */
	public void incrementSize(View view)
	{
		increment();
	}

	public void decrementSize(View view)
	{
		decrement();
	}

}
