/*
 * Runs one command line that the user types as a single ffmpeg run. runCommand splits the line
 * with splitArgs, makes sure it begins with "ffmpeg", deletes the previous report and sends the
 * words to FFsummoner as a start command. A background thread then polls the report's size until
 * it stops changing. It reads the last part of the report with readTail and shows it on the UI
 * thread. The report path here must match the one FFsummoner writes.
 */
package com.garsalor.tc.vbeta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one ffmpeg command line typed by the user through FFsummoner and shows the report log
 * once the run has ended.
 */
public class FFmpegCLI extends AppCompatActivity {

    private EditText eCommand;
    private TextView tOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_cli);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        eCommand = (EditText) findViewById(R.id.eCommand);
        tOutput = (TextView) findViewById(R.id.tOutput);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void runCommand(View view) {
        // The words come from splitArgs, so a line of only spaces gives an empty list, which is
        // refused below.
        List<String> argv = splitArgs(eCommand.getText().toString());
        if (argv.isEmpty()) {
            Toast.makeText(this, getString(R.string.cli_empty_command), Toast.LENGTH_LONG).show();
            return;
        }
        // FFsummoner runs argv[0] as the program, so "-i a.mp4 b.mp3" is sent as "ffmpeg -i a.mp4
        // b.mp3".
        if (!argv.get(0).equals("ffmpeg")) {
            argv.add(0, "ffmpeg");
        }

        // FFsummoner writes the report afresh; removing the old one first means a stale report
        // is never taken for this run's.
        final File log = new File(getApplicationInfo().dataDir + "/log/hypkis.log");
        log.delete();
        // Clears the previous run's text, so nothing old shows while this run goes on.
        tOutput.setText("");

        Intent intent = new Intent(this, FFsummoner.class);
        intent.putExtra("FFSUMMONER_COMMAND", 0);
        intent.putExtra("FFSUMMONER_ARGV", Utils.ArrayListToArrayString(argv));
        startService(intent);

        new Thread(new Runnable() {
            public void run() {
                // The run has ended when the report, once written, stops growing for 2 s.
                long size = -1;
                int unchanged = 0;
                // Trace, starting from size -1: report lengths 0, 120, 120, 120, 120, 120 give
                // counts 0, 0, 1, 2, 3, 4, so the loop ends after six ticks, about 3 s. A report
                // that does not exist has length 0, which never counts.
                while (unchanged < 4) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt ends the watch without touching the view.
                        return;
                    }
                    long now = log.length();
                    if (now > 0 && now == size) {
                        unchanged++;
                    } else {
                        unchanged = 0;
                    }
                    size = now;
                }
                final String output = readTail(log);
                // The TextView may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        tOutput.setText(output);
                    }
                });
            }
        }).start();
    }

    /* Splits a command line as a shell would: quotes keep spaces together and are removed */
    private static List<String> splitArgs(String line) {
        // Trace: -i "my clip.mp4" out.mp3 gives [-i, my clip.mp4, out.mp3]. An opening quote marks
        // an argument as started, so "" gives an empty argument. The other kind of quote inside
        // quotes is kept as text, and a quote left open runs to the end of the line. Backslashes
        // have no special meaning.
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (char c : line.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    arg.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (Character.isWhitespace(c)) {
                if (inArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(arg.toString());
        }
        return args;
    }

    /* The last 16000 characters of the report at most */
    private static String readTail(File log) {
        try {
            RandomAccessFile file = new RandomAccessFile(log, "r");
            // The window is counted in bytes. A 20000-byte report gives start 4000 and a
            // 16000-byte read, while a shorter report is read whole, so the int cast cannot
            // overflow.
            long start = Math.max(0, file.length() - 16000);
            byte[] data = new byte[(int) (file.length() - start)];
            file.seek(start);
            file.readFully(data);
            file.close();
            return new String(data, "UTF-8");
        } catch (IOException e) {
            // A report that cannot be read is logged and gives an empty output text.
            Log.e(Utils.TAG, "Cannot read the report: " + e.getMessage());
            return "";
        }
    }
}
