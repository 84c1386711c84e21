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
		Host.prepare();
		MainActivity.cList.clear();
		File ext = Environment.getExternalStorageDirectory();
		File show = new File(ext, "show");
		show.mkdirs();
		ConversionTest.make(show, "a.mp4", "testsrc=d=1:s=64x48");
		ConversionTest.make(show, "b.mp3", "sine=d=1");
		ConversionTest.make(show, "c.mkv", "testsrc=d=1:s=64x48");
		assertTrue(new File(show, "notes.txt").createNewFile());
		Files.write(new File(show, "readme.mp4").toPath(), "not media\n".getBytes("UTF-8"));

		/* b.mp3 is queued before, with its own settings */
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ConvOptions single = ConversionTest.open(controller, new File(show, "b.mp3"));
		((Spinner) single.findViewById(R.id.sFormat)).setSelection(15);		// wav
		ConversionTest.save(main, single);
		List<String> singleArgs = new ArrayList<>(MainActivity.cList.get(0).getFullArgs());

		/* The FAB menu's folder button opens the chooser at external storage */
		main.findViewById(R.id.fAddFolder).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(ext.getPath(), title(chooser));

		tap(chooser, "show");
		assertEquals(show.getPath(), title(chooser));
		tap(chooser, "..");
		assertEquals(ext.getPath(), title(chooser));
		tap(chooser, "show");
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(Host.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 30000));
		Intent conv = shadowOf(main).getNextStartedActivity();
		assertEquals(ConvOptions.class.getName(), conv.getComponent().getClassName());
		assertEquals(1, conv.getIntExtra("CONVOPTS_TYPE", -1));
		Host.pump();
		assertNull(shadowOf(main).getNextStartedActivity());
		ConversionTest.save(main, Robolectric.buildActivity(ConvOptions.class, conv).setup().get());
		List<String> queued = new ArrayList<>();
		for (ConvElement item : MainActivity.cList) {
			String path = item.getMediaElement().getFullPath();
			queued.add(path);
			List<String> args = item.getFullArgs();
			assertEquals(path, args.get(args.indexOf("-i") + 1));		// each item converts its own file
		}
		assertEquals(singleArgs, MainActivity.cList.get(0).getFullArgs());
		queued.sort(null);
		assertEquals(Arrays.asList(new File(show, "a.mp4").getPath(), new File(show, "b.mp3").getPath(),
				new File(show, "c.mkv").getPath()), queued);
	}

	@Test
	public void folderMadeInConvOptionsBecomesTheOutputFolder() throws Exception {
		Host.prepare();
		MainActivity.cList.clear();
		File ext = Environment.getExternalStorageDirectory();
		File in = ConversionTest.make(tmp.getRoot(), "clip.mp4", "sine=d=1", "testsrc=d=1:s=64x48");
		assertTrue(new File(ext, "old").mkdir());

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(in))).setup().get();
		Host.pump();
		Intent convIntent = shadowOf(main).getNextStartedActivity();
		ConvOptions conv = Robolectric.buildActivity(ConvOptions.class, convIntent).setup().get();
		conv.findViewById(R.id.bChangeFolder).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();

		/* An empty name and an existing one are refused; a new one is made and entered */
		newFolder(chooser, " ");
		assertEquals(conv.getString(R.string.dcd_empty_name), ShadowToast.getTextOfLatestToast());
		newFolder(chooser, "old");
		assertEquals(conv.getString(R.string.dcd_folder_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(ext.getPath(), title(chooser));
		File made = new File(ext, "new one");
		newFolder(chooser, "new one");
		assertTrue(made.isDirectory());
		assertEquals(made.getPath(), title(chooser));

		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump();
		assertEquals(made.getPath(), ((TextView) conv.findViewById(R.id.eCurrentPos)).getText().toString());
		shadowOf(conv).clickMenuItem(R.id.action_convopts_save);
		shadowOf(main).receiveResult(convIntent, shadowOf(conv).getResultCode(), shadowOf(conv).getResultIntent());
		List<String> args = MainActivity.cList.get(0).getFullArgs();
		assertEquals(new File(made, "clip.mp4").getPath(), args.get(args.size() - 1));
	}

	private static void newFolder(AlertDialog chooser, String name) {
		chooser.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ConversionTest.find(ask.getWindow().getDecorView(), EditText.class).setText(name);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump();
	}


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
		return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
	}

}
