/*
 * Builds display text for repetition limits and intervals, and pushes data changes out to
 * home-screen widgets and to notifications. formatInterval turns a unit code from 0 (minutes) to 5
 * (years), plus an optional extension in the next smaller unit, into either a plural-aware phrase
 * or an abbreviated one. refreshWidgets and postNotifications are separate from the text builders
 * and touch system services only.
 */
package cz.bribetor.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import cz.zallavex.bribetor.full.R;

import java.util.List;

public class RepetitionFormatter {
    /**
     * A limit of 0 means no limit and 1 means a single firing. Any other value, negatives
     * included, becomes the number followed by the multi label. Example: 3 gives "3 " and then
     * that label.
     */
    static String getLimitLabel(int limit, Context context) {
        if (limit == 0) {
            return context.getString(R.string.limit_label_unlimited);
        }
        if (limit == 1) {
            return context.getString(R.string.limit_label_once);
        }
        return limit + " " + context.getString(R.string.limit_label_multi);
    }

    static String formatInterval(int intervalValue, int intervalUnit, int intervalExtension, Context context, boolean useShortForm) {
        // With no extension, only the main unit is printed, its plural form chosen by
        // intervalValue.
        if(intervalExtension == 0){
            switch (intervalUnit) {
                case 5:
                    return String.format("%1$d %2$s", intervalValue, context.getResources().getQuantityString(R.plurals.year_plural, intervalValue));
                case 4:
                    return String.format("%1$d %2$s", intervalValue, context.getResources().getQuantityString(R.plurals.month_plural, intervalValue));
                case 3:
                    return String.format("%1$d %2$s", intervalValue, context.getResources().getQuantityString(R.plurals.week_plural, intervalValue));
                case 2:
                    return String.format("%1$d %2$s", intervalValue, context.getResources().getQuantityString(R.plurals.day_plural, intervalValue));
                case 1:
                    return String.format("%1$d %2$s", intervalValue, context.getResources().getQuantityString(R.plurals.hour_plural, intervalValue));
                case 0:
                    return String.format("%1$d %2$s", intervalValue, context.getResources().getQuantityString(R.plurals.minute_plural, intervalValue));
            }
        }else{
            // With an extension, the second part is always one unit smaller than intervalUnit:
            // years pair with months and minutes with seconds. The short form puts each number
            // right against its abbreviation. Example: value 2, unit 2 and extension 5 give 2, the
            // short day text, a space, 5 and the short hour text.
            if(useShortForm){
                switch (intervalUnit) {
                    case 5:
                        return String.format("%1$d%2$s %3$d%4$s", intervalValue, context.getString(R.string.short_year), intervalExtension, context.getString(R.string.short_month));
                    case 4:
                        return String.format("%1$d%2$s %3$d%4$s", intervalValue, context.getString(R.string.short_month), intervalExtension, context.getString(R.string.short_week));
                    case 3:
                        return String.format("%1$d%2$s %3$d%4$s", intervalValue, context.getString(R.string.short_week), intervalExtension, context.getString(R.string.short_day));
                    case 2:
                        return String.format("%1$d%2$s %3$d%4$s", intervalValue, context.getString(R.string.short_day), intervalExtension, context.getString(R.string.short_hour));
                    case 1:
                        return String.format("%1$d%2$s %3$d%4$s", intervalValue, context.getString(R.string.short_hour), intervalExtension, context.getString(R.string.short_minute));
                    case 0:
                        return String.format("%1$d%2$s %3$d%4$s", intervalValue, context.getString(R.string.short_minute), intervalExtension, context.getString(R.string.short_second));
                }
            }else{
                // The long form joins both parts with the localized conjunction, and each part
                // picks its plural form from its own number.
                String formatString = "%1$d %2$s " + context.getString(R.string.and_conjunction) + " %3$d %4$s";
                switch (intervalUnit) {
                    case 5:
                        return String.format(formatString, intervalValue, context.getResources().getQuantityString(R.plurals.year_plural, intervalValue), intervalExtension, context.getResources().getQuantityString(R.plurals.month_plural, intervalExtension));
                    case 4:
                        return String.format(formatString, intervalValue, context.getResources().getQuantityString(R.plurals.month_plural, intervalValue), intervalExtension, context.getResources().getQuantityString(R.plurals.week_plural, intervalExtension));
                    case 3:
                        return String.format(formatString, intervalValue, context.getResources().getQuantityString(R.plurals.week_plural, intervalValue), intervalExtension, context.getResources().getQuantityString(R.plurals.day_plural, intervalExtension));
                    case 2:
                        return String.format(formatString, intervalValue, context.getResources().getQuantityString(R.plurals.day_plural, intervalValue), intervalExtension, context.getResources().getQuantityString(R.plurals.hour_plural, intervalExtension));
                    case 1:
                        return String.format(formatString, intervalValue, context.getResources().getQuantityString(R.plurals.hour_plural, intervalValue), intervalExtension, context.getResources().getQuantityString(R.plurals.minute_plural, intervalExtension));
                    case 0:
                        return String.format(formatString, intervalValue, context.getResources().getQuantityString(R.plurals.minute_plural, intervalValue), intervalExtension, context.getResources().getQuantityString(R.plurals.second_plural, intervalExtension));
                }
            }
        }
        // Reached only for a unit code outside 0 to 5.
        return "";
    }

    /**
     * Tells every placed instance of the WidgetProviderInfo widget that its widget_list collection
     * changed, so the list's contents are reloaded. With no widgets placed, the id array is empty.
     */
    static void refreshWidgets(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WidgetProviderInfo.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
    }

    /**
     * Cancels all of the app's notifications, then posts one again for each repeating item, so
     * items no longer repeating lose theirs. Each notification id is the reminder id cast to int,
     * which wraps for ids beyond the int range.
     */
    static void postNotifications(Context context){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
        RepItemStore s = new RepItemStore(context);
        List<Reminder> repeatingItems = s.getRepeatingItems();
        // The store is closed before any notification is built; the item list is already held in
        // memory.
        s.close();
        if (repeatingItems.size() > 0) {
            // One builder serves every item and is pointed at each reminder with setReminder
            // before its notification is built.
            NotificationBuilder nb = new NotificationBuilder(context);
            for (Reminder repItem : repeatingItems) {
                nb.setReminder(repItem);
                notificationManager.notify((int)repItem.getId(), nb.buildNotification(false, false, repItem.getPersistent(), repItem.getPastTime()));
            }
        }
    }
}
