/*
 * Robolectric tests, built on MainActivityCase's `main`, `controller` and `tmp`, that drive
 * MainActivity through its drawer entries, each row's item menu and pop-up, the info and key
 * dialogs, and the back key. Files are queued by add(), which saves a fresh ConvOptions screen.
 * paths() reads the queue back from the static MainActivity.cList, so the tests check order and
 * content there rather than on screen. Most helpers act on ShadowDialog.getLatestDialog(), so each
 * step must open its dialog before the next helper reads it.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class MainMenusTest extends MainActivityCase {

	@Test
	public void recentFilesReAddsTheTickedOnesOfTheNewest() throws Exception {
		drawer(R.id.nav_recent_files);
		// With nothing saved yet, the recent-files entry only shows a toast and opens no list.
		assertEquals(main.getString(R.string.no_recent_files), ShadowToast.getTextOfLatestToast());

		add("old.wav");
		Thread.sleep(1000);		// recent files are dated to the second
		// Per the comment at 56, at most three recent files are offered. old.wav sits a second
		// behind these three, so only a, b and c should be listed.
		List<String> newest = Arrays.asList(add("a.wav"), add("b.wav"), add("c.wav"));
		// Entry 3 clears the queue, so paths() later sees only what the recent-files dialog adds
		// back.
		itemMenu(0, 3);		// clear list
		drawer(R.id.nav_recent_files);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			listed.add(items.getItemAtPosition(i).toString());
		}
		// The dialog's order is not asserted, only its content, so the listed paths are sorted.
		// newest is already alphabetical (a, b, c).
		assertEquals(newest, listed.stream().sorted().collect(Collectors.toList()));		// RECENTFILES_NO default: 3
		// Ticking positions 0 and 2 picks the first and third listed paths, whichever files they
		// turn out to be.
		items.performItemClick(null, 0, 0);
		items.performItemClick(null, 2, 2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The re-add has not finished when the click returns, so the test waits up to 10000 ms for
		// an activity start.
		assertTrue(Host.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		assertEquals(Arrays.asList(listed.get(0), listed.get(2)), paths());
		// One activity start, with CONVOPTS_TYPE 1, covers both ticked files. The null read on the
		// next line proves no second start was queued.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("CONVOPTS_TYPE", -1));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Every cursor opened while listing and re-adding recent files must be closed by now.
		assertEquals(0, Host.openCursors());
	}

	@Test
	public void itemMenuMovesRemovesClearsShowsAndShares() throws Exception {
		String tone = add("tone.wav");
		String beep = add("beep.mp3");
		// Entry indices here are 0 remove, 1 up, 2 down, 3 clear, 4 details and 5 share. Moving
		// row 0 down swaps the two items.
		itemMenu(0, 2);		// move down
		assertEquals(Arrays.asList(beep, tone), paths());
		itemMenu(1, 1);		// move up
		assertEquals(Arrays.asList(tone, beep), paths());

		itemMenu(0, 4);		// media details
		Intent details = shadowOf(main).getNextStartedActivity();
		// The details intent started by main is fed to a real MediaInfoActivity. recreate() then
		// checks that the filename survives a configuration change.
		ActivityController<MediaInfoActivity> info = Robolectric.buildActivity(MediaInfoActivity.class, details).setup();
		assertEquals("tone.wav", ((TextView) info.get().findViewById(R.id.info_filename)).getText().toString());
		info.recreate();		// rotated
		assertEquals("tone.wav", ((TextView) info.get().findViewById(R.id.info_filename)).getText().toString());
		assertEquals(0, Host.openCursors());

		itemMenu(0, 5);		// share
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream Uri must resolve through the content resolver to a row whose DATA
		// column is tone.wav's full path.
		try (Cursor c = main.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
			assertTrue(uri.toString(), c.moveToFirst());
			assertEquals(tone, c.getString(0));
		}

		itemMenu(0, 0);		// remove
		assertEquals(Arrays.asList(beep), paths());
		itemMenu(0, 3);		// clear list
		assertEquals(0, MainActivity.cList.size());
		// An empty queue shows the "add your first media" hint and hides the list.
		assertTrue(main.findViewById(R.id.tAddYourFirstMedia).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.rList).getVisibility());
	}

	@Test
	public void rowPopUpFollowsItsRowAfterARemoveAndRowsCanBeDisabled() throws Exception {
		add("a.wav");
		add("b.wav");
		RecyclerView rv = main.findViewById(R.id.rList);
		// With no item animator, the removal is laid out at once, so child 0 is the surviving
		// b.wav row and not a disappearing one.
		rv.setItemAnimator(null);
		ListAdapter adapter = (ListAdapter) rv.getAdapter();
		ConversionTest.rowTexts(main);
		adapter.remove(0);
		Host.pump();
		ConversionTest.rowTexts(main);
		rv.getChildAt(0).findViewById(R.id.iPopUPMenu).performClick();
		ConversionTest.find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), ListView.class).performItemClick(null, 0, 0);		// audio options
		// After row 0 is removed, the pop-up of the new first row must report position 0, not the
		// 1 it had when bound.
		assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("LIST_POSITION", -1));

		// Disabling all items must disable both the row view and its pop-up button.
		adapter.setAllItemsEnabled(false);
		Host.pump();
		ConversionTest.rowTexts(main);
		assertFalse(rv.getChildAt(0).isEnabled());
		assertFalse(rv.getChildAt(0).findViewById(R.id.iPopUPMenu).isEnabled());
	}

	@Test
	public void infoProKeyAndDoubleBackToExit() {
		drawer(R.id.nav_info);
		// The free build's info dialog includes the free-version text. Its negative button leads
		// to the credits, and its neutral button to the changelog.
		assertTrue(message().contains(main.getString(R.string.info_free_version)));
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(String.format(main.getString(R.string.credits_text), main.getString(R.string.app_name)), message());
		drawer(R.id.nav_info);
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(message().endsWith(main.getString(R.string.changelog_latest)));

		/* free version: the key icon tells where to buy the key, the drawer item opens its store page */
		assertTrue(MainActivity.IS_FREE);
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView().performClick();
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// The first URLSpan in the key dialog's message must point at pro_key_link.
		assertEquals(main.getString(R.string.pro_key_link), ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
		drawer(R.id.nav_prokey);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(main.getString(R.string.pro_key_market), store.getDataString());

		// The first back press only shows the toast: no new dialog opens and the activity keeps
		// running.
		Dialog last = ShadowDialog.getLatestDialog();
		back();
		assertEquals(main.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		assertEquals(last, ShadowDialog.getLatestDialog());
		assertFalse(main.isFinishing());
		back();
		// The second back press shows the rate dialog, and its negative button finishes the
		// activity.
		assertEquals(String.format(main.getString(R.string.rate_text), main.getString(R.string.app_name)), message());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * Makes a 1 s sine file in tmp, opens ConvOptions for it through controller, saves it into the
	 * queue and returns the path that paths() will report.
	 */
	private String add(String name) throws Exception {
		File f = ConversionTest.make(tmp.getRoot(), name, "sine=d=1");
		ConversionTest.save(main, ConversionTest.open(controller, f));
		return f.getPath();
	}

	/**
	 * performIdentifierAction runs the drawer entry's handler without opening the drawer.
	 */
	private void drawer(int id) {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
	}

	/* Taps a row and picks an entry of its item menu */
	private void itemMenu(int row, int entry) {
		// rowTexts runs before getChildAt, as in every other test here that reads rows.
		ConversionTest.rowTexts(main);
		((RecyclerView) main.findViewById(R.id.rList)).getChildAt(row).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, entry, entry);
	}

	private static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Pumping after the click lets the dialog that the button opens become the latest one,
		// which message() reads next.
		Host.pump();
	}

	private void back() {
		// The down and up events together make one back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Lists the full paths in cList order, which is the order the tests assert.
	 */
	private static List<String> paths() {
		List<String> out = new ArrayList<>();
		for (ConvElement ce : MainActivity.cList) {
			out.add(ce.getMediaElement().getFullPath());
		}
		return out;
	}
}
