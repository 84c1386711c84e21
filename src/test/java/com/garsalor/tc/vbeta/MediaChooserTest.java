package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaChooserTest {

	@Test
	public void eachTabListsItsOwnFiles() throws Exception {
		Host.prepare();
		File ext = Environment.getExternalStorageDirectory();
		File clips = new File(ext, "clips");
		clips.mkdirs();
		ffmpeg("testsrc=d=1:s=64x48", new File(ext, "holiday_cat.mp4"));
		ffmpeg("testsrc=d=1:s=64x48", new File(clips, "holiday_dog.mp4"));
		ffmpeg("sine=d=1", new File(ext, "song_one.mp3"));
		ffmpeg("sine=d=1", new File(clips, "song_two.wav"));
		ffmpeg("color=c=red:s=64x48:d=1", new File(ext, "red.png"));
		ffmpeg("color=c=blue:s=64x48:d=1", new File(clips, "blue.jpg"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.pump();
		main.findViewById(R.id.tAddYourFirstMedia).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		items.performItemClick(null, 0, 0);
		Intent chooserIntent = shadowOf(main).getNextStartedActivity();
		MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, chooserIntent).setup().get();

		System.out.println("video " + names(chooser, R.id.video_recycler));
		((TabLayout) chooser.findViewById(R.id.tab_layout)).getTabAt(1).select();
		System.out.println("music " + names(chooser, R.id.music_recycler));
		((TabLayout) chooser.findViewById(R.id.tab_layout)).getTabAt(2).select();
		System.out.println("images " + names(chooser, R.id.images_recycler));
		((TabLayout) chooser.findViewById(R.id.tab_layout)).getTabAt(3).select();
		System.out.println("browse " + names(chooser, R.id.browse_recycler));
	}

	private static List<String> names(MediaChooserActivity chooser, int recycler) throws Exception {
		RecyclerView rv = (RecyclerView) chooser.findViewById(recycler);
		Host.pumpUntil(() -> rv.getAdapter() != null, 10000);
		Host.pump();
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			TextView t = row.findViewById(R.id.mText) != null ? (TextView) row.findViewById(R.id.mText)
					: (TextView) row.findViewById(R.id.tFileName);
			out.add(t.getText().toString());
		}
		return out;
	}

	private static void ffmpeg(String source, File out) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i", source));
		if (out.getName().endsWith("png") || out.getName().endsWith("jpg")) {
			cmd.addAll(Arrays.asList("-frames:v", "1"));
		}
		cmd.add(out.getPath());
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		assertEquals(0, p.waitFor());
	}
}
