/*
 * Stand-in for the device's media store (Android's MediaProvider, authority "media"), which
 * Robolectric does not have. It answers over a folder of real files (the external storage root):
 * every query scans the folder, so files written by the app show up at once. It serves the
 * audio, video, images and files collections and their single rows, with the columns the app
 * reads (_id, _data, _display_name, title, relative_path, _size, date_modified, mime_type,
 * duration, width, height; duration and size of the frame come from Debian's ffprobe), selections
 * built of AND / OR / NOT, brackets, =, !=, LIKE and REGEXP (found anywhere in the value, as
 * Android's sqlite does), one ORDER BY column, insert by _data or by relative_path and display
 * name, delete, file opening, and MediaStore.createDeleteRequest: the request's activity intent
 * stands for the system's confirmation, and confirm() is the user agreeing to it.
 */
package mediastore;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    public static final String ACTION_CONFIRM_DELETE = "mediastore.action.CONFIRM_DELETE";

    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title",
            "relative_path", "_size", "date_modified", "date_added", "mime_type", "duration",
            "width", "height", "is_pending"};

    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg",
            "flac", "opus", "ac3", "amr", "wma", "mp2", "m4b");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "3gp", "3gpp", "mov",
            "flv", "avi", "mpg", "m4v", "mpeg", "wmv", "webm", "mts", "ts", "m2ts", "f4v", "vob",
            "dav", "dat", "mod", "movie", "lvf", "mxf", "h264");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "webp", "gif",
            "bmp");

    /**
     * Row ids are handed out the first time a path is seen, in scan order, and are never dropped.
     * Unlike MediaProvider's database ids, a plain query can create one, and a file that is
     * deleted and written again keeps its old id.
     */
    private static final Map<String, Long> ids = new ConcurrentHashMap<>();
    private static final Map<String, String[]> probes = new ConcurrentHashMap<>();
    private static long nextId = 1;
    private static File root;

    /** Registers the media store over the external storage root (the start and the tests). */
    public static MediaStoreProvider install(Application application) {
        return install(application, Environment.getExternalStorageDirectory());
    }

    public static MediaStoreProvider install(Application application, File storageRoot) {
        root = storageRoot;
        root.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        MediaStoreProvider provider = new MediaStoreProvider();
        provider.attachInfo(application, info);
        try {
            Class.forName("org.robolectric.shadows.ShadowContentResolver")
                    .getMethod("registerProviderInternal", String.class, ContentProvider.class)
                    .invoke(null, AUTHORITY, provider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The media store stand-in runs under Robolectric", e);
        }
        return provider;
    }

    public static File getRoot() {
        return root;
    }

    /** The user agrees to a delete request that MediaStore.createDeleteRequest raised. */
    public static int confirm(Context context, Intent request) {
        ClipData clip = request.getClipData();
        int deleted = 0;
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            deleted += context.getContentResolver().delete(clip.getItemAt(i).getUri(), null, null);
        }
        return deleted;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // Rows

    private static synchronized long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static String mimeOf(String name) {
        String ext = extension(name);
        if (AUDIO.contains(ext)) return "audio/" + (ext.equals("mp3") ? "mpeg" : ext);
        if (VIDEO.contains(ext)) return "video/" + ext;
        if (IMAGES.contains(ext)) return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        return "application/octet-stream";
    }

    private static void scan(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child, out);
            } else if (!child.getName().startsWith(".")) {
                out.add(child);
            }
        }
    }

    /** duration (ms), width, height from ffprobe, kept while the file is unchanged. */
    private static String[] probe(File file) {
        String key = file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified();
        String[] cached = probes.get(key);
        if (cached != null) return cached;
        String[] values = {null, null, null};
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=width,height", "-of", "default=nw=1",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("duration=") && !line.endsWith("N/A")) {
                        values[0] = String.valueOf(Math.round(Double.parseDouble(line.substring(9)) * 1000));
                    } else if (line.startsWith("width=") && values[1] == null && !line.endsWith("N/A")) {
                        values[1] = line.substring(6);
                    } else if (line.startsWith("height=") && values[2] == null && !line.endsWith("N/A")) {
                        values[2] = line.substring(7);
                    }
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException | NumberFormatException e) {
            // Not media, or no ffprobe: the row has no duration and frame size
        }
        probes.put(key, values);
        return values;
    }

    private static Map<String, Object> rowOf(File file) {
        Map<String, Object> row = new HashMap<>();
        String name = file.getName();
        String parent = file.getParentFile().getAbsolutePath();
        String base = root.getAbsolutePath();
        String relative = parent.equals(base) ? "" : parent.substring(base.length() + 1) + "/";
        row.put("_id", idOf(file.getAbsolutePath()));
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        // The title is the file name without its extension, whereas MediaProvider takes it from
        // the file's metadata when there is any.
        row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("relative_path", relative);
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        // date_added repeats the modification time instead of recording when the row was added.
        row.put("date_added", file.lastModified() / 1000);
        row.put("mime_type", mimeOf(name));
        // is_pending is always 0, and insert ignores any pending flag, so no row is ever hidden
        // from queries as MediaProvider hides pending items.
        row.put("is_pending", 0);
        String ext = extension(name);
        // Only audio and video rows get duration, width and height, while MediaProvider also fills
        // in width and height for images.
        if (AUDIO.contains(ext) || VIDEO.contains(ext)) {
            String[] probed = probe(file);
            row.put("duration", probed[0] == null ? null : Long.parseLong(probed[0]));
            row.put("width", probed[1] == null ? null : Long.parseLong(probed[1]));
            row.put("height", probed[2] == null ? null : Long.parseLong(probed[2]));
        }
        return row;
    }

    /** The collection a uri names ("audio", "video", "images" or "file") and its row id, if any. */
    private static String[] collectionOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The volume segment is never read, so every volume name maps onto the same root folder.
        String collection = segments.size() > 1 ? segments.get(1) : "file";
        String id = null;
        if (collection.equals("file") && segments.size() > 2) {
            id = segments.get(2);
        } else if (segments.size() > 3) {
            id = segments.get(3);
        }
        return new String[]{collection, id};
    }

    private static boolean inCollection(String collection, File file) {
        String ext = extension(file.getName());
        switch (collection) {
            case "audio":
                return AUDIO.contains(ext);
            case "video":
                return VIDEO.contains(ext);
            case "images":
                return IMAGES.contains(ext);
            default:
                return true;
        }
    }

    private List<Map<String, Object>> rows(Uri uri, String selection, String[] args) {
        String[] collection = collectionOf(uri);
        List<File> files = new ArrayList<>();
        if (root != null) scan(root, files);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File file : files) {
            if (!inCollection(collection[0], file)) continue;
            if (collection[1] != null && idOf(file.getAbsolutePath()) != Long.parseLong(collection[1])) continue;
            Map<String, Object> row = rowOf(file);
            if (selection == null || selection.trim().isEmpty()
                    || new Selection(selection, args).matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        List<Map<String, Object>> rows = rows(uri, selection, selectionArgs);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            final String column = parts[0];
            Comparator<Map<String, Object>> comparator = (a, b) -> compare(a.get(column), b.get(column));
            if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) comparator = comparator.reversed();
            rows.sort(comparator);
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            // A requested column that the row lacks comes back as null here, where MediaProvider
            // rejects an unknown column.
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof String) return ((String) a).compareToIgnoreCase((String) b);
        return ((Comparable) a).compareTo(b);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        List<Map<String, Object>> rows = rows(uri, null, null);
        // This gives null unless the uri matches exactly one file, whereas MediaProvider also
        // answers collection uris with a directory type.
        return rows.size() == 1 ? (String) rows.get(0).get("mime_type") : null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values == null) return null;
        File file;
        if (values.getAsString("_data") != null) {
            file = new File(values.getAsString("_data"));
        } else {
            String relative = values.getAsString("relative_path");
            file = new File(new File(root, relative == null ? "" : relative),
                    values.getAsString("_display_name"));
        }
        // The file is created empty at once, and every value except _data, relative_path and
        // _display_name is dropped, unlike MediaProvider, which stores the values in the new row.
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, idOf(file.getAbsolutePath()));
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int deleted = 0;
        for (Map<String, Object> row : rows(uri, selection, selectionArgs)) {
            if (new File((String) row.get("_data")).delete()) deleted++;
        }
        return deleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // Nothing is written: the rows the selection matches are only counted, where MediaProvider
        // would change them.
        return rows(uri, selection, selectionArgs).size();
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        List<Map<String, Object>> rows = rows(uri, null, null);
        if (rows.size() != 1) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) rows.get(0).get("_data")),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (!"create_delete_request".equals(method) || extras == null) return null;
        ClipData clip = extras.getParcelable("clip_data");
        Intent confirmation = new Intent(ACTION_CONFIRM_DELETE);
        confirmation.setClipData(clip);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), clip == null ? 0 : clip.hashCode(),
                confirmation, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** A WHERE clause of AND, OR, NOT, brackets and column comparisons, read by recursive descent. */
    private static final class Selection {
        private final List<String> tokens = new ArrayList<>();
        private final String[] args;
        private int argIndex;
        private int pos;
        private Map<String, Object> row;

        Selection(String sql, String[] args) {
            this.args = args;
            int i = 0;
            while (i < sql.length()) {
                char c = sql.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder literal = new StringBuilder("'");
                    i++;
                    while (i < sql.length()) {
                        if (sql.charAt(i) == '\'') {
                            if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
                                literal.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        literal.append(sql.charAt(i++));
                    }
                    tokens.add(literal.toString());
                } else if ("()?".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if ("=!<>".indexOf(c) >= 0) {
                    int start = i;
                    while (i < sql.length() && "=!<>".indexOf(sql.charAt(i)) >= 0) i++;
                    tokens.add(sql.substring(start, i));
                } else {
                    int start = i;
                    while (i < sql.length() && !Character.isWhitespace(sql.charAt(i))
                            && "()?'=!<>".indexOf(sql.charAt(i)) < 0) i++;
                    tokens.add(sql.substring(start, i));
                }
            }
        }

        boolean matches(Map<String, Object> row) {
            this.row = row;
            pos = 0;
            argIndex = 0;
            return or();
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean or() {
            boolean value = and();
            while (peek().equalsIgnoreCase("OR")) {
                pos++;
                value |= and();
            }
            return value;
        }

        private boolean and() {
            boolean value = not();
            while (peek().equalsIgnoreCase("AND")) {
                pos++;
                value &= not();
            }
            return value;
        }

        private boolean not() {
            if (peek().equalsIgnoreCase("NOT")) {
                pos++;
                return !not();
            }
            if (peek().equals("(")) {
                pos++;
                boolean value = or();
                pos++; // ")"
                return value;
            }
            return comparison();
        }

        private Object operand() {
            String token = tokens.get(pos++);
            if (token.equals("?")) return args[argIndex++];
            if (token.startsWith("'")) return token.substring(1);
            if (token.matches("-?\\d+")) return Long.parseLong(token);
            // A name that is not a column of the row reads as null, so its comparison is false
            // instead of raising the error that SQLite gives for a missing column.
            return row.get(token);
        }

        private boolean comparison() {
            Object left = operand();
            String op = tokens.get(pos++).toUpperCase(Locale.US);
            if (op.equals("IS")) {
                boolean negate = peek().equalsIgnoreCase("NOT");
                if (negate) pos++;
                pos++; // NULL
                return (left == null) != negate;
            }
            boolean negate = false;
            if (op.equals("NOT")) {
                negate = true;
                op = tokens.get(pos++).toUpperCase(Locale.US);
            }
            Object right = operand();
            if (left == null || right == null) return false;
            String l = String.valueOf(left);
            String r = String.valueOf(right);
            boolean result;
            switch (op) {
                case "REGEXP":
                    result = Pattern.compile(r).matcher(l).find();
                    break;
                case "LIKE":
                    result = l.toLowerCase(Locale.US).matches(
                            Pattern.quote(r.toLowerCase(Locale.US)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
                    break;
                case "=":
                case "==":
                    result = l.equals(r);
                    break;
                case "!=":
                case "<>":
                    result = !l.equals(r);
                    break;
                default:
                    int compared = l.matches("-?\\d+") && r.matches("-?\\d+")
                            ? Long.compare(Long.parseLong(l), Long.parseLong(r)) : l.compareTo(r);
                    result = op.equals(">") ? compared > 0 : op.equals("<") ? compared < 0
                            : op.equals(">=") ? compared >= 0 : compared <= 0;
            }
            return result != negate;
        }
    }
}
