/*
 * Serves read-only app data to other callers through one authority. Three query paths return a
 * single cursor each: the exported item table with a version row in front, the "Settings"
 * preferences, and the "Defaults" preferences, with booleans turned into 1 or 0. The only writable
 * path, disable_item/#, cancels that item's alarm and then disables it through the database
 * source. Insert, delete and getType always throw UnsupportedOperationException. The RepDBSource
 * built in onCreate is shared by query and update.
 */
package cz.zallavex.bribetor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;

public class RepContentProvider extends ContentProvider {
    private RepDBSource db;
    /**
     * Codes 1 to 4 are the case labels in query and update; '#' matches only a numeric segment,
     * and any other URI gives NO_MATCH (-1).
     */
    private static final UriMatcher repUriMatcher;
    static {
        repUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        repUriMatcher.addURI("cz.zallavex.bribetor.provider", "repitems",1);
        repUriMatcher.addURI("cz.zallavex.bribetor.provider", "settings",2);
        repUriMatcher.addURI("cz.zallavex.bribetor.provider", "defaults",3);
        repUriMatcher.addURI("cz.zallavex.bribetor.provider", "disable_item/#",4);
    }

    public RepContentProvider() {
    }

    @Override
    public boolean onCreate() {
        db = new RepDBSource(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for unmatched URIs and for disable_item, so such queries return null.
        AbstractCursor c = null;
        switch(repUriMatcher.match(uri)) {
            case 1:
                Cursor itemCursor;
                db.open();
                itemCursor = db.getCursorForExport();
                // Leading row carries the negated database version
                c = new MatrixCursor(itemCursor.getColumnNames());
                ((MatrixCursor) c).addRow(new Object[]{
                        db.getVersion() * -1, null, null, null, null,
                        null, null, null, null, null,
                        null, null, null, null, null,
                        null, null, null, null});
                // The merged cursor yields the version row first, then every item row.
                Cursor[] merge = {c, itemCursor};
                c = new MergeCursor(merge);
                break;
            case 2:
                SharedPreferences settings = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // Column names double as preference keys and must stay in the same order as
                // settValDefs.
                String[] settKeyDefs = {"sort", "boot", "dark", "swipe", "bottom", "pinLock", "alarmTimeout"};
                // Missing keys fall back to the defaults shown, so a missing "boot" is read as 1
                // and a missing "sort" as 2.
                Object[] settValDefs = new Object[] {
                        settings.getInt("sort", 2),
                        (settings.getBoolean("boot", true) ? 1 : 0),
                        (settings.getBoolean("dark", false) ? 1 : 0),
                        (settings.getBoolean("swipe", true) ? 1 : 0),
                        (settings.getBoolean("bottom", true) ? 1 : 0),
                        (settings.getBoolean("pinLock", false) ? 1 : 0),
                        settings.getInt("alarmTimeout", 4),
                };
                // Capacity 1 because exactly one row is added.
                c = new MatrixCursor(settKeyDefs,1);
                ((MatrixCursor) c).addRow(settValDefs);
                break;
            case 3:
                SharedPreferences defaults = getContext().getSharedPreferences("Defaults", Context.MODE_PRIVATE);
                String[] defKeyDefs = {"limit", "led", "sound", "vibrate", "insistent", "persistent", "melody",
                        "color"};
                // When "melody" is unset, the system default notification sound URI is returned as
                // a string. "persistent" defaults to -1 and "color" to 2.
                Object[] defValDefs = new Object[] {
                        defaults.getInt("limit", 0),
                        (defaults.getBoolean("led", true) ? 1 : 0),
                        (defaults.getBoolean("sound", true) ? 1 : 0),
                        (defaults.getBoolean("vibrate", true) ? 1 : 0),
                        (defaults.getBoolean("insistent", false) ? 1 : 0),
                        defaults.getInt("persistent", -1),
                        defaults.getString("melody", RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()),
                        defaults.getInt("color", 2)
                };
                c = new MatrixCursor(defKeyDefs,1);
                ((MatrixCursor) c).addRow(defValDefs);
                break;
        }
        return c;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not available");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch(repUriMatcher.match(uri)) {
            case 4:
                // The path segment is the item id, for example disable_item/42 gives 42.
                long id = Long.valueOf(uri.getLastPathSegment());
                RepNotificationHelper helper = new RepNotificationHelper(getContext());
                // The item is loaded and its alarm cancelled before the row is disabled.
                helper.setItem(db.getRepItem(id));
                helper.cancelAlarm();
                // The update count comes from disableItem, which receives the caller's values and
                // selectionArgs unchanged; the id from the path is used only to find the alarm.
                return db.disableItem(values, selectionArgs);
        }
        throw new UnsupportedOperationException("Not available");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not available");
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not available");
    }
}
