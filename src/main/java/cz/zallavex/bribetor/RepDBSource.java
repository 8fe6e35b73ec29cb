package cz.zallavex.bribetor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "tb_repitems" table. open() must run before any query or update, because
 * every such method uses the database field that open() assigns.
 */
public class RepDBSource {
    // sorts:
    static final int SORT_NAME_ASC = 0;
    static final int SORT_NAME_DESC = 1;
    static final int SORT_ID_ASC = 2;
    static final int SORT_ID_DESC = 3;
    static final int SORT_TIME_ASC = 4;
    static final int SORT_TIME_DESC = 5;

    private SQLiteDatabase database;
    private RepDBHelper dbHelper;
    /**
     * The order here is the cursor index order the read methods depend on: index 0 is "_id" and
     * index 18 is "limit_remain". Inserting or moving a column shifts every getInt/getString index
     * in the RepItem constructors.
     */
    private String[] allColumns = {"_id", "enabled", "title",
            "next_time", "recurrence_amount", "recurrence_scale",
            "sound", "melody", "led", "color",
            "vibrate", "insistent", "persistent",
            "action", "action_detail", "notification_counter",
            "recurrence_secondary", "limit_repeat", "limit_remain"};


    public RepDBSource(Context context) {
        dbHelper = new RepDBHelper(context);
    }

   /**
     * Open database for reading and writing. If there is some problem with database, the exception is thrown.
     * @throws SQLiteException Exception during creating database
     */
    public void open() throws SQLiteException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes db connection
     */
    public void close() {
        dbHelper.close();
    }


	/**
	 * Returns version of database
	 */
    public int getVersion() {
	    return database.getVersion();
    }


    /**
     * Returns list of all repitems (for listing)
     * @param sort Sort of list
     * @param baseOnEnabled 'true' will put inactive items on bottom of list
     */
    List<RepItem> getRepItemsForMain(int sort, boolean baseOnEnabled) {
        List<RepItem> repItemArrayList = new ArrayList<>();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(0);
	    // Rows with a negative notification_counter are left out of the list. Only counters of 0
	    // or above are shown.
	    Cursor cursor = database.query(
			    "tb_repitems", allColumns,
			    "notification_counter" + " >= ?", selectionArgs,
			    null, null, getOrderBy(baseOnEnabled, sort));
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run and the list is empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RepItem repItem = new RepItem(cursor.getInt(0),
                    cursor.getInt(1) != 0, cursor.getString(2), cursor.getLong(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getInt(6) != 0,
                    cursor.getString(7), cursor.getInt(8) != 0, cursor.getInt(9),
                    cursor.getInt(10) != 0, cursor.getInt(11) != 0,
                    cursor.getInt(12), cursor.getInt(13), cursor.getString(14),
                    cursor.getInt(15), cursor.getInt(16), cursor.getInt(17),
	                cursor.getInt(18));
            repItemArrayList.add(repItem);
            cursor.moveToNext();
        }
        cursor.close();
        return repItemArrayList;
    }


	/**
	 * Returns RepItem on position
	 * @param id Item ID
	 * @param sort Sort of list
	 * @param baseOnEnabled 'true' will put inactive items on bottom of list
	 */
	RepItem getRepItemWithPosition(long id, int sort, boolean baseOnEnabled) {
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(0);
		// This must use the same selection and ordering as getRepItemsForMain, so that the counted
		// position matches the row index in the main list.
		Cursor cursor = database.query(
				"tb_repitems", allColumns,
				"notification_counter" + " >= ?", selectionArgs,
				null, null, getOrderBy(baseOnEnabled, sort));
		cursor.moveToFirst();
		// Position is the zero-based row index in the sorted list. For example, if the item is the
		// third row, position is 2.
		int position = 0;
		RepItem repItem = null;
		// If the id is not found, the loop runs to the end and the method returns null without
		// setting a position.
		while (!cursor.isAfterLast()) {
			int foundId = cursor.getInt(0);
			if (foundId == id) {
				repItem = new RepItem(foundId, cursor.getInt(1) != 0, cursor.getString(2), cursor.getLong(3),
						cursor.getInt(4), cursor.getInt(5), cursor.getInt(6) != 0,
						cursor.getString(7), cursor.getInt(8) != 0, cursor.getInt(9),
						cursor.getInt(10) != 0, cursor.getInt(11) != 0,
						cursor.getInt(12), cursor.getInt(13), cursor.getString(14),
						cursor.getInt(15), cursor.getInt(16), cursor.getInt(17),
						cursor.getInt(18));
				repItem.setSpecialPosition(position);
				break;
			} else {
				position++;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return repItem;
	}

    /**
     * Returns list of all enabled repitems (for setting alarms after reboot)
     */
    List<RepItem> getRepItemsForBoot() {
        List<RepItem> repItemArrayList = new ArrayList<>();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(1);
	    // This selects rows by the enabled flag only. Unlike the list queries, rows with a
	    // negative notification_counter are still returned, and the order is unspecified.
	    Cursor cursor = database.query(
			    "tb_repitems", allColumns, "enabled" + " = ?", selectionArgs,
			    null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RepItem repItem = new RepItem(cursor.getInt(0),
                    cursor.getInt(1) != 0, cursor.getString(2), cursor.getLong(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getInt(6) != 0,
                    cursor.getString(7), cursor.getInt(8) != 0, cursor.getInt(9),
                    cursor.getInt(10) != 0, cursor.getInt(11) != 0,
                    cursor.getInt(12), cursor.getInt(13), cursor.getString(14),
                    cursor.getInt(15), cursor.getInt(16), cursor.getInt(17),
	                cursor.getInt(18));
            repItemArrayList.add(repItem);
            cursor.moveToNext();
        }
        cursor.close();
        return repItemArrayList;
    }


    /**
     * Returns list of upcoming repitems (for widget)
     */
    List<RepItem> getRepItemsForWidget(int limit) {
	    List<RepItem> repItemArrayList = new ArrayList<>();
	    // A limit of 0 or below passes null, which means no LIMIT. A positive value caps how many
	    // rows are returned.
	    String paramLimit = null;
	    if (limit > 0) paramLimit = String.valueOf(limit);
	    String[] selectionArgs = new String[2];
	    selectionArgs[0] = String.valueOf(1);
	    selectionArgs[1] = String.valueOf(0);
	    // Enabled items with a counter of 0 or above, sorted so the soonest next_time comes first.
	    Cursor cursor = database.query(
			    "tb_repitems", allColumns,
			    "enabled" + " = ? AND " + "notification_counter" + " >= ?",
			    selectionArgs, null, null, "next_time" + " ASC", paramLimit);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
		    RepItem repItem = new RepItem(cursor.getInt(0),
				    cursor.getInt(1) != 0, cursor.getString(2), cursor.getLong(3),
				    cursor.getInt(4), cursor.getInt(5), cursor.getInt(6) != 0,
				    cursor.getString(7), cursor.getInt(8) != 0, cursor.getInt(9),
				    cursor.getInt(10) != 0, cursor.getInt(11) != 0,
				    cursor.getInt(12), cursor.getInt(13), cursor.getString(14),
				    cursor.getInt(15), cursor.getInt(16), cursor.getInt(17),
				    cursor.getInt(18));
		    repItemArrayList.add(repItem);
		    cursor.moveToNext();
	    }
	    cursor.close();
	    return repItemArrayList;
    }


    /**
     * Insert new repItem to database
     * @param repItem New RepItem
     */
    long insertRepItem(RepItem repItem) {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("enabled", repItem.isEnabled());
	    contentValues.put("title", repItem.getTitle());
	    contentValues.put("next_time", repItem.getNextTime());
	    contentValues.put("recurrence_amount", repItem.getRecurrenceAmount());
	    contentValues.put("recurrence_scale", repItem.getRecurrenceScale());
	    contentValues.put("sound", repItem.isSound());
	    contentValues.put("melody", repItem.getMelody());
	    // "led" is always written as false, whatever value the RepItem holds.
	    contentValues.put("led", false);
	    contentValues.put("color", repItem.getColorIndex());
	    contentValues.put("vibrate", repItem.isVibrate());
	    contentValues.put("insistent", repItem.isInsistent());
	    contentValues.put("persistent", repItem.getPersistent());
	    contentValues.put("action", repItem.getAction());
	    contentValues.put("action_detail", repItem.getActionDetail());
	    contentValues.put("notification_counter", repItem.getNotificationCounter());
	    contentValues.put("recurrence_secondary", repItem.getRecurrenceSecondary());
	    contentValues.put("limit_repeat", repItem.getLimit());
	    contentValues.put("limit_remain", repItem.getLimitRemain());
	    // Returns the new row id, or -1 if the insert fails. The id is assigned by the database,
	    // because "_id" is not put.
	    return database.insert("tb_repitems", null, contentValues);
    }


    /**
     * Updates existent item
     * @param repItem Existent RepItem
     */
	int updateRepItem(RepItem repItem) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("enabled", repItem.isEnabled());
		contentValues.put("title", repItem.getTitle());
		contentValues.put("next_time", repItem.getNextTime());
		contentValues.put("recurrence_amount", repItem.getRecurrenceAmount());
		contentValues.put("recurrence_scale", repItem.getRecurrenceScale());
		contentValues.put("sound", repItem.isSound());
		contentValues.put("melody", repItem.getMelody());
		contentValues.put("led", false);
		contentValues.put("color", repItem.getColorIndex());
		contentValues.put("vibrate", repItem.isVibrate());
		contentValues.put("insistent", repItem.isInsistent());
		contentValues.put("persistent", repItem.getPersistent());
		contentValues.put("action", repItem.getAction());
		contentValues.put("action_detail", repItem.getActionDetail());
		contentValues.put("notification_counter", repItem.getNotificationCounter());
		contentValues.put("recurrence_secondary", repItem.getRecurrenceSecondary());
		contentValues.put("limit_repeat", repItem.getLimit());
		contentValues.put("limit_remain", repItem.getLimitRemain());
		String whereCondition[] = new String[1];
		whereCondition[0] = String.valueOf(repItem.getId());
		// Returns the number of rows changed. 0 means no row has this id.
		return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
	}


    /**
     * Updates enabled status of item
     * @param id ID of item
     * @param value New value for enabled-status
     * @param baseOnEnabled Sorting param
     * @param sort Sorting param
     * @return Position (-1 without success)
     */
	int setRepItemEnabled(long id, boolean value, boolean baseOnEnabled, int sort) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("enabled", value);
		String whereCondition[] = new String[1];
		whereCondition[0] = String.valueOf(id);
		// The position lookup only runs when exactly one row changed. If no row has this id, the
		// method returns -1.
		int success = database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
		if (success == 1) {
			String[] selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(0);
			// This reads only "_id", because it only needs the row order. Selection and ordering
			// must match getRepItemsForMain so the returned position indexes the same list.
			Cursor cursor = database.query(
					"tb_repitems", new String[]{"_id"},
					"notification_counter" + " >= ?", selectionArgs,
					null, null, getOrderBy(baseOnEnabled, sort));
			cursor.moveToFirst();
			int position = 0;
			// The update has already committed, so when the row is left out of the list by
			// notification_counter < 0 the method returns -1 even though the change was made.
			while (!cursor.isAfterLast()) {
				int foundId = cursor.getInt(0);
				if (foundId == id) {
					cursor.close();
					return position;
				}
				position++;
				cursor.moveToNext();
			}
			cursor.close();
		}
		return -1;
	}


    /**
     * Updates notification counter of item
     * @param id ID of item
     * @param value New value for counter
     */
    int setNotificationCounter(long id, int value) {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("notification_counter", value);
		String whereCondition[] = new String[1];
		whereCondition[0] = String.valueOf(id);
		return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
    }


    /**
     * Updates persistent status of item
     * @param id ID of item
     * @param value New value for persistent status
     */
    int setPersistent(long id, int value) {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("persistent", value);
	    String whereCondition[] = new String[1];
	    whereCondition[0] = String.valueOf(id);
	    return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
    }


	/**
	 * Updates remain number for caount-limited item
	 * @param id ID of item
	 * @param value New value for limit remain
	 */
	int setLimitRemain(long id, int value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("limit_remain", value);
		String whereCondition[] = new String[1];
		whereCondition[0] = String.valueOf(id);
		return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
	}


	/**
	 * Disables item
	 * @param id ID of Item
	 * @return int
	 */
	int disableItem(long id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("enabled", 0);
		String whereCondition[] = new String[1];
		whereCondition[0] = String.valueOf(id);
		return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
	}


    /**
     * Updates next time of notification of item
     * @param id ID of item
     * @param value New value for next time
     */
    int setNextTime(long id, long value) {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("next_time", value);
	    String whereCondition[] = new String[1];
	    whereCondition[0] = String.valueOf(id);
	    return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
    }


    /**
     * Updates time and counter
     * @param id ID of item
     * @param value New value for next time
     * @param value2 New value for counter
     */
    int setTimeAndCounter(long id, long value, int value2) {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("next_time", value);
		contentValues.put("notification_counter", value2);
	    String whereCondition[] = new String[1];
	    whereCondition[0] = String.valueOf(id);
	    return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
    }


	/**
	 * Updates time and remain number for limit
	 * @param id ID of item
	 * @param value New value for next time
	 * @param value2 New remain number for limit
	 */
	int setTimeAndLimitRemain(long id, long value, int value2) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("next_time", value);
		contentValues.put("limit_remain", value2);
		String whereCondition[] = new String[1];
		whereCondition[0] = String.valueOf(id);
		return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
	}


    /**
     * Delete item
     * @param id ID of item
     */
    int deleteRepItem(long id) {
	    String whereCondition[] = new String[1];
	    whereCondition[0] = String.valueOf(id);
	    return database.delete("tb_repitems", "_id" + " = ?", whereCondition);
    }


    /**
     * Returns RepItem by ID
     * @param id ID of item
     */
    RepItem getRepItem(long id) {
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(id);
	    // "_id" is the key here, so at most one row is expected. Only the first row is read.
	    Cursor cursor = database.query(
			    "tb_repitems", allColumns, "_id" + " = ?", selectionArgs,
			    null, null, null);
        RepItem repItem = null;
        // An empty result returns null, so callers must check for it.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            repItem = new RepItem(cursor.getInt(0),
                    cursor.getInt(1) != 0, cursor.getString(2), cursor.getLong(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getInt(6) != 0,
                    cursor.getString(7), cursor.getInt(8) != 0, cursor.getInt(9),
                    cursor.getInt(10) != 0, cursor.getInt(11) != 0,
                    cursor.getInt(12), cursor.getInt(13), cursor.getString(14),
                    cursor.getInt(15), cursor.getInt(16), cursor.getInt(17),
					cursor.getInt(18));
	        cursor.close();
        } else {
	        cursor.close();
	        repItem = null;
        }
        return repItem;
    }


    /**
	 * Returns sorting string
	 * @param baseOnEnabled 'true' will order first by enabled (for main top-most list)
	 * @param order Sort constant
	 * @return String Query part
	 */
	private String getOrderBy(boolean baseOnEnabled, int order) {
		String orderBy = "";
		// With baseOnEnabled, enabled rows (1) sort above disabled rows (0) before the chosen key
		// is applied.
		if (baseOnEnabled) {
			orderBy = "enabled" + " DESC, ";
		}
		// An order value outside 0..5 leaves orderBy as either "" (no ORDER BY) or "enabled DESC,
		// ". The second is a trailing comma, which SQLite rejects when the query runs.
		switch (order) {
			case SORT_NAME_ASC:
				orderBy += "title" + " ASC";
				break;
			case SORT_NAME_DESC:
				orderBy += "title" + " DESC";
				break;
			case SORT_ID_ASC:
				orderBy += "_id" + " ASC";
				break;
			case SORT_ID_DESC:
				orderBy += "_id" + " DESC";
				break;
			case SORT_TIME_ASC:
				// Time sorts always put enabled items first, whatever baseOnEnabled says, because
				// this assignment replaces the prefix instead of appending to it.
				orderBy = "enabled" + " DESC, " + "next_time" + " ASC";
				break;
			case SORT_TIME_DESC:
				orderBy = "enabled" + " DESC, " + "next_time" + " DESC";
				break;
		}
		return orderBy;
	}


	/**
	 * Returns Cursor with contents of whole repitems table
	 */
	Cursor getCursorForExport() {
		return database.query("tb_repitems", allColumns, null, null, null, null, null);
	}


	/**
	 * Insert new repItem to database with specific ID
	 * @param repItem New item with specific ID
	 */
	long insertCompleteRepItem(RepItem repItem) {
		ContentValues contentValues = new ContentValues();
		// Setting "_id" explicitly keeps the ids from the source, which other items may reference.
		contentValues.put("_id", repItem.getId());
		contentValues.put("enabled", repItem.isEnabled());
		contentValues.put("title", repItem.getTitle());
		contentValues.put("next_time", repItem.getNextTime());
		contentValues.put("recurrence_amount", repItem.getRecurrenceAmount());
		contentValues.put("recurrence_scale", repItem.getRecurrenceScale());
		contentValues.put("sound", repItem.isSound());
		contentValues.put("melody", repItem.getMelody());
		contentValues.put("led", false);
		contentValues.put("color", repItem.getColorIndex());
		contentValues.put("vibrate", repItem.isVibrate());
		contentValues.put("insistent", repItem.isInsistent());
		contentValues.put("persistent", repItem.getPersistent());
		contentValues.put("action", repItem.getAction());
		contentValues.put("action_detail", repItem.getActionDetail());
		contentValues.put("notification_counter", repItem.getNotificationCounter());
		contentValues.put("recurrence_secondary", repItem.getRecurrenceSecondary());
		contentValues.put("limit_repeat", repItem.getLimit());
		contentValues.put("limit_remain", repItem.getLimitRemain());
		return database.insert("tb_repitems", null, contentValues);
	}


	/**
	 * Updates item by ID via given content values and selection args
	 * @param contentValues ContentValues for 'enabled' column
	 * @param whereCondition Where condition for database query
	 * @return int
	 */
	int disableItem(ContentValues contentValues, String whereCondition[]) {
		return database.update("tb_repitems", contentValues, "_id" + " = ?", whereCondition);
	}
}
