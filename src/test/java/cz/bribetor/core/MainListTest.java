/*
 * Drives the main list of ActivityAlpha through its real views: taps, long-press menus, switches,
 * the add button, the drawer and fired alarms. Every test first writes reminders with
 * RepItemStore, then starts the activity, acts on rows and checks three things together: what the
 * store now holds, which alarms the shadowed AlarmManager has scheduled, and the titles in row
 * order. Helpers open a fresh store for each read or write and close it again, so each assertion
 * sees committed data. They drain the main looper before reading views, because list updates are
 * posted rather than applied at once.
 */
package cz.bribetor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import cz.zallavex.bribetor.full.R;

/**
 * The main list (MainFragment in ActivityAlpha, rows by RepetitionAdapter): every row action,
 * driven through the real views on reminders stored through RepItemStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainListTest {
    /**
     * One hour in milliseconds, which is also the step by which a skip moves the hourly reminders
     * made by add.
     */
    private static final long HOUR = 3600000L;
    /**
     * Large-screen qualifiers; with them the editor opens as a dialog over the list instead of
     * replacing it.
     */
    private static final String TABLET = "sw600dp-w600dp-h960dp";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this manager, so alarms() can read back every alarm the code under test
     * scheduled or cancelled.
     */
    private final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

    /** Stores an hourly reminder due in inMs. */
    private long add(String title, boolean enabled, long inMs, int counter, int limit, int remain) {
        return insert(new Reminder(0, enabled, title, System.currentTimeMillis() + inMs, 1, 1, false, "", false,
                -1, false, false, 0, 0, "", counter, 0, limit, remain));
    }

    /**
     * Each call opens its own store and closes it after the write, so the activity started later
     * reads a closed, complete database.
     */
    private long insert(Reminder reminder) {
        RepItemStore store = new RepItemStore(ctx);
        long id = store.insertItem(reminder);
        store.close();
        return id;
    }

    private Reminder stored(long id) {
        RepItemStore store = new RepItemStore(ctx);
        Reminder reminder = store.getItemById(id);
        store.close();
        return reminder;
    }

    /**
     * commit() writes synchronously, so the value is already saved when start() or applySettings()
     * reads the "sort" key.
     */
    private void sort(int sort) {
        ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("sort", sort).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityAlpha start() {
        ActivityAlpha activity = Robolectric.buildActivity(ActivityAlpha.class, new Intent(ctx, ActivityAlpha.class))
                .setup().visible().get();
        idle();
        return activity;
    }

    /**
     * Idling first lets pending adapter changes lay out, so the holder found for the position
     * shows current data.
     */
    private static View row(ActivityAlpha activity, int position) {
        idle();
        RecyclerView list = activity.findViewById(R.id.main_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each row() call idles again, so the titles come from a fully laid-out list in adapter order.
     */
    private static List<String> titles(ActivityAlpha activity) {
        idle();
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.main_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(text(row(activity, i), R.id.tv_title));
        return titles;
    }

    /** Reminder id -> trigger time of every scheduled alarm. */
    private Map<Long, Long> alarms() {
        // Keys come from the "id" extra of each alarm's saved intent, or -1 when it is absent; a
        // second alarm for the same id overwrites the first in the map.
        Map<Long, Long> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1), alarm.getTriggerAtMs());
        return alarms;
    }

    /** Long-presses a row, returns the entries its menu offers and picks the one named by pick (a string id, or 0). */
    private List<String> menu(ActivityAlpha activity, int position, int pick) {
        // Long-pressing the row's item layout opens a popup; its content is read as a ListView of
        // MenuItems.
        row(activity, position).findViewById(R.id.ll_item).performLongClick();
        idle();
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            offered.add(((MenuItem) entries.getAdapter().getItem(i)).getTitle().toString());
        // With pick 0 the menu is only read and left open; otherwise pick must be one of the
        // offered titles, and its entry is clicked at that index.
        if (pick != 0) {
            int index = offered.indexOf(ctx.getString(pick));
            entries.performItemClick(entries.getChildAt(index), index, 0);
            idle();
        }
        return offered;
    }

    private static Fragment editor(ActivityAlpha activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("edit");
    }

    @Test
    public void rowsShowTitleRepetitionCountdownSwitchAndIcons() {
        // Loud is enabled with its flag arguments set and remaining 3 of limit 5, while Quiet is
        // disabled with no flags. Enabled rows come first, so Loud is row 0.
        long loud = insert(new Reminder(0, true, "Loud", System.currentTimeMillis() + HOUR, 1, 1, true, "", false,
                2, true, true, 0, 0, "", 0, 0, 5, 3));
        add("Quiet", false, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        View row = row(activity, 0);
        assertEquals("Loud", text(row, R.id.tv_title));
        // Comparing against describe() ties the repetition text to the Reminder's own wording
        // instead of a fixed string.
        assertEquals(stored(loud).describe(ctx), text(row, R.id.tv_repetition));
        // With limit 5 and 3 remaining the row shows 3/5; after one is counted off it shows 4/5
        // (see the skip test), which matches limit minus remaining plus one.
        assertTrue(text(row, R.id.tv_countdown).endsWith(" 3/5"));
        assertTrue(((SwitchCompat) row.findViewById(R.id.sw_enabled)).isChecked());
        int[] icons = {R.id.iv_sound, R.id.iv_vibration, R.id.iv_insistent, R.id.iv_color};
        int[] drawables = {R.drawable.ic_volume_up_black_18dp, R.drawable.ic_vibration_black_18dp,
                R.drawable.ic_alarm_black_18dp, R.drawable.icc_bulb_green_black_18dp};
        View quiet = row(activity, 1);
        // Each icon slot shows its own drawable when the feature is on and the shared empty_18dp
        // drawable when it is off.
        for (int i = 0; i < icons.length; i++) {
            assertEquals(drawables[i], shadowOf(((ImageView) row.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.empty_18dp, shadowOf(((ImageView) quiet.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
        }
        assertEquals("", text(quiet, R.id.tv_countdown));
        assertFalse(((SwitchCompat) quiet.findViewById(R.id.sw_enabled)).isChecked());
    }

    @Test
    public void startSchedulesEveryEnabledReminder() {
        // Only enabled reminders are scheduled. The one with counter -2 is neither scheduled nor
        // listed, while the disabled one is still listed.
        long on = add("On", true, HOUR, 0, 0, 0);
        long limited = add("Limited", true, 2 * HOUR, 0, 5, 2);
        add("Off", false, HOUR, 0, 0, 0);
        add("Deleted", true, HOUR, -2, 0, 0);
        ActivityAlpha activity = start();
        Map<Long, Long> expected = new HashMap<>();
        expected.put(on, stored(on).getNextTime());
        expected.put(limited, stored(limited).getNextTime());
        // An exact map match also proves that nothing else was scheduled, at the times the stored
        // reminders report.
        assertEquals(expected, alarms());
        assertEquals(Arrays.asList("On", "Limited", "Off"), titles(activity));
    }

    @Test
    public void orderFollowsSortSettingWithEnabledFirst() {
        // Insert order B, C, A, D. B and A are enabled at 3h and 2h; C and D are disabled at 4h
        // and 1h.
        add("B", true, 3 * HOUR, 0, 0, 0);
        add("C", false, 4 * HOUR, 0, 0, 0);
        add("A", true, 2 * HOUR, 0, 0, 0);
        add("D", false, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        // With no sort saved yet, each group keeps insert order, and the enabled group comes
        // first.
        assertEquals(Arrays.asList("B", "A", "C", "D"), titles(activity));
        MainFragment list = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
        // In every expected order the enabled B and A come before the disabled C and D; only the
        // order inside each group changes with the setting. Sort 0 gives ascending titles.
        String[][] orders = {{"A", "B", "C", "D"}, {"B", "A", "D", "C"}, {"B", "A", "C", "D"},
                {"A", "B", "D", "C"}, {"A", "B", "D", "C"}, {"B", "A", "C", "D"}};
        for (int sort = 0; sort < orders.length; sort++) {
            sort(sort);
            // applySettings() re-reads the saved sort on the running fragment, with no restart.
            list.applySettings();
            assertEquals("sort " + sort, Arrays.asList(orders[sort]), titles(activity));
        }
    }

    @Test
    public void addButtonOpensEditorForNewReminderAndBackReturns() {
        add("Bravo", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        activity.findViewById(R.id.main_add).performClick();
        Fragment editor = editor(activity);
        assertFalse(editor.getArguments().getBoolean("isEdit"));
        // On the phone-size config the editor replaces the list, so its view is gone until back is
        // pressed.
        assertNull(activity.findViewById(R.id.main_list));
        activity.onBackPressed();
        assertNull(editor(activity));
        assertEquals(Arrays.asList("Bravo"), titles(activity));
    }

    @Test
    public void tapAndMenuEditOpenEditorOnReminder() {
        long alpha = add("Alpha", true, HOUR, 0, 0, 0);
        long bravo = add("Bravo", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        // Tapping row 1 opens the editor on that row's reminder (Bravo), not on the first one.
        row(activity, 1).findViewById(R.id.ll_item).performClick();
        Fragment editor = editor(activity);
        assertTrue(editor.getArguments().getBoolean("isEdit"));
        assertEquals(bravo, editor.getArguments().getLong("id"));
        activity.onBackPressed();
        menu(activity, 0, R.string.context_edit);
        assertEquals(alpha, editor(activity).getArguments().getLong("id"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletTapOpensEditorDialogOverList() {
        long bravo = add("Bravo", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        // On a tablet the editor is a showing dialog and the list fragment stays visible behind
        // it.
        row(activity, 0).findViewById(R.id.ll_item).performClick();
        DialogFragment editor = (DialogFragment) editor(activity);
        assertTrue(editor.getDialog().isShowing());
        assertEquals(bravo, editor.getArguments().getLong("id"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletEditorSaveReloadsList() {
        add("Bravo", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        activity.findViewById(R.id.main_add).performClick();
        ((DialogFragment) editor(activity)).getDialog().findViewById(R.id.filter_editor_save_button).performClick();
        assertEquals(Arrays.asList("Bravo", ctx.getString(R.string.name_default)), titles(activity));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void closingSettingsReappliesSort() {
        add("B", true, HOUR, 0, 0, 0);
        add("A", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        assertEquals(Arrays.asList("B", "A"), titles(activity));
        // The sort changes while the activity runs; cancelling the settings dialog opened from the
        // drawer is what must make the list re-apply it, turning B, A into A, B.
        sort(0);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().cancel();
        assertEquals(Arrays.asList("A", "B"), titles(activity));
    }

    @Test
    public void switchTogglesReminderAlarmAndMovesRow() {
        // Sort 0 orders titles ascending within each group: Alpha, Bravo enabled, then Delta
        // disabled.
        sort(0);
        add("Delta", false, HOUR, 0, 0, 0);
        add("Bravo", true, HOUR, 0, 0, 0);
        long alpha = add("Alpha", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        row(activity, 0).findViewById(R.id.sw_enabled).performClick();
        assertFalse(stored(alpha).isEnabled());
        assertFalse(alarms().containsKey(alpha));
        // Disabling Alpha moves it into the disabled group, ahead of Delta by title; enabling it
        // again moves it back to the top.
        assertEquals(Arrays.asList("Bravo", "Alpha", "Delta"), titles(activity));
        row(activity, 1).findViewById(R.id.sw_enabled).performClick();
        assertTrue(stored(alpha).isEnabled());
        // Re-enabling schedules the alarm at whatever next time was stored after the toggle.
        assertEquals(Long.valueOf(stored(alpha).getNextTime()), alarms().get(alpha));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Delta"), titles(activity));
    }

    @Test
    public void menuDisableAndEnableToggleReminder() {
        long alpha = add("Alpha", true, HOUR, 0, 0, 0);
        add("Bravo", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        List<String> offered = menu(activity, 0, R.string.context_disable);
        assertFalse(offered.contains(ctx.getString(R.string.context_enable)));
        assertFalse(stored(alpha).isEnabled());
        assertFalse(alarms().containsKey(alpha));
        assertEquals(Arrays.asList("Bravo", "Alpha"), titles(activity));
        // Once disabled, Alpha sits at row 1. Its menu then offers Enable in place of Disable,
        // with no Skip entry.
        offered = menu(activity, 1, R.string.context_enable);
        assertEquals(Arrays.asList(ctx.getString(R.string.context_edit), ctx.getString(R.string.context_enable),
                ctx.getString(R.string.context_delete)), offered);
        assertTrue(stored(alpha).isEnabled());
        assertEquals(Long.valueOf(stored(alpha).getNextTime()), alarms().get(alpha));
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(activity));
    }

    @Test
    public void menuDeleteRemovesRowReminderAndAlarm() {
        long alpha = add("Alpha", true, HOUR, 0, 0, 0);
        add("Bravo", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        menu(activity, 0, R.string.context_delete);
        assertNull(stored(alpha));
        assertFalse(alarms().containsKey(alpha));
        assertEquals(Arrays.asList("Bravo"), titles(activity));
    }

    /**
     * The deleted row's view is still attached while its removal plays out.
     */
    @Test
    public void switchOfARowStillFadingOutAfterDeleteIsIgnored() {
        add("Alpha", true, HOUR, 0, 0, 0);
        long bravo = add("Bravo", true, HOUR, 0, 0, 0);
        ActivityAlpha activity = start();
        View removed = row(activity, 0);
        List<String> offered = menu(activity, 0, 0);
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int delete = offered.indexOf(ctx.getString(R.string.context_delete));
        // Delete is clicked by hand here, so the switch below is pressed before the looper runs
        // the list update.
        entries.performItemClick(entries.getChildAt(delete), delete, 0);
        // tapped before the list lays out again
        removed.findViewById(R.id.sw_enabled).performClick();
        // The stale switch click must neither toggle Bravo, which now holds position 0, nor bring
        // Alpha back.
        assertEquals(Arrays.asList("Bravo"), titles(activity));
        assertTrue(stored(bravo).isEnabled());
    }

    @Test
    public void deleteWhileNotificationShowsNegatesCounter() {
        // A reminder with counter 2 is deleted by negating the counter to -2, not by removing the
        // record: it stays stored but unscheduled and unlisted, like the -2 case in the scheduling
        // test.
        long shown = add("Shown", true, HOUR, 2, 0, 0);
        ActivityAlpha activity = start();
        menu(activity, 0, R.string.context_delete);
        assertEquals(-2, stored(shown).getRepeatCount());
        assertFalse(alarms().containsKey(shown));
        assertEquals(Arrays.asList(), titles(activity));
    }

    @Test
    public void skipMovesOneRepetitionOnAndReschedules() {
        // Sort 4 puts the earlier next time first: Alpha at +1h is ahead of Bravo at +1.5h until
        // the skip moves it to +2h.
        sort(4);
        long alpha = add("Alpha", true, HOUR, 0, 0, 0);
        add("Bravo", true, HOUR + HOUR / 2, 0, 0, 0);
        ActivityAlpha activity = start();
        long before = stored(alpha).getNextTime();
        String countdown = text(row(activity, 0), R.id.tv_countdown);
        menu(activity, 0, R.string.context_skip);
        assertEquals(before + HOUR, stored(alpha).getNextTime());
        // Without a limit the remaining count stays 0 after a skip.
        assertEquals(0, stored(alpha).getLimitRemain());
        assertEquals(Long.valueOf(before + HOUR), alarms().get(alpha));
        assertEquals(Arrays.asList("Bravo", "Alpha"), titles(activity));
        // The countdown text is rebuilt for the moved row, so it differs from the text read before
        // the skip.
        assertNotEquals(countdown, text(row(activity, 1), R.id.tv_countdown));
    }

    @Test
    public void skipWithLimitCountsOneOffWhileMoreThanOneRemains() {
        long limited = add("Limited", true, HOUR, 0, 5, 3);
        ActivityAlpha activity = start();
        long before = stored(limited).getNextTime();
        menu(activity, 0, R.string.context_skip);
        // Worked case: remaining 3 of 5 drops to 2 and the time moves one hour on; a second skip
        // leaves 1, after which Skip is no longer offered.
        assertEquals(2, stored(limited).getLimitRemain());
        assertEquals(before + HOUR, stored(limited).getNextTime());
        assertEquals(Long.valueOf(before + HOUR), alarms().get(limited));
        assertTrue(text(row(activity, 0), R.id.tv_countdown).endsWith(" 4/5"));
        menu(activity, 0, R.string.context_skip);
        assertEquals(1, stored(limited).getLimitRemain());
        assertFalse(menu(activity, 0, 0).contains(ctx.getString(R.string.context_skip)));
    }

    @Test
    public void firedAlarmRefreshesRow() {
        long limited = add("Limited", true, HOUR, 0, 5, 3);
        ActivityAlpha activity = start();
        assertTrue(text(row(activity, 0), R.id.tv_countdown).endsWith(" 3/5"));
        // Only one reminder is enabled, so the sole scheduled alarm is the one for it.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).getScheduledAlarms().get(0));
        idle();
        assertEquals(2, stored(limited).getLimitRemain());
        // The fired alarm counts one off the stored limit (3 to 2), and the visible row reflects
        // it without restarting the activity.
        assertTrue(text(row(activity, 0), R.id.tv_countdown).endsWith(" 4/5"));
    }
}
