/*
 * Tests the FFmpegCLI screen. A command typed into eCommand runs through the service, which
 * Host.pump starts, and its statistics report appears in tOutput. An empty command is refused with
 * a toast, and no service is started.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FFmpegCLITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsTheCommandAndShowsTheReport() throws Exception {
		Host.prepare();
		File in = ConversionTest.make(tmp.getRoot(), "in.mp4", "sine=d=1", "testsrc=d=1:s=64x48");
		// The space in the output name forces the path to be quoted in the command, so the run
		// also checks that quoted arguments stay whole.
		File out = new File(tmp.getRoot(), "out put.wav");

		FFmpegCLI activity = Robolectric.buildActivity(FFmpegCLI.class).setup().get();
		final TextView tOutput = (TextView) activity.findViewById(R.id.tOutput);
		((EditText) activity.findViewById(R.id.eCommand)).setText("-i " + in.getPath() + " -vn \"" + out.getPath() + "\"");
		activity.findViewById(R.id.bRun).performClick();

		// pumpUntil keeps running the started services and the main looper until output text
		// appears, for up to 30 s.
		assertTrue(Host.pumpUntil(() -> tOutput.getText().length() > 0, 30000));
		assertTrue(out.length() > 0);
		assertTrue(tOutput.getText().toString().contains("Statistics:"));
	}

	@Test
	public void refusesAnEmptyCommand() {
		FFmpegCLI activity = Robolectric.buildActivity(FFmpegCLI.class).setup().get();
		activity.findViewById(R.id.bRun).performClick();

		assertEquals(activity.getString(R.string.cli_empty_command), ShadowToast.getTextOfLatestToast());
		// No service was started for the empty command.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}
}
