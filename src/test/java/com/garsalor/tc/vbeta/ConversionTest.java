/*
 * End-to-end Robolectric tests of the conversion queue. Real media made with the ffmpeg binary is
 * opened in MainActivity with ACTION_VIEW, set up in ConvOptions and the item screens, and
 * converted through FFsummoner. The outputs are then checked with ffprobe. Screens that
 * MainActivity starts are built by hand from the intents it recorded, and their results are handed
 * back with handBack. Each test therefore follows the order: open, save, optional item screen,
 * start, wait. The static helpers are shared with AudioOptionsTest.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConversionTest extends MainActivityCase {

	@Test
	public void queueConvertsThroughStartButton() throws Exception {
		// A 1 s clip with video and audio, plus a 3 s tone for the trimmed mp3.
		File clip = make(tmp.getRoot(), "clip.mp4", "testsrc=d=1:s=64x48", "sine=d=1");
		File tone = make(tmp.getRoot(), "tone.wav", "sine=d=3");
		File custom = new File(Environment.getExternalStorageDirectory(), "custom");
		// Made under external storage, where the folder chooser below is expected to list it.
		custom.mkdirs();

		/* mp4 item written to a folder chosen in ConvOptions, then an mp3 item */
		ConvOptions conv = open(controller, clip);
		conv.changeFolder(null);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView dirs = chooser.getListView();
		// Tapping the "custom" row runs DirectoryChooserDialog's own item listener, which enters
		// the folder and keeps the dialog open; OK then reports that folder to the listener.
		for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
			if ("custom".equals(dirs.getAdapter().getItem(i))) {
				dirs.performItemClick(null, i, i);
			}
		}
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump();
		save(main, conv);
		conv = open(controller, tone);
		((Spinner) conv.findViewById(R.id.sFormat)).setSelection(8);		// mp3
		save(main, conv);

		/* The mp4 item's video options and the mp3 item's start-only trim, each saved back */
		VideoOptions video = itemScreen(main, VideoOptions.class, MainActivity.REQUEST_VIDEO_OPTIONS, 9, 0);
		((Spinner) video.findViewById(R.id.sWidth)).setSelection(0);		// 128
		((Spinner) video.findViewById(R.id.sHeight)).setSelection(0);		// 96
		video.save(null);
		handBack(main, video);
		// Format 8 and position 1 address the mp3 item; CutFile takes the same extras as the other
		// item screens.
		CutFile cut = itemScreen(main, CutFile.class, MainActivity.REQUEST_CUT_FILE, 8, 1);
		((NumberPicker) cut.findViewById(R.id.nSecondsStart)).setValue(1);
		cut.save(null);
		handBack(main, cut);

		File mp4 = new File(custom, "clip.mp4");
		File mp3 = new File(MainActivity.cList.get(1).getConvPars().getFullOutputFile());
		assertEquals(mp4.getPath(), MainActivity.cList.get(0).getConvPars().getFullOutputFile());
		assertEquals("tone.mp3", mp3.getName());

		startFromFabMenu(main);
		// Waits up to 60 s for the completion dialog; both items must finish by then.
		assertTrue(Host.pumpUntil(() -> completionDialog() != null, 60000));

		// Status 1 goes with the "conversion completed" row text checked next.
		assertEquals(1, MainActivity.cList.get(0).getConvSTS().getStatus());
		assertEquals(1, MainActivity.cList.get(1).getConvSTS().getStatus());
		assertEquals(Arrays.asList(main.getString(R.string.conversion_completed), main.getString(R.string.conversion_completed)), rowTexts(main));
		// ffprobe prints the stream entries and then the format name, so this reads: a 128x96
		// video, an audio stream, then the mp4 family of formats.
		assertEquals("video 128 96 audio mov,mp4,m4a,3gp,3g2,mj2", probe(mp4, "format=format_name:stream=codec_type,width,height"));
		assertEquals("audio mp3", probe(mp3, "format=format_name:stream=codec_type"));
		// 3 s of tone less the 1 s trimmed start, within 0.1 s.
		assertEquals(2.0, Double.parseDouble(probe(mp3, "format=duration")), 0.1);
		assertEquals(2L, (long) ReflectionHelpers.getField(main, "ffmpegTotal"));		// 3 s less the 1 s start
		String took = MainActivity.cList.get(1).getConvSTS().getrTimeString();
		// Either empty, or one digit followed by a word.
		assertTrue(took, took.matches("(\\d \\w+)?"));		// a few seconds
		String message = ((TextView) completionDialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.startsWith(String.format(main.getString(R.string.conversion_completed_dialog_message), "2", "0",
				Utils.byteSizeToDimensionedString(mp4.length() + mp3.length(), main), "")));
		List<String> done = new ArrayList<>();
		// Each completed conversion is stored with its output path and size, in queue order.
		for (CompletedConversion cc : new DatabaseHandler(main).getAllCompletedConversions()) {
			done.add(cc.getOutputFile() + " " + cc.getOutputDim());
		}
		assertEquals(Arrays.asList(mp4.getPath() + " " + mp4.length(), mp3.getPath() + " " + mp3.length()), done);
	}

	@Test
	public void missingInputEndsInErrorAndItsReportIsUploaded() throws Exception {
		File gone = make(tmp.getRoot(), "gone.mp4", "testsrc=d=1:s=64x48", "sine=d=1");
		File next = make(tmp.getRoot(), "next.mp4", "testsrc=d=1:s=64x48", "sine=d=1");
		save(main, open(controller, gone));
		save(main, open(controller, next));
		// Deleted after queueing, so ffmpeg fails on the first item and the queue goes on to the
		// second.
		assertTrue(gone.delete());
		File home = tmp.newFolder("ftp");
		// An FTP server rooted at home on port 21, to receive the report of the failed run.
		FtpServer server = MyFTPClientTest.ftpServer(21, home);
		try {
			/* started from the action icon */
			((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(1).getActionView().performClick();
			// The queue was started from the second toolbar item's action view; this waits up to
			// 60 s for the completion dialog.
			assertTrue(Host.pumpUntil(() -> completionDialog() != null, 60000));
			File logs = new File(home, main.getString(R.string.ftp_folder));
			// The upload is awaited separately from the dialog, for up to 10 s.
			assertTrue(Host.pumpUntil(() -> logs.list() != null && logs.list().length == 1, 10000));

			ConvStatus failed = MainActivity.cList.get(0).getConvSTS();
			// Status 2 with error code 2 goes with the error_desc2 row text.
			assertEquals(2, failed.getStatus());
			assertEquals(2, failed.getErrCode());
			assertEquals(1, MainActivity.cList.get(1).getConvSTS().getStatus());
			assertEquals(Arrays.asList(main.getString(R.string.error_desc2), main.getString(R.string.conversion_completed)), rowTexts(main));
			assertEquals("video audio", probe(new File(MainActivity.cList.get(1).getConvPars().getFullOutputFile()), "stream=codec_type"));
			File report = logs.listFiles()[0];
			// Only the shape of the name is checked: eight digits, four digits and fifteen letters
			// or digits, joined by dashes.
			assertTrue(report.getName(), report.getName().matches("\\d{8}-\\d{4}-[0-9a-zA-Z]{15}"));
			String log = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
			assertTrue(log, log.contains(gone.getPath() + ": No such file or directory"));
			// The uploaded report matches, byte for byte, the copy in the app's files folder,
			// which is the folder MyFTPClient uploads from.
			assertEquals(new String(Files.readAllBytes(new File(main.getFilesDir(), "hypkis.log").toPath()), StandardCharsets.UTF_8), log);
		} finally {
			// Stopped even on failure, so port 21 is free for the next test.
			server.stop();
		}
	}

	@Test
	public void abortStopsFfmpegAndMarksTheRestAborted() throws Exception {
		// 60 s of media keeps ffmpeg busy long enough to be aborted in the middle of a run.
		File longClip = make(tmp.getRoot(), "long.mp4", "testsrc=d=60:s=64x48", "sine=d=60");
		File clip = make(tmp.getRoot(), "clip.mp4", "testsrc=d=1:s=64x48", "sine=d=1");
		save(main, open(controller, longClip));
		save(main, open(controller, clip));

		startFromFabMenu(main);
		assertTrue(Host.pumpUntil(() -> MainActivity.cList.get(0).getConvSTS().getProgress() > 0, 20000));
		// Read once progress shows, while FFsummoner's static field holds the running process.
		Process ffmpeg = ReflectionHelpers.getStaticField(FFsummoner.class, "ffmpeg");
		main.findViewById(R.id.fPause).performClick();
		// Status 3 on the second item shows that the abort has reached the rest of the queue.
		assertTrue(Host.pumpUntil(() -> MainActivity.cList.get(1).getConvSTS() != null
				&& MainActivity.cList.get(1).getConvSTS().getStatus() == 3, 10000));

		assertTrue(ffmpeg.waitFor(5, TimeUnit.SECONDS));
		assertEquals(255, ffmpeg.exitValue());		// ffmpeg ended by its signal handler
		assertEquals(3, MainActivity.cList.get(0).getConvSTS().getStatus());
		assertEquals(Arrays.asList(main.getString(R.string.conversion_aborted), main.getString(R.string.conversion_aborted)), rowTexts(main));
		// The second item never ran, so no output was written.
		assertFalse(new File(MainActivity.cList.get(1).getConvPars().getFullOutputFile()).exists());
	}

	@Test
	public void defaultsConvertWhateverStreamsTheFileHas() throws Exception {
		// Audio only, video only, and both, each converted with default settings.
		File tone = make(tmp.getRoot(), "tone.wav", "sine=d=1");
		File mute = make(tmp.getRoot(), "mute.mkv", "testsrc=d=1:s=64x48");
		File clip = make(tmp.getRoot(), "clip.mp4", "testsrc=d=1:s=64x48", "sine=d=1");
		save(main, open(controller, tone));		// mp4, the default
		save(main, open(controller, mute));
		ConvOptions conv = open(controller, clip);
		((Spinner) conv.findViewById(R.id.sFormat)).setSelection(14);		// vob with its preselected codecs
		save(main, conv);

		startFromFabMenu(main);
		assertTrue(Host.pumpUntil(() -> completionDialog() != null, 60000));

		List<String> streams = new ArrayList<>();
		for (ConvElement item : MainActivity.cList) {
			streams.add(probe(new File(item.getConvPars().getFullOutputFile()), "stream=codec_type"));
		}
		// Each output has exactly the stream kinds of its input, in queue order.
		assertEquals(Arrays.asList("audio", "video", "video audio"), streams);
	}

	@Test
	public void pollingWaitsForAReportLogNotYetWritten() throws Exception {
		save(main, open(controller, make(tmp.getRoot(), "clip.mp4", "testsrc=d=1:s=64x48", "sine=d=1")));
		startFromFabMenu(main);
		Thread.sleep(2500);		// ffmpeg's service not run yet: no log when the polling starts
		assertTrue(Host.pumpUntil(() -> completionDialog() != null, 30000));
		// The run still completes even though polling began before the log existed.
		assertEquals(1, MainActivity.cList.get(0).getConvSTS().getStatus());
	}

	@Test
	public void nextItemStartsThoughThePollingThreadEndsLate() throws Exception {
		save(main, open(controller, make(tmp.getRoot(), "a.mp4", "testsrc=d=1:s=64x48", "sine=d=1")));
		save(main, open(controller, make(tmp.getRoot(), "b.mp4", "testsrc=d=1:s=64x48", "sine=d=1")));
		// Robolectric prints each Log call through ShadowLog.stream; this stream holds up the
		// thread that logs "Exiting from thread".
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				try {
					Thread.sleep(line.contains("Exiting from thread") ? 500 : 0);		// held up between its last message and its end
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				super.println(line);
			}
		};
		try {
			startFromFabMenu(main);
			assertTrue(Host.pumpUntil(() -> completionDialog() != null, 30000));
		} finally {
			// Reset so that later tests neither print nor stall.
			ShadowLog.stream = null;
		}
		// The second item still completes despite the delay.
		assertEquals(1, MainActivity.cList.get(1).getConvSTS().getStatus());
	}

	@Test
	public void optionsScreenKeepsItsFileWhenRecreatedAndTakesTypedValues() throws Exception {
		File clip = make(tmp.getRoot(), "clip.mp4", "testsrc=d=3:s=64x48", "sine=d=3");
		// The file reaches the MainActivity that is already running, as a new intent.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip)));
		Host.pump();
		// recreate() destroys and rebuilds ConvOptions, so the picked file must survive it.
		ConvOptions conv = Robolectric.buildActivity(ConvOptions.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
		assertEquals(View.VISIBLE, conv.findViewById(R.id.cTrimOpts).getVisibility());
		// The end picker starts at the clip's 3 s length.
		assertEquals(3, ((NumberPicker) conv.findViewById(R.id.nSecondsEnd)).getValue());
		conv.selectAudioTracks(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		/* typed, not stepped by the buttons; the picker's keyboard sends no key events */
		((EditText) conv.findViewById(R.id.eSize)).setText("2.5");
		((NumberPicker) conv.findViewById(R.id.nSecondsStart)).valueText.setText("1");
		save(main, conv);
		String args = String.join(" ", MainActivity.cList.get(0).getFullArgs());
		// 2.5 MB in bytes is 2.5 × 1048576 = 2621440; the typed start gives -ss 1.
		assertTrue(args, args.contains(" -ss 1 -fs 2621440 "));
	}

	@Test
	public void trimScreenRecreatedTakesATypedStartAndKeepsItsEndWithoutPlaying() throws Exception {
		save(main, open(controller, make(tmp.getRoot(), "clip.mp4", "testsrc=d=4:s=64x48", "sine=d=4")));
		CutFile cut = itemScreen(main, CutFile.class, MainActivity.REQUEST_CUT_FILE, 9, 0);
		cut = Robolectric.buildActivity(CutFile.class, cut.getIntent()).setup().recreate().get();
		NumberPicker start = cut.findViewById(R.id.nSecondsStart);
		NumberPicker end = cut.findViewById(R.id.nSecondsEnd);
		// The rebuilt screen still has the 4 s end.
		assertEquals(4, end.getValue());

		/* a long press that a scrolling parent takes over ends in a cancel */
		start.increment.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		start.increment.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		int held = start.getValue();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the cancel, another second of idling must not step the value.
		assertEquals(held, start.getValue());

		start.valueText.setText("1");
		end.setValue(3);		// the preview never played
		((EditText) cut.findViewById(R.id.eSize)).setText(".");		// no number: no size
		cut.save(null);
		handBack(main, cut);
		String args = String.join(" ", MainActivity.cList.get(0).getFullArgs());
		// No -fs appears between -to and -threads, since "." is not a number.
		assertTrue(args, args.contains(" -ss 1 -to 3 -threads "));
	}

	@Test
	public void reportLogIsNeverEmptyWhileFfmpegLoads() throws Exception {
		Intent slow = new Intent(main, FFsummoner.class);
		slow.putExtra("FFSUMMONER_COMMAND", 0);
		// A 2 s sleep is used as the command, so the log holds only the command line written
		// before the process starts; tail2 on that log must not throw.
		slow.putExtra("FFSUMMONER_ARGV", new String[]{"sleep", "2"});
		main.startService(slow);
		Host.runServices();
		Utils.tail2(new File(main.getApplicationInfo().dataDir + "/log/hypkis.log"), 2);
	}

	/**
	 * Opens the floating menu without animation, idles 1 s of looper time, and requires the start
	 * button to be visible before tapping it.
	 */
	static void startFromFabMenu(MainActivity main) {
		((FloatingActionMenu) main.findViewById(R.id.mAddMediaNConvert)).open(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View start = main.findViewById(R.id.fStartConversion);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
	}

	/**
	 * Delivers the file to MainActivity as ACTION_VIEW and builds the ConvOptions screen from the
	 * intent MainActivity started.
	 */
	static ConvOptions open(ActivityController<MainActivity> controller, File file) {
		MainActivity main = controller.get();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		controller.newIntent(view);
		Host.pump();
		Intent convIntent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ConvOptions.class, convIntent).setup().get();
	}

	/**
	 * Taps ConvOptions' save menu item and hands its result back to MainActivity.
	 */
	static void save(MainActivity main, ConvOptions conv) {
		shadowOf(conv).clickMenuItem(R.id.action_convopts_save);
		handBack(main, conv);
	}

	/* A screen of the item pop-up, started for its result as MainActivity starts it */
	static <T extends Activity> T itemScreen(MainActivity main, Class<T> screen, int request, int format, int position) {
		Intent intent = new Intent(main, screen);
		intent.putExtra("INPUT_FORMAT", format);
		intent.putExtra("LIST_POSITION", position);
		// Started for a result so that Robolectric links the request code to this intent; handBack
		// later looks it up through screen.getIntent().
		main.startActivityForResult(intent, request);
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/* The result of a screen MainActivity started, handed back to it */
	static void handBack(MainActivity main, Activity screen) {
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/* The first view of that type in the tree */
	static <T extends View> T find(View v, Class<T> type) {
		// The search goes depth first, checking a parent before its children, and returns null
		// when nothing matches.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static AlertDialog completionDialog() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog, or one that is not an AlertDialog, gives null, so pumpUntil keeps
		// waiting.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	static List<String> rowTexts(MainActivity main) {
		RecyclerView rv = main.findViewById(R.id.rList);
		// The list is measured and laid out by hand at 480x4000 so that its rows are created and
		// bound without a window.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tDownText)).getText().toString());
		}
		return out;
	}

	static File make(File dir, String name, String... sources) throws Exception {
		File out = new File(dir, name);
		// Example: make(dir, "tone.wav", "sine=d=3") runs ffmpeg -v error -f lavfi -i sine=d=3
		// -shortest dir/tone.wav; -shortest ends the output with its shortest input.
		List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
		for (String source : sources) {
			cmd.addAll(Arrays.asList("-f", "lavfi", "-i", source));
		}
		cmd.addAll(Arrays.asList("-shortest", out.getPath()));
		// inheritIO lets ffmpeg's errors reach the test output, and a nonzero exit fails the test.
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		return out;
	}

	static String probe(File file, String entries) throws Exception {
		// nw=1:nk=1 drops the section wrappers and keys, leaving one bare value per line.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1",
				file.getPath()).start();
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			while ((line = r.readLine()) != null) {
				// Lines are joined with single spaces, for example "video audio".
				sb.append(sb.length() > 0 ? " " : "").append(line);
			}
		}
		// The output has been read to its end before this waits for the process.
		p.waitFor();
		return sb.toString();
	}
}
