/*
 * Robolectric tests of MediaChooserActivity, opened the way MainActivity opens it. They cover the
 * four tabs (video, music, images, browse), the search filter, handing a pick back to
 * MainActivity, lifecycle changes while loads are pending, and MediaDataAdapter's thumbnail
 * binding. prepare() builds six small media files under the fixed EXT folder once per run and
 * points external storage at it. openChooser() taps "add media" on a fresh MainActivity and builds
 * the chooser from the intent it started. names() waits for a tab's adapter and lays the list out
 * to read the row texts.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaChooserTest {

	/**
	 * External storage, the same folder for every test of the run: the Browse tab keeps the
	 * folder it found when its class was first loaded, while Robolectric gives each test a new one.
	 */
	private static final File EXT = new File("target/media-chooser-ext").getAbsoluteFile();

	/**
	 * Both are set by openChooser(); the tests use them to return a result to main or to build a
	 * second chooser.
	 */
	private MainActivity main;
	private Intent chooserIntent;

	@Test
	public void eachTabListsItsOwnFilesAndATappedVideoIsAdded() throws Exception {
		MediaChooserActivity chooser = openChooser().get();
		TabLayout tabs = (TabLayout) chooser.findViewById(R.id.tab_layout);

		// Each media tab also finds the file in the clips subfolder. Its order is not asserted, so
		// the names are sorted.
		assertEquals(Arrays.asList("holiday_cat.mp4", "holiday_dog.mp4"), sorted(names(chooser, R.id.video_recycler)));
		tabs.getTabAt(1).select();
		assertEquals(Arrays.asList("song_one.mp3", "song_two.wav"), sorted(names(chooser, R.id.music_recycler)));
		tabs.getTabAt(2).select();
		assertEquals(Arrays.asList("blue.jpg", "red.png"), sorted(names(chooser, R.id.images_recycler)));
		tabs.getTabAt(3).select();
		// The Browse tab lists the root of EXT in the asserted order: the base_output_folder entry
		// and clips ahead of the three root files.
		assertEquals(Arrays.asList(main.getString(R.string.base_output_folder), "clips", "holiday_cat.mp4", "red.png",
				"song_one.mp3"), names(chooser, R.id.browse_recycler));
		((RecyclerView) chooser.findViewById(R.id.browse_recycler)).getChildAt(1).performClick();
		// Child 1 is clips. Opening it shows exactly its three files, with no entry for the
		// parent.
		assertEquals(Arrays.asList("blue.jpg", "holiday_dog.mp4", "song_two.wav"), names(chooser, R.id.browse_recycler));

		/* A tap on the Video tab returns that video and MainActivity opens ConvOptions for it */
		tabs.getTabAt(0).select();
		List<String> videos = names(chooser, R.id.video_recycler);
		((RecyclerView) chooser.findViewById(R.id.video_recycler)).getChildAt(videos.indexOf("holiday_cat.mp4")).performClick();
		// A tap on a video finishes the chooser at once. Its result is then handed to main by hand
		// through receiveResult.
		assertTrue(chooser.isFinishing());
		shadowOf(main).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// MainActivity needs time before it starts ConvOptions, so the test waits up to 20000 ms.
		assertTrue(Host.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
		Intent conv = shadowOf(main).getNextStartedActivity();
		assertEquals(ConvOptions.class.getName(), conv.getComponent().getClassName());
		assertEquals(new File(EXT, "holiday_cat.mp4").getPath(), conv.getStringExtra("MEDIA_FULLPATH"));
	}

	@Test
	public void searchKeepsOnlyNamesHoldingEveryWord() throws Exception {
		MediaChooserActivity chooser = openChooser().get();
		TabLayout tabs = (TabLayout) chooser.findViewById(R.id.tab_layout);
		int[] lists = {R.id.video_recycler, R.id.music_recycler, R.id.images_recycler};
		// Each query keeps a name only if it holds every word, in any order and any case. "red
		// jpg" keeps nothing because red.png and blue.jpg each match one word only.
		String[] queries = {"CAT holiday", "two song", "red jpg"};
		List<List<String>> kept = Arrays.asList(Arrays.asList("holiday_cat.mp4"), Arrays.asList("song_two.wav"),
				Collections.<String>emptyList());

		for (int tab = 0; tab < 3; tab++) {
			tabs.getTabAt(tab).select();
			int all = names(chooser, lists[tab]).size();
			// The first click opens the search field in the action bar. The second, at 285, closes
			// it and brings back the full list.
			shadowOf(chooser).clickMenuItem(R.id.action_msearch);
			((EditText) chooser.getSupportActionBar().getCustomView().findViewById(R.id.etSearch)).setText(queries[tab]);
			assertEquals(queries[tab], kept.get(tab), names(chooser, lists[tab]));
			shadowOf(chooser).clickMenuItem(R.id.action_msearch);
			assertEquals(all, names(chooser, lists[tab]).size());
		}
	}

	@Test
	public void aTrackPickedFromASearchLeavesTheNextChooserUnfiltered() throws Exception {
		MediaChooserActivity chooser = openChooser().get();
		((TabLayout) chooser.findViewById(R.id.tab_layout)).getTabAt(1).select();
		// Waits for the music list to load before searching it.
		names(chooser, R.id.music_recycler);
		shadowOf(chooser).clickMenuItem(R.id.action_msearch);
		((EditText) chooser.getSupportActionBar().getCustomView().findViewById(R.id.etSearch)).setText("two");
		assertEquals(Arrays.asList("song_two.wav"), names(chooser, R.id.music_recycler));
		((RecyclerView) chooser.findViewById(R.id.music_recycler)).getChildAt(0).performClick();
		// The picked path includes the clips subfolder.
		assertEquals(new File(EXT, "clips/song_two.wav").getPath(), picked(chooser));

		// A second chooser from the same intent must list song_one.mp3 again, even though the last
		// one closed with "two" typed.
		chooser = Robolectric.buildActivity(MediaChooserActivity.class, chooserIntent).setup().get();
		((TabLayout) chooser.findViewById(R.id.tab_layout)).getTabAt(1).select();
		List<String> tracks = names(chooser, R.id.music_recycler);
		((RecyclerView) chooser.findViewById(R.id.music_recycler)).getChildAt(tracks.indexOf("song_one.mp3")).performClick();
		assertEquals(new File(EXT, "song_one.mp3").getPath(), picked(chooser));
	}

	/** Every tab's load waits in the media index while the images tab is resumed again and the chooser left */
	@Test
	public void loadsStillRunningWhenATabResumesOrTheChooserIsLeftEndQuietly() throws Exception {
		List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run; the
		// previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		try {
			ContentProvider index = Host.app().getContentResolver().acquireContentProviderClient("media").getLocalContentProvider();
			// Per the comment above, the loads wait on the media index. Running the lifecycle
			// steps inside this lock leaves every tab's load pending while the chooser is resumed
			// and destroyed.
			synchronized (index) {
				ActivityController<MediaChooserActivity> chooser = openChooser();
				TabLayout tabs = (TabLayout) chooser.get().findViewById(R.id.tab_layout);
				tabs.getTabAt(1).select();
				tabs.getTabAt(2).select();
				chooser.pause().resume();
				chooser.pause().stop().destroy();
			}
			// The wait ends on the first recorded error or once no ProgressDialog is showing. The
			// next line then requires that no error was recorded.
			assertTrue(Host.pumpUntil(() -> !errors.isEmpty() || ShadowDialog.getShownDialogs().stream()
					.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 10000));
			assertEquals(Collections.emptyList(), errors);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void aRowReboundBeforeItsThumbnailIsFoundKeepsItsNewImage() throws Exception {
		MediaChooserActivity chooser = openChooser().get();
		// One video preview and one song preview, built with the constructor arguments shown.
		MediaDataAdapter adapter = new MediaDataAdapter(chooser, Arrays.asList(
				new MediaPreview(new File(EXT, "holiday_cat.mp4"), 1, 0), new MediaPreview(new File(EXT, "song_one.mp3"), false, 1)));
		MediaDataAdapter.ViewHolder row = adapter.onCreateViewHolder((RecyclerView) chooser.findViewById(R.id.video_recycler), adapter.getItemViewType(0));
		adapter.onBindViewHolder(row, 0);		// the video's thumbnail is looked for on a thread
		adapter.onBindViewHolder(row, 1);		// the row shows the song before that thread ends
		Drawable art = row.mPreview.getDrawable();
		// For 2000 ms the row must keep the song's drawable, so the video thumbnail that is found
		// later must not replace it.
		assertFalse(Host.pumpUntil(() -> row.mPreview.getDrawable() != art, 2000));
	}

	private static String picked(MediaChooserActivity chooser) {
		// Reads the file path of the first MediaPreview in the chooser's SELPREVIEW result list.
		return shadowOf(chooser).getResultIntent().<MediaPreview>getParcelableArrayListExtra("SELPREVIEW").get(0).getMediaFile();
	}

	/** Two files of each kind (one of each in a subfolder), the media index over them */
	@Before
	public void prepare() throws Exception {
		File clips = new File(EXT, "clips");
		// blue.jpg is made last, so its presence means an earlier test already built the full set.
		if (!new File(clips, "blue.jpg").exists()) {
			clips.mkdirs();
			ConversionTest.make(EXT, "holiday_cat.mp4", "testsrc=d=1:s=64x48");
			ConversionTest.make(clips, "holiday_dog.mp4", "testsrc=d=1:s=64x48");
			ConversionTest.make(EXT, "song_one.mp3", "sine=d=1");
			ConversionTest.make(clips, "song_two.wav", "sine=d=1");
			ConversionTest.make(EXT, "red.png", "color=c=red:s=64x48:d=0.04");		// one frame
			ConversionTest.make(clips, "blue.jpg", "color=c=blue:s=64x48:d=0.04");
		}
		// Robolectric resets storage for each test, so EXT is set again every time.
		ShadowEnvironment.setExternalStorageDirectory(EXT.toPath());
		Host.prepare();
		// cList is static and outlives each activity, so it is emptied before every test.
		MainActivity.cList.clear();
	}

	/** The chooser as MainActivity opens it */
	private ActivityController<MediaChooserActivity> openChooser() throws Exception {
		/* Default selector on: the add-media dialog's first item starts the chooser */
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pumps once so MainActivity finishes its startup work before the hint is tapped.
		Host.pump();
		main.findViewById(R.id.tAddYourFirstMedia).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		chooserIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
		// Returns the controller, not the activity, so callers can also drive pause, resume and
		// destroy.
		return Robolectric.buildActivity(MediaChooserActivity.class, chooserIntent).setup();
	}

	/** The names a tab's list shows, in order, once its loading is done */
	private static List<String> names(MediaChooserActivity chooser, int list) throws Exception {
		RecyclerView rv = (RecyclerView) chooser.findViewById(list);
		// Waits up to 10000 ms for the tab's adapter to be set once its load ends.
		assertTrue(Host.pumpUntil(() -> rv.getAdapter() != null, 10000));
		// Measuring and laying out at 480 x 4000 creates the rows as children without a window;
		// 4000 px leaves room for every row of these small lists.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 4000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			// Tab rows carry mText and browse rows carry tFileName, so either may hold the name.
			TextView name = row.findViewById(R.id.mText) != null ? row.findViewById(R.id.mText) : row.findViewById(R.id.tFileName);
			names.add(name.getText().toString());
		}
		return names;
	}

	private static List<String> sorted(List<String> names) {
		// Sorts the given list in place and returns that same list.
		Collections.sort(names);
		return names;
	}

}
