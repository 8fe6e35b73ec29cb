/*
 * Stores Reminder objects in the tb_repitems table, reached through a DatabaseHelper. Loaders turn
 * each cursor row into a Reminder, and writers update one or more columns of the row chosen by
 * _id. The shared keys projection fixes the column order that every full-row loader reads by
 * index, so the keys array and the nineteen cursor reads in each loader must stay in step.
 * getAllItems, findItemById and setItemEnabled share the filter notification_counter >= 0 and the
 * ORDER BY from buildOrderClause, so a position one of them reports matches the others for the
 * same sort and enabledFirst arguments.
 */
package cz.bribetor.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the repetition items stored in the tb_repitems table.
 */

public class RepItemStore {

    /**
     * Created once in the constructor; every method asks it for the writable database, reads
     * included, and no SQLiteDatabase is kept in a field.
     */
    private DatabaseHelper database;
    /**
     * Projection for full-row queries: index i here is the column index the loaders pass to
     * getInt, getString or getLong. For example, index 3 is next_time read with getLong and index
     * 15 is notification_counter, so inserting or reordering a name shifts every later index.
     */
    private String[] keys;

    public RepItemStore(Context context) {
        keys = new String[]{
                "_id",
                "enabled",
                "title",
                "next_time",
                "recurrence_amount",
                "recurrence_scale",
                "sound",
                "melody",
                "sys_alarm",
                "color",
                "vibrate",
                "alarm",
                "pin",
                "rep_action",
                "action_detail",
                "notification_counter",
                "recurrence_secondary",
                "limit_repeat",
                "limit_remain"};
        database = new DatabaseHelper(context);
    }

    /**
     * Passes straight through to the helper; the helper is not recreated here, so any later call
     * goes to the same helper object.
     */
    public void close() {
        database.close();
    }

    /**
     * Returns every row with a non-negative notification_counter, ordered by
     * buildOrderClause(enabledFirst, sort), so rows with a negative counter never reach the list.
     * An empty table gives an empty list, because an empty cursor reports isAfterLast as true and
     * the loop body never runs.
     */
    List<Reminder> getAllItems(int sort, boolean enabledFirst) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        List<Reminder> tempList = new ArrayList<>();
        Reminder tempItem;
        String selection = "notification_counter >= ?";
        String[] selectionArgs = {String.valueOf(0)};
        // Built on each call, so each call can sort differently; findItemById and setItemEnabled
        // build the same string from the same two arguments.
        String sortOrder = buildOrderClause(enabledFirst, sort);
        Cursor itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, sortOrder);
        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()) {                //adding data to the list
            // Column 0 is read with getInt and widened to the long id; boolean columns come back
            // as integers, and any non-zero value counts as true.
            tempItem = new Reminder(
                    itemCursor.getInt(0),        // _id
                    itemCursor.getInt(1) != 0,   // enabled
                    itemCursor.getString(2),     // title
                    itemCursor.getLong(3),       // next time
                    itemCursor.getInt(4),        // amount
                    itemCursor.getInt(5),        // unit
                    itemCursor.getInt(6) != 0,   // melody enabled
                    itemCursor.getString(7),     // melody file name
                    itemCursor.getInt(8) != 0,   // sys alarm
                    itemCursor.getInt(9),        // color
                    itemCursor.getInt(10) != 0,  // vibrate
                    itemCursor.getInt(11) != 0,  // alarm window
                    itemCursor.getInt(12),       // persistent
                    itemCursor.getInt(13),       // rep action
                    itemCursor.getString(14),    // action detail
                    itemCursor.getInt(15),       // notification counter
                    itemCursor.getInt(16),       // secondary amount
                    itemCursor.getInt(17),       // limit repetitions
                    itemCursor.getInt(18)        // limit remain
            );
            tempList.add(tempItem);                    // add to the list
            itemCursor.moveToNext();
        }
        itemCursor.close();
        return tempList;
    }

    /**
     * Walks the same filtered, ordered rows as getAllItems and counts from 0 until the _id
     * matches, so the returned Reminder carries its index in that list through setSortOrder. For
     * example, with sort 0, enabledFirst false and titles B, A, C, the row titled C sits at pos 2.
     * Returns null when no qualifying row has the id, which includes rows whose counter is
     * negative.
     */
    Reminder findItemById(long itemId, int sort, boolean enabledFirst) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        Reminder idObject;
        String selection = "notification_counter >= ?";
        String[] selectionArgs = {String.valueOf(0)};
        String orderBy = buildOrderClause(enabledFirst, sort);
        Cursor itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, orderBy);
        itemCursor.moveToFirst();
        int pos = 0;
        while (!itemCursor.isAfterLast()) {
            long testId = itemCursor.getInt(0);
            if (testId == itemId) {
                idObject = new Reminder(
                        testId,                      // _id
                        itemCursor.getInt(1) != 0,   // enabled
                        itemCursor.getString(2),     // title
                        itemCursor.getLong(3),       // next time
                        itemCursor.getInt(4),        // amount
                        itemCursor.getInt(5),        // unit
                        itemCursor.getInt(6) != 0,   // melody enabled
                        itemCursor.getString(7),     // melody file name
                        itemCursor.getInt(8) != 0,   // sys alarm
                        itemCursor.getInt(9),        // color
                        itemCursor.getInt(10) != 0,  // vibrate
                        itemCursor.getInt(11) != 0,  // alarm window
                        itemCursor.getInt(12),       // persistent
                        itemCursor.getInt(13),       // rep action
                        itemCursor.getString(14),    // action detail
                        itemCursor.getInt(15),       // notification counter
                        itemCursor.getInt(16),       // secondary amount
                        itemCursor.getInt(17),       // limit repetitions
                        itemCursor.getInt(18)        // limit remain
                );
                // remember the item's position in the sorted list
                idObject.setSortOrder(pos);
                // The cursor is closed on this early return as well, since the close after the
                // loop is skipped.
                itemCursor.close();
                return idObject;
            }
            // pos advances only on rows that did not match, so at a match it equals the number of
            // rows ahead of it.
            pos++;
            itemCursor.moveToNext();
        }
        itemCursor.close();
        return null;
    }

    /**
     * Selects rows with enabled = 1 whatever their notification_counter and with no ORDER BY, so
     * the order is whatever SQLite returns and callers get no fixed sequence.
     */
    List<Reminder> getEnabledItems() {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        List<Reminder> enabledList = new ArrayList<>();
        Reminder tempItem;
        String selection = "enabled = ?";
        String[] selectionArgs = {String.valueOf(1)};
        Cursor itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, null);
        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()) {                //adding enabled data to queue
            tempItem = new Reminder(
                    itemCursor.getInt(0),        // _id
                    itemCursor.getInt(1) != 0,   // enabled
                    itemCursor.getString(2),     // title
                    itemCursor.getLong(3),       // next time
                    itemCursor.getInt(4),        // amount
                    itemCursor.getInt(5),        // unit
                    itemCursor.getInt(6) != 0,   // melody enabled
                    itemCursor.getString(7),     // melody file name
                    itemCursor.getInt(8) != 0,   // sys alarm
                    itemCursor.getInt(9),        // color
                    itemCursor.getInt(10) != 0,  // vibrate
                    itemCursor.getInt(11) != 0,  // alarm window
                    itemCursor.getInt(12),       // persistent
                    itemCursor.getInt(13),       // rep action
                    itemCursor.getString(14),    // action detail
                    itemCursor.getInt(15),       // notification counter
                    itemCursor.getInt(16),       // secondary amount
                    itemCursor.getInt(17),       // limit repetitions
                    itemCursor.getInt(18)        // limit remain
            );
            enabledList.add(tempItem);
            itemCursor.moveToNext();
        }
        itemCursor.close();
        return enabledList;
    }

    /**
     * Uses a strict > 0, unlike the >= 0 list filter, so rows whose counter is exactly 0 are left
     * out along with negative ones.
     */
    List<Reminder> getRepeatingItems() {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        List<Reminder> tempList = new ArrayList<>();
        Reminder tempItem;
        String selection = "notification_counter > ?";
        String[] selectionArgs = {String.valueOf(0)};
        Cursor itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, null);
        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()) {
            tempItem = new Reminder(
                    itemCursor.getInt(0),        // _id
                    itemCursor.getInt(1) != 0,   // enabled
                    itemCursor.getString(2),     // title
                    itemCursor.getLong(3),       // next time
                    itemCursor.getInt(4),        // amount
                    itemCursor.getInt(5),        // unit
                    itemCursor.getInt(6) != 0,   // melody enabled
                    itemCursor.getString(7),     // melody file name
                    itemCursor.getInt(8) != 0,   // sys alarm
                    itemCursor.getInt(9),        // color
                    itemCursor.getInt(10) != 0,  // vibrate
                    itemCursor.getInt(11) != 0,  // alarm window
                    itemCursor.getInt(12),       // persistent
                    itemCursor.getInt(13),       // rep action
                    itemCursor.getString(14),    // action detail
                    itemCursor.getInt(15),       // notification counter
                    itemCursor.getInt(16),       // secondary amount
                    itemCursor.getInt(17),       // limit repetitions
                    itemCursor.getInt(18)        // limit remain
            );    // we create a temp repetition object and we add it to the list
            tempList.add(tempItem);
            itemCursor.moveToNext();
        }
        itemCursor.close();
        return tempList;
    }

    /**
     * index caps the row count through the query LIMIT: 3 becomes "3" and gives at most three
     * rows, while 0 or a negative value leaves limit null and returns every match.
     */
    List<Reminder> getItemsLimited(int index, boolean enabledFirst) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        List<Reminder> tempList = new ArrayList<>();
        Reminder tempItem;
        Cursor itemCursor;
        String limit = null;
        if (index > 0)
            limit = String.valueOf(index);
        // With enabledFirst, disabled rows are included after the enabled ones; without it,
        // disabled rows are filtered out. Both branches keep the non-negative counter filter and
        // sort by next_time ascending, after the enabled DESC key in the first branch.
        if (enabledFirst) {
            String selection = "notification_counter >= ?";
            String[] selectionArgs = {String.valueOf(0)};
            String sortOrder = "enabled DESC, next_time ASC";
            itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, sortOrder, limit);
        } else {
            String selection = "enabled = ? AND notification_counter >= ?";
            String[] selectionArgs = {String.valueOf(1), String.valueOf(0)};
            String sortOrder = "next_time ASC";
            itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, sortOrder, limit);
        }
        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()) {
            tempItem = new Reminder(
                    itemCursor.getInt(0),        // _id
                    itemCursor.getInt(1) != 0,   // enabled
                    itemCursor.getString(2),     // title
                    itemCursor.getLong(3),       // next time
                    itemCursor.getInt(4),        // amount
                    itemCursor.getInt(5),        // unit
                    itemCursor.getInt(6) != 0,   // melody enabled
                    itemCursor.getString(7),     // melody file name
                    itemCursor.getInt(8) != 0,   // sys alarm
                    itemCursor.getInt(9),        // color
                    itemCursor.getInt(10) != 0,  // vibrate
                    itemCursor.getInt(11) != 0,  // alarm window
                    itemCursor.getInt(12),       // persistent
                    itemCursor.getInt(13),       // rep action
                    itemCursor.getString(14),    // action detail
                    itemCursor.getInt(15),       // notification counter
                    itemCursor.getInt(16),       // secondary amount
                    itemCursor.getInt(17),       // limit repetitions
                    itemCursor.getInt(18)        // limit remain
            );
            tempList.add(tempItem);
            itemCursor.moveToNext();
        }
        itemCursor.close();
        return tempList;
    }

    /**
     * _id is not put, so SQLite assigns it, and the returned row id is what the id-keyed methods
     * need later; SQLiteDatabase.insert returns -1 when the insert fails. Boolean getters are
     * stored as Boolean values, which the loaders read back as integers tested against zero.
     */
    long insertItem(Reminder item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("enabled", item.isEnabled());
        contentValues.put("title", item.getTitle());
        contentValues.put("next_time", item.getNextTime());
        contentValues.put("recurrence_amount", item.getAmount());
        contentValues.put("recurrence_scale", item.getUnit());
        contentValues.put("sound", item.isMelodyEnabled());
        contentValues.put("melody", item.getMelody());
        contentValues.put("sys_alarm", item.isAlphaEnabled());
        contentValues.put("color", item.getColor());
        contentValues.put("vibrate", item.isVibrate());
        contentValues.put("alarm", item.isAlphaWindow());
        contentValues.put("pin", item.getPersistent());
        contentValues.put("rep_action", item.getAction());
        contentValues.put("action_detail", item.getContent());
        contentValues.put("notification_counter", item.getRepeatCount());
        contentValues.put("recurrence_secondary", item.getSecondaryAmount());
        contentValues.put("limit_repeat", item.getLimit());
        contentValues.put("limit_remain", item.getLimitRemain());
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.insert("tb_repitems", null, contentValues);
    }

    /**
     * Writes every column except _id for the row whose _id equals item.getId() and returns the
     * number of rows changed. A result of 0 means no such row exists, and nothing is inserted in
     * that case.
     */
    int updateItem(Reminder item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("enabled", item.isEnabled());
        contentValues.put("title", item.getTitle());
        contentValues.put("next_time", item.getNextTime());
        contentValues.put("recurrence_amount", item.getAmount());
        contentValues.put("recurrence_scale", item.getUnit());
        contentValues.put("sound", item.isMelodyEnabled());
        contentValues.put("melody", item.getMelody());
        contentValues.put("sys_alarm", item.isAlphaEnabled());
        contentValues.put("color", item.getColor());
        contentValues.put("vibrate", item.isVibrate());
        contentValues.put("alarm", item.isAlphaWindow());
        contentValues.put("pin", item.getPersistent());
        contentValues.put("rep_action", item.getAction());
        contentValues.put("action_detail", item.getContent());
        contentValues.put("notification_counter", item.getRepeatCount());
        contentValues.put("recurrence_secondary", item.getSecondaryAmount());
        contentValues.put("limit_repeat", item.getLimit());
        contentValues.put("limit_remain", item.getLimitRemain());
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(item.getId())};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    /**
     * Changes only the enabled column. When exactly one row was updated, it then finds where that
     * id now sits in the list ordered by buildOrderClause(enabledFirst, sort), under the same
     * counter filter as getAllItems. Returns that zero-based position, or -1 when the update
     * changed a count other than one or the row is filtered out by a negative counter.
     */
    int setItemEnabled(long id, boolean enabled, boolean enabledFirst, int sort) {
        int pos = -1, afterAction = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("enabled", enabled);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        afterAction = sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
        if (afterAction == 1) {
            selection = "notification_counter >= ?";
            selectionArgs = new String[]{String.valueOf(0)};
            // This local keys hides the field, so the scan reads only _id, and column 0 is that
            // id.
            String[] keys = {"_id"};
            String orderBy = buildOrderClause(enabledFirst, sort);
            Cursor itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, orderBy);
            itemCursor.moveToFirst();
            while (!itemCursor.isAfterLast()) {
                long testId = itemCursor.getInt(0);
                // pos starts at -1 and is incremented before the comparison, so the first row
                // gives 0; a match on the third row returns 2.
                pos++;
                if (testId == id) {
                    itemCursor.close();
                    return pos;
                }
                itemCursor.moveToNext();
            }
            itemCursor.close();
        }
        return -1;
    }

    /**
     * Overwrites notification_counter alone. A negative value hides the row from getAllItems,
     * findItemById, the position scan in setItemEnabled and getItemsLimited, and a value of 0
     * drops it from getRepeatingItems.
     */
    int setNotificationCounter(long id, int counter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("notification_counter", counter);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    /**
     * Precondition: a row with this id must exist. With no match, moveToFirst leaves the cursor
     * with no current row, and getInt throws instead of returning the initial 0.
     */
    int getNotificationCounter(long id) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        int result = 0;
        String[] keys = {"notification_counter"};
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, null);
        itemCursor.moveToFirst();
        result = itemCursor.getInt(0);
        itemCursor.close();
        return result;
    }

    /**
     * Like the other single-column setters below, returns the number of rows updated, 0 when no
     * row has the id.
     */
    int setPin(long id, int pin) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pin", pin);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    /**
     * Updates limit_remain alone; setNextTimeAndLimitRemain changes it together with next_time in
     * one update.
     */
    int setLimitRemain(long id, int remain) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("limit_remain", remain);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    /**
     * Has the same effect on the row as setItemEnabled with false, but returns only the updated
     * row count and does no position lookup.
     */
    int disableItem(long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("enabled", 0);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    /**
     * next_time is stored exactly as given; the loaders read it back with getLong.
     */
    int setNextTime(long id, long nextTimeValue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("next_time", nextTimeValue);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    /**
     * Both columns go into one UPDATE statement, so they change together for the row.
     */
    int setNextTimeAndCounter(long id, long nextTimeValue, int counter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("next_time", nextTimeValue);
        contentValues.put("notification_counter", counter);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    int setNextTimeAndLimitRemain(long id, long nextTimeValue, int limitRemain) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("next_time", nextTimeValue);
        contentValues.put("limit_remain", limitRemain);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.update("tb_repitems", contentValues, selection, selectionArgs);
    }

    /**
     * On Android O (API 26) and later, AlarmScheduler.deleteChannel is called for the id before
     * the row is deleted, and that call runs even when no row matches. context is used only for
     * that call. Returns the number of rows deleted.
     */
    int deleteItem(Context context, long id) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AlarmScheduler.deleteChannel(context, id);
        return sqLiteDatabase.delete(
                "tb_repitems",
                selection,
                selectionArgs);
    }

    /**
     * Looks the row up by _id with no counter or enabled filter, so hidden and disabled rows are
     * found too. The getCount check means a missing id returns null rather than being a
     * precondition, unlike getNotificationCounter.
     */
    Reminder getItemById(long id) {
        Reminder tempItem;
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor itemCursor = sqLiteDatabase.query("tb_repitems", keys, selection, selectionArgs, null, null, null);
        if (itemCursor.getCount() > 0) {
            itemCursor.moveToFirst();        //first only...
            tempItem = new Reminder(
                    itemCursor.getInt(0),        // _id
                    itemCursor.getInt(1) != 0,   // enabled
                    itemCursor.getString(2),     // title
                    itemCursor.getLong(3),       // next time
                    itemCursor.getInt(4),        // amount
                    itemCursor.getInt(5),        // unit
                    itemCursor.getInt(6) != 0,   // melody enabled
                    itemCursor.getString(7),     // melody file name
                    itemCursor.getInt(8) != 0,   // sys alarm
                    itemCursor.getInt(9),        // color
                    itemCursor.getInt(10) != 0,  // vibrate
                    itemCursor.getInt(11) != 0,  // alarm window
                    itemCursor.getInt(12),       // persistent
                    itemCursor.getInt(13),       // rep action
                    itemCursor.getString(14),    // action detail
                    itemCursor.getInt(15),       // notification counter
                    itemCursor.getInt(16),       // secondary amount
                    itemCursor.getInt(17),       // limit repetitions
                    itemCursor.getInt(18)        // limit remain
            );
            // temp repetition item found
            itemCursor.close();
            return tempItem;
        }
        itemCursor.close();
        return null;
    }

    /**
     * Builds the ORDER BY text. A true enabledFirst prefixes "enabled DESC, " so rows with enabled
     * 1 come before those with 0. Sorts 0 to 3 then append a title or _id key; for example,
     * enabledFirst true with sort 1 gives "enabled DESC, title DESC".
     */
    private String buildOrderClause(boolean enabledFirst, int sort) {
        String sortOrder = "";
        if (enabledFirst) {
            sortOrder = "enabled DESC, ";
        }
        switch (sort) {
            case 0:
                sortOrder += "title ASC";
                break;
            case 1:
                sortOrder += "title DESC";
                break;
            case 2:
                sortOrder += "_id ASC";
                break;
            case 3:
                sortOrder += "_id DESC";
                break;
            // Cases 4 and 5 assign rather than append, so they always put enabled rows first and
            // sort by next_time, whatever enabledFirst says.
            case 4:
                sortOrder = "enabled DESC, next_time ASC";
                break;
            case 5:
                sortOrder = "enabled DESC, next_time DESC";
                break;
        }
        return sortOrder;
    }

    /**
     * Returns the _id of the enabled row with sys_alarm set that has the earliest next_time, or -1
     * when no row qualifies. notification_counter is not filtered here, and when next_time values
     * are equal this query does not fix which row comes first.
     */
    long getNextSysAlarmId() {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        long nextId = -1;    // invalid result
        String[] projection = {"_id"};
        String sortOrder = "next_time ASC";
        String selection = "enabled = ? AND sys_alarm = ?";
        String[] selectionArgs = {String.valueOf(1), String.valueOf(1)};
        Cursor itemCursor = sqLiteDatabase.query("tb_repitems", projection, selection, selectionArgs, null, null, sortOrder);
        if (itemCursor.getCount() > 0) {
            itemCursor.moveToFirst();
            // Read with getLong here, while the loaders read _id with getInt.
            nextId = itemCursor.getLong(0);
        }
        itemCursor.close();
        return nextId;
    }
}
