/*
 * Turns stored reminders into the rows of a widget's list. onDataSetChanged reads the "limit" and
 * "showDisabled" values from the "Widget" preferences, loads the list from RepItemStore and keeps
 * it in items. getCount and getViewAt then read that list. Each row picks a layout from the
 * "theme" preference and fills in the title, the count text and the next time. When tapping is on,
 * it also adds a fill-in intent that carries the reminder id.
 */
package cz.bribetor.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cz.zallavex.bribetor.full.R;

import java.util.List;

/**
 * Supplies the rows of the reminder list shown in the widget.
 */
class WidgetItemsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private RepItemStore store;
    /**
     * Stays null until the first onDataSetChanged, so getCount reports 0 before any load.
     */
    private List<Reminder> items;

    WidgetItemsFactory(Context ctx) {
        this.context = ctx;
        // The store is created once per factory and closed after each load in onDataSetChanged.
        store = new RepItemStore(context);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        SharedPreferences prefs = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);

        // With no stored keys the call gets limit 0 and showDisabled false; how 0 is read depends
        // on getItemsLimited.
        items = store.getItemsLimited(prefs.getInt("limit", 0), prefs.getBoolean("showDisabled", false));
        store.close();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int i) {
        // Any exception thrown while building the row, such as an index outside items, is caught
        // here and the method returns null for that position.
        try {
            Reminder item = items.get(i);

            RemoteViews row;
            SharedPreferences prefs = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);
            int theme = prefs.getInt("theme", 0);
            // "ontapitem" wins when present and otherwise falls back to "ontap", then to true; for
            // example, storing only ontap=false turns off the fill-in intent.
            boolean ontap = prefs.getBoolean("ontapitem", prefs.getBoolean("ontap", true));

            // Theme 0 selects the light row, 1 the dark row and 2 the transparent row; any other
            // value leaves row null, so the setTextViewText below throws and the catch returns
            // null.
            switch (theme) {
                case 0:
                    row = new RemoteViews(context.getPackageName(), R.layout.widget_item_light);
                    break;
                case 1:
                    row = new RemoteViews(context.getPackageName(), R.layout.widget_item_dark);
                    break;
                case 2:
                    row = new RemoteViews(context.getPackageName(), R.layout.widget_item_transparent);
                    break;
                default:
                    row = null;
                    break;
            }
            row.setTextViewText(R.id.wi_title, item.getTitle());

            // Count text shows only for enabled items that have a limit; other rows get an empty
            // string.
            if (item.hasLimit() && item.isEnabled())
                row.setTextViewText(R.id.wi_limit, item.getCountText());
            else
                row.setTextViewText(R.id.wi_limit, "");

            if (item.isEnabled())
                //formatDateTime has built in ability to determine 12/24 settings
                row.setTextViewText(R.id.wi_time, DateUtils.formatDateTime(context, item.getNextTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
            else
                row.setTextViewText(R.id.wi_time, "--:--");

            if (ontap) {
                // the fill-in intent carries this row's item id to the widget's click template
                Bundle extras = new Bundle();
                extras.putLong("cz.zallavex.bribetor.EXTRA_ITEM_ID", item.getId());
                Intent intent = new Intent();
                intent.putExtras(extras);
                row.setOnClickFillInIntent(R.id.widget_item_root, intent);
            }
            return row;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its own default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each of the three row layouts chosen by theme.
        return 3;
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, which fits hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
