/*
 * Robolectric tests that run EditorFragment inside ActivityAlpha as a user does: a new reminder
 * from the add button, a stored one from the list, or one opened alone through the "alpha" and
 * "id" extras. They type, tap rows, pick in the fragment's child dialogs ("datetime",
 * "repetition", "limit", "web", "loading", "application") and save, delete or cancel. Results are
 * read back from the RepItemStore, the AlarmManager shadow's scheduled alarms and the notification
 * channels. Each test has its own store, closed after it. start and findEditor fill the activity,
 * editor and ed fields that the view helpers read, so they run before those helpers. The last test
 * checks RepetitionFormatter's texts directly.
 */
package cz.bribetor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import cz.zallavex.bribetor.full.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The editor as a user runs it from ActivityAlpha: open, type, tap, pick in its dialogs, save. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The date format the tests expect the editor's start-time row to use.
     */
    private static final int DATE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
    /**
     * The default notification sound's URI; the fixture reminders use it as their melody, and the
     * picker must open on it for a new reminder.
     */
    private static final String TONE = "content://settings/system/notification_sound";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current minute, cut to whole minutes, plus two hours, in milliseconds. Example: at
     * 10:37:20 it is 12:37:00.000, so stored, scheduled and formatted times compare exactly.
     */
    private final long later = (System.currentTimeMillis() / 60000L + 120) * 60000L;
    /**
     * JUnit creates a new instance for each test, so each test opens a new store on the shared
     * application database.
     */
    private final RepItemStore db = new RepItemStore(app);
    private ActivityAlpha activity;
    private EditorFragment editor;
    private View ed;

    @Before
    public void playableRingtones() {
        // a device has playable tones, Robolectric's MediaPlayer none unless told
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void closeStore() {
        db.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Reminder reminder(String title) {
        // A reminder due at later that the editor shows as "3 hours" and "5 times", with colour 4
        // and TONE as its melody.
        return new Reminder(0, true, title, later, 3, 1, true, TONE, false, 4, true, false, -1, 0, null, 0, 0, 5, 5);
    }

    private long store(Reminder r) {
        // The new row id is written back into the reminder so that it can be scheduled or looked
        // up later.
        r.setId(db.insertItem(r));
        return r.getId();
    }

    private List<Reminder> stored() {
        return db.getAllItems(2, true);
    }

    private Reminder stored(long id) {
        return db.getItemById(id);
    }

    private ScheduledAlarm alarmFor(long id) {
        // Scans every scheduled alarm for a PendingIntent to ReceiverAlarm carrying this id; null
        // means no alarm is scheduled for the reminder.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(ReceiverAlarm.class.getName()) && i.getLongExtra("id", -1) == id)
                return a;
        }
        return null;
    }

    private ActivityController<ActivityAlpha> start(Intent intent) {
        ActivityController<ActivityAlpha> controller = Robolectric.buildActivity(ActivityAlpha.class, intent).setup().visible();
        // Keeps the activity for the helpers; a restored activity replaces it directly.
        activity = controller.get();
        idle();
        return controller;
    }

    private void findEditor() {
        // The editor is the fragment tagged "edit"; its root view is what the view helpers search.
        editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
        ed = editor.getView();
    }

    private ActivityController<ActivityAlpha> openNew() {
        ActivityController<ActivityAlpha> controller = start(new Intent());
        activity.findViewById(R.id.main_add).performClick();
        idle();
        findEditor();
        return controller;
    }

    private void openRow(int position) {
        ((RecyclerView) activity.findViewById(R.id.main_list)).getChildAt(position).performClick();
        idle();
        findEditor();
    }

    private void tap(int id) {
        ed.findViewById(id).performClick();
        idle();
    }

    /** Taps the row that holds the view, as the rows take the taps. */
    private void tapRow(int id) {
        ((View) ed.findViewById(id).getParent()).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) ed.findViewById(id)).getText().toString();
    }

    private int vis(int id) {
        return ed.findViewById(id).getVisibility();
    }

    private void type(String title) {
        ((EditText) ed.findViewById(R.id.editor_title)).setText(title);
    }

    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean checked(int id) {
        return ((CompoundButton) ed.findViewById(id)).isChecked();
    }

    private Dialog dialog(String tag) {
        // Editor dialogs are child fragments; null once the fragment has been removed, even though
        // its dialog may have been shown.
        DialogFragment f = (DialogFragment) editor.getChildFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    private void pickAction(int position) {
        tapRow(R.id.editor_text_action);
        // The action row opens a popup list; going by the tests, entry 0 is Dismiss, 1 opens an
        // app and 2 opens a web page.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(position), position, menu.getAdapter().getItemId(position));
        idle();
    }

    private void pickDateTime(int year, int month, int day, int hour, int minute) {
        tapRow(R.id.editor_text_from);
        Dialog d = dialog("datetime");
        ((DatePicker) d.findViewById(R.id.datetime_datePicker)).updateDate(year, month, day);
        TimePicker t = d.findViewById(R.id.datetime_timePicker);
        t.setHour(hour);
        t.setMinute(minute);
        // The dialog's OK view commits date and time together; the row then shows them or a
        // warning when they are in the past.
        d.findViewById(R.id.datetime_ok).performClick();
        idle();
    }

    private void addLauncherApp(String pkg, String label) {
        // Registers an activity for MAIN/LAUNCHER, so that querying launchable apps returns it
        // with the given label.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = pkg;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /** Holds the background work of AsyncTasks until the test runs it. */
    private static List<Runnable> holdBackground() {
        List<Runnable> background = new ArrayList<>();
        // Background work is queued in the list instead of being run, so a test can look at the
        // waiting state first.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        return background;
    }

    private static void run(List<Runnable> background) {
        // Running the held work and then idling lets the results posted back to the main thread
        // reach the editor.
        for (Runnable r : background)
            r.run();
        idle();
    }

    private static long time(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the value equals a picked time to the
        // millisecond, in the local time zone.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void newReminderIsStoredAndScheduled() {
        openNew();
        assertEquals("Unlimited", text(R.id.editor_text_limit));
        // A new reminder without stored defaults starts unlimited and repeating daily.
        assertEquals("1 day", text(R.id.editor_text_recurrence));
        type("Water plants");
        pickDateTime(2099, 5, 1, 9, 15);
        tap(R.id.filter_editor_save_button);

        Reminder r = stored().get(0);
        assertEquals("Water plants", r.getTitle());
        assertEquals(time(2099, 5, 1, 9, 15), r.getNextTime());
        assertTrue(r.isMelodyEnabled() && r.isVibrate() && r.getColor() == 2 && r.getPersistent() == -1);
        // The alarm is set for exactly the stored next time.
        assertEquals(r.getNextTime(), alarmFor(r.getId()).getTriggerAtMs());
        // back on the list, which shows the new row
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("edit"));
        assertEquals("Water plants", ((TextView) ((RecyclerView) activity.findViewById(R.id.main_list))
                .getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void newReminderStartsFromDefaults() {
        // Every default is set away from its fallback, so the form shows they were read.
        app.getSharedPreferences("Defaults", 0).edit().putInt("limit", 4).putBoolean("sound", false)
                .putInt("color", -1).putBoolean("vibrate", false).putBoolean("insistent", true)
                .putBoolean("sys_alarm", true).putInt("persistent", 2).commit();
        openNew();
        assertEquals("4 times", text(R.id.editor_text_limit));
        assertFalse(checked(R.id.editor_switch_sound) || checked(R.id.editor_switch_vibrate));
        // With sound off, the melody row is hidden; with insistent on, the system-alarm row is
        // shown.
        assertEquals(View.GONE, vis(R.id.editor_item_melody));
        assertEquals(View.VISIBLE, vis(R.id.editor_item_system_alarm));
        assertTrue(checked(R.id.editor_switch_insistent) && checked(R.id.editor_switch_system_alarm) && checked(R.id.editor_switch_persistent));
        long before = System.currentTimeMillis();
        tap(R.id.filter_editor_save_button);

        Reminder r = stored().get(0);
        // a blank title takes the default name, "from now" is one repetition (a day) on
        assertEquals("Reminder", r.getTitle());
        // The bounds come from clock readings taken before and after saving, so the check holds
        // whenever the save runs in between.
        assertTrue(r.getNextTime() >= before + DateUtils.DAY_IN_MILLIS && r.getNextTime() <= System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        assertTrue(r.getLimit() == 4 && r.getLimitRemain() == 4 && r.getColor() == -1 && r.getPersistent() == 2);
        assertFalse(r.isMelodyEnabled() || r.isVibrate());
        assertTrue(r.isAlphaWindow() && r.isAlphaEnabled());
        // insistent with system alarm: an alarm clock whose show intent opens the next one
        ScheduledAlarm alarm = alarmFor(r.getId());
        assertNotNull(alarm.getAlarmClockInfo());
        // The alarm clock's show intent carries alpha 2.
        assertEquals(2, shadowOf(alarm.showIntent).getSavedIntent().getIntExtra("alpha", 0));
    }

    @Test
    public void dateTimeDialogWarnsOfPastTimeAndNowResets() {
        openNew();
        pickDateTime(2020, 0, 5, 7, 30);
        assertEquals(DateUtils.formatDateTime(app, time(2020, 0, 5, 7, 30), DATE_FLAGS), text(R.id.editor_text_from));
        // A start in the past is shown with a warning.
        assertEquals(View.VISIBLE, vis(R.id.editor_from_warning));

        tapRow(R.id.editor_text_from);
        // Reopening the dialog starts it on the picked date.
        assertEquals(2020, ((DatePicker) dialog("datetime").findViewById(R.id.datetime_datePicker)).getYear());
        dialog("datetime").findViewById(R.id.datetime_now).performClick();
        idle();
        assertEquals("Now", text(R.id.editor_text_from));
        tap(R.id.filter_editor_save_button);
        // "Now" plus the default daily repetition puts the first time after the save.
        assertTrue(stored().get(0).getNextTime() > System.currentTimeMillis());
    }

    @Test
    public void repeatDialogSetsRepetition() {
        openNew();
        tapRow(R.id.editor_text_recurrence);
        AlertDialog d = (AlertDialog) dialog("repetition");
        // Scale 2 is the day unit of the default "1 day".
        assertEquals(2, ((NumberPicker) d.findViewById(R.id.scale_picker)).getValue());
        ((NumberPicker) d.findViewById(R.id.amount_picker)).setValue(2);
        ((NumberPicker) d.findViewById(R.id.scale_picker)).setValue(3);
        ((NumberPicker) d.findViewById(R.id.secondary_picker)).setValue(4);
        press(d, AlertDialog.BUTTON_POSITIVE);
        // Scale 3 is weeks, and the secondary amount is then in days: 2 weeks and 4 days.
        assertEquals("2 weeks and 4 days", text(R.id.editor_text_recurrence));
        tap(R.id.filter_editor_save_button);
        Reminder r = stored().get(0);
        assertTrue(r.getAmount() == 2 && r.getUnit() == 3 && r.getSecondaryAmount() == 4);
    }

    @Test
    public void repeatAmountTypedIntoThePickerIsTaken() {
        openNew();
        tapRow(R.id.editor_text_recurrence);
        AlertDialog d = (AlertDialog) dialog("repetition");
        NumberPicker amount = d.findViewById(R.id.amount_picker);
        // The picker's inner EditText takes the typed "15"; the dialog must read it although
        // setValue was never called.
        for (int i = 0; i < amount.getChildCount(); i++)
            if (amount.getChildAt(i) instanceof EditText) {
                amount.getChildAt(i).requestFocus();
                ((EditText) amount.getChildAt(i)).setText("15");
            }
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("15 days", text(R.id.editor_text_recurrence));
    }

    @Test
    public void fromNowIsOneCalendarIntervalOn() {
        openNew();
        tapRow(R.id.editor_text_recurrence);
        AlertDialog d = (AlertDialog) dialog("repetition");
        ((NumberPicker) d.findViewById(R.id.amount_picker)).setValue(2);
        ((NumberPicker) d.findViewById(R.id.scale_picker)).setValue(4);
        press(d, AlertDialog.BUTTON_POSITIVE);
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 2);
        tap(R.id.filter_editor_save_button);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, 2);
        long next = stored().get(0).getNextTime();
        assertTrue(next >= first.getTimeInMillis() && next <= last.getTimeInMillis());
    }

    @Test
    public void limitFromSeekBarAndDialog() {
        openNew();
        SeekBar bar = ed.findViewById(R.id.editor_seekbar_limit);
        for (int i = 0; i < 5; i++)
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("5 times", text(R.id.editor_text_limit));
        tap(R.id.limit_edit_button);
        AlertDialog d = (AlertDialog) dialog("limit");
        NumberPicker picker = d.findViewById(R.id.limit_picker);
        // Five key steps give 5, which the limit dialog opens on; picking 1 reads "Once" and moves
        // the bar to 1.
        assertEquals(5, picker.getValue());
        picker.setValue(1);
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Once", text(R.id.editor_text_limit));
        assertEquals(1, bar.getProgress());
        tap(R.id.filter_editor_save_button);
        assertEquals(1, stored().get(0).getLimit());
    }

    @Test
    public void webAddressDialogSetsTrimmedAddress() {
        openNew();
        pickAction(2);
        AlertDialog d = (AlertDialog) dialog("web");
        ((EditText) d.findViewById(R.id.dialog_act_web_edit)).setText("  https://example.org/a  ");
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Open web page https://example.org/a", text(R.id.editor_text_action));
        pickAction(2);
        // Reopening the dialog shows the stored address; the negative button keeps it.
        assertEquals("https://example.org/a", ((EditText) dialog("web").findViewById(R.id.dialog_act_web_edit)).getText().toString());
        press(dialog("web"), AlertDialog.BUTTON_NEGATIVE);
        tap(R.id.filter_editor_save_button);
        Reminder r = stored().get(0);
        assertEquals(2, r.getAction());
        assertEquals("https://example.org/a", r.getContent());
    }

    @Test
    public void appChooserListsLaunchableAppsLoadedBehindWaitDialog() {
        List<Runnable> background = holdBackground();
        addLauncherApp("org.example.zeta", "Zeta");
        addLauncherApp("org.example.alpha", "alpha notes");
        openNew();
        pickAction(1);
        // While the app list loads in the held background work, the wait dialog shows; it is gone
        // once the work has run.
        assertTrue(dialog("loading").isShowing());
        run(background);
        assertNull(dialog("loading"));
        ListView apps = ((AlertDialog) dialog("application")).getListView();
        // sorted by label, case ignored (the app itself is launchable too)
        assertEquals("alpha notes", apps.getAdapter().getItem(0).toString());
        assertEquals("Zeta", apps.getAdapter().getItem(apps.getAdapter().getCount() - 1).toString());
        shadowOf(apps).performItemClick(0);
        idle();
        assertEquals("Open app alpha notes", text(R.id.editor_text_action));
        tap(R.id.filter_editor_save_button);
        Reminder r = stored().get(0);
        assertEquals(1, r.getAction());
        // An app is stored as package name and label joined by "<><>".
        assertEquals("org.example.alpha<><>alpha notes", r.getContent());
    }

    @Test
    public void appChooserOutlivesSavedStateWhenTheAppGoesToTheBackground() {
        List<Runnable> background = holdBackground();
        addLauncherApp("org.example.alpha", "alpha notes");
        ActivityController<ActivityAlpha> c = openNew();
        pickAction(1);
        run(background);
        // the system keeps the saved state as a parcel
        Bundle saved = new Bundle();
        c.pause().saveInstanceState(saved).stop();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        c.destroy();
        // The restored activity must show the chooser again with a working list.
        activity = Robolectric.buildActivity(ActivityAlpha.class, new Intent()).setup(restored).visible().get();
        idle();
        findEditor();
        ListView apps = ((AlertDialog) dialog("application")).getListView();
        shadowOf(apps).performItemClick(0);
        idle();
        assertEquals("Open app alpha notes", text(R.id.editor_text_action));
    }

    @Test
    public void waitDialogCancelAbandonsAppList() {
        List<Runnable> background = holdBackground();
        openNew();
        pickAction(1);
        // Cancelling the wait dialog abandons the load: when the background work finishes later,
        // no chooser shows and the action stays Dismiss.
        press(dialog("loading"), AlertDialog.BUTTON_NEGATIVE);
        run(background);
        assertNull(dialog("loading"));
        assertNull(dialog("application"));
        assertEquals("Dismiss", text(R.id.editor_text_action));
    }

    @Test
    public void melodyPickerResultAndLedColourReachEditor() {
        // Granting storage access lets the melody row start the ringtone picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openNew();
        tap(R.id.editor_item_melody);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(Uri.parse(TONE), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        Uri picked = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        idle();
        // The picked tone is registered as playable (see playableRingtones), so its title appears
        // instead of the not-available text.
        assertFalse(text(R.id.editor_text_melody).equals("Melody not available"));
        tap(R.id.led_red);
        tap(R.id.filter_editor_save_button);
        Reminder r = stored().get(0);
        assertEquals(picked.toString(), r.getMelody());
        // Red is stored as colour 5.
        assertEquals(5, r.getColor());
    }

    @Test
    public void notificationSwitchesAreStored() {
        openNew();
        tapRow(R.id.editor_switch_sound);
        // Turning sound off hides the melody row; turning the LED off hides the system-alarm row
        // until insistent is turned on.
        assertEquals(View.GONE, vis(R.id.editor_item_melody));
        tapRow(R.id.editor_switch_vibrate);
        tap(R.id.led_switch);
        assertEquals(View.GONE, vis(R.id.editor_item_system_alarm));
        tapRow(R.id.editor_switch_insistent);
        assertEquals(View.VISIBLE, vis(R.id.editor_item_system_alarm));
        tap(R.id.editor_item_system_alarm);
        tapRow(R.id.editor_switch_persistent);
        tap(R.id.filter_editor_save_button);
        Reminder r = stored().get(0);
        assertFalse(r.isMelodyEnabled() || r.isVibrate());
        // With the LED off, colour is stored as -1 and persistent as 2; insistent with system
        // alarm sets an alarm clock.
        assertTrue(r.getColor() == -1 && r.getPersistent() == 2 && r.isAlphaWindow() && r.isAlphaEnabled());
        assertNotNull(alarmFor(r.getId()).getAlarmClockInfo());
    }

    @Test
    public void editFromListShowsStoredValuesAndSaveUpdates() {
        Reminder r = reminder("Stretch");
        r.setAction(1);
        r.setContent("org.example.alpha<><>alpha notes");
        long id = store(r);
        start(new Intent());
        openRow(0);
        assertEquals("Stretch", text(R.id.editor_title));
        assertEquals(DateUtils.formatDateTime(app, later, DATE_FLAGS), text(R.id.editor_text_from));
        assertEquals("3 hours", text(R.id.editor_text_recurrence));
        assertEquals("5 times", text(R.id.editor_text_limit));
        assertEquals("Open app alpha notes", text(R.id.editor_text_action));
        type("Stretch more");
        // Choosing Dismiss clears the stored app content to null.
        pickAction(0);
        assertEquals("Dismiss", text(R.id.editor_text_action));
        tap(R.id.filter_editor_save_button);

        Reminder s = stored(id);
        assertEquals("Stretch more", s.getTitle());
        assertEquals(0, s.getAction());
        assertNull(s.getContent());
        // Saving updates the same record instead of adding one; the alarm stays at later and the
        // list comes back.
        assertEquals(1, stored().size());
        assertEquals(later, alarmFor(id).getTriggerAtMs());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("main").getView());
    }

    @Test
    public void standaloneEditorSwitchedOffCancelsAlarm() {
        Reminder r = reminder("Pills");
        long id = store(r);
        NotificationBuilder nb = new NotificationBuilder(app);
        nb.setReminder(r);
        nb.scheduleAlarm();
        // alpha 1 with the id opens the editor alone on that reminder.
        start(new Intent().putExtra("alpha", 1).putExtra("id", id));
        findEditor();
        assertTrue(checked(R.id.editor_bar_switch_active));
        tap(R.id.editor_bar_item_active);
        assertFalse(checked(R.id.editor_bar_switch_active));
        tap(R.id.filter_editor_save_button);
        assertFalse(stored(id).isEnabled());
        assertNull(alarmFor(id));
        // After saving, the main list takes the content area.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.app_content) instanceof MainFragment);
    }

    @Test
    public void deleteRemovesReminderOrMarksOneWhoseNotificationShows() {
        long plain = store(reminder("Plain"));
        Reminder r = reminder("Shown");
        // A repeat count of 2 marks a reminder whose notification is showing; deleting it marks it
        // -2 instead of removing it.
        r.setRepeatCount(2);
        long shown = store(r);
        start(new Intent());
        assertNotNull(alarmFor(plain));
        openRow(0);
        tap(R.id.filter_editor_delete_button);
        assertNull(stored(plain));
        assertNull(alarmFor(plain));
        // After the first delete, the list's first row is the shown reminder.
        openRow(0);
        tap(R.id.filter_editor_delete_button);
        assertEquals(-2, stored(shown).getRepeatCount());
        assertNull(alarmFor(shown));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("edit"));
    }

    @Test
    public void cancelLeavesReminderUnchanged() {
        long id = store(reminder("Keep"));
        start(new Intent());
        openRow(0);
        type("Changed");
        tap(R.id.led_white);
        tap(R.id.filter_editor_cancel_button);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("edit"));
        Reminder r = stored(id);
        // Cancel drops the typed title and the LED colour; the record keeps its title, colour 4
        // and time.
        assertTrue(r.getTitle().equals("Keep") && r.getColor() == 4 && r.getNextTime() == later);
    }

    @Test
    public void channelPartShowsChannelAndAsksBeforeOpeningItsSettings() {
        Reminder r = reminder("Stretch");
        long id = store(r);
        // Once a reminder has a channel, its row shows the channel part instead of the setup
        // switches.
        AlarmScheduler.createGroupedChannel(app, "rep.ntf." + id, r);
        start(new Intent());
        openRow(0);
        assertEquals(View.GONE, vis(R.id.ntf_setup));
        assertEquals(View.VISIBLE, vis(R.id.ntf_channel));
        assertEquals(View.GONE, vis(R.id.iv_channel_state));
        assertFalse(text(R.id.tv_channel_melody).isEmpty());

        // Without unsaved edits, the channel row opens the system's settings for that channel at
        // once.
        tap(R.id.ntf_channel);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("rep.ntf." + id, settings.getStringExtra("android.provider.extra.CHANNEL_ID"));

        type("Stretch more");
        // With unsaved edits, it asks first. Yes saves, renames the channel to the new title and
        // then opens the settings.
        tap(R.id.ntf_channel);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Save the changes first?", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Stretch more", stored(id).getTitle());
        assertEquals("Stretch more", notifications()
                .getNotificationChannel("rep.ntf." + id).getName().toString());
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void blockedChannelShowsWarning() {
        Reminder r = reminder("Muted");
        long id = store(r);
        AlarmScheduler.createGroupedChannel(app, "rep.ntf." + id, r);
        // With the app's notifications blocked, the row shows the warning icon and no melody text.
        shadowOf(notifications()).setNotificationsEnabled(false);
        start(new Intent());
        openRow(0);
        assertEquals(View.VISIBLE, vis(R.id.iv_channel_state));
        assertEquals("", text(R.id.tv_channel_melody));
    }

    @Test
    public void channelSoundThatCannotBeOpenedShowsMelodyNotAvailable() {
        String gone = "content://media/external/audio/media/404";
        DataSource unreadable = DataSource.toDataSource(app, Uri.parse(gone));
        // Only the reminder's sound fails to open; every other source plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(unreadable) ? null : new ShadowMediaPlayer.MediaInfo());
        Reminder r = reminder("Gone");
        r.setMelody(gone);
        long id = store(r);
        AlarmScheduler.createGroupedChannel(app, "rep.ntf." + id, r);
        start(new Intent());
        openRow(0);
        assertEquals("Melody not available", text(R.id.tv_channel_melody));
        // turned insistent, the form's switches take the channel's values
        tapRow(R.id.editor_switch_insistent);
        assertEquals("Melody not available", text(R.id.editor_text_melody));
    }

    @Test
    public void standaloneInsistentTurnedNormalAndSwitchedOffIsStoredDisabled() {
        Reminder r = reminder("Loud");
        r.setAlphaWindow(true);
        long old = store(r);
        start(new Intent().putExtra("alpha", 1).putExtra("id", old));
        findEditor();
        tapRow(R.id.editor_switch_insistent);
        tap(R.id.editor_bar_item_active);
        tap(R.id.filter_editor_save_button);
        // Turning an insistent reminder normal stores a new record; here it is switched off as
        // well, so it is disabled and has no alarm.
        assertNull(stored(old));
        Reminder s = db.getAllItems(2, false).get(0);
        assertFalse(s.isAlphaWindow() || s.isEnabled());
        assertNull(alarmFor(s.getId()));
    }

    @Test
    public void insistentTurnedOnTakesTheChannelSoundOrKeepsTheRecordsWithoutAChannel() {
        Reminder r = reminder("Channel");
        // The record keeps TONE while its channel gets another sound, as if the user had changed
        // it there.
        long channel = store(r);
        // the user picked another sound in the channel's settings
        r.setMelody("content://media/internal/audio/media/12");
        AlarmScheduler.createGroupedChannel(app, "rep.ntf." + channel, r);
        long fresh = store(reminder("Not yet fired"));
        start(new Intent());
        openRow(0);
        tapRow(R.id.editor_switch_insistent);
        tap(R.id.filter_editor_save_button);
        // Turning insistent on takes the channel's sound into the record.
        assertEquals("content://media/internal/audio/media/12", stored(channel).getMelody());

        openRow(1);
        tapRow(R.id.editor_switch_insistent);
        // Without a channel, the form keeps the record's own values, so sound, vibrate and colour
        // 4 stay.
        assertTrue(checked(R.id.editor_switch_sound) && checked(R.id.editor_switch_vibrate));
        tap(R.id.filter_editor_save_button);
        Reminder s = stored(fresh);
        assertTrue(s.isAlphaWindow() && s.isMelodyEnabled() && s.isVibrate() && s.getColor() == 4);
    }

    @Test
    public void insistentReminderTurnedNormalIsStoredAnew() {
        Reminder r = reminder("Loud");
        r.setAlphaWindow(true);
        long old = store(r);
        start(new Intent());
        openRow(0);
        // opened as insistent, the form's switches show instead of the channel
        assertEquals(View.VISIBLE, vis(R.id.ntf_setup));
        tapRow(R.id.editor_switch_insistent);
        tap(R.id.filter_editor_save_button);
        // Turned normal, the reminder is stored under a new id, with its title kept, and is
        // scheduled.
        assertNull(stored(old));
        Reminder s = stored().get(0);
        assertEquals("Loud", s.getTitle());
        assertFalse(s.isAlphaWindow());
        assertNotNull(alarmFor(s.getId()));
    }

    @Test
    public void limitAndRepetitionTexts() {
        // Limit labels: 0 is Unlimited, 1 is Once, otherwise the count of times.
        assertEquals("Unlimited", RepetitionFormatter.getLimitLabel(0, app));
        assertEquals("Once", RepetitionFormatter.getLimitLabel(1, app));
        assertEquals("12 times", RepetitionFormatter.getLimitLabel(12, app));
        // Units as used here: 0 minutes, 4 months, 5 years. The secondary amount is seconds after
        // minutes and weeks after months.
        assertEquals("1 year", RepetitionFormatter.formatInterval(1, 5, 0, app, true));
        assertEquals("5 minutes", RepetitionFormatter.formatInterval(5, 0, 0, app, false));
        assertEquals("1 minute and 30 seconds", RepetitionFormatter.formatInterval(1, 0, 30, app, false));
        assertEquals("2 months and 1 week", RepetitionFormatter.formatInterval(2, 4, 1, app, false));
        // The short form abbreviates: 2 months and 3 weeks read "2mo 3w".
        assertEquals("2mo 3w", RepetitionFormatter.formatInterval(2, 4, 3, app, true));
        // A unit of 9 formats as an empty text.
        assertEquals("", RepetitionFormatter.formatInterval(2, 9, 0, app, false));
    }
}
