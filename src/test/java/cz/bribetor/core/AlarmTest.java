/*
 * Robolectric tests that store reminders, schedule them through NotificationBuilder, fire the
 * scheduled alarm, and then check the stored row, the posted notification, the next alarm and the
 * countdown broadcast. Helpers open a short-lived RepItemStore for each read or write. They find a
 * reminder's alarm by the "id" extra in its pending intent, and they inflate the notification's
 * remote view so its buttons can be read and clicked. Every fire or click is followed by idling
 * the main looper, so queued broadcasts and receivers finish before the assertions run. Later
 * tests drive the insistent alarm screen, the boot and package-replaced broadcasts, and the system
 * alarm-clock show intent.
 */
package cz.bribetor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cz.zallavex.bribetor.full.R;

/**
 * Alarms firing and what follows: reminders stored through RepItemStore, scheduled by NotificationBuilder,
 * fired through ShadowAlarmManager; the notification's own pending intents (custom view clicks, delete intent)
 * drive the receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * One minute in milliseconds; every offset is built from it, for example 30 * MIN = 1,800,000
     * ms, the interval of reminder().
     */
    private static final long MIN = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notes;
    /**
     * Collects every UPDATE_COUNTDOWN local broadcast; JUnit creates a new instance for each test,
     * so the list starts empty each time.
     */
    private final List<Intent> countdowns = new ArrayList<>();

    @Before
    public void setUp() {
        // The wake lock is static, so it is cleared before each test; otherwise the held and null
        // assertions could see a lock left by an earlier test.
        WakeLockHolder.wakeLock = null;
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notes = shadowOf(manager());
        // Listens on the same LocalBroadcastManager the app uses; the first test expects the fired
        // reminder's id in the first broadcast received.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { countdowns.add(i); }
        }, new IntentFilter("UPDATE_COUNTDOWN"));
    }

    /** Every 30 minutes, green light, not pinned, no action. */
    private Reminder reminder(long next, int limit) {
        // The last two arguments both take limit, so a new reminder starts with all of its limited
        // repetitions remaining. A limit of 5 drops to 1 after four repetitions; 0 gives an
        // unlimited reminder.
        return new Reminder(0, true, "Water", next, 30, 0, false, null, false, 2, false, false, -1, 0, null,
                0, 0, limit, limit);
    }

    /**
     * Writes the id returned by the store back into the reminder, so that schedule(r) and
     * r.getId() afterwards use the stored id.
     */
    private long save(Reminder r) {
        RepItemStore s = new RepItemStore(app);
        r.setId(s.insertItem(r));
        s.close();
        return r.getId();
    }

    /**
     * Returns null for a deleted row, which several tests assert.
     */
    private Reminder load(long id) {
        RepItemStore s = new RepItemStore(app);
        Reminder r = s.getItemById(id);
        s.close();
        return r;
    }

    /**
     * Schedules through NotificationBuilder, as MainFragment's schedule does for an enabled
     * reminder.
     */
    private void schedule(Reminder r) {
        NotificationBuilder b = new NotificationBuilder(app);
        b.setReminder(r);
        b.scheduleAlarm();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences.Editor settings() {
        return app.getSharedPreferences("Settings", 0).edit();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores, schedules as the app does and fires the scheduled alarm. */
    private long fire(Reminder r) {
        // Saving must come first so the reminder carries its id, and alarmFor can only find the
        // alarm after schedule has set it; idling lets the alarm receiver finish posting and
        // storing.
        long id = save(r);
        schedule(r);
        alarms.fireAlarm(alarmFor(id));
        idle();
        return id;
    }

    /**
     * Advances the main looper clock by d, running delayed tasks such as the alarm screen's
     * timeout.
     */
    private void later(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this id, or null when none is set;
     * tests use null to show that scheduling stopped.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(long id) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getLongExtra("id", -1) == id) return a;
        }
        return null;
    }

    /**
     * Notifications are looked up under the reminder id cast to int.
     */
    private Notification shown(long id) {
        return notes.getNotification((int) id);
    }

    /**
     * Applies the notification's RemoteViews to a throwaway FrameLayout, giving real views whose
     * text can be read and whose click pending intents fire.
     */
    private View content(long id) {
        return shown(id).contentView.apply(app, new FrameLayout(app));
    }

    private String text(View v, int viewId) {
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    /**
     * The click sends a pending intent, so the looper must idle before its receiver has acted.
     */
    private void click(long id, int viewId) {
        content(id).findViewById(viewId).performClick();
        idle();
    }

    @Test
    public void onTimeAlarmMovesOnPostsNotificationAndReschedules() {
        // Scheduled one second ago, so the alarm is on time and the reminder moves by exactly one
        // interval, to next + 30 minutes, with the counter at 1.
        long next = System.currentTimeMillis() - 1000;
        long id = fire(reminder(next, 0));

        Reminder r = load(id);
        assertEquals(next + 30 * MIN, r.getNextTime());
        assertEquals(1, r.getRepeatCount());
        Notification n = shown(id);
        // Each reminder gets its own channel "rep.ntf." + id in the "rep.grp.a.user" group.
        assertEquals("rep.ntf." + id, n.getChannelId());
        assertEquals("rep.grp.a.user", manager().getNotificationChannel("rep.ntf." + id).getGroup());
        assertEquals(next, n.when);
        // reminder() sets persistent 0, so FLAG_NO_CLEAR is unset and the notification can be
        // swiped away.
        assertEquals(0, n.flags & Notification.FLAG_NO_CLEAR);
        View v = content(id);
        assertEquals("Water", text(v, R.id.tv_title));
        assertEquals("30 minutes", text(v, R.id.tv_repetition));
        ShadowAlarmManager.ScheduledAlarm again = alarmFor(id);
        assertEquals(AlarmManager.RTC_WAKEUP, again.type);
        assertEquals(next + 30 * MIN, again.triggerAtTime);
        assertEquals(id, countdowns.get(0).getLongExtra("id", -1));
    }

    @Test
    public void lateAlarmCountsMissedRepetitionsWithinAndBeyondTheLimit() {
        long next = System.currentTimeMillis() - 95 * MIN;
        // 10:00, 10:30, 11:00 and 11:30 passed by 11:35: four repetitions, the last one at 11:30
        long id = fire(reminder(next, 5));
        // The limit of 5 drops by the four counted repetitions to 1, and the next time is the
        // first one still ahead: next + 120 minutes.
        Reminder r = load(id);
        assertEquals(4, r.getRepeatCount());
        assertEquals(1, r.getLimitRemain());
        assertEquals(next + 120 * MIN, r.getNextTime());
        assertTrue(r.isEnabled());
        assertEquals(next + 90 * MIN, shown(id).when);
        // The label reads count, interval, then used/limit, where used = limit − remaining = 5 − 1
        // = 4.
        assertEquals("4x 30 minutes, 4/5", text(content(id), R.id.tv_repetition));
        assertEquals(next + 120 * MIN, alarmFor(id).triggerAtTime);

        // only two were left: those two count, the reminder stops at the second one
        long id2 = fire(reminder(next, 2));
        // With only two left, offsets 0 and 30 count. The next time stays at the last counted
        // repetition, next + 30, instead of moving on, the reminder is disabled, and no alarm
        // remains.
        r = load(id2);
        assertEquals(2, r.getRepeatCount());
        assertEquals(0, r.getLimitRemain());
        assertEquals(next + 30 * MIN, r.getNextTime());
        assertFalse(r.isEnabled());
        assertEquals(next + 30 * MIN, shown(id2).when);
        assertNull(alarmFor(id2));
    }

    @Test
    public void limitReachingZeroDisablesTheReminderAndStopsScheduling() {
        // Remaining set to 1 of 3 makes this the last repetition; the label then shows 3/3, which
        // is limit − remaining = 3 − 0 used.
        Reminder last = reminder(System.currentTimeMillis() - 1000, 3);
        last.setLimitRemain(1);
        long id = fire(last);
        Reminder r = load(id);
        assertEquals(0, r.getLimitRemain());
        assertFalse(r.isEnabled());
        assertNull(alarmFor(id));
        assertEquals("30 minutes, 3/3", text(content(id), R.id.tv_repetition));
    }

    @Test
    public void insistentReminderOnTimeOpensTheAlarmScreenLateOneNotifies() {
        // An on-time reminder with alphaWindow starts ActivityInsistent with the id and the
        // scheduled time as "notificationTime", posts no notification, and leaves the static wake
        // lock held.
        long now = System.currentTimeMillis();
        Reminder onTime = reminder(now - 1000, 0);
        onTime.setAlphaWindow(true);
        long id = fire(onTime);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityInsistent.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra("id", -1));
        assertEquals(now - 1000, started.getLongExtra("notificationTime", 0));
        assertNull(shown(id));
        assertTrue(WakeLockHolder.wakeLock.isHeld());

        // Forty minutes late, the same kind of reminder starts no activity and posts a
        // notification instead.
        Reminder late = reminder(now - 40 * MIN, 0);
        late.setAlphaWindow(true);
        long lateId = fire(late);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(shown(lateId));
    }

    @Test
    public void tapOnNotificationOpensWebAddressResetsAndCancels() {
        Reminder r = reminder(System.currentTimeMillis() - 1000, 0);
        r.setAction(2);
        r.setContent("Example.com/Page");
        r.setPersistent(1);
        long id = fire(r);
        assertEquals("example.com/page", text(content(id), R.id.tv_detail));

        click(id, R.id.notification_content);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://Example.com/Page", web.getDataString());
        // After the tap the counter is reset to 0, persistent 1 becomes -1, and the notification
        // is cancelled.
        assertEquals(0, load(id).getRepeatCount());
        assertEquals(-1, load(id).getPersistent());
        assertNull(shown(id));
    }

    @Test
    public void tapOnNotificationStartsChosenAppAndDeletesARemovedReminder() {
        // Registers a launchable activity in the shadow package manager so that action 1 can start
        // it. The content is package<>activity<>label, and the label is shown as the detail.
        ComponentName other = new ComponentName("cz.other", "cz.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        Reminder r = reminder(System.currentTimeMillis() - 1000, 0);
        r.setAction(1);
        r.setContent("cz.other<>cz.other.Main<>Other app");
        long id = fire(r);
        assertEquals("Other app", text(content(id), R.id.tv_detail));
        // removed from the list while its notification shows: the counter is negated
        RepItemStore s = new RepItemStore(app);
        s.setNotificationCounter(id, -1);
        s.close();

        // For a reminder marked as removed, the tap still starts the chosen app, then deletes the
        // row, its channel and the notification.
        click(id, R.id.notification_content);
        assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(load(id));
        assertTrue(notes.isChannelDeleted("rep.ntf." + id));
        assertNull(shown(id));
    }

    @Test
    public void tapOnPinnedNotificationDoesNothingUnderPinLock() {
        // With "pinLock" on, persistent 2 posts a pinned notification, and a tap on its content
        // starts nothing and leaves the counter and the notification as they were.
        settings().putBoolean("pinLock", true).commit();
        Reminder r = reminder(System.currentTimeMillis() - 1000, 0);
        r.setAction(2);
        r.setContent("example.com");
        r.setPersistent(2);
        long id = fire(r);
        assertTrue((shown(id).flags & Notification.FLAG_NO_CLEAR) != 0);

        click(id, R.id.notification_content);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, load(id).getRepeatCount());
        assertNotNull(shown(id));
    }

    @Test
    public void pinButtonPinsAndUnpinsTheRepostedNotification() {
        long next = System.currentTimeMillis() - 1000;
        long id = fire(reminder(next, 0));

        // The pin button takes persistent from 0 to 1 and reposts on "rep.ntf.pin" with
        // FLAG_NO_CLEAR, keeping the original when; a second press gives -1 and clears the flag.
        click(id, R.id.iv_pin);
        assertEquals(1, load(id).getPersistent());
        Notification pinned = shown(id);
        assertEquals("rep.ntf.pin", pinned.getChannelId());
        assertTrue((pinned.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(next, pinned.when);

        click(id, R.id.iv_pin);
        assertEquals(-1, load(id).getPersistent());
        assertEquals(0, shown(id).flags & Notification.FLAG_NO_CLEAR);
    }

    @Test
    public void homeButtonOpensTheMainScreen() {
        // The home button starts ActivityAlpha in a new task with no "alpha" extra, so the default
        // 0 is read.
        long id = fire(reminder(System.currentTimeMillis() - 1000, 0));
        click(id, R.id.iv_home);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAlpha.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, main.getIntExtra("alpha", 0));
    }

    @Test
    public void swipingAwayResetsCounterMapsPinStateAndDeletesRemoved() throws Exception {
        // pins[i] is the persistent value set on reminder i and after[i] the value expected after
        // swiping: -2 becomes 2, -1 and 1 become -1, and 2 stays 2. The fifth reminder reuses
        // pins[0] and is marked removed.
        int[] pins = {-2, -1, 1, 2}, after = {2, -1, -1, 2};
        long[] ids = new long[5];
        for (int i = 0; i < 5; i++) {
            Reminder r = reminder(System.currentTimeMillis() - 1000, 0);
            r.setPersistent(pins[i % 4]);
            ids[i] = fire(r);
        }
        RepItemStore s = new RepItemStore(app);
        s.setNotificationCounter(ids[4], -1);
        s.close();
        // Sending each deleteIntent acts as a swipe-away; a single idle then runs all five
        // receivers before the checks.
        for (long id : ids) shown(id).deleteIntent.send();
        idle();
        for (int i = 0; i < 4; i++) {
            assertEquals(0, load(ids[i]).getRepeatCount());
            assertEquals(after[i], load(ids[i]).getPersistent());
        }
        assertNull(load(ids[4]));
    }

    /** Fires an insistent reminder and opens the alarm screen with the intent ReceiverAlarm started. */
    private ActivityInsistent alarmScreen(Reminder r) {
        // The activity is built from the very intent the receiver started, so it sees the same
        // "id" and "notificationTime" extras.
        r.setAlphaWindow(true);
        fire(r);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityInsistent a = Robolectric.buildActivity(ActivityInsistent.class, started).setup().get();
        idle();
        return a;
    }

    /**
     * Finds views by text or by content description, depending on flag; found.get(0) throws when
     * nothing matches.
     */
    private View viewWithText(ActivityInsistent a, CharSequence label, int flag) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, flag);
        return found.get(0);
    }

    private String text(ActivityInsistent a, int viewId) {
        return ((TextView) a.findViewById(viewId)).getText().toString();
    }

    @Test
    public void alarmScreenShowsReminderRingsAndVibratesUntilMuted() {
        // Gives ShadowMediaPlayer a 60,000 ms clip with no preparation delay for this URI, so the
        // player can prepare and play it.
        String melody = "content://media/external/audio/media/7";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(melody)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        long next = System.currentTimeMillis() - 1000;
        Reminder r = reminder(next, 0);
        r.setMelodyEnabled(true);
        r.setMelody(melody);
        r.setVibrate(true);
        ActivityInsistent a = alarmScreen(r);

        assertEquals("Water", text(a, R.id.insi_title));
        assertEquals("30 minutes", text(a, R.id.insi_repetition));
        // The screen shows the scheduled time, formatted as time only.
        assertEquals(DateUtils.formatDateTime(app, next, DateUtils.FORMAT_SHOW_TIME), text(a, R.id.insi_time));
        assertEquals("Dismiss", text(a, R.id.insi_action));
        assertEquals(View.GONE, a.findViewById(R.id.insi_details).getVisibility());
        MediaPlayer player = ReflectionHelpers.getField(a, "player");
        assertTrue(player.isPlaying());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The wake lock held after firing is null once the screen is open, and a pinned
        // notification is posted while the screen shows.
        assertNull(WakeLockHolder.wakeLock);
        assertEquals("rep.ntf.pin", shown(r.getId()).getChannelId());

        // Mute stops the sound and the vibration but leaves the screen open even 16 minutes later;
        // the action button, labelled "Dismiss" when there is no action, finishes the activity,
        // resets the counter and cancels the notification.
        viewWithText(a, "Mute", View.FIND_VIEWS_WITH_TEXT).performClick();
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        later(Duration.ofMinutes(16));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.insi_action).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0, load(r.getId()).getRepeatCount());
        assertNull(shown(r.getId()));
    }

    @Test
    public void alarmScreenStaysSilentWhileTheScreenIsOff() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the screen not interactive, the alarm screen still opens and shows the reminder but
        // creates no player and does not vibrate.
        shadowOf(pm).setIsInteractive(false);
        Reminder r = reminder(System.currentTimeMillis() - 1000, 0);
        r.setMelodyEnabled(true);
        r.setMelody("content://media/external/audio/media/7");
        r.setVibrate(true);
        ActivityInsistent a = alarmScreen(r);
        assertNull(ReflectionHelpers.getField(a, "player"));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("Water", text(a, R.id.insi_title));
    }

    @Test
    public void alarmScreenActionOpensWebAddressAndLogoOpensMainScreen() {
        Reminder r = reminder(System.currentTimeMillis() - 1000, 0);
        r.setAction(2);
        r.setContent("HTTPS://Example.com/A?b=C");
        r.setPersistent(-2);
        ActivityInsistent a = alarmScreen(r);
        assertEquals("Open web page", text(a, R.id.insi_action));
        // The detail strips the scheme and lowercases the rest, while the opened address
        // lowercases only the scheme.
        assertEquals("example.com/a?b=c", text(a, R.id.insi_details));

        a.findViewById(R.id.insi_action).performClick();
        assertEquals("https://Example.com/A?b=C", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(0, load(r.getId()).getRepeatCount());
        // persistent -2 becomes 2, the same mapping as in the swipe-away test.
        assertEquals(2, load(r.getId()).getPersistent());
        assertNull(shown(r.getId()));
        assertTrue(a.isFinishing());

        ActivityInsistent b = alarmScreen(reminder(System.currentTimeMillis() - 1000, 0));
        // The logo is found by its content description; clicking it opens ActivityAlpha and closes
        // the alarm screen.
        viewWithText(b, "Bribetor", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        assertEquals(ActivityAlpha.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void alarmScreenClosesAfterTheChosenTimeout() {
        // A timeout of 1 closes the screen after exactly 60 seconds: it is still open at 59 s and
        // finishing at 60 s.
        settings().putInt("alarmTimeout", 1).commit();
        Reminder r = reminder(System.currentTimeMillis() - 1000, 0);
        ActivityInsistent a = alarmScreen(r);
        later(Duration.ofSeconds(59));
        assertFalse(a.isFinishing());
        later(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        // reposted muted, on the light channel of its colour
        assertEquals("rep.ntf.alarm.green", shown(r.getId()).getChannelId());

        // With timeout 0 the screen is still open after 16 minutes.
        settings().putInt("alarmTimeout", 0).commit();
        ActivityInsistent b = alarmScreen(reminder(System.currentTimeMillis() - 1000, 0));
        later(Duration.ofMinutes(16));
        assertFalse(b.isFinishing());
    }

    @Test
    public void bootReschedulesEnabledRemindersDropsRemovedAndRepostsRepeating() {
        // next is 70 minutes ago with a counter of 2. A reminder with counter -1 is marked
        // removed, and a disabled one must get no alarm.
        long next = System.currentTimeMillis() - 70 * MIN;
        Reminder repeating = reminder(next, 0);
        repeating.setRepeatCount(2);
        long id = save(repeating);
        Reminder removed = reminder(next, 0);
        removed.setRepeatCount(-1);
        long removedId = save(removed);
        Reminder off = reminder(next, 0);
        off.setEnabled(false);
        long offId = save(off);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(next, alarmFor(id).triggerAtTime);
        assertNull(load(removedId));
        assertNull(alarmFor(removedId));
        assertNull(alarmFor(offId));
        // The reposted notification dates from one interval before next (next − 30) and shows the
        // stored count of 2.
        assertEquals(next - 30 * MIN, shown(id).when);
        assertEquals("2x 30 minutes", text(content(id), R.id.tv_repetition));

        // "boot" off: the repetitions missed while the phone was off are skipped
        settings().putBoolean("boot", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With "boot" off, offsets +30 (−40 min) and +60 (−10 min) have passed while +90 (+20 min)
        // is ahead, so next + 90 becomes the new time and the alarm.
        assertEquals(next + 90 * MIN, load(id).getNextTime());
        assertEquals(next + 90 * MIN, alarmFor(id).triggerAtTime);
    }

    @Test
    public void packageReplacedRepostsRepeatingRemindersOnly() {
        // Both reminders are ten minutes ahead. Only the one with a nonzero counter is reposted,
        // on "rep.ntf.pin", and no alarms are scheduled.
        Reminder repeating = reminder(System.currentTimeMillis() + 10 * MIN, 0);
        repeating.setRepeatCount(1);
        long id = save(repeating);
        long quiet = save(reminder(System.currentTimeMillis() + 10 * MIN, 0));

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        assertEquals("rep.ntf.pin", shown(id).getChannelId());
        assertNull(shown(quiet));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void systemAlarmClockShowIntentOpensTheEditorOnTheNextSystemAlarm() {
        // The five-minute reminder is saved but not scheduled. The 20- and 60-minute reminders
        // have both alpha flags set and are scheduled, and the alarm checked is the 20-minute one,
        // set with AlarmClockInfo.
        long now = System.currentTimeMillis();
        save(reminder(now + 5 * MIN, 0));
        Reminder later = reminder(now + 60 * MIN, 0);
        Reminder sys = reminder(now + 20 * MIN, 0);
        for (Reminder r : new Reminder[]{later, sys}) {
            r.setAlphaWindow(true);
            r.setAlphaEnabled(true);
            save(r);
            schedule(r);
        }
        ShadowAlarmManager.ScheduledAlarm clock = alarmFor(sys.getId());
        assertEquals(now + 20 * MIN, clock.getAlarmClockInfo().getTriggerTime());
        Intent show = shadowOf(clock.showIntent).getSavedIntent();
        // The show intent carries alpha 2; opening ActivityAlpha with it shows the "edit" editor
        // for that reminder in edit mode.
        assertEquals(2, show.getIntExtra("alpha", 0));

        ActivityAlpha alpha = Robolectric.buildActivity(ActivityAlpha.class, show).setup().get();
        idle();
        Fragment editor = alpha.getSupportFragmentManager().findFragmentByTag("edit");
        assertTrue(editor instanceof EditorFragment);
        assertEquals(sys.getId(), editor.getArguments().getLong("id"));
        assertTrue(editor.getArguments().getBoolean("isEdit"));
    }
}
