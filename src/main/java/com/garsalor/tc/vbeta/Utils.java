/*
 * Static helpers for an app that works with audio and video files. They turn content and document
 * Uris into filesystem paths, gather media files by extension from a directory tree or the
 * MediaStore, sort extensions into audio and video, and format durations, sizes and dates as text.
 * Other helpers run a shell command, copy streams and files, read the clipboard and find storage
 * mounts. getPath picks a branch with isExternalStorageDocument, isDownloadsDocument or
 * isMediaDocument, then reads the _data column through getDataColumn. The shared medias table
 * drives both file scans, mod backs both secondToTime overloads, and ExternalStorage cross-checks
 * the mount table against vold.fstab to build a map of writable storage roots.
 */
package com.garsalor.tc.vbeta;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Every member is static; only ExternalStorage's isAvailable, getSdCardPath and isWritable need an
 * instance of that nested class.
 */
public class Utils {

    /**
     * Log tag shared by the file-scan, command and content-resolve logs; it is public and not
     * final, so the declaration lets any code reassign it.
     */
    public static String TAG = "Amaryl";

    /**
     * Extensions, lowercase and without the dot, that getListFiles and getListFilesFromMediastore
     * accept. Each is also tried fully uppercased, so clip.mp4 and CLIP.MP4 match but clip.Mp4
     * matches neither.
     */
    private static String[] medias = {"3gp", "aac", "ac3", "avi",
            "flac", "flv", "mov", "m4v", "mkv", "mp2", "mp3", "mp4",
            "mpg", "mpeg", "ogg", "vob", "wav", "wma", "wmv", "webm"};

    /**
     * Returns the package data directory from PackageManager with /tmbs/ appended, and creates
     * that folder with one mkdir when it is missing. If the package lookup throws, the fixed
     * fallback path is returned and nothing is created. The result ends with a slash in both
     * cases, so callers can append a file name directly.
     */
    public static String checkThumbFolder(Context context){
        String storedPath = "/data/data/com.garsalor.tc.vbeta" + "/tmbs/";
        try {
            String dataDir = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo.dataDir;
            storedPath = dataDir + "/tmbs/";
            File thumbDir = new File(dataDir + "/tmbs/");
            if (!thumbDir.exists()) {
                thumbDir.mkdir();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return storedPath;
    }

    /**
     * Same package lookup as checkThumbFolder, but with no suffix and no folder creation; the
     * result has no trailing slash.
     */
    public static String getDataDir(Context context){
        String storedPath = "/data/data/com.garsalor.tc.vbeta";
        try {
            String dataDir = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo.dataDir;
            storedPath = dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return storedPath;
    }

    /**
     * Maps a Uri to a filesystem path. On API 19 and up, document Uris are split by provider
     * authority: external-storage ids are joined to a storage root, download ids are row ids in
     * the public downloads table, and media ids select a row of the matching MediaStore table.
     * Other content Uris are queried directly for _data and file Uris return their path. Anything
     * else, including a document Uri from an unlisted provider, yields an empty string, while the
     * provider branches can return null when getDataColumn finds no row.
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as primary:Movies/a.mp4 splits into the volume type primary and the
                // relative path Movies/a.mp4.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    // Any non-primary volume is rooted by probing two fixed mount points. When
                    // both exist the later check wins; when neither exists the root stays empty,
                    // and the bare relative path is returned.
                    Toast.makeText(context, "got!", Toast.LENGTH_LONG).show();
                    String extsdcardpath = "";
                    if(new File("/storage/extSdCard/").exists()){
                        Log.i("Sd Cardext Path","/storage/extSdCard/");
                        extsdcardpath = "/storage/extSdCard/";
                    }
                    if(new File("/storage/sdcard1/").exists()){
                        Log.i("Sd Card1 Path","/storage/sdcard1/");
                        extsdcardpath = "/storage/sdcard1/";
                    }
                    Log.i("EXT", extsdcardpath + "/" + split[1]);
                    return extsdcardpath + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The downloads document id is parsed as a long and appended as a row id;
                // Long.valueOf throws NumberFormatException if the id is not numeric.
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri;
                // The part before the colon picks the MediaStore table; any type other than image,
                // video or audio leaves contentUri null, and it is passed on to the query
                // unchanged.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }
                // Selecting on _id with the part after the colon targets the single row the
                // document names; for example, video:1234 queries the video table for _id 1234.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[] { split[1] };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return "";
    }

    /**
     * Queries only the _data column and returns its value from the first row. It returns null when
     * the resolver gives no cursor or the cursor has no rows. The finally block closes the cursor
     * on every path, including when getColumnIndexOrThrow throws because the provider has no _data
     * column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Exact authority match; equals is called on the literal, so a Uri with a null authority gives
     * false instead of throwing.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Same exact-match rule for the downloads provider authority.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Same exact-match rule for the media provider authority.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Remainder that is never negative for a positive b: mod(-7, 60) gives -7 + 60 = 53, where a
     * plain % gives -7. Every caller here passes non-negative values, and for those it equals %.
     */
    private static long mod(long a, long b) {
        long c = a % b;
        return (c < 0) ? c + b : c;
    }

    /**
     * Builds a coarse, localized duration from seconds, counting a month as 4 weeks and a year as
     * 12 such months. Units cascade from seconds up to years, then at most three adjacent units
     * are shown. With years or months present it prints years, months and weeks; with weeks as the
     * largest unit it prints weeks and days; with days it prints days and hours; otherwise hours,
     * minutes and seconds. Zero or negative input gives an empty string.
     */
    public static String secondToTime(long totalSeconds, Context context){
        String finish = "";
        if (totalSeconds > 0) {
            if (totalSeconds >= 60){
                // Worked case, 90061 s: seconds 1 and minutes 1501, then hours 25 and minutes 1,
                // then days 1 and hours 1. With no weeks, the days branch prints 1 day and 1 hour
                // and drops the minute and the second.
                long seconds = mod(totalSeconds,60);
                long minutes = totalSeconds / 60;
                long hours = 0;
                long days = 0;
                long weeks = 0;
                long months = 0;
                long years = 0;
                // each unit keeps only its remainder once the next larger unit is split off
                if (minutes >= 60){
                    hours = minutes / 60;
                    minutes = mod(minutes,60);
                }
                if (hours >= 24){
                    days = hours / 24;
                    hours = mod(hours,24);
                }
                if (days >= 7){
                    weeks = days / 7;
                    days = mod(days,7);
                }
                if (weeks >= 4){
                    months = weeks / 4;
                    weeks = mod(weeks, 4);
                }
                if (months >= 12){
                    years = months / 12;
                    months = mod(months, 12);
                }
                // Branch choice depends only on the largest non-zero unit, so smaller units are
                // dropped rather than rounded; for example, 1 month 3 weeks 6 days shows no days.
                if (years > 0 || months > 0 || weeks > 0){
                    if (years > 0 || months > 0){
                        if (years > 0){
                            finish += Long.toString(years) + " "
                                    + context.getString(R.string.years) + " ";
                        }
                        if (months > 0){
                            finish += Long.toString(months) + " "
                                    + context.getString(R.string.months) + " ";
                        }
                        if (weeks > 0){
                            finish += Long.toString(weeks) + " "
                                    + context.getString(R.string.weeks) + " ";
                        }
                    } else {
                        if (weeks > 0){
                            finish += Long.toString(weeks) + " "
                                    + context.getString(R.string.weeks) + " ";
                        }
                        if (days > 0){
                            finish += " " + Long.toString(days) + " "
                                    + context.getString(R.string.days);
                        }
                    }
                } else {
                    if (days > 0) {
                        finish += Long.toString(days) + " "
                                + context.getString(R.string.days) + " ";
                        if (hours > 0){
                            finish += Long.toString(hours) + " "
                                    + context.getString(R.string.hours) + " ";
                        }
                    } else {
                        if (hours > 0){
                            // In this branch the number and the unit string are joined with no
                            // space between them, so the visible spacing comes from the resource
                            // strings.
                            finish += Long.toString(hours) + context.getString(R.string.hours)
                                    + " ";
                        }
                        if (minutes > 0){
                            finish += Long.toString(minutes) + context.getString(R.string.minutes)
                                    + " ";
                        }
                        if (seconds > 0){
                            finish += Long.toString(seconds) + context.getString(R.string.seconds);
                        }
                    }
                }
            } else {
                // Under a minute only the seconds are shown, with the number directly followed by
                // the seconds string.
                finish = Long.toString(totalSeconds) + context.getString(R.string.seconds);
            }
        }
        return finish;
    }

    /**
     * Returns clipboard text. Below Honeycomb it uses the text-only ClipboardManager; from
     * Honeycomb on it takes item 0 of the primary clip and converts it with coerceToText. When
     * there is no primary clip it returns an empty string.
     */
    @SuppressWarnings("ResourceType")
    @SuppressLint("NewApi")
    public static String readFromClipboard(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            return clipboard.getText().toString();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                return coerceToText(context, clip.getItemAt(0)).toString();
            }
            return "";
        }
    }

    /**
     * Turns a clip item into text, preferring in order its own text, the content behind its Uri
     * read as UTF-8 text, the Uri string, and finally its Intent in intent-scheme form. An item
     * with none of these gives an empty string, so a null is never returned.
     */
    public static CharSequence coerceToText(Context context, ClipData.Item item) {
        // If this Item has an explicit textual value, simply return that.
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        }

        // If this Item has a URI value, try using that.
        Uri uri = item.getUri();
        if (uri != null) {

            // First see if the URI can be opened as a plain text stream
            // (of any sub-type).  If so, this is the best textual
            // representation for it.
            FileInputStream stream = null;
            try {
                // Ask for a stream of the desired type.
                AssetFileDescriptor descr = context.getContentResolver()
                        .openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = descr.createInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

                // Got it...  copy the stream into a local string and return it.
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                int len;
                while ((len=reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }
                return builder.toString();

            } catch (FileNotFoundException e) {
                // Unable to open content URI as text...  not really an
                // error, just something to ignore.

            } catch (IOException e) {
                // Something bad has happened.
                Log.w("ClippedData", "Failure loading text", e);
                // On a read failure the exception's own text is returned as the clip text instead
                // of falling back to the Uri string.
                return e.toString();

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

            // If we couldn't open the URI as a stream, then the URI itself
            // probably serves fairly well as a textual representation.
            return uri.toString();
        }

        // Finally, if all we have is an Intent, then we can just turn that
        // into text.  Not the most user-friendly thing, but it's something.
        Intent intent = item.getIntent();
        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        // Shouldn't get here, but just in case...
        return "";
    }

    /**
     * Walks parentDir recursively, depth first, and returns each regular file whose name ends in a
     * dot plus a medias extension. Order follows listFiles within each directory. If listFiles
     * returns null, for example when parentDir is not a directory, the for-each throws and the
     * catch returns what was gathered, which is empty at that level. An exception inside a nested
     * call stops only that subdirectory.
     */
    public static List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        try {
            for (File file : files) {
                if (!file.isDirectory()) {
                    // break stops at the first matching extension, so a file is added only once.
                    for (int i = 0; i < medias.length; i++) {
                        if (file.getName().endsWith("." + medias[i]) || file.getName().endsWith("." + medias[i].toUpperCase())) {
                            inFiles.add(file);
                            Log.d(TAG, "adding file: " + file.getName());
                            break;
                        }
                    }
                } else {
                    // Results from a subdirectory are appended in place, so the returned list is
                    // flat.
                    inFiles.addAll(getListFiles(file));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return inFiles;
    }

    /**
     * Reads the path column of every row in the external MediaStore Files table and keeps paths
     * that end in a medias extension, with the same case rule as getListFiles. Only column 0, the
     * path, is read from each row. The cursor is walked from moveToFirst until isAfterLast and
     * closed afterwards.
     */
    public static List<File> getListFilesFromMediastore (Context context){
        ArrayList<File> inFiles = new ArrayList<File>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE };

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String fileName = cursor.getString(0);
                File file = new File(fileName);
                // File.isDirectory is false for a path that no longer exists, so a stale row with
                // a media extension is still returned.
                if (!file.isDirectory()) { // This is just a precaution...
                    for (int i = 0; i < medias.length; i++) {
                        if (fileName.endsWith("." + medias[i]) || fileName.endsWith("." + medias[i].toUpperCase())) {
                            inFiles.add(file);
                            break;
                        }
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return inFiles;
    }

    /**
     * Returns the text after the last dot: movie.final.mkv gives mkv. A dotless name gives null
     * and a trailing dot gives an empty string. Case is kept, so MKV stays uppercase for the
     * case-sensitive checks below.
     */
    public static String extractFormat (String fileName) {
        if (fileName.contains(".")){
            return fileName.substring(fileName.lastIndexOf(".") +1);
        }
        return null;
    }

    /**
     * Drops everything from the last dot on: movie.final.mkv gives movie.final, a dotless name
     * comes back unchanged and .hidden gives an empty string.
     */
    public static String unFormattedFilename (String fileName) {
        String uFormattedFilename = fileName;
        if (fileName.contains(".")){
            uFormattedFilename = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return uFormattedFilename;
    }

    /**
     * Splits at the last slash into [name, parent]: /sdcard/Movies/a.mp4 gives a.mp4 and
     * /sdcard/Movies, and /a.mp4 gives an empty parent. The path must contain a slash; with none,
     * lastIndexOf gives -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static List<String> extractFileNameNParentDir (String pathWithName){
        List<String> params =  new ArrayList<>();
        String fileName = pathWithName.substring(pathWithName.lastIndexOf("/")+1);
        String parentFile = pathWithName.substring(0, pathWithName.lastIndexOf("/"));
        params.add(fileName);
        params.add(parentFile);
        return params;
    }

    /**
     * Decides video or audio from a lowercase extension. Listed video extensions give true, listed
     * audio extensions give false, and anything else defaults to true, including uppercase or
     * unknown values. Unlike isVideoFile, an unrecognised format counts as video here. ogg sits in
     * the video list, so it is true here and false in isAudioFile.
     */
    public static boolean isVideo (String format){

        if (format.equals("3gp") || format.equals("asf") || format.equals("avi") || format.equals("flv")
                || format.equals("m4v") || format.equals("mp4") || format.equals("mpg")
                || format.equals("mpeg") || format.equals("mpv") || format.equals("mkv")
                || format.equals("mov") || format.equals("ogg") || format.equals("qt")
                || format.equals("vob") || format.equals("webm") || format.equals("wmv")) {
            return true;
        }

        if (format.equals("aac") || format.equals("ac3") || format.equals("flac") || format.equals("gsm")
                || format.equals("m4a") || format.equals("mp2") || format.equals("mp3") || format.equals("oga")
                || format.equals("opus") || format.equals("ra") || format.equals("raw")|| format.equals("wav")
                || format.equals("wma")) {
            return false;
        }
        return true;
    }

    /**
     * Same video list as isVideo but strict: audio, unknown and uppercase values all give false.
     */
    public static boolean isVideoFile (String format){
        if (format.equals("3gp") || format.equals("asf") || format.equals("avi") || format.equals("flv")
                || format.equals("m4v") || format.equals("mp4") || format.equals("mpg")
                || format.equals("mpeg") || format.equals("mpv") || format.equals("mkv")
                || format.equals("mov") || format.equals("ogg") || format.equals("qt")
                || format.equals("vob") || format.equals("webm") || format.equals("wmv")) {
            return true;
        }
        return false;
    }

    /**
     * Strict, case-sensitive audio check: only the listed extensions give true.
     */
    public static boolean isAudioFile (String format){
        if (format.equals("aac") || format.equals("ac3") || format.equals("flac") || format.equals("gsm")
                || format.equals("m4a") || format.equals("mp2") || format.equals("mp3") || format.equals("oga")
                || format.equals("opus") || format.equals("ra") || format.equals("raw")|| format.equals("wav")
                || format.equals("wma")) {
            return true;
        }
        return false;
    }

    /**
     * Opens mLink with ACTION_VIEW. If no activity can handle it, it opens googlePlay the same
     * way; an ActivityNotFoundException from that second start is not caught and reaches the
     * caller.
     */
    public static void openLink(Context context, String mLink, String googlePlay) {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(mLink));
        try {
            context.startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {
            Intent viewMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlay));
            context.startActivity(viewMarket);
        }
    }

    /**
     * Behaves exactly like openLink; the fully qualified exception name is the same class the
     * import already names.
     */
    public static void openLinkCustom(Context context, String mLink, String googlePlay) {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(mLink));
        try {
            context.startActivity(linkIntent);
        } catch (android.content.ActivityNotFoundException e) {
            Intent viewMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlay));
            context.startActivity(viewMarket);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is flushed or closed here, so
     * the caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * The command is split on whitespace, as Runtime.exec(String) splits it, so quoted arguments
     * are not kept together. Its error output is merged into its standard output, in the order
     * written. The returned text starts with the "--- CMD OUTPUT ---" marker, with no newline
     * before the first output line.
     */
    public static String execCMD(String cmd) {
        String commandOutput = "";
        try {
            // trim keeps leading spaces from producing an empty first token; splitting "ls  -l
            // /sdcard" on \s+ gives ls, -l and /sdcard.
            Process process = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            Log.v(TAG, "--- CMD OUTPUT ---");
            commandOutput = "--- CMD OUTPUT ---";
            String line = null;
            String errorLine = null;
            // the error stream is merged into standard output, so errorReader ends at once
            while((line = reader.readLine()) != null || (errorLine = errorReader.readLine()) != null) {
                if (line != null) {
                    commandOutput += line + "\n";
                    Log.v(TAG, line);
                }
                if (errorLine != null) {
                    commandOutput += errorLine + "\n";
                    Log.e(TAG, errorLine);
                }
            }
            reader.close();
            errorReader.close();
            // waitFor comes after the output has been read to the end, so the child cannot stall
            // on a full output pipe before this call. On an exception the text read so far is
            // returned, which is empty if start itself failed.
            process.waitFor();
        } catch (IOException | InterruptedException e){
            e.printStackTrace();
        }
        return commandOutput;
    }

    /**
     * True when every char passes Character.isDigit, which also accepts non-ASCII digits. An empty
     * string gives true, and a sign or decimal point gives false.
     */
    public static boolean isNumeric(String str)
    {
        for (char c : str.toCharArray())
        {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Appends a space after each item, so the result keeps a trailing space: [-i, a.mp4] gives "-i
     * a.mp4 ". An empty list gives an empty string.
     */
    public static String transformParsListToString(List<String> parametros){
        String cmd = "";
        for (String parametro : parametros) {
            cmd = cmd + parametro + " ";
        }
        Log.w(TAG, "Created commands string: " + cmd);
        return cmd;
    }

    /**
     * Splits seconds into hours, minutes and seconds with no day part: 3725 gives 62 minutes and 5
     * seconds, then 1 hour and 2 minutes. The minute count is cast to int, so inputs above about
     * 128.8 billion seconds wrap.
     */
    public static ComplexDuration longToComplexDuration(long seconds){
        int minutes = (int)(seconds / 60);
        int _seconds = (int)(seconds % 60);
        int _hours = 0;
        int _minutes = 0;
        if (minutes >= 60){
            _hours = minutes / 60;
            _minutes = minutes % 60;
        } else {
            _minutes = minutes;
        }
        return new ComplexDuration(_hours, _minutes, _seconds);
    }

    /**
     * Linear search that returns true at the first element whose media name and parent folder both
     * equal the arguments; the comparison is case-sensitive.
     */
    public static boolean convListHasMedia (List<ConvElement> elements, String name, String parent){
        for (ConvElement element: elements){
            MediaFile file = element.getMediaElement();
            if (file.getMediaName().equals(name) && file.getParentFolder().equals(parent)){
                return true;
            }
        }
        return false;
    }

    /**
     * Copies by writing the object into a Parcel, rewinding to position 0 and reading it back
     * through CREATOR. The rewind is needed because reading starts at the current position, which
     * sits at the end after writing. The copy holds exactly what writeToParcel writes, and the
     * parcel is recycled once it has been read.
     */
    public static ConvPars cloneConvPars (Context context, ConvPars original){
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ConvPars copy = ConvPars.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Picks size characters uniformly from a 62-symbol alphabet of digits and both letter cases; a
     * size of 0 or less gives an empty string.
     */
    public static String getRandomString (int size){
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        char[] value = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM".toCharArray();
        for(int i = 0; i<size; i++)
            sb.append( value[random.nextInt(value.length)]);
        return sb.toString();
    }

    /**
     * Rounds half up with BigDecimal. new BigDecimal(double) keeps the exact binary value, so a
     * decimal tie stored slightly low rounds down: round(1.005, 2) gives 1.0. Negative places
     * throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Formats seconds as HH:MM:SS with at least two hour digits: 3725 gives 01:02:05, 360000 gives
     * 100:00:00, and zero or negative input gives 00:00:00. Hours never roll over into days.
     */
    public static String secondToTime(long totalSeconds, String trans){
        String finish = "";
        if (totalSeconds > 0) {
            if (totalSeconds >= 60){
                long seconds = mod(totalSeconds,60);
                long totalminutes = totalSeconds / 60;
                long minutes = totalminutes;
                long totalhours = 0;
                if (totalminutes >= 60){
                    minutes = mod(totalminutes,60);
                    totalhours = totalminutes / 60;
                }
                String hours = "0";
                if (totalhours > 9) {
                    hours = Long.toString(totalhours);
                } else {
                    hours +=  Long.toString(totalhours);
                }
                if (minutes > 9) {
                    finish = hours + ":" + Long.toString(minutes);
                } else {
                    finish = hours + ":0" + Long.toString(minutes);
                }
                if (seconds > 9) {
                    finish += ":" + Long.toString(seconds);
                } else {
                    finish += ":0" + Long.toString(seconds);
                }

            } else {
                if (totalSeconds > 9) {
                    finish = "00:00:" + Long.toString(totalSeconds);
                } else {
                    finish = "00:00:0" + Long.toString(totalSeconds);
                }
            }
        } else {
            finish = "00:00:00";
        }
        // A result containing this fixed hour prefix is blanked to an empty string.
        if (finish.contains("596523:")){
            finish = "";
        }
        return finish;
    }

    /**
     * Copies src to dst in 1 KB chunks, creating or truncating dst; the finally block closes both
     * streams even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException{
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);

        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = inStream.read(buffer)) > 0){
                outStream.write(buffer, 0, length);
            }
        } finally {
            inStream.close();
            outStream.close();
        }
    }

    public static String tail2( File file, int lines) throws IOException {
        RandomAccessFile fileHandler = null;
        try {
            fileHandler = new RandomAccessFile( file, "r" );
            long fileLength = file.length() - 1;
            StringBuilder sb = new StringBuilder();
            int line = 0;

            for(long filePointer = fileLength; filePointer != -1; filePointer-- ){

                fileHandler.seek( filePointer );
                int readByte = fileHandler.readByte();

                if( readByte == 0xA ) {
                    if (line == lines) {
                        if (filePointer == fileLength) {
                            continue;
                        }
                        break;
                    }
                } else if( readByte == 0xD ) {
                    line = line + 1;
                    if (line == lines) {
                        if (filePointer == fileLength - 1) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }
                sb.append((char)readByte);
            }

            // Drops the earliest byte collected in file order; when the scan stops on a CR, this
            // is the LF that follows that CR.
            sb.deleteCharAt(sb.length()-1);
            return sb.reverse().toString();
        } catch( java.io.FileNotFoundException e ) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileHandler != null )
                fileHandler.close();
        }
    }

    /**
     * Asks the system Vibrator service to vibrate for millis milliseconds through the
     * single-argument vibrate call.
     */
    public static void vibrate(Context context, int millis) {
        Vibrator _vibrator = (Vibrator) context
                .getSystemService(context.VIBRATOR_SERVICE);
        _vibrator.vibrate(millis);
    }

    /**
     * Copies the list into a new array of the same size, in iteration order.
     */
    public static String[] ArrayListToArrayString(List<String> list) {
        String[] results = new String[list.size()];
        int counter = 0;
        for (String item : list) {
            results[counter++] = item;
        }
        return results;
    }

    /**
     * Maps codes 1 to 10 to their localized descriptions; any other code, including 0 and
     * negatives, gives an empty string.
     */
    public static String getErrorString(int errorCode, Context context) {
        String errorDescription = "";
        switch (errorCode){
            case 1:
                errorDescription = context.getString(R.string.error_desc1);
                break;

            case 2:
                errorDescription = context.getString(R.string.error_desc2);
                break;

            case 3:
                errorDescription = context.getString(R.string.error_desc3);
                break;

            case 4:
                errorDescription = context.getString(R.string.error_desc4);
                break;

            case 5:
                errorDescription = context.getString(R.string.error_desc5);
                break;

            case 6:
                errorDescription = context.getString(R.string.error_desc6);
                break;

            case 7:
                errorDescription = context.getString(R.string.error_desc7);
                break;

            case 8:
                errorDescription = context.getString(R.string.error_desc8);
                break;

            case 9:
                errorDescription = context.getString(R.string.error_desc9);
                break;

            case 10:
                errorDescription = context.getString(R.string.error_desc10);
                break;
        }
        return errorDescription;
    }

    /**
     * Input is already in kilobytes. Values over 1024 are divided into megabytes, and values still
     * over 1024 into gigabytes, then rounded to two places. 1536 gives 1.5 with the megabyte
     * string, while exactly 1024 stays 1024.0 kilobytes because the test is strictly greater.
     */
    public static String doubleSizeToDimensionedString(double sizeKilobytes, Context context){
        double finalSize = sizeKilobytes;
        String prefix = context.getString(R.string.kylobyte);
        if (finalSize > 1024){
            prefix = context.getString(R.string.megabyte);
            finalSize = finalSize / 1024;
            if (finalSize > 1024){
                prefix = context.getString(R.string.gigabyte);
                finalSize = finalSize / 1024;
            }
        }
        return Double.toString(round(finalSize, 2)) + " " + prefix;
    }

    /**
     * Same scaling as doubleSizeToDimensionedString after dividing bytes by 1024 first, so amounts
     * under 1 KB show as a fraction: 512 bytes gives 0.5 with the kilobyte string.
     */
    public static String byteSizeToDimensionedString(long sizeBytes, Context context){
        double finalSize = sizeBytes;
        String prefix = context.getString(R.string.kylobyte);
        finalSize = finalSize / 1024;
        if (finalSize > 1024){
            prefix = context.getString(R.string.megabyte);
            finalSize = finalSize / 1024;
            if (finalSize > 1024){
                prefix = context.getString(R.string.gigabyte);
                finalSize = finalSize / 1024;
            }
        }
        return Double.toString(round(finalSize, 2)) + " " + prefix;
    }

    /**
     * Treats time as a duration in milliseconds and reads its hour, minute and second fields on a
     * GMT calendar, so the epoch acts as zero: 3725000 ms gives 1 hour 2 minutes 5 seconds. Whole
     * days vanish because HOUR_OF_DAY wraps at 24, and milliseconds are ignored. Zero parts are
     * left out, so anything under one second gives an empty string.
     */
    public static String formatTotalConversionTime(long time, Context context){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Setting the zone after setTime makes the fields be recomputed in GMT, so the device's
        // own offset does not shift the hour.
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String output = "";
        if (hour > 0) {
            output = Integer.toString(hour) + " " + context.getString(R.string.hours_string);
        }
        if (minute > 0){
            output = output + " " + Integer.toString(minute) + " " + context.getString(R.string.minutes_string);
        }
        if (second > 0){
            output = output + " " + Integer.toString(second) + " " + context.getString(R.string.seconds_string);
        }
        // drop the leading separator only when the text starts with one
        return output.startsWith(" ") ? output.substring(1) : output;
    }

    /**
     * Sorts the given list in place, ascending by media name without regard to case, and returns
     * the same list object. For each position i, any later element that compares less than or
     * equal to the one at i is swapped into i. The list must therefore support set, and equal
     * names do not keep their relative order.
     */
    public static List<ConvElement> orderByName (List<ConvElement> elements){
        for (int i = 0; i < elements.size() -1 ; i++)
        {
            ConvElement currentElement = elements.get(i);
            for (int j = i + 1; j < elements.size(); j++)
            {
                ConvElement nextItem = elements.get(j);
                String name_currentElement = currentElement.getMediaElement().getMediaName();
                String name_nextElement = nextItem.getMediaElement().getMediaName();
                int result = name_currentElement.compareToIgnoreCase(name_nextElement);
                if(result >= 0){ //currentElement na posiçao i é o maior... retornar < 0 se for menor
                    Collections.swap(elements, j, i);
                    currentElement = elements.get(i);
                }
            }
        }
        return elements;
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives 07 and 12 gives 12.
     */
    public static String doubleOutput(int _value){
        String value = "";
        if (_value < 10){
            value = "0" + Integer.toString(_value);
        } else {
            value = Integer.toString(_value);
        }
        return value;
    }

    public static boolean URIHasOnlineProtocolScheme(String sMediaPath){
        boolean retVal = false;
        String[] protocol = new String[]{"http://", "https://", "ftp://", "rtmp://","rtmpe://", "rtmps://", "rtp://", "rtmpt://", "rtsp://", "mms://", "mmsh://", "udp://"};
        for (int i = 0; i < 12 ; i++ ){
            if (sMediaPath.contains(protocol[i])  || sMediaPath.contains(protocol[i].toUpperCase())){
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Queries the DATA column for the Uri and reads it from the row after moveToFirst; the cursor
     * is closed before the path is logged and returned.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                            ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null,
                null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.getString(columnIndex);
        cursor.close();
        Log.e(Utils.TAG, "content resolved: " + filePath);

        return filePath;
    }

    /**
     * Converts a code point to a String. Code points above U+FFFF become a surrogate pair, so
     * 0x1F600 gives a string of length 2, and an invalid code point makes Character.toChars throw
     * IllegalArgumentException.
     */
    public static String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Formats epoch milliseconds with the pattern letters of android.text.format.DateFormat, in
     * the device's default time zone.
     */
    public static String convertDate(long dateInMillis,String dateFormat) {
        return DateFormat.format(dateFormat, dateInMillis).toString();
    }

    /**
     * Maps an index from 0 to 18 to an extension name; any other value gives an empty string. The
     * set differs from medias: it has m4a but not m4v or mpeg.
     */
    public static String getStringFormatFromInteger(int format){
        String result = "";
        switch (format){
            case 0:
                result = "3gp";
                break;
            case 1:
                result = "aac";
                break;
            case 2:
                result = "ac3";
                break;
            case 3:
                result = "avi";
                break;
            case 4:
                result = "flac";
                break;
            case 5:
                result = "flv";
                break;
            case 6:
                result = "m4a";
                break;
            case 7:
                result = "mp2";
                break;
            case 8:
                result = "mp3";
                break;
            case 9:
                result = "mp4";
                break;
            case 10:
                result = "mpg";
                break;
            case 11:
                result = "mkv";
                break;
            case 12:
                result = "mov";
                break;
            case 13:
                result = "ogg";
                break;
            case 14:
                result = "vob";
                break;
            case 15:
                result = "wav";
                break;
            case 16:
                result = "webm";
                break;
            case 17:
                result = "wma";
                break;
            case 18:
                result = "wmv";
                break;
        }
        return result;
    }

    /**
     * Storage checks: the instance methods read the primary external storage state, and the static
     * getAllStorageLocations maps every distinct writable storage root to a key.
     */
    public static class ExternalStorage
    {
        /** Tag for logging messages */
        public static final String TAG = "ExternalStorage: ";

        public static final String CODENAME = "Seldon";

        /**
         * Keys that getAllStorageLocations gives the first and second distinct roots; any later
         * root gets sdCard_ plus the current map size.
         */
        public static final String SD_CARD = "sdCard";
        public static final String EXTERNAL_SD_CARD = "externalSdCard";

        /**
         * Determine if there is an available external storage location
         *
         * @return true if some external storage is mounted and we can read from it.
         */
        public boolean isAvailable()
        {
            String state = Environment.getExternalStorageState();

            // we can read the External Storage...
            return Environment.MEDIA_MOUNTED.equals(state)	||	Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        /**
         * Path of the primary external storage directory with a trailing slash added.
         */
        public String getSdCardPath() {
            return Environment.getExternalStorageDirectory().getPath() + "/";
        }

        /**
         * @return true if media is available and we can write to it.
         */
        public boolean isWritable()
        {
            boolean ret = false;
            String state = Environment.getExternalStorageState();

            // Only MEDIA_MOUNTED counts here; MEDIA_MOUNTED_READ_ONLY, which isAvailable accepts,
            // gives false.
            if ( Environment.MEDIA_MOUNTED.equals(state)) {
                ret = true;
            }
            return ret;
        }

        /**
         * Gathers candidate mount points from /proc/mounts lines that start with the vold
         * block-device prefix and from dev_mount lines of vold.fstab; when vold.fstab was read,
         * only mounts listed in both survive. Each surviving root that exists, is a directory and
         * is writable is fingerprinted from its children, so two paths showing the same content
         * are kept once. Keys run sdCard, externalSdCard, sdCard_2, sdCard_3 and so on. An empty
         * result falls back to the primary external storage directory under sdCard.
         */
        public static Map<String, File> getAllStorageLocations()
        {
            Map<String, File> map = new HashMap<String, File>(10);

            List<String> mMounts = new ArrayList<String>(10);
            List<String> mVold = new ArrayList<String>(10);
            // The default path is seeded into both lists so it survives the intersection below.
            mMounts.add("/mnt/sdcard");
            mVold.add("/mnt/sdcard");

            try {
                File mountFile = new File("/proc/mounts");
                if(mountFile.exists()){
                    Scanner scanner = new Scanner(mountFile);
                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        Log.d("appa",TAG + "getAllStorageLocations /proc/mounts " + line);
                        if (line.startsWith("/dev/block/vold/")) {
                            // Splitting a /proc/mounts line on single spaces puts the mount point
                            // in field 1.
                            String[] lineElements = line.split(" ");
                            String element = lineElements[1];

                            // don't add the default vold path
                            // it's already in the list.
                            if (!element.equals("/mnt/sdcard"))
                                mMounts.add(element);
                        }
                    }
                    scanner.close();
                } else {
                    Log.d("appa",TAG + "getAllStorageLocations no /proc/mounts");
                }
            } catch (Exception e) {
                Log.e("appa",TAG + "getAllStorageLocations", e );
            }

            // bContinue is set only after vold.fstab has been read fully; without that file no
            // filtering happens and every /proc/mounts candidate is kept.
            boolean bContinue = false;
            try {
                File voldFile = new File("/system/etc/vold.fstab");
                if(voldFile.exists()){
                    Scanner scanner = new Scanner(voldFile);

                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        Log.d("appa",TAG + "getAllStorageLocations vold.fstab " + line);
                        if (line.startsWith("dev_mount")) {
                            String[] lineElements = line.split(" ");
                            // In a dev_mount line field 2 holds the mount point, and anything from
                            // a colon on is cut off, so /mnt/ext:x gives /mnt/ext.
                            String element = lineElements[2];

                            if (element.contains(":"))
                                element = element.substring(0, element.indexOf(":"));

                            if (!element.equals("/mnt/sdcard"))
                                mVold.add(element);
                        }
                    }
                    scanner.close();
                    bContinue = true;
                } else {
                    Log.d("appa",TAG + "getAllStorageLocations no /system/etc/vold.fstab");
                }
            } catch (Exception e) {
                Log.e("appa",TAG + "getAllStorageLocations", e );
            }

            if (bContinue) {
                // keep only mounts that are also listed in vold.fstab
                for (int i = 0; i < mMounts.size(); i++) {
                    String mount = mMounts.get(i);
                    // remove(i--) moves the index back so the element that shifted into slot i is
                    // checked on the next pass.
                    if (!mVold.contains(mount))
                        mMounts.remove(i--);
                }
                mVold.clear();
            }
            List<String> mountHash = new ArrayList<String>(10);
            for( String mount : mMounts ) {
                File root = new File( mount );
                if( root.exists() && root.isDirectory() && root.canWrite()){
                    File[] list = root.listFiles();
                    // The fingerprint lists name hash and length for each child in listFiles
                    // order. An unreadable or empty directory gives [], so a later root that is
                    // also empty or unreadable counts as a duplicate and is skipped.
                    String hash = "[";
                    if( list != null ){
                        for( File f : list ){
                            hash += f.getName().hashCode()+":"+f.length() + ", ";
                        }
                    }
                    hash += "]";
                    if ( !mountHash.contains(hash) ) {
                        String key = SD_CARD + "_" + map.size();
                        // The key is based on the map size before insertion, so the third distinct
                        // root gets sdCard_2.
                        if ( map.size() == 0){
                            key = SD_CARD;
                        } else if ( map.size() == 1 ){
                            key = EXTERNAL_SD_CARD;
                        }
                        mountHash.add(hash);
                        map.put(key, root);
                    }
                }
            }
            mMounts.clear();

            if(map.isEmpty()){
                map.put(SD_CARD, Environment.getExternalStorageDirectory());
            }
            Log.d("appa",TAG + "getAllStorageLocations " + map );
            return map;
        }
    }
}
