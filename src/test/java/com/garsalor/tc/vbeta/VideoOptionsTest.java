/*
 * Sets up a shared conversion list holding one FLV item at 1280x720, opens the video options
 * screen for it under Robolectric and recreates it as a screen rotation would. It then switches
 * the codec spinner to its first entry and saves. The test expects the H.263 error dialog, an
 * activity that stays open, and an item whose codec is still FLV.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoOptionsTest {

	@Test
	public void rotatedScreenKeepsItsItemAndRefusesH263At1280x720() {
		ConvPars pars = new ConvPars(5, true, 1, null);			// flv
		pars.setVideoCodec("FLV");
		pars.setVideoBitrate("1500");
		pars.setwFrame(1280);
		pars.sethFrame(720);
		pars.setvFPS(29.97f);
		pars.setvAspect("16:9");
		ConvElement item = new ConvElement(null);
		item.setConvPars(pars);
		// cList is static, so clearing it makes position 0 this item, with nothing left over from
		// another test.
		MainActivity.cList.clear();
		MainActivity.cList.add(item);

		Intent intent = new Intent(Host.app(), VideoOptions.class);
		intent.putExtra("INPUT_FORMAT", 5);
		intent.putExtra("LIST_POSITION", 0);
		ActivityController<VideoOptions> controller = Robolectric.buildActivity(VideoOptions.class, intent).setup();
		// The activity is torn down and rebuilt, so the next assertion checks that the item's
		// codec survives the rebuild.
		controller.recreate();
		VideoOptions opts = controller.get();
		Spinner codec = opts.findViewById(R.id.sCodec);
		assertEquals("FLV", codec.getSelectedItem());

		codec.setSelection(0);		// H.263, frame left at 1280x720
		// Runs queued main-thread work so the new spinner selection is handled before save is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		opts.save(null);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(opts.getString(R.string.h263_dialog_error_info),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(opts.isFinishing());
		assertEquals("FLV", pars.getVideoCodec());
	}
}
