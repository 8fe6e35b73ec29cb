/*
 * Builds database files of earlier versions by hand under the name RepItemStore opens, then checks
 * how opening through the store converts their rows and the "Defaults" preferences. Each test
 * creates tb_repitems with that version's columns, inserts rows by position, sets the file's
 * version, closes it, and reads every item through getAllItems(2, false). The colour checks show
 * how the old led flag and color column become a single colour.
 */
package cz.bribetor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Databases of earlier versions, made as those versions made them (table tb_repitems with the old
 * column names), opened through RepItemStore.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    /**
     * Sixteen columns in insert order; with LIMIT_COLUMNS a row takes nineteen values, so the
     * INSERT statements rely on this exact order.
     */
    private static final String V2_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, enabled INTEGER, title TEXT,"
            + " next_time INTEGER, recurrence_amount INTEGER, recurrence_scale INTEGER, sound INTEGER, melody TEXT,"
            + " led INTEGER, color INTEGER, vibrate INTEGER, insistent INTEGER, persistent INTEGER, action INTEGER,"
            + " action_detail TEXT, notification_counter INTEGER";
    private static final String LIMIT_COLUMNS = ", recurrence_secondary INTEGER, limit_repeat INTEGER, limit_remain INTEGER";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setVersion writes the file's user_version, marking it as the given earlier version before
     * the store opens it.
     */
    private SQLiteDatabase create(int version, String columns) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("db_bribetor"), null);
        db.execSQL("CREATE TABLE tb_repitems (" + columns + ");");
        db.setVersion(version);
        return db;
    }

    private List<Reminder> openThroughStore() {
        RepItemStore store = new RepItemStore(context);
        List<Reminder> items = store.getAllItems(2, false);
        store.close();
        return items;
    }

    @Test
    public void version2RowsSurviveAndLedOffBecomesNoColour() {
        // The databases directory may not exist yet in a fresh test app, and openOrCreateDatabase
        // needs it.
        context.getDatabasePath("db_bribetor").getParentFile().mkdirs();
        // Defaults with led false and color 3 should come out with color -1 and no "led" key.
        context.getSharedPreferences("Defaults", 0).edit().putBoolean("led", false).putInt("color", 3).commit();
        SQLiteDatabase db = create(2, V2_COLUMNS + LIMIT_COLUMNS);
        // Water has led 0 and color 4, so it should read back color -1; Pills has led 1 and color
        // 2 and keeps 2. Water's sound 1 and insistent 1 become the melody and alphaWindow flags,
        // and recurrence_secondary 30 becomes the secondary amount.
        db.execSQL("INSERT INTO tb_repitems VALUES (1, 1, 'Water', 1000, 2, 1, 1, 'content://m/1', 0, 4, 1, 1, 2, 1, 'cz.app', 3, 30, 5, 4)");
        db.execSQL("INSERT INTO tb_repitems VALUES (2, 0, 'Pills', 2000, 1, 2, 0, NULL, 1, 2, 0, 0, 0, 2, 'http://x.cz', 0, 0, 0, 0)");
        db.close();

        List<Reminder> items = openThroughStore();

        assertEquals(2, items.size());
        Reminder water = items.get(0);
        assertEquals(1, water.getId());
        assertTrue(water.isEnabled());
        assertEquals("Water", water.getTitle());
        assertEquals(1000, water.getNextTime());
        assertEquals(2, water.getAmount());
        assertEquals(1, water.getUnit());
        assertTrue(water.isMelodyEnabled());
        assertEquals("content://m/1", water.getMelody());
        assertFalse(water.isAlphaEnabled());
        assertEquals(-1, water.getColor());
        assertTrue(water.isVibrate());
        assertTrue(water.isAlphaWindow());
        assertEquals(2, water.getPersistent());
        assertEquals(1, water.getAction());
        assertEquals("cz.app", water.getContent());
        assertEquals(3, water.getRepeatCount());
        assertEquals(30, water.getSecondaryAmount());
        assertEquals(5, water.getLimit());
        assertEquals(4, water.getLimitRemain());
        Reminder pills = items.get(1);
        assertEquals("Pills", pills.getTitle());
        assertFalse(pills.isEnabled());
        assertFalse(pills.isAlphaEnabled());
        assertEquals(2, pills.getColor());
        assertEquals("http://x.cz", pills.getContent());
        assertEquals(-1, context.getSharedPreferences("Defaults", 0).getInt("color", 0));
        assertFalse(context.getSharedPreferences("Defaults", 0).contains("led"));
    }

    @Test
    public void version1GetsNoLimitAndVersion3KeepsColours() {
        context.getDatabasePath("db_bribetor").getParentFile().mkdirs();
        SQLiteDatabase db = create(1, V2_COLUMNS);
        // A version 1 row has only sixteen values; with led 1 its color 5 stays 5, and the limit
        // and secondary amount, which that version lacks, come back as none and 0.
        db.execSQL("INSERT INTO tb_repitems VALUES (7, 1, 'Old', 5000, 3, 2, 0, NULL, 1, 5, 0, 0, 0, 0, NULL, 0)");
        db.close();
        Reminder old = openThroughStore().get(0);
        assertEquals("Old", old.getTitle());
        assertEquals(5, old.getColor());
        assertFalse(old.hasLimit());
        assertEquals(0, old.getSecondaryAmount());

        // Removes the file so that create makes a fresh version 3 database.
        context.deleteDatabase("db_bribetor");
        // Version 3 had already moved led into color and reset led to 0.
        db = create(3, V2_COLUMNS + LIMIT_COLUMNS);
        // Lit has led 0 and color 1 yet keeps colour 1, unlike version 2, where led 0 turned the
        // colour into -1.
        db.execSQL("INSERT INTO tb_repitems VALUES (9, 1, 'Three', 7000, 1, 3, 1, NULL, 0, -1, 0, 1, 1, 0, NULL, 2, 1, 3, 3)");
        db.execSQL("INSERT INTO tb_repitems VALUES (10, 1, 'Lit', 8000, 1, 3, 0, NULL, 0, 1, 0, 0, 0, 0, NULL, 0, 0, 0, 0)");
        db.close();
        List<Reminder> items = openThroughStore();
        assertEquals(2, items.size());
        assertEquals(-1, items.get(0).getColor());
        assertEquals(2, items.get(0).getRepeatCount());
        assertEquals(3, items.get(0).getLimit());
        assertEquals(1, items.get(1).getColor());
        assertFalse(items.get(1).isAlphaEnabled());
    }
}
