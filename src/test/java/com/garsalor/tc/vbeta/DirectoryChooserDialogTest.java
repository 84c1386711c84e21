/*
 * Robolectric tests of the directory chooser dialog, reached from two screens. In the first test,
 * a folder picked from the main screen's FAB menu is added to the conversion queue. In the second,
 * a folder made inside the chooser opened from ConvOptions becomes the output folder. Each test
 * resets storage and the static queue MainActivity.cList before it starts. The helpers drive the
 * AlertDialog through its list items, its title view and its buttons, and they call Host.pump
 * between steps so that started services and queued main-looper work run. Checks read the ffmpeg
 * argument lists of the queued ConvElement items.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void chosenFolderQueuesItsMediaForOneConvOptions() throws Exception {
		// Host.prepare grants storage and registers the media provider; cList is static, so it is
		// cleared or items from an earlier test would shift index 0.
		Host.prepare();
		MainActivity.cList.clear();
		File ext = Environment.getExternalStorageDirectory();
		File show = new File(ext, "show");
		show.mkdirs();
		// Only a, b and c are real media; notes.txt and readme.mp4 (text under a video extension)
		// must be skipped, since assertFolderConvertsTo expects exactly these three paths.
		ConversionTest.make(show, "a.mp4", "testsrc=d=1:s=64x48");
		ConversionTest.make(show, "b.mp3", "sine=d=1");
		ConversionTest.make(show, "c.mkv", "testsrc=d=1:s=64x48");
		assertTrue(new File(show, "notes.txt").createNewFile());
		Files.write(new File(show, "readme.mp4").toPath(), "not media\n".getBytes("UTF-8"));

		/* A file outside the folder is queued before, with its own settings */
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The single file is queued first so it sits at index 0, outside the range that
		// assertFolderConvertsTo scans for folder items.
		ConvOptions single = ConversionTest.open(controller, ConversionTest.make(ext, "solo.mp3", "sine=d=1"));
		((Spinner) single.findViewById(R.id.sFormat)).setSelection(15);		// wav
		ConversionTest.save(main, single);
		// The args are copied into a new list, so the snapshot keeps its contents whatever later
		// happens to the item's own list.
		List<String> singleArgs = new ArrayList<>(MainActivity.cList.get(0).getFullArgs());

		/* The FAB menu's folder button opens the chooser at external storage */
		main.findViewById(R.id.fAddFolder).performClick();
		// The chooser's title shows its current directory, which is how each navigation step is
		// checked.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(ext.getPath(), title(chooser));
		tap(chooser, "show");
		assertEquals(show.getPath(), title(chooser));
		// The ".." entry moves up one level, back to external storage.
		tap(chooser, "..");
		assertEquals(ext.getPath(), title(chooser));
		tap(chooser, "show");
		// Confirming the chooser leads to a single ConvOptions for the whole folder; saving it
		// queues one item per media file.
		ConversionTest.save(main, addFolder(main, chooser));
		assertFolderConvertsTo("mp4", show, singleArgs);

		/* The same folder, where the chooser now opens, added again takes the format chosen this time */
		main.findViewById(R.id.fAddFolder).performClick();
		ConvOptions again = addFolder(main, (AlertDialog) ShadowDialog.getLatestDialog());
		((Spinner) again.findViewById(R.id.sFormat)).setSelection(3);		// avi
		ConversionTest.save(main, again);
		// Exactly three folder paths are expected again, so re-adding the folder must replace the
		// earlier entries of the same files rather than queue them twice.
		assertFolderConvertsTo("avi", show, singleArgs);
	}

	/**
	 * Presses the chooser's positive button and waits up to 30 s for the folder scan to start an
	 * activity. It checks that the activity is ConvOptions in folder mode (CONVOPTS_TYPE 1) and
	 * that no second one follows, then builds it from that intent.
	 */
	private static ConvOptions addFolder(MainActivity main, AlertDialog chooser) throws Exception {
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 30000));
		Intent conv = shadowOf(main).getNextStartedActivity();
		assertEquals(ConvOptions.class.getName(), conv.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check.
		assertEquals(1, conv.getIntExtra("CONVOPTS_TYPE", -1));
		Host.pump();
		// The first start was consumed above, so null here proves that one ConvOptions was
		// started, not one per file.
		assertNull(shadowOf(main).getNextStartedActivity());
		return Robolectric.buildActivity(ConvOptions.class, conv).setup().get();
	}

	/* The item queued from elsewhere keeps its args; each media file of the folder converts itself to the format */
	private static void assertFolderConvertsTo(String format, File folder, List<String> singleArgs) {
		assertEquals(singleArgs, MainActivity.cList.get(0).getFullArgs());
		List<String> queued = new ArrayList<>();
		for (ConvElement item : MainActivity.cList.subList(1, MainActivity.cList.size())) {
			String path = item.getMediaElement().getFullPath();
			queued.add(path);
			List<String> args = item.getFullArgs();
			// The path after "-i" must be the item's own file, and the last argument, the output,
			// must end in the chosen extension; for a.mp4 with avi that is ".avi".
			assertEquals(path, args.get(args.indexOf("-i") + 1));
			assertTrue(args.get(args.size() - 1), args.get(args.size() - 1).endsWith("." + format));
		}
		// Scan order is not fixed, so the paths are sorted in natural order before the comparison.
		queued.sort(null);
		assertEquals(Arrays.asList(new File(folder, "a.mp4").getPath(), new File(folder, "b.mp3").getPath(),
				new File(folder, "c.mkv").getPath()), queued);
	}

	@Test
	public void folderMadeInConvOptionsBecomesTheOutputFolder() throws Exception {
		Host.prepare();
		MainActivity.cList.clear();
		File ext = Environment.getExternalStorageDirectory();
		// The clip gets an audio and a video stream and lives outside external storage, so only
		// the chosen folder decides where the output goes.
		File in = ConversionTest.make(tmp.getRoot(), "clip.mp4", "sine=d=1", "testsrc=d=1:s=64x48");
		assertTrue(new File(ext, "old").mkdir());

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(in))).setup().get();
		Host.pump();
		Intent convIntent = shadowOf(main).getNextStartedActivity();
		ConvOptions conv = Robolectric.buildActivity(ConvOptions.class, convIntent).setup().get();
		// The change-folder button opens the chooser at external storage, as the title check below
		// shows.
		conv.findViewById(R.id.bChangeFolder).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();

		/* An empty name and an existing one are refused; a new one is made and entered */
		newFolder(chooser, " ");
		assertEquals(conv.getString(R.string.dcd_empty_name), ShadowToast.getTextOfLatestToast());
		newFolder(chooser, "old");
		assertEquals(conv.getString(R.string.dcd_folder_exists), ShadowToast.getTextOfLatestToast());
		// Both refusals leave the chooser where it was.
		assertEquals(ext.getPath(), title(chooser));
		File made = new File(ext, "new one");
		newFolder(chooser, "new one");
		assertTrue(made.isDirectory());
		// A newly made folder is entered at once, so confirming now picks it.
		assertEquals(made.getPath(), title(chooser));

		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump();
		// Confirming writes the chosen path into the screen's current-position field.
		assertEquals(made.getPath(), ((TextView) conv.findViewById(R.id.eCurrentPos)).getText().toString());
		shadowOf(conv).clickMenuItem(R.id.action_convopts_save);
		// The result set by ConvOptions is handed to the main activity by hand, since each
		// activity here is built on its own.
		shadowOf(main).receiveResult(convIntent, shadowOf(conv).getResultCode(), shadowOf(conv).getResultIntent());
		List<String> args = MainActivity.cList.get(0).getFullArgs();
		// The output keeps the input's file name inside the new folder.
		assertEquals(new File(made, "clip.mp4").getPath(), args.get(args.size() - 1));
	}

	private static void newFolder(AlertDialog chooser, String name) {
		// The neutral button opens the name prompt; its EditText is found in the prompt's decor
		// view, and confirming is followed by a pump so the toast or the new folder shows up.
		chooser.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ConversionTest.find(ask.getWindow().getDecorView(), EditText.class).setText(name);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump();
	}


	/**
	 * Finds the adapter item equal to name and clicks it with a null view, using the same position
	 * and id; it fails with an AssertionError if the item is not listed.
	 */
	private static void tap(AlertDialog chooser, String name) {
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static String title(AlertDialog dialog) {
		// alertTitle is the AlertDialog's own title view, which the chooser sets to its current
		// path.
		return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
	}

}
