/*
 * Robolectric tests of AudioOptions. The first test follows the whole path: a file opened with
 * ACTION_VIEW, ConvOptions' save, then the audio screen. It checks both the saved ConvPars values
 * and the ffmpeg arguments they become. The second test checks that an AMRNB setting above 8000 Hz
 * is refused and that nothing is written.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioOptionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedChangeReachesTheItemArgs() throws Exception {
		Host.prepare();
		// A 1 s clip with sine audio and a test-pattern video, made by the ffmpeg binary, which
		// must be on the path.
		File in = ConversionTest.make(tmp.getRoot(), "clip.mp4", "sine=d=1", "testsrc=d=1:s=64x48");

		/* The file opened with ACTION_VIEW is queued and ConvOptions (mp4 by default) saves it */
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(in))).setup().get();
		Host.pump();
		// Robolectric only records the started intent, so ConvOptions is built from it by hand,
		// and its result is handed back to MainActivity.
		Intent convIntent = shadowOf(main).getNextStartedActivity();
		ConvOptions conv = Robolectric.buildActivity(ConvOptions.class, convIntent).setup().get();
		shadowOf(conv).clickMenuItem(R.id.action_convopts_save);
		shadowOf(main).receiveResult(convIntent, shadowOf(conv).getResultCode(), shadowOf(conv).getResultIntent());
		// AudioOptions writes into this same ConvPars, taken from MainActivity.cList, so the
		// asserts below see its save.
		ConvPars pars = MainActivity.cList.get(0).getConvPars();

		/* The item pop-up's audio options */
		AudioOptions opts = ConversionTest.itemScreen(main, AudioOptions.class, MainActivity.REQUEST_AUDIO_OPTIONS, pars.getFormat(), 0);
		((Spinner) opts.findViewById(R.id.sAudioBitrate)).setSelection(5);		// 128
		((Spinner) opts.findViewById(R.id.sFrequency)).setSelection(3);		// 16000
		((SeekBar) opts.findViewById(R.id.sVolume)).setProgress(384);
		// The volume of 384 set above is half again the unchanged 256; save ignores its View
		// argument.
		opts.save(null);

		assertTrue(opts.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(opts).getResultCode());
		// The list position comes back unchanged as AUDIO_POSITION.
		assertEquals(0, shadowOf(opts).getResultIntent().getIntExtra("AUDIO_POSITION", -1));
		assertEquals(128, pars.getAudioBitRate());
		assertEquals(16000, pars.getAudioFrequency());
		assertEquals(384, pars.getAudioVolume());

		ConversionTest.handBack(main, opts);
		List<String> args = MainActivity.cList.get(0).getFullArgs();
		// indexOfSubList finds the two words side by side, and a result above 0 also rules out the
		// very start; the bit rate carries a k suffix.
		assertTrue(args.toString(), Collections.indexOfSubList(args, Arrays.asList("-b:a", "128k")) > 0);
		assertTrue(args.toString(), Collections.indexOfSubList(args, Arrays.asList("-ar", "16000")) > 0);
		assertTrue(args.toString(), Collections.indexOfSubList(args, Arrays.asList("-vol", "384")) > 0);
	}

	@Test
	public void refusesAmrnbAbove8000Hz() {
		ConvPars pars = new ConvPars(0, true, 1, null);			// 3gp
		pars.setAudioCodec("AMRNB");
		pars.setAudioBitRate(32);
		// 44100 is in the frequency list, so the spinner loads it; with AMRNB also selected,
		// saveProc's 8000 Hz check fails.
		pars.setAudioFrequency(44100);
		pars.setAudioVolume(256);
		ConvElement item = new ConvElement(null);
		item.setConvPars(pars);
		// The list is cleared so that LIST_POSITION 0 is this item.
		MainActivity.cList.clear();
		MainActivity.cList.add(item);

		Intent intent = new Intent(Host.app(), AudioOptions.class);
		intent.putExtra("INPUT_FORMAT", 0);
		intent.putExtra("LIST_POSITION", 0);
		AudioOptions opts = Robolectric.buildActivity(AudioOptions.class, intent).setup().get();
		opts.save(null);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(opts.getString(R.string.amrnb_dialog_error_info),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The refused save keeps the screen open and leaves ConvPars as it was.
		assertFalse(opts.isFinishing());
		assertEquals(44100, pars.getAudioFrequency());
	}
}
