/*
 * Creates and migrates the SQLite database that holds the reminder items in one table. A fresh
 * install gets the full current schema in onCreate. Older databases are brought forward step by
 * step in onUpgrade: version 1 falls through into the version 2 step. The column name constants
 * are package-visible so other classes build queries with the same names. The stored Context lets
 * the upgrade also rewrite the "Defaults" preferences to match the new color rule.
 */
package cz.zallavex.bribetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RepDBHelper extends SQLiteOpenHelper {
    // DB settings
    private static final String DATABASE_NAME = "db_bribetor";
    /**
     * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this. Raising it
     * needs a matching case there.
     */
    private static final int DATABASE_VERSION = 3;
    // Tables
    static final String TB_REPITEMS = "tb_repitems";
    // Table items
    static final String C_ID = "_id";
    static final String C_ENABLED = "enabled";
    static final String C_TITLE = "title";
    static final String C_NEXT_TIME = "next_time";
    static final String C_RECURRENCE_AMOUNT = "recurrence_amount";
    static final String C_RECURRENCE_SCALE = "recurrence_scale";
    static final String C_SOUND = "sound";
    static final String C_MELODY = "melody";
    static final String C_LED = "led";
    static final String C_COLOR = "color";
    static final String C_VIBRATE = "vibrate";
    static final String C_INSISTENT = "insistent";
    static final String C_PERSISTENT = "persistent";
    static final String C_NOTIFICATION_COUNTER = "notification_counter";
    static final String C_ACTION = "action";
    static final String C_ACTION_DETAIL = "action_detail";
    static final String C_SECONDARY = "recurrence_secondary";
    static final String C_LIMIT = "limit_repeat";
    static final String C_LIMIT_REMAIN = "limit_remain";

    /**
     * Kept only so onUpgrade can reach SharedPreferences.
     */
    private Context context;

    RepDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema already includes the columns that upgrades add, so a new database never needs
        // onUpgrade.
        db.execSQL("CREATE TABLE " + TB_REPITEMS + " ("
                + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + C_ENABLED + " INTEGER,"
                + C_TITLE + " TEXT,"
                + C_NEXT_TIME + " INTEGER,"
                + C_RECURRENCE_AMOUNT + " INTEGER,"
                + C_RECURRENCE_SCALE + " INTEGER,"
                + C_SOUND + " INTEGER,"
                + C_MELODY + " TEXT,"
                + C_LED + " INTEGER,"
                + C_COLOR + " INTEGER,"
                + C_VIBRATE + " INTEGER,"
                + C_INSISTENT + " INTEGER,"
                + C_PERSISTENT + " INTEGER,"
                + C_ACTION + " INTEGER,"
                + C_ACTION_DETAIL + " TEXT,"
                + C_NOTIFICATION_COUNTER + " INTEGER,"
                + C_SECONDARY + " INTEGER,"
                + C_LIMIT + " INTEGER,"
                + C_LIMIT_REMAIN + " INTEGER"
                + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database runs both steps; a version 2 database runs only the second.
        switch(oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE " + TB_REPITEMS + " ADD COLUMN "
                        + C_SECONDARY + " INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TB_REPITEMS + " ADD COLUMN "
                        + C_LIMIT + " INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TB_REPITEMS + " ADD COLUMN "
                        + C_LIMIT_REMAIN + " INTEGER DEFAULT 0;");
                // falls through to apply the version 2 upgrade as well
            case 2:
                // Must run before led is cleared, otherwise every row would match led=0. For
                // example, a row with led=0 and color=5 becomes color -1 and led 0, while a row
                // with led=1 and color=5 keeps color 5 and gets led 0.
                db.execSQL("UPDATE " + TB_REPITEMS + " SET " + C_COLOR + "=-1 WHERE " + C_LED + "=0;");
                db.execSQL("UPDATE " + TB_REPITEMS + " SET " + C_LED + "=0;");
                SharedPreferences defaults = context.getSharedPreferences("Defaults", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = defaults.edit();
                // Mirrors the table rule: an absent "led" counts as on and leaves "color"
                // unchanged, and "led" is then removed either way.
                if(!defaults.getBoolean("led", true)) editor.putInt("color", -1);
                editor.remove("led");
                // apply() writes the change to disk asynchronously.
                editor.apply();
                break;
        }
    }
}
