/*
 * Robolectric tests that drive ActivityAlpha's navigation drawer, the widget setup activity
 * ActivityConfig, the home-screen widget and the row factory of WidgetService as a user would. The
 * tests then check what lands in the "Defaults", "Settings" and "Widget" preference files, which
 * intents get started and how the placed widget's views look. setUp keeps the application and the
 * widget-manager shadow that every test shares. The helpers start activities, open drawer items,
 * pick popup entries and find views by their text. Most clicks are followed by idle(), because the
 * screens, dialogs and widget updates only take effect once the main looper's queued work has run.
 */
package cz.bribetor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.*;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cz.zallavex.bribetor.full.R;

/** The drawer's screens and links and the home-screen widget, driven as a user would, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class DrawerWidgetTest {
    private Application app;
    /**
     * Shadow of the application's AppWidgetManager; it places widget instances and hands back the
     * view each one currently shows.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Runs every task queued on the paused main looper, so fragment transactions, dialogs and
     * posted updates are done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose characters equal the text, or null
     * if the tree has none. contentEquals compares characters, so a styled (Spanned) text still
     * matches a plain String.
     */
    private static View findText(View v, CharSequence text) {
        if (v instanceof TextView && text.toString().contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * setup() takes the activity through create, start, postCreate and resume, and visible()
     * attaches its window, which the popups and drawer need.
     */
    private ActivityController<ActivityAlpha> startAlpha(Intent intent) {
        ActivityController<ActivityAlpha> c = Robolectric.buildActivity(ActivityAlpha.class, intent).setup().visible();
        idle();
        return c;
    }

    /** Taps a drawer item; the drawer's close animation is settled at once. */
    private static ActivityAlpha drawer(ActivityController<ActivityAlpha> c, int title) {
        ActivityAlpha a = c.get();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opening without animation leaves no animation frames pending, so the drawer's item views
        // are laid out once the looper is idle.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        ((View) findText(a.findViewById(R.id.nav_view), a.getString(title)).getParent()).performClick();
        // Closing without animation after the tap puts the screen the item opened straight into
        // the activity's view tree for the caller.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        return a;
    }

    /** Picks an entry of the popup menu that shows last. */
    private static void pickPopup(String text) {
        // Idling first lets the popup window be added before the window list is read.
        idle();
        // Root views of all attached windows; the last one is taken as the popup.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View row = findText(windows.get(windows.size() - 1), text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        // Walks up from the matched TextView to the row that is a direct child of the AdapterView,
        // because only that row has a list position.
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Fires the list's item-click listener with the row's position and id, as a real tap on
        // that entry would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Each DPAD_RIGHT key-down moves the bar by its key increment. The tests rely on one step per
     * press, so three presses read "3 times".
     */
    private static void keyRight(SeekBar bar, int times) {
        for (int i = 0; i < times; i++)
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * A LED colour counts as marked when its ImageView holds a drawable; null means unmarked.
     */
    private static boolean marked(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable() != null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int color(int res) {
        return app.getResources().getColor(res);
    }

    /**
     * Assumes the view's background is a plain ColorDrawable; any other background fails the cast.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Stores one reminder whose title, enabled flag, next time, limit and remaining count are set
     * by the caller. Its other fields are fixed. The store is closed again and the new row id is
     * returned.
     */
    private long insert(String title, boolean enabled, long next, int limit, int remaining) {
        RepItemStore store = new RepItemStore(app);
        long id = store.insertItem(new Reminder(0, enabled, title, next, 1, 2, true, null, false, 2, true, false, -1, 0, null, 0, 0, limit, remaining));
        store.close();
        return id;
    }

    @Test
    public void defaultsAreStoredOnLeavingAndANewReminderStartsFromThem() {
        // Robolectric's media player knows no source unless it is given that source's info, so the
        // picked melody is registered first.
        Uri melody = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, melody), new ShadowMediaPlayer.MediaInfo());
        ActivityAlpha a = drawer(startAlpha(new Intent()), R.string.drawer_defaults);
        // From Unlimited (progress 0), three steps give 3. The limit dialog then opens on 3, and
        // picking 7 moves the bar to 7.
        keyRight((SeekBar) a.findViewById(R.id.defaults_seekbar_limit), 3);
        assertEquals("3 times", text(a, R.id.defaults_text_limit));
        click(a, R.id.defaults_limit_edit_button);
        idle();
        AlertDialog limitDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = limitDialog.findViewById(R.id.limit_picker);
        assertEquals(3, picker.getValue());
        picker.setValue(7);
        limitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, ((SeekBar) a.findViewById(R.id.defaults_seekbar_limit)).getProgress());
        // Sound and vibrate start on and are switched off, insistent and persistent are switched
        // on, red is chosen as the LED, and the melody row opens the ringtone picker.
        click(a, R.id.defaults_item_sound, R.id.defaults_item_vibrate, R.id.defaults_item_insistent, R.id.defaults_item_persistent, R.id.defaults_led_red, R.id.defaults_item_melody);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, melody));
        String melodyTitle = text(a, R.id.defaults_text_melody);

        // Leaving the screen with back stores the values; the screen's views are gone afterwards.
        a.onBackPressed();
        idle();
        assertNull(a.findViewById(R.id.defaults_item_sound));
        // Each fallback below differs from the expected value, so a key that was never written
        // fails the test; red is stored as colour 5 and persistent as 2.
        SharedPreferences d = a.getSharedPreferences("Defaults", 0);
        assertEquals(7, d.getInt("limit", 0));
        assertFalse(d.getBoolean("sound", true));
        assertFalse(d.getBoolean("vibrate", true));
        assertTrue(d.getBoolean("insistent", false));
        assertEquals(2, d.getInt("persistent", -1));
        assertEquals(5, d.getInt("color", 2));
        assertEquals(melody.toString(), d.getString("melody", null));

        // A new reminder opened from the list must start from the stored defaults.
        click(a, R.id.main_add);
        idle();
        assertEquals(7, ((SeekBar) a.findViewById(R.id.editor_seekbar_limit)).getProgress());
        assertFalse(checked(a, R.id.editor_switch_sound) || checked(a, R.id.editor_switch_vibrate));
        assertTrue(checked(a, R.id.editor_switch_insistent) && checked(a, R.id.editor_switch_persistent));
        assertTrue(marked(a, R.id.led_red) && !marked(a, R.id.led_green));
        assertEquals(melodyTitle, text(a, R.id.editor_text_melody));
    }

    @Test
    public void defaultsFallBackWhenNothingIsStoredAndLedOffReachesTheEditor() {
        ActivityAlpha a = drawer(startAlpha(new Intent()), R.string.drawer_defaults);
        // With nothing stored, the screen shows Unlimited, sound and vibrate on, insistent and
        // persistent off, and the green LED.
        assertEquals("Unlimited", text(a, R.id.defaults_text_limit));
        assertTrue(checked(a, R.id.defaults_switch_sound) && checked(a, R.id.defaults_switch_vibrate));
        assertFalse(checked(a, R.id.defaults_switch_insistent) || checked(a, R.id.defaults_switch_persistent));
        assertTrue(marked(a, R.id.defaults_led_green));
        // Switching the LED off clears the mark; it is stored as colour -1, and persistent off as
        // -1.
        click(a, R.id.defaults_led_switch);
        assertFalse(marked(a, R.id.defaults_led_green));
        a.onBackPressed();
        idle();
        SharedPreferences d = a.getSharedPreferences("Defaults", 0);
        assertEquals(-1, d.getInt("color", 2));
        assertEquals(-1, d.getInt("persistent", 0));
        // With no melody picked, the default notification sound's URI is stored.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString(), d.getString("melody", null));

        click(a, R.id.main_add);
        idle();
        assertEquals(0, ((SeekBar) a.findViewById(R.id.editor_seekbar_limit)).getProgress());
        assertTrue(checked(a, R.id.editor_switch_sound) && checked(a, R.id.editor_switch_vibrate));
        assertFalse(checked(a, R.id.editor_switch_insistent) || checked(a, R.id.editor_switch_persistent));
        // With LED off, none of the editor's six colours may be marked.
        for (int led : new int[]{R.id.led_white, R.id.led_yellow, R.id.led_green, R.id.led_blue, R.id.led_purple, R.id.led_red})
            assertFalse(marked(a, led));
    }

    /**
     * Resolves colorPrimary through the activity's theme; resolving references leaves the final
     * colour in data.
     */
    private static int primaryColor(Activity a) {
        TypedValue value = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void settingsAreStoredAndTheDarkThemeRecreatesTheActivity() {
        ActivityController<ActivityAlpha> c = startAlpha(new Intent());
        ActivityAlpha a = drawer(c, R.string.drawer_settings);
        // Toggles boot, swipe and bottom from their default on to off, turns the PIN lock on, and
        // opens the alarm-timeout popup.
        click(a, R.id.settings_item_boot, R.id.settings_item_swipe, R.id.settings_item_bottom, R.id.settings_item_pin_lock, R.id.settings_item_alarm_timeout);
        // The second alarm-timeout entry is stored as 2 and shown as the row's text.
        pickPopup(a.getString(R.string.value_alarm_timeout_2));
        assertEquals(a.getString(R.string.value_alarm_timeout_2), text(a, R.id.settings_text_alarm_timeout));
        // Switching the theme recreates the activity, so the controller then holds a new instance
        // with the dark primary colour.
        click(a, R.id.settings_item_theme);
        idle();

        ActivityAlpha recreated = c.get();
        assertNotSame(a, recreated);
        assertEquals(color(R.color.darkPrimary), primaryColor(recreated));
        assertTrue(checked(recreated, R.id.settings_switch_theme));
        SharedPreferences s = app.getSharedPreferences("Settings", 0);
        assertTrue(s.getBoolean("dark", false));
        assertFalse(s.getBoolean("boot", true) || s.getBoolean("swipe", true) || s.getBoolean("bottom", true));
        assertTrue(s.getBoolean("pinLock", false));
        assertEquals(2, s.getInt("alarmTimeout", 4));
    }

    @Test
    public void widgetSettingsFromTheDrawerAreStoredAndReachPlacedWidgets() {
        // Places a widget instance with the light layout and returns its id; its view is refreshed
        // whenever the app updates it.
        int widgetId = widgets.createWidget(WidgetProviderInfo.class, R.layout.widget_light);
        ActivityAlpha a = drawer(startAlpha(new Intent()), R.string.drawer_widget);
        // Opened from the drawer, the widget screen puts no items on the toolbar, unlike
        // ActivityConfig, whose first item confirms.
        assertEquals(0, ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().size());
        click(a, R.id.widget_item_title);
        // With the title off, the add option is disabled.
        assertFalse(a.findViewById(R.id.widget_item_add).isEnabled());
        click(a, R.id.widget_item_show_disabled, R.id.widget_item_theme);
        pickPopup(a.getString(R.string.widget_theme_dark));
        // Five steps give a limit of 5; the dark theme is stored as 1.
        keyRight((SeekBar) a.findViewById(R.id.widget_seekbar_limit), 5);
        assertEquals("5 reminders", text(a, R.id.widget_text_limit));
        a.onBackPressed();
        idle();
        assertNull(a.findViewById(R.id.widget_item_title));
        SharedPreferences w = app.getSharedPreferences("Widget", 0);
        assertFalse(w.getBoolean("title", true));
        assertTrue(w.getBoolean("showDisabled", false));
        assertEquals(1, w.getInt("theme", 0));
        assertEquals(5, w.getInt("limit", 0));
        // Leaving the screen pushes the settings to the placed widget: no header and the dark
        // background.
        View widget = widgets.getViewFor(widgetId);
        assertNull(widget.findViewById(R.id.widget_header));
        assertEquals(color(R.color.widget_dark_background), background(widget));
    }

    private ActivityController<ActivityConfig> configure(int widgetId) {
        // Starts ActivityConfig the way a launcher does when a widget is placed: configure action
        // plus the widget id.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<ActivityConfig> c = Robolectric.buildActivity(ActivityConfig.class, intent).setup().visible();
        idle();
        return c;
    }

    private static void assertFinishedWith(Activity a, int resultCode, int widgetId) {
        assertTrue(a.isFinishing());
        assertEquals(resultCode, shadowOf(a).getResultCode());
        // -1 is the fallback, so a result intent without the id extra fails.
        assertEquals(widgetId, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void configuringAWidgetAppliesToItAndReturnsOkWithItsId() {
        int widgetId = widgets.createWidget(WidgetProviderInfo.class, R.layout.widget_light);
        ActivityConfig a = configure(widgetId).get();
        click(a, R.id.widget_item_theme);
        // Picks the transparent theme and turns add on; the first toolbar item's action view
        // confirms.
        pickPopup(a.getString(R.string.widget_theme_transparent));
        click(a, R.id.widget_item_add);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView().performClick();
        idle();
        assertFinishedWith(a, Activity.RESULT_OK, widgetId);
        View widget = widgets.getViewFor(widgetId);
        assertEquals(color(R.color.widget_transparent_background), background(widget));
        // The confirmed settings reach the widget: transparent background and a visible add
        // button.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_add).getVisibility());
    }

    @Test
    public void backWhileConfiguringAWidgetAsksAndLeavesWithoutSaving() {
        int widgetId = widgets.createWidget(WidgetProviderInfo.class, R.layout.widget_light);
        ActivityController<ActivityConfig> c = configure(widgetId);
        ActivityConfig a = c.get();
        click(a, R.id.widget_item_add);
        // Back with unsaved edits asks first; the negative button keeps the activity open.
        a.onBackPressed();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.widget_config_leave_message), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        // The second back is confirmed, so the activity finishes with RESULT_CANCELED and still
        // returns the id.
        a.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFinishedWith(a, Activity.RESULT_CANCELED, widgetId);
        // The full teardown runs any saving done on pause or stop, so "add" still being false
        // shows that the edit was dropped.
        c.pause().stop().destroy();
        assertFalse(app.getSharedPreferences("Widget", 0).getBoolean("add", false));
    }

    @Test
    public void leaveDialogClosedWithBackKeepsTheEditsThatAPauseSaves() {
        ActivityController<ActivityConfig> c = configure(widgets.createWidget(WidgetProviderInfo.class, R.layout.widget_light));
        ActivityConfig a = c.get();
        click(a, R.id.widget_item_add);
        a.onBackPressed();
        idle();
        // Cancelling the dialog, as the back key does, only closes it; the activity stays, and the
        // pause that follows stores the edit.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        c.pause();
        assertTrue(app.getSharedPreferences("Widget", 0).getBoolean("add", false));
    }

    @Test
    public void configurationRecreatedOnRotationStillReturnsTheWidgetId() {
        int widgetId = widgets.createWidget(WidgetProviderInfo.class, R.layout.widget_light);
        // recreate() rebuilds the activity as a rotation would; the widget id must survive it and
        // be returned on confirm.
        ActivityController<ActivityConfig> c = configure(widgetId).recreate();
        idle();
        ActivityConfig a = c.get();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView().performClick();
        idle();
        assertFinishedWith(a, Activity.RESULT_OK, widgetId);
    }

    /** The rows the host's list gets from WidgetService, served the way the host's adapter does. */
    private static void serveRows(ListView list, final RemoteViewsFactory factory) {
        list.setAdapter(new BaseAdapter() {
            // Count and ids come straight from the factory; getItem is never needed for the
            // clicks.
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return factory.getItemId(i); }
            public View getView(int i, View convert, ViewGroup parent) {
                try {
                    // Each row is built by the factory and then inflated into a frame.
                    RemoteViews row = factory.getViewAt(i);
                    // FLAG_WIDGET_IS_COLLECTION_CHILD, set by the host for collection rows
                    RemoteViews.class.getMethod("addFlags", int.class).invoke(row, 2);
                    FrameLayout frame = new FrameLayout(parent.getContext());
                    // apply inflates the RemoteViews into a real view, so the row's click fill-in
                    // reaches the list's item click.
                    frame.addView(row.apply(parent.getContext(), frame));
                    return frame;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private RemoteViewsFactory factory() {
        Intent service = new Intent(app, WidgetService.class);
        // Creates WidgetService through Robolectric and asks it for the factory of the same intent
        // the widget uses.
        RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, service).create().get().onGetViewFactory(service);
        factory.onCreate();
        // onDataSetChanged loads the rows; the host calls it before reading the count, and so does
        // this helper.
        factory.onDataSetChanged();
        return factory;
    }

    @Test
    public void widgetRowOpensItsReminderAddOpensANewOneHeaderOpensTheApp() {
        // One enabled reminder an hour ahead gives the list a row; add is stored on, so the header
        // shows the add button.
        long id = insert("Water the plants", true, System.currentTimeMillis() + 3600000L, 0, 0);
        app.getSharedPreferences("Widget", 0).edit().putBoolean("add", true).commit();
        int widgetId = widgets.createWidget(WidgetProviderInfo.class, R.layout.widget_light);
        View widget = widgets.getViewFor(widgetId);

        widget.findViewById(R.id.widget_header).performClick();
        Intent header = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAlpha.class.getName(), header.getComponent().getClassName());
        // The header opens ActivityAlpha plainly, without the "alpha" extra that selects the
        // editor.
        assertFalse(header.hasExtra("alpha"));

        widget.findViewById(R.id.widget_add).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        // The add button's intent opens the editor with an empty title.
        ActivityAlpha a = startAlpha(add).get();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("edit") != null);
        assertEquals("", text(a, R.id.editor_title));

        ListView list = widget.findViewById(R.id.widget_list);
        serveRows(list, factory());
        // The ListView only creates child rows once measured and laid out, so the widget is given
        // an exact 600 by 600 pixel size.
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        widget.measure(size, size);
        widget.layout(0, 0, 600, 600);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Intent row = shadowOf(app).getNextStartedActivity();
        // The row's intent carries alpha 1 and the reminder's id, and it opens the editor on that
        // reminder.
        assertEquals(1, row.getIntExtra("alpha", 0));
        assertEquals(id, row.getLongExtra("id", -1));
        assertEquals("Water the plants", text(startAlpha(row).get(), R.id.editor_title));
    }

    @Test
    public void widgetLayoutFollowsTitleThemeAndAdd() {
        int widgetId = widgets.createWidget(WidgetProviderInfo.class, R.layout.widget_light);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        SharedPreferences w = app.getSharedPreferences("Widget", 0);
        // Theme 3 falls back to the light background, as theme 0 does.
        int[] backgrounds = {R.color.widget_light_background, R.color.widget_dark_background, R.color.widget_transparent_background, R.color.widget_light_background};
        for (int theme = 0; theme < 4; theme++)
            for (boolean title : new boolean[]{true, false}) {
                // Add is on only for theme 1, so the add button must be visible only there.
                w.edit().putInt("theme", theme).putBoolean("title", title).putBoolean("add", theme == 1).commit();
                WidgetProviderInfo.updateWidget(app, manager, widgetId);
                View widget = widgets.getViewFor(widgetId);
                assertEquals("theme " + theme, color(backgrounds[theme]), background(widget));
                assertEquals(title, widget.findViewById(R.id.widget_header) != null);
                // The add button is only looked up while the header, which holds it, is shown.
                if (title)
                    assertEquals(theme == 1 ? View.VISIBLE : View.GONE, widget.findViewById(R.id.widget_add).getVisibility());
            }
        // a tap turned off cancels the old one, so a view kept from before no longer opens the app
        w.edit().putInt("theme", 0).putBoolean("title", true).commit();
        // The first update, with the title on, gives the header its tap; the second, with "ontap"
        // off, must leave no live tap.
        WidgetProviderInfo.updateWidget(app, manager, widgetId);
        w.edit().putBoolean("ontap", false).commit();
        WidgetProviderInfo.updateWidget(app, manager, widgetId);
        widgets.getViewFor(widgetId).findViewById(R.id.widget_header).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String rowText(RemoteViewsFactory factory, int position, int id) {
        // Inflates the row at that position and reads one of its text views.
        return ((TextView) factory.getViewAt(position).apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void widgetRowsShowLimitTimeOrDashesAndCount() {
        long now = System.currentTimeMillis();
        // Next times: Off at 10 minutes, Soon at 1 hour, Later at 2 hours, Last at 2.5 hours. Only
        // Off is disabled.
        insert("Later", true, now + 7200000L, 10, 3);
        insert("Off", false, now + 600000L, 5, 5);
        insert("Soon", true, now + 3600000L, 0, 0);
        insert("Last", true, now + 9000000L, 0, 0);

        RemoteViewsFactory factory = factory();
        // Disabled reminders are hidden by default, so three rows remain, ordered by next time:
        // Soon, Later, Last.
        assertEquals(3, factory.getCount());
        assertEquals("Soon", rowText(factory, 0, R.id.wi_title));
        assertEquals(DateUtils.formatDateTime(app, now + 3600000L, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE), rowText(factory, 0, R.id.wi_time));
        assertEquals("", rowText(factory, 0, R.id.wi_limit));
        // The limit reads as the current firing out of the limit: with limit 10 and 3 remaining,
        // 10 − 3 + 1 = 8 gives "8/10". A limit of 0 shows nothing.
        assertEquals("8/10", rowText(factory, 1, R.id.wi_limit));

        SharedPreferences w = app.getSharedPreferences("Widget", 0);
        w.edit().putBoolean("showDisabled", true).putInt("limit", 4).putInt("theme", 1).commit();
        factory.onDataSetChanged();
        // With disabled reminders shown and a limit of 4, Off is listed last although it is due
        // first, with dashes for the time and no limit text.
        assertEquals(4, factory.getCount());
        assertEquals("Off", rowText(factory, 3, R.id.wi_title));
        assertEquals("--:--", rowText(factory, 3, R.id.wi_time));
        assertEquals("", rowText(factory, 3, R.id.wi_limit));
        TextView darkRow = factory.getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.wi_title);
        // Theme 1 colours the row text with the dark text colour.
        assertEquals(color(R.color.widget_dark_text), darkRow.getCurrentTextColor());

        w.edit().putInt("limit", 2).putInt("theme", 5).commit();
        factory.onDataSetChanged();
        // A limit of 2 cuts the count to 2, and with theme 5 the factory builds no row at all.
        assertEquals(2, factory.getCount());
        assertNull(factory.getViewAt(0));
    }

    private void assertViewStarted(int uri) {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Compares the started intent's data with the URI string the app holds in its resources.
        assertEquals(app.getString(uri), view.getDataString());
    }

    @Test
    public void drawerAndHeaderLinksStartAViewIntentOrAreDropped() {
        ActivityController<ActivityAlpha> c = startAlpha(new Intent());
        ActivityAlpha a = c.get();
        // The header's web and mail links and the drawer's "more" item each start an ACTION_VIEW
        // intent.
        click(a, R.id.header_web);
        assertViewStarted(R.string.rdq_web_uri);
        click(a, R.id.header_mail);
        assertViewStarted(R.string.rdq_email_uri);
        drawer(c, R.string.drawer_more);
        assertViewStarted(R.string.rdq_store);

        // From here, Robolectric starts only intents that some activity resolves, so nothing
        // handles these links.
        shadowOf(app).checkActivities(true);
        click(a, R.id.header_web, R.id.header_mail);
        // The unresolved links are dropped without starting anything and without closing the
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletsTheThreeScreensOpenAsDialogs() {
        ActivityController<ActivityAlpha> c = startAlpha(new Intent());
        int[][] screens = {{R.string.drawer_defaults, R.id.defaults_item_sound}, {R.string.drawer_settings, R.id.settings_item_boot}, {R.string.drawer_widget, R.id.widget_item_title}};
        for (int[] screen : screens) {
            ActivityAlpha a = drawer(c, screen[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            View root = dialog.getWindow().getDecorView();
            // Each screen is inside the dialog's window with its toolbar hidden, not in the
            // activity's layout.
            assertTrue(root.findViewById(screen[1]) != null);
            assertEquals(View.GONE, root.findViewById(R.id.toolbar).getVisibility());
            assertNull(a.findViewById(screen[1]));
            // Dismissing each dialog before the next drawer tap keeps getLatestDialog on the
            // screen being checked.
            dialog.dismiss();
            idle();
        }
    }
}
