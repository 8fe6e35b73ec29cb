/*
 * Supplies the rows of a collection app widget built from reminder items. onDataSetChanged reloads
 * the list from RepDBSource, passing the "limit" value from the "Widget" preferences. getViewAt
 * builds one row per item in the light, dark or transparent layout chosen by the "theme" setting.
 * When "ontap" is set, each row carries a fill-in intent with its list position, which is merged
 * into the widget's click template.
 */
package cz.zallavex.bribetor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory{

    /**
     * Null until the first onDataSetChanged; getCount treats that as empty.
     */
    private List<RepItem> items;
    private Context context;
    private RepDBSource db;

    StackRemoteViewsFactory(Context ctx){
        this.context = ctx;
        db = new RepDBSource(ctx);
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        SharedPreferences settings = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);
        // Defaults to 0; how the value restricts the list is decided by getRepItemsForWidget.
        int limit = settings.getInt("limit", 0);

        db.open();
        items = db.getRepItemsForWidget(limit);
        db.close();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return (items != null)?(items.size()):(0);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RepItem item;
        RemoteViews rv = null;

        try {
            item = items.get(position);

            SharedPreferences settings = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);
            int theme = settings.getInt("theme", 0);
            boolean ontap = settings.getBoolean("ontap", true);

            switch (theme){
                case 0:
                    rv = new RemoteViews(context.getPackageName(), R.layout.widget_item_light);
                    break;
                case 1:
                    rv = new RemoteViews(context.getPackageName(), R.layout.widget_item_dark);
                    break;
                case 2:
                    rv = new RemoteViews(context.getPackageName(), R.layout.widget_item_transparent);
                    break;
            }

            rv.setTextViewText(R.id.wi_title, item.getTitle());
            if (item.isLimited()){
                rv.setTextViewText(R.id.wi_limit, item.getLimitString());
            }else{
                rv.setTextViewText(R.id.wi_limit, "");
            }
            rv.setTextViewText(R.id.wi_time, DateUtils.formatDateTime(context, item.getNextTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));

            if (ontap){

                Bundle extras = new Bundle();
                // The click carries the list position, not the item id.
                extras.putInt("cz.zallavex.bribetor.EXTRA_ITEM", position);

                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);

                rv.setOnClickFillInIntent(R.id.widget_item_root, fillInIntent);
            }

        }catch (Exception ex){
            rv = null;
        }


        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per theme layout.
        return 3;
    }

    /**
     * Every row reports id 0, and hasStableIds declares ids unstable.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
