package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits the audio settings of one conversion list entry, picked by LIST_POSITION, for the output
 * format given by INPUT_FORMAT. On save it returns RESULT_OK with the same position as
 * AUDIO_POSITION.
 */
public class AudioOptions extends AppCompatActivity {

	private int position = -1;
	private ConvPars selConvPars = null;

	private int format = -1;								// Type of format

	private Spinner sCodec, sBitRate, sFrequency;
	private SeekBar sVolume;
	private TextView tCodec, tBitRate, tFrequency, tVolume, tkB, tHz;
	private CheckBox cDisableAudio;

	private ArrayAdapter<String> aCodec = null;				// Codec list
	private ArrayAdapter<String> aBitRate, aFrequency;
	private int spinnerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_options);

		/* Read the input format and list position */
		if (savedInstanceState == null) {
			/* Get bundle */
			Bundle extras = getIntent ().getExtras ();

			if (extras != null) {
				format = extras.getInt ("INPUT_FORMAT");
				position = extras.getInt("LIST_POSITION");
			}
		}

		/* Get variables */
		selConvPars = MainActivity.cList.get(position).getConvPars();
		spinnerLayout = R.layout.spinner_center;

		/* Get elements */
		cDisableAudio = (CheckBox) findViewById(R.id.cDisableAudio);
		tCodec = (TextView) findViewById(R.id.tCodec);
		tBitRate = (TextView) findViewById(R.id.tBitrate);
		tFrequency = (TextView) findViewById(R.id.tFrequency);
		tVolume = (TextView) findViewById(R.id.tVolume);
		tkB = (TextView) findViewById(R.id.tKB);
		tHz = (TextView) findViewById(R.id.tHz);
		sCodec = (Spinner) findViewById(R.id.sCodec);
		sBitRate = (Spinner) findViewById(R.id.sAudioBitrate);
		sFrequency = (Spinner) findViewById(R.id.sFrequency);
		sVolume = (SeekBar) findViewById(R.id.sVolume);

		/* The audio codecs ConvOptions offers for each format */
		switch (format) {
			case 0:		// 3gp
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AAC", "AMRNB", getString(R.string.par_copy)});
				break;
			case 1:		// aac
			case 6:		// m4a
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AAC", getString(R.string.par_copy)});
				break;
			case 2:		// ac3
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AC3", getString(R.string.par_copy)});
				break;
			case 3:		// avi
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AC3", "MP2", "MP3", "VORBIS", "WMA2", getString(R.string.par_copy)});
				break;
			case 4:		// flac
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"FLAC", getString(R.string.par_copy)});
				break;
			case 5:		// flv
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AAC", "ASAO", "MP3", "WAV", getString(R.string.par_copy)});
				break;
			case 7:		// mp2
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"MP2", getString(R.string.par_copy)});
				break;
			case 8:		// mp3
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"MP3", getString(R.string.par_copy)});
				break;
			case 9:		// mp4
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AC3", "AAC", "MP3", getString(R.string.par_copy)});
				break;
			case 10:	// mpg
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AC3", "MP2", "MP3", getString(R.string.par_copy)});
				break;
			case 11:	// mkv
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AC3", "AAC", "MP2", "MP3", "VORBIS", "WMA2", getString(R.string.par_copy)});
				break;
			case 12:	// mov, spelled as ConvOptions lists it so a stored codec is found
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AAC", "MP2", "MP3", "VORBIS", "WMA2", getString(R.string.par_copy)});
				break;
			case 13:	// ogg
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"FLAC", "VORBIS", getString(R.string.par_copy)});
				break;
			case 14:	// vob
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"AAC", "MP2", "MP3", getString(R.string.par_copy)});
				break;
			case 15:	// wav
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"WAV", getString(R.string.par_copy)});
				break;
			case 16:	// webm
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"VORBIS", getString(R.string.par_copy)});
				break;
			case 17:	// wma
			case 18:	// wmv
				aCodec = new ArrayAdapter<> (this, spinnerLayout,
						new String[] {"WMA1", "WMA2", getString(R.string.par_copy)});
				break;
			default:
				break;
		}
		sCodec.setAdapter(aCodec);

		/* Bit rate and frequency lists, the same as ConvOptions */
		aBitRate = new ArrayAdapter<> (this, spinnerLayout,
				new String[] {"32", "48", "56", "64", "96", "128", "192", "256", "320"});
		sBitRate.setAdapter(aBitRate);

		aFrequency = new ArrayAdapter<> (this, spinnerLayout,
				new String[] {"8000", "11025", "12000", "16000", "22050", "24000", "32000", "44100", "48000"});
		sFrequency.setAdapter(aFrequency);

		/* Load selected audio configuration; a value missing from a list keeps the first entry */
		if (aCodec.getPosition(selConvPars.getAudioCodec()) >= 0) {
			sCodec.setSelection(aCodec.getPosition(selConvPars.getAudioCodec()));
		}
		if (aBitRate.getPosition(Integer.toString(selConvPars.getAudioBitRate())) >= 0) {
			sBitRate.setSelection(aBitRate.getPosition(Integer.toString(selConvPars.getAudioBitRate())));
		}
		if (aFrequency.getPosition(Integer.toString(selConvPars.getAudioFrequency())) >= 0) {
			sFrequency.setSelection(aFrequency.getPosition(Integer.toString(selConvPars.getAudioFrequency())));
		}
		// The volume is the raw SeekBar progress, 256 being unchanged.
		sVolume.setProgress(selConvPars.getAudioVolume());
		cDisableAudio.setChecked(selConvPars.isAudioDisabled());
		setWidgets();

		/* Select codec listener: the copy entry disables the encoding parameters */
		sCodec.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				setWidgets();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		/* Listener for disable audio check box */
		cDisableAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setWidgets();
			}
		});
	}

	/* Enable or grey out the widgets: all of them when audio is disabled, the encoding
	 * parameters when the codec is copy.
	 */
	private void setWidgets() {
		boolean audio = !cDisableAudio.isChecked();
		boolean encode = audio && !sCodec.getSelectedItem().toString().equals(getString(R.string.par_copy));

		sCodec.setEnabled(audio);
		sBitRate.setEnabled(encode);
		sFrequency.setEnabled(encode);
		sVolume.setEnabled(encode);

		tCodec.setTextColor(audio ? Color.BLACK : -4144960);
		tBitRate.setTextColor(encode ? Color.BLACK : -4144960);
		tFrequency.setTextColor(encode ? Color.BLACK : -4144960);
		tVolume.setTextColor(encode ? Color.BLACK : -4144960);
		tkB.setTextColor(encode ? Color.BLACK : -4144960);
		tHz.setTextColor(encode ? Color.BLACK : -4144960);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_convopts_save) {
			saveProc ();
			return true;
		}
		// Up navigation discards the edits, the same as exit.
		if (id == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/* Save the desired parameters */
	public void save(View view) {
		saveProc();
	}

	private void saveProc() {
		/* AMR-NB admits only 8000 Hz */
		if (sCodec.getSelectedItem().toString().equals("AMRNB")
				&& !sFrequency.getSelectedItem().toString().equals("8000")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
			builder.setTitle(getString(R.string.error));
			builder.setMessage (getString (R.string.amrnb_dialog_error_info))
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

		/* Write the configuration */
		selConvPars.setAudioCodec(sCodec.getSelectedItem().toString());
		selConvPars.setAudioBitRate(Integer.parseInt(sBitRate.getSelectedItem().toString()));
		selConvPars.setAudioFrequency(Integer.parseInt(sFrequency.getSelectedItem().toString()));
		selConvPars.setAudioVolume(sVolume.getProgress());
		selConvPars.setDisableAudio(cDisableAudio.isChecked());

		/* Assign to result the new list position */
		Intent resultIntent = new Intent();
		resultIntent.putExtra("AUDIO_POSITION", position);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		Toast.makeText(this, getString(R.string.audio_options_saved),
				Toast.LENGTH_LONG).show();
	}

	/* Exit without saving anything */
	public void exit(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
