package com.garsalor.tc.vbeta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.mediaindex.MediaStoreProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric, for the start and the tests: grants storage as a user
 * would at the prompt, registers the media index stand-in, runs the services the app starts (FFsummoner) from their intents and
 * turns the main looper while background threads work.
 */
public class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void prepare() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			FFsummoner service = Robolectric.buildService(FFsummoner.class, intent).create().get();
			service.onStartCommand(intent, 0, 1);
		}
	}

	public static void pump() {
		runServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Database cursors left open: each holds a CursorWindow until closed */
	public static long openCursors() {
		return ShadowCloseGuard.getErrors().stream().filter(t -> String.valueOf(t).contains("CursorWindow")).count();
	}

	/** Pumps until the condition holds or the timeout (ms) passes; returns the condition. */
	public static boolean pumpUntil(Callable<Boolean> condition, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end) {
			pump();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.call();
	}
}
