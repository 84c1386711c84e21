/*
 * End-to-end tests of the MetaTags screen. Each queues a 1 s tone in a format chosen by spinner
 * index (8 for mp3, 6 for m4a, per the comments), opens MetaTags for that item and sets tags and a
 * cover through a faked picker result. It then saves back into MainActivity, runs the conversion
 * from the FAB menu and inspects the output with ConversionTest.probe. The first test also reopens
 * the screen and saves it again to check that the stored cover is kept.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MetaTagsTest extends MainActivityCase {

	@Test
	public void tagsAndCoverReachTheMp3AndTheCoverSurvivesASecondSave() throws Exception {
		queueTone(8);		// mp3
		File cover = ConversionTest.make(tmp.getRoot(), "cover.png", "color=c=red:s=32x32:d=0.04");

		/* Row pop-up → "Meta tags and cover": tags typed, cover picked, saved */
		ConversionTest.rowTexts(main);
		((RecyclerView) main.findViewById(R.id.rList)).getChildAt(0).findViewById(R.id.iPopUPMenu).performClick();
		// The pop-up entry is found by its label, not by a fixed position.
		ListView menu = ConversionTest.find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), ListView.class);
		for (int i = 0; i < menu.getCount(); i++) {
			if (main.getString(R.string.la_meta_options).equals(menu.getItemAtPosition(i).toString())) {
				menu.performItemClick(null, i, i);
			}
		}
		Intent metaIntent = shadowOf(main).getNextStartedActivity();
		MetaTags meta = Robolectric.buildActivity(MetaTags.class, metaIntent).setup().get();
		((EditText) meta.findViewById(R.id.eTitle)).setText("Song");
		((EditText) meta.findViewById(R.id.eArtist)).setText("Band");
		((EditText) meta.findViewById(R.id.eAlbum)).setText("Record");
		pickCover(meta, cover);
		saveMeta(meta);

		/* Reopened, rotated and saved again without touching the image: the stored cover stays */
		saveMeta(Robolectric.buildActivity(MetaTags.class, metaIntent).setup().recreate().get());
		ConvElement item = MainActivity.cList.get(0);
		assertTrue(item.getConvPars().hasSelectedMetaImage());
		assertEquals(cover.getPath(), item.getConvPars().getMetaImage());
		assertTrue(item.getFullArgs().toString(), item.getFullArgs().contains(cover.getPath()));

		ConversionTest.startFromFabMenu(main);
		// Waits up to 60000 ms for the completion dialog that ends the conversion.
		assertTrue(Host.pumpUntil(() -> ConversionTest.completionDialog() != null, 60000));
		File mp3 = new File(item.getConvPars().getFullOutputFile());
		assertEquals(1, item.getConvSTS().getStatus());
		// The probe prints the three tags as "Record Song Band", which is the asserted string.
		assertEquals("Record Song Band", ConversionTest.probe(mp3, "format_tags=title,artist,album"));
		// The cover must reach the mp3 as a second, video stream flagged attached_pic.
		assertEquals("audio 0 video 1", ConversionTest.probe(mp3, "stream=codec_type:stream_disposition=attached_pic"));
	}

	@Test
	public void coverReachesTheM4a() throws Exception {
		queueTone(6);		// m4a
		File cover = ConversionTest.make(tmp.getRoot(), "cover.png", "color=c=red:s=32x32:d=0.04");
		// Opens MetaTags for row 0 through ConversionTest.itemScreen, with the arguments shown.
		MetaTags meta = ConversionTest.itemScreen(main, MetaTags.class, 999, 6, 0);
		pickCover(meta, cover);
		saveMeta(meta);

		ConversionTest.startFromFabMenu(main);
		assertTrue(Host.pumpUntil(() -> ConversionTest.completionDialog() != null, 60000));
		// An m4a that carries the cover shows a video stream next to its audio.
		assertEquals("video audio", ConversionTest.probe(new File(MainActivity.cList.get(0).getConvPars().getFullOutputFile()), "stream=codec_type"));
	}

	/* A 1 s tone queued through ConvOptions in the given format */
	private void queueTone(int format) throws Exception {
		ConvOptions conv = ConversionTest.open(controller, ConversionTest.make(tmp.getRoot(), "tone.wav", "sine=d=1"));
		((Spinner) conv.findViewById(R.id.sFormat)).setSelection(format);
		ConversionTest.save(main, conv);
	}

	/* "Set image" tapped and the cover handed back by the picker */
	private void pickCover(MetaTags meta, File cover) {
		// setImage(null) plays the tap and starts the picker. The picker's intent is then answered
		// with RESULT_OK and the cover's file Uri.
		meta.setImage(null);
		shadowOf(meta).receiveResult(shadowOf(meta).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
	}

	private void saveMeta(MetaTags meta) {
		// Saves the screen, then hands its result back to main so the queue item is updated.
		meta.save(null);
		ConversionTest.handBack(main, meta);
	}

}
