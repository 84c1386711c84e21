/*
 * Tests how MainActivity takes in media. They cover the first-start prompt that opens the
 * add-media dialog, a local clip opened through an ACTION_VIEW intent, a text file under a video
 * extension, and an online URL. The URL is validated, probed from a local HTTP server that holds
 * its answer until released, then converted and recorded as completed. The addUrl helper drives
 * the dialogs, and md5 rebuilds the name of the thumbnail file.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsWithThePromptThatOpensTheAddMediaDialog() {
		Host.prepare();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pumping lets start-up services and looper work finish before the screen is checked.
		Host.pump();
		TextView prompt = (TextView) main.findViewById(R.id.tAddYourFirstMedia);
		assertTrue(prompt.isShown());
		// The list stays hidden while the queue is empty.
		assertEquals(View.GONE, main.findViewById(R.id.rList).getVisibility());

		prompt.performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.add_input_media), ((TextView) dialog.findViewById(R.id.tDialogTitle)).getText().toString());
		// The add-media list has three items; addUrl relies on position 2 being the online one.
		assertEquals(3, ((ListView) dialog.findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void scanOfAClipPutsItOnTheList() throws Exception {
		Host.prepare();
		File in = ConversionTest.make(tmp.getRoot(), "clip.mp4", "sine=d=1", "testsrc=d=1:s=64x48");

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(in))).setup().get();
		// The file URI in the intent makes the activity scan the clip at start; pumping lets the
		// scan complete.
		Host.pump();

		assertEquals(1, MainActivity.cList.size());
		MediaFile media = MainActivity.cList.get(0).getMediaElement();
		assertEquals("mp4", media.getFormat());
		assertEquals(1, media.getDuration());
		// The dimension is the file's length in bytes.
		assertEquals(in.length(), media.getDimension());
		assertTrue(media.getHasVideo() && media.getHasAudio());
		// The thumbnail is named by the 32-digit MD5 hex of the input path plus ".jpg", inside
		// MainActivity.thumbDir.
		assertTrue(new File(MainActivity.thumbDir + md5(in.getPath()) + ".jpg").length() > 0);
		assertEquals(ConvOptions.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		RecyclerView list = (RecyclerView) main.findViewById(R.id.rList);
		assertTrue(list.isShown());
		String row = ((TextView) list.getChildAt(0).findViewById(R.id.tDownText)).getText().toString();
		// The row shows the format in upper case after the format label, followed by "~".
		assertTrue(row, row.startsWith(main.getString(R.string.format) + ": MP4, ~"));
	}

	@Test
	public void fileThatIsNotMediaIsRefused() throws Exception {
		Host.prepare();
		// The name looks like media but the content is text, so the refusal must come from
		// probing, not from the extension.
		File in = tmp.newFile("notes.mp4");
		Files.write(in.toPath(), "just some text\n".getBytes("UTF-8"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(in))).setup().get();
		Host.pump();

		assertEquals(main.getString(R.string.error_unable_to_import_media), ShadowToast.getTextOfLatestToast());
		assertEquals(0, MainActivity.cList.size());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void onlineMediaNeedsAnUrl() throws Exception {
		Host.prepare();
		File in = ConversionTest.make(tmp.getRoot(), "clip.mp4", "sine=d=1", "testsrc=d=1:s=64x48");
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		CountDownLatch answer = new CountDownLatch(1);
		server.createContext("/", exchange -> {
			try {
				answer.await(3, TimeUnit.SECONDS);		// a slow network
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			exchange.sendResponseHeaders(200, in.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(in.toPath(), out);
			}
		});
		server.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Host.pump();

			addUrl(main, "");
			assertEquals(main.getString(R.string.online_media_empty_string), ShadowToast.getTextOfLatestToast());
			// A URL with no scheme is refused as invalid.
			addUrl(main, "www.example.org/clip.mp4");
			assertEquals(main.getString(R.string.online_media_invalid_string), ShadowToast.getTextOfLatestToast());
			assertEquals(0, MainActivity.cList.size());

			addUrl(main, "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4");
			assertEquals(0, MainActivity.cList.size());		// probed while the screen goes on
			// Releasing the latch lets the handler answer; pumpUntil then waits for both the
			// queued item and the ConvOptions start.
			answer.countDown();
			assertTrue(Host.pumpUntil(() -> MainActivity.cList.size() == 1 && shadowOf(main).peekNextStartedActivity() != null, 10000));
			MediaFile media = MainActivity.cList.get(0).getMediaElement();
			assertTrue(media.isOnline());
			assertEquals("mp4", media.getFormat());
			assertEquals(1, media.getDuration());
			Intent conv = shadowOf(main).getNextStartedActivity();
			assertEquals(ConvOptions.class.getName(), conv.getComponent().getClassName());

			/* Converted, it is stored among the completed conversions */
			ConversionTest.save(main, Robolectric.buildActivity(ConvOptions.class, conv).setup().get());
			ConversionTest.startFromFabMenu(main);
			assertTrue(Host.pumpUntil(() -> ConversionTest.completionDialog() != null, 30000));
			// The first stored completed conversion must carry the same output path as the queued
			// item.
			List<CompletedConversion> done = new DatabaseHandler(main).getAllCompletedConversions();
			assertEquals(MainActivity.cList.get(0).getConvPars().getFullOutputFile(), done.get(0).getOutputFile());
		} finally {
			// The server is stopped with no delay even when an assertion fails, so its port and
			// thread are released.
			server.stop(0);
		}
	}

	/* The add-media dialog's online item, the URL typed into its input and Add */
	private static void addUrl(MainActivity main, String url) {
		main.findViewById(R.id.tAddYourFirstMedia).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Position 2 is the online item; the dialog it opens becomes the latest one and holds the
		// URL field.
		items.performItemClick(null, 2, 2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ConversionTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(url);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump();
	}



	private static String md5(String text) throws Exception {
		// The digest is read as a positive BigInteger, and %032x pads it to 32 hex digits, so
		// leading zero bytes are kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
