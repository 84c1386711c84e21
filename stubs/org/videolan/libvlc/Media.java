// Stand-in for org.videolan.libvlc.Media. Its length is read when it is created, with Debian's
// ffprobe; 0 when ffprobe gives none.
package org.videolan.libvlc;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Media {
    /** Length in milliseconds. */
    final long length;

    public Media(LibVLC libVLC, String path) {
        length = probeLength(path);
    }

    /**
     * This stub ignores both flags, whereas the real Media turns them into hardware decoding
     * options.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }

    private static long probeLength(String path) {
        String first = null;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (first == null) {
                    first = line.trim();
                }
            }
            reader.close();
            process.waitFor();
            if (first != null) {
                return (long) (Double.parseDouble(first) * 1000);
            }
        } catch (IOException | InterruptedException | NumberFormatException e) {
            Log.w("LibVLC", "ffprobe: " + e);
        }
        Log.w("LibVLC", "No length for " + path + ": " + first);
        return 0;
    }
}
