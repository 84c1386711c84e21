package com.garsalor.tc.vbeta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Runs ffmpeg for the app. FFSUMMONER_COMMAND 0 starts ffmpeg with FFSUMMONER_ARGV ("ffmpeg"
 * first), its report written fresh to dataDir/log/hypkis.log, the log MainActivity polls, which
 * holds the command line until ffmpeg's report replaces it;
 * FFSUMMONER_COMMAND 1 stops the ffmpeg that is running.
 */
public class FFsummoner extends Service {

	private static Process ffmpeg = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int command = intent.getIntExtra("FFSUMMONER_COMMAND", -1);
		if (command == 0) {
			String[] argv = intent.getStringArrayExtra("FFSUMMONER_ARGV");
			File log = new File(getApplicationInfo().dataDir + "/log/hypkis.log");
			log.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(log);
				out.write((TextUtils.join(" ", argv) + "\n").getBytes());		// never empty for rCycle's tail2
				out.close();
				ProcessBuilder pb = new ProcessBuilder(Arrays.asList(argv));
				pb.environment().put("FFREPORT", "file=" + log.getPath());
				pb.directory(log.getParentFile());
				pb.redirectInput(new File("/dev/null"));
				pb.redirectErrorStream(true);
				pb.redirectOutput(new File("/dev/null"));
				ffmpeg = pb.start();
			} catch (IOException e) {
				Log.e(Utils.TAG, "ffmpeg not started: " + e.getMessage());
			}
		} else if (command == 1 && ffmpeg != null) {
			ffmpeg.destroy();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
