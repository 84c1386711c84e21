package org.mediaindex;

/*
 * Stand-in for Android's media index: the MediaStore content provider (authority "media"),
 * which Robolectric does not have. Register it under the authority "media", e.g.
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * It indexes the media files found under Environment.getExternalStorageDirectory() (walked
 * again on every query, hidden names skipped), typed from the extension as the app's Utils judges
 * it, plus the files inserted through insert(), typed by the table they were inserted into, and
 * answers the tables the app reads:
 *   content://media/external/file[/id]            every indexed file (MEDIA_TYPE 1 image, 2 audio, 3 video)
 *   content://media/external/{audio,video,images}/media[/id]   the files of that type
 *   any other table (thumbnails, album art ...)   no rows
 * Selections are "column=value" / "column = ?" terms joined by AND; sortOrder is ignored (the
 * app passes none) and rows come in path order. Ids are stable for the provider's lifetime.
 * ARTIST and ALBUM are "<unknown>", ALBUM_ID and DURATION are 0.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.garsalor.tc.vbeta.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.MediaColumns.DURATION,
            MediaStore.Audio.AudioColumns.IS_MUSIC
    };

    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Integer> inserted = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        int type = tableType(uri);
        if (type < 0) {
            return cursor;
        }
        String id = uri.getLastPathSegment();
        boolean byId = id != null && id.matches("\\d+");
        List<File> files = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), files);
        for (String path : inserted.keySet()) {
            File f = new File(path);
            if (f.isFile() && !files.contains(f)) {
                files.add(f);
            }
        }
        for (File f : files) {
            Map<String, Object> row = row(f);
            if ((type == 0 || row.get(MediaStore.Files.FileColumns.MEDIA_TYPE).equals(type))
                    && (!byId || id.equals(String.valueOf(row.get(MediaStore.MediaColumns._ID))))
                    && matches(row, selection, selectionArgs)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /** Records the DATA path of the row and its table, and answers its Uri with the id it gets. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        inserted.put(path, tableType(uri));
        return ContentUris.withAppendedId(uri, id(path));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** 0 for the files table, a MEDIA_TYPE for a media table, -1 for a table without rows. */
    private static int tableType(Uri uri) {
        List<String> segs = uri.getPathSegments();
        if (segs.size() >= 2 && segs.get(1).equals("file")) {
            return 0;
        }
        if (segs.size() < 3 || !segs.get(2).equals("media")) {
            return -1;
        }
        switch (segs.get(1)) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "audio": return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default: return -1;
        }
    }

    private static int mediaType(File f) {
        String name = f.getName();
        if (!name.contains(".")) {
            return 0;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (IMAGES.contains(ext)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (Utils.isAudioFile(ext)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return Utils.isVideoFile(ext) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
    }

    private static void walk(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                walk(f, out);
            } else if (mediaType(f) != 0) {
                out.add(f);
            }
        }
    }

    private long id(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = ids.size() + 1L;
            ids.put(path, id);
        }
        return id;
    }

    private Map<String, Object> row(File f) {
        String name = f.getName();
        Integer table = inserted.get(f.getPath());
        int type = table != null && table > 0 ? table : mediaType(f);
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns._ID, id(f.getPath()));
        row.put(MediaStore.MediaColumns.DATA, f.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(MediaStore.MediaColumns.SIZE, f.length());
        row.put(MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        row.put(MediaStore.Audio.AudioColumns.ARTIST, MediaStore.UNKNOWN_STRING);
        row.put(MediaStore.Audio.AudioColumns.ALBUM, MediaStore.UNKNOWN_STRING);
        row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 0L);
        row.put(MediaStore.MediaColumns.DURATION, 0L);
        row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
        return row;
    }

    /** Applies "column=value" and "column = ?" terms joined by AND; other terms are ignored. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            String[] kv = term.replaceAll("[()]", "").split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            String value = kv[1].trim();
            if (value.equals("?")) {
                value = args[arg++];
            }
            value = value.replaceAll("^'(.*)'$", "$1");
            if (!value.equals(String.valueOf(row.get(kv[0].trim())))) {
                return false;
            }
        }
        return true;
    }
}
