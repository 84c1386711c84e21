package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	private MainActivity main;
	private Intent chooserIntent;

	@Test
	public void eachTabListsItsOwnFilesAndATappedVideoIsAdded() throws Exception {
		MediaChooserActivity chooser = openChooser();
		TabLayout tabs = (TabLayout) chooser.findViewById(R.id.tab_layout);

		assertEquals(Arrays.asList("holiday_cat.mp4", "holiday_dog.mp4"), sorted(names(chooser, R.id.video_recycler)));
		tabs.getTabAt(1).select();
		assertEquals(Arrays.asList("song_one.mp3", "song_two.wav"), sorted(names(chooser, R.id.music_recycler)));
		tabs.getTabAt(2).select();
		assertEquals(Arrays.asList("blue.jpg", "red.png"), sorted(names(chooser, R.id.images_recycler)));
		tabs.getTabAt(3).select();
		assertEquals(Arrays.asList(main.getString(R.string.base_output_folder), "clips", "holiday_cat.mp4", "red.png",
				"song_one.mp3"), names(chooser, R.id.browse_recycler));
		((RecyclerView) chooser.findViewById(R.id.browse_recycler)).getChildAt(1).performClick();
		assertEquals(Arrays.asList("blue.jpg", "holiday_dog.mp4", "song_two.wav"), names(chooser, R.id.browse_recycler));

		/* A tap on the Video tab returns that video and MainActivity opens ConvOptions for it */
		tabs.getTabAt(0).select();
		List<String> videos = names(chooser, R.id.video_recycler);
		((RecyclerView) chooser.findViewById(R.id.video_recycler)).getChildAt(videos.indexOf("holiday_cat.mp4")).performClick();
		assertTrue(chooser.isFinishing());
		shadowOf(main).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertTrue(Host.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
		Intent conv = shadowOf(main).getNextStartedActivity();
		assertEquals(ConvOptions.class.getName(), conv.getComponent().getClassName());
		assertEquals(new File(EXT, "holiday_cat.mp4").getPath(), conv.getStringExtra("MEDIA_FULLPATH"));
	}

	@Test
	public void searchKeepsOnlyNamesHoldingEveryWord() throws Exception {
		MediaChooserActivity chooser = openChooser();
		TabLayout tabs = (TabLayout) chooser.findViewById(R.id.tab_layout);
		int[] lists = {R.id.video_recycler, R.id.music_recycler, R.id.images_recycler};
		String[] queries = {"CAT holiday", "two song", "red jpg"};
		List<List<String>> kept = Arrays.asList(Arrays.asList("holiday_cat.mp4"), Arrays.asList("song_two.wav"),
				Collections.<String>emptyList());

		for (int tab = 0; tab < 3; tab++) {
			tabs.getTabAt(tab).select();
			int all = names(chooser, lists[tab]).size();
			shadowOf(chooser).clickMenuItem(R.id.action_msearch);
			((EditText) chooser.getSupportActionBar().getCustomView().findViewById(R.id.etSearch)).setText(queries[tab]);
			assertEquals(queries[tab], kept.get(tab), names(chooser, lists[tab]));
			shadowOf(chooser).clickMenuItem(R.id.action_msearch);
			assertEquals(all, names(chooser, lists[tab]).size());
		}
	}

	/** Two files of each kind (one of each in a subfolder); the chooser as MainActivity opens it */
	private MediaChooserActivity openChooser() throws Exception {
		File clips = new File(EXT, "clips");
		if (!new File(clips, "blue.jpg").exists()) {
			clips.mkdirs();
			ConversionTest.make(EXT, "holiday_cat.mp4", "testsrc=d=1:s=64x48");
			ConversionTest.make(clips, "holiday_dog.mp4", "testsrc=d=1:s=64x48");
			ConversionTest.make(EXT, "song_one.mp3", "sine=d=1");
			ConversionTest.make(clips, "song_two.wav", "sine=d=1");
			ConversionTest.make(EXT, "red.png", "color=c=red:s=64x48:d=0.04");		// one frame
			ConversionTest.make(clips, "blue.jpg", "color=c=blue:s=64x48:d=0.04");
		}
		ShadowEnvironment.setExternalStorageDirectory(EXT.toPath());
		Host.prepare();
		MainActivity.cList.clear();

		/* Default selector on: the add-media dialog's first item starts the chooser */
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.pump();
		main.findViewById(R.id.tAddYourFirstMedia).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		chooserIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
		return Robolectric.buildActivity(MediaChooserActivity.class, chooserIntent).setup().get();
	}

	/** The names a tab's list shows, in order, once its loading is done */
	private static List<String> names(MediaChooserActivity chooser, int list) throws Exception {
		RecyclerView rv = (RecyclerView) chooser.findViewById(list);
		assertTrue(Host.pumpUntil(() -> rv.getAdapter() != null, 10000));
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 4000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			TextView name = row.findViewById(R.id.mText) != null ? row.findViewById(R.id.mText) : row.findViewById(R.id.tFileName);
			names.add(name.getText().toString());
		}
		return names;
	}

	private static List<String> sorted(List<String> names) {
		Collections.sort(names);
		return names;
	}

}
