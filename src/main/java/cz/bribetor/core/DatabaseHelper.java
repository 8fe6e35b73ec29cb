/*
 * Defines and migrates the app's SQLite schema: a table of repeating items and a one-row table of
 * app state. A fresh install gets the full current schema from onCreate. Older databases go
 * through onUpgrade, where each version step falls through to every later one. The migration also
 * changes the "Defaults" shared preferences, so database and preference defaults move together.
 */
package cz.bribetor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and upgrades the app database.
 * 
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only so onUpgrade can reach the "Defaults" shared preferences.
     */
    private Context context;

    DatabaseHelper(Context context) {
        // Schema version 4; SQLiteOpenHelper calls onUpgrade whenever the stored version is lower,
        // so a new schema step needs both a higher number here and a matching case.
        super(context, "db_bribetor", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqdb) {
        // Create table with repetitive items
        sqdb.execSQL("CREATE TABLE tb_repitems (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "enabled INTEGER," +
                "title TEXT," +
                "next_time INTEGER," +
                "recurrence_amount INTEGER," +
                "recurrence_scale INTEGER," +
                "sound INTEGER," +
                "melody TEXT," +
                "sys_alarm INTEGER," +
                "color INTEGER," +
                "vibrate INTEGER," +
                "alarm INTEGER," +
                "pin INTEGER," +
                "rep_action INTEGER," +
                "action_detail TEXT," +
                "notification_counter INTEGER," +
                "recurrence_secondary INTEGER," +
                "limit_repeat INTEGER," +
                "limit_remain INTEGER" +
                ");");

        // Create table with app state
        sqdb.execSQL("CREATE TABLE tb_repstate (" +
                "nodpi INTEGER," +
                "softinput INTEGER" +
                ");");

        // Insert the single state row with default values
        sqdb.execSQL("INSERT INTO tb_repstate(nodpi,softinput) VALUES (-1,-1);");
    }

    /**
     * Starting from version 2, for example, runs case 2 and then case 3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqdb, int oldVersion, int newVersion) {
        // Each upgrade step falls through to the next one
        switch (oldVersion) {
            case 1:
                // Add fields for secondary recurrence and repeat limits
                sqdb.execSQL("ALTER TABLE tb_repitems ADD COLUMN recurrence_secondary INTEGER DEFAULT 0;");
                sqdb.execSQL("ALTER TABLE tb_repitems ADD COLUMN limit_repeat INTEGER DEFAULT 0;");
                sqdb.execSQL("ALTER TABLE tb_repitems ADD COLUMN limit_remain INTEGER DEFAULT 0;");
            case 2:
                // Move information about enabled LED into the color setting; until case 3 copies the
                // table, the column at sys_alarm's position is still named led
                sqdb.execSQL("UPDATE tb_repitems SET color=-1 WHERE led=0;");
                // Once the LED flag has been moved into color, every row's led is zeroed; case 3
                // then copies that zero into sys_alarm.
                sqdb.execSQL("UPDATE tb_repitems SET led=0;");
                SharedPreferences prefs = context.getSharedPreferences("Defaults", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // A missing "led" preference counts as enabled, so the stored default color is
                // only replaced with -1 when LED was explicitly turned off.
                if (prefs.getBoolean("led", true) == false) {
                    editor.putInt("color", -1);
                }
                editor.remove("led");
                // apply() writes the preferences asynchronously, outside the database transaction.
                editor.apply();
            case 3:
                // Recreate the items table and create the app state table
                sqdb.execSQL("ALTER TABLE tb_repitems RENAME TO TB_TEMP;");

                // This must keep the same column order and count as onCreate and as the old table,
                // because the copy below matches columns by position.
                sqdb.execSQL("CREATE TABLE tb_repitems (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "enabled INTEGER," +
                        "title TEXT," +
                        "next_time INTEGER," +
                        "recurrence_amount INTEGER," +
                        "recurrence_scale INTEGER," +
                        "sound INTEGER," +
                        "melody TEXT," +
                        "sys_alarm INTEGER," +
                        "color INTEGER," +
                        "vibrate INTEGER," +
                        "alarm INTEGER," +
                        "pin INTEGER," +
                        "rep_action INTEGER," +
                        "action_detail TEXT," +
                        "notification_counter INTEGER," +
                        "recurrence_secondary INTEGER," +
                        "limit_repeat INTEGER," +
                        "limit_remain INTEGER" +
                        ");");

                // SELECT * copies values by position, so the old led column lands in sys_alarm.
                sqdb.execSQL("INSERT INTO tb_repitems SELECT * FROM TB_TEMP;");

                sqdb.execSQL("DROP TABLE IF EXISTS TB_TEMP;");

                sqdb.execSQL("CREATE TABLE tb_repstate (" +
                        "nodpi INTEGER," +
                        "softinput INTEGER" +
                        ");");

                // Seeds the single state row with the same -1 defaults as a fresh install.
                sqdb.execSQL("INSERT INTO tb_repstate(nodpi,softinput) VALUES (-1,-1);");
        }
    }
}
