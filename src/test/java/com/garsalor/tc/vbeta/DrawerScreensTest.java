/*
 * Tests of the screens opened from the navigation drawer, built on MainActivityCase's fresh
 * MainActivity. They cover the completed-conversions list and its open action, a thread setting
 * that survives a restart, the settings screen after recreation, and Utils.execCMD under heavy
 * error output. The drawer helper acts on a menu item, takes the intent that MainActivity started,
 * checks its target class and builds that activity from the intent.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class DrawerScreensTest extends MainActivityCase {

	@Test
	public void completedScreenListsTheConvertedFileAndOpensIt() throws Exception {
		// With nothing converted yet, the screen shows mNothing with the no-completed text.
		CompletedConvsActivity empty = drawer(R.id.nav_completed_convs, CompletedConvsActivity.class);
		assertTrue(empty.findViewById(R.id.mNothing).isShown());
		assertEquals(main.getString(R.string.lb_no_completed), ((TextView) empty.findViewById(R.id.mNothing)).getText().toString());

		File clip = ConversionTest.make(tmp.getRoot(), "clip.mp4", "testsrc=d=1:s=64x48", "sine=d=1");
		ConversionTest.save(main, ConversionTest.open(controller, clip));
		ConversionTest.startFromFabMenu(main);
		// The conversion runs in the background; the completion dialog appearing within 60 s marks
		// its end.
		assertTrue(Host.pumpUntil(() -> ConversionTest.completionDialog() != null, 60000));
		File out = new File(MainActivity.cList.get(0).getConvPars().getFullOutputFile());

		// A second instance is built so it reads the conversion that has now been stored.
		CompletedConvsActivity done = drawer(R.id.nav_completed_convs, CompletedConvsActivity.class);
		assertEquals(View.GONE, done.findViewById(R.id.mNothing).getVisibility());
		RecyclerView grid = done.findViewById(R.id.completed_recycler);
		// Measuring and laying out the grid by hand to 480x800 makes the RecyclerView create its
		// child rows; without this it would have no children to check.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		assertEquals(1, grid.getChildCount());
		assertEquals(out.getName(), ((TextView) grid.getChildAt(0).findViewById(R.id.mText)).getText().toString());
		grid.getChildAt(0).performClick();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains(out.getPath()) && message.contains(clip.getPath()));
		// The negative button of the info dialog is the one that opens the output file.
		info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.pump();
		Intent view = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(out), view.getData());
		assertEquals("video/*", view.getType());
		// Host.openCursors counts close-guard errors that mention CursorWindow; zero means every
		// database cursor used here was closed.
		assertEquals(0, Host.openCursors());
	}

	@Test
	public void threadsSetInSettingsReachTheArgsAfterARestart() throws Exception {
		Settings settings = drawer(R.id.nav_settings, Settings.class);
		PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) prefs.findPreference("THREADS_NUMBER")).setValue("6");		// 2 threads
		// Back finishes the settings screen, and the value must already be in the default shared
		// preferences.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertEquals("6", PreferenceManager.getDefaultSharedPreferences(main).getString("THREADS_NUMBER", null));

		// The main activity is destroyed and rebuilt so that the new instance reads the setting
		// when it starts.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		File clip = ConversionTest.make(tmp.getRoot(), "clip.mp4", "testsrc=d=1:s=64x48", "sine=d=1");
		ConversionTest.save(main, ConversionTest.open(controller, clip));
		List<String> args = MainActivity.cList.get(0).getFullArgs();
		assertEquals(args.toString(), "2", args.get(args.indexOf("-threads") + 1));
	}

	@Test
	public void settingsOpenAgainAfterARotation() {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
		// recreate stands in for a rotation; the preference fragment must be found again on the
		// new instance.
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
		PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(prefs.findPreference("VIBRATE").isEnabled());
	}

	/* The command runner of the external card folder choice: a command that warns a lot still returns */
	@Test
	public void commandWithMuchErrorOutputReturns() throws Exception {
		File script = tmp.newFile("warns.sh");
		// The script writes 20000 lines to stderr before "done" on stdout, more than a pipe holds
		// unread, so execCMD must deal with error output for the call to return.
		Files.write(script.toPath(), "i=0; while [ $i -lt 20000 ]; do echo warning >&2; i=$((i+1)); done; echo done\n".getBytes());
		String[] out = new String[1];
		// The one-element array lets the lambda hand back its result; the thread is a daemon so
		// that a call that never returns cannot keep the JVM alive, and after the 20 s join a null
		// result fails the test.
		Thread run = new Thread(() -> out[0] = Utils.execCMD("sh " + script.getPath()));
		run.setDaemon(true);
		run.start();
		run.join(20000);
		assertTrue(out[0] != null && out[0].endsWith("done\n"));
	}

	/* The drawer item acted on as the user taps it; the screen it starts is built */
	private <T extends Activity> T drawer(int item, Class<T> screen) {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
