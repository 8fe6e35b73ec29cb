/*
 * Builds the custom notification for one reminder item and schedules or cancels the exact alarm
 * for its next time. The item is either passed to setItem, which also copies its id, or loaded
 * lazily from RepDBSource by id on the first buildNotification call. buildNotification fills a
 * RemoteViews layout from the item and wires its pin, home, content and delete actions to
 * broadcast receivers through PendingIntents keyed by the item id. createAlarm and cancelAlarm
 * read item directly, so an item must be set or loaded before either is called.
 */
package cz.zallavex.bribetor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import cz.bribetor.core.ReceiverAction;
import cz.bribetor.core.ReceiverAlarm;
import cz.bribetor.core.ReceiverDismiss;
import cz.bribetor.core.ReceiverHome;
import cz.bribetor.core.ReceiverPin;

class RepNotificationHelper {

    /**
     * Cached item; null until setItem or the first buildNotification fills it.
     */
    private RepItem item = null;
    private long id;
    private Context context;
    private RepDBSource db;

    RepNotificationHelper(Context context){
        this.context = context;
        this.db = new RepDBSource(context);
    }

    RepNotificationHelper(Context context, long id){
        this.context = context;
        this.id = id;
        this.db = new RepDBSource(context);
    }

    public void setItem(RepItem item){
        this.item = item;
        this.id = item.getId();
    }

    public void setId(long id){
        this.id = id;
    }

    /**
     * A pinned value below 0 means not pinned. Any other value shows the blue pin, makes the
     * notification non-clearable and is passed unchanged in the pin intent. beLoud adds ticker,
     * sound and vibration, useLight adds the LED, and time is shown as given.
     */
    Notification buildNotification(boolean beLoud, boolean useLight, int pinned, String time){

        // Loaded once, then reused on later calls, so database changes made after this point are
        // not picked up by this helper unless setItem is called.
        if (item == null) {
            db.open();
            item = db.getRepItem(id);
            db.close();
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);

        // first row
        rv.setTextViewText(R.id.tv_title, item.getTitle());

        // second row

        // create notification counter
        int counter = Math.abs(item.getNotificationCounter());
        // Limit 0 means unlimited, so no used/limit suffix is added. The count prefix appears only
        // from 2 upward; for example, a counter of -3 shows as "3x " before the recurrence text.
        if (item.getLimit() == 0){

            if (counter < 2){
                rv.setTextViewText(R.id.tv_repetition, item.getFormattedRecurrence(context));
            }else{
                String repcount = "" + counter + "x ";
                rv.setTextViewText(R.id.tv_repetition, repcount + item.getFormattedRecurrence(context));
            }
        }else{
            if (counter < 2){
                rv.setTextViewText(R.id.tv_repetition, item.getFormattedRecurrenceWithLimit(context));
            }else{
                String repcount = "" + counter + "x ";
                rv.setTextViewText(R.id.tv_repetition, repcount + item.getFormattedRecurrenceWithLimit(context));
            }
        }

        // pinned
        boolean isPinned = false;
        if (pinned < 0){
            rv.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_black_24dp);
        }else{
            isPinned = true;
            rv.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_blue_24dp);
        }

        // action
        switch (item.getAction()) {
            case RepItem.ACTION_APP: {
                // App actions store their data as "<>"-separated parts with the display text
                // third; fewer than three parts throw here.
                String[] actionDetail = item.getActionDetail().split("<>");
                rv.setTextViewText(R.id.tv_detail, actionDetail[2]);
            }
            break;
            case RepItem.ACTION_WEB:
                rv.setTextViewText(R.id.tv_detail, item.getWebActionLinkForDisplay());
                break;
            case RepItem.ACTION_DISMISS:
                // Do nothing
                break;
        }

        // time
        rv.setTextViewText(R.id.tv_time, time);

        // actions
        rv.setOnClickPendingIntent(R.id.iv_pin, createPinIntent(id, pinned, time));
        rv.setOnClickPendingIntent(R.id.iv_home, createHomeIntent(id));
        rv.setOnClickPendingIntent(R.id.notification_content, createActionIntent(id, isPinned));



        // The delete intent is keyed by item.getId() and the other actions by id; setItem keeps
        // the two equal.
        Notification.Builder builder = new Notification.Builder(context)
                .setDeleteIntent(createDismissIntent(item.getId()))
                .setContent(rv)
                .setSmallIcon(R.drawable.icc_repemono_white_24dp);

        if (beLoud){
            builder.setTicker(item.getTitle());
            if (item.isSound()) {
                if (item.getMelody() != null) {
                    builder.setSound(Uri.parse(item.getMelody()));
                }else{
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
            }

            if (item.isVibrate()) {
                // Pattern in ms: wait 0, vibrate 250, pause 70, vibrate 180, pause 666.
                builder.setVibrate(new long[] {0,250, 70,180, 666});
            }
        }

        if (useLight && item.getColorIndex() != RepItem.COLOR_OFF) {
            // LED is on 900 ms and off 600 ms, in the colour from getColor.
            builder.setLights(item.getColor(), 900, 600);
        }

        Notification n = builder.build();

        // pinned notifications can't be cleared
        if (pinned < 0){
            // Flags are changed on the built Notification. Unpinned ones have FLAG_NO_CLEAR
            // removed so the user can clear them; pinned ones get it, so swiping and clearing all
            // leave them in place.
            n.flags &= ~Notification.FLAG_NO_CLEAR;
        }else{
            n.flags |= Notification.FLAG_NO_CLEAR;
        }

        return n;
    }

    /**
     * Every notification PendingIntent uses the truncated (int) id as its request code. They stay
     * distinct because each targets a different receiver class, and FLAG_CANCEL_CURRENT replaces
     * any earlier one so the new extras are delivered.
     */
    private PendingIntent createActionIntent(long id, boolean isPinned){
        Intent actionIntent = new Intent(context, ReceiverAction.class);
        actionIntent.putExtra("id", id);
        actionIntent.putExtra("isPinned", isPinned);

        return PendingIntent.getBroadcast(context.getApplicationContext(), (int) id, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createDismissIntent(long id){
        Intent dismissIntent = new Intent(context, ReceiverDismiss.class);
        dismissIntent.putExtra("id", id);
        return PendingIntent.getBroadcast(context.getApplicationContext(), (int) id, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Carries the current pinned state and the time text as extras next to the id.
     */
    private PendingIntent createPinIntent(long id, int pinned, String time){
        Intent pinIntent = new Intent(context, ReceiverPin.class);
        pinIntent.putExtra("id", id);
        pinIntent.putExtra("pinned", pinned);
        pinIntent.putExtra("time", time);

        return PendingIntent.getBroadcast(context.getApplicationContext(), (int) id, pinIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createHomeIntent(long id){
        Intent homeIntent = new Intent(context, ReceiverHome.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), (int) id, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * RTC_WAKEUP fires at the item's next wall-clock time and wakes the device. From API 23,
     * setExactAndAllowWhileIdle lets it fire during Doze; earlier versions use setExact.
     */
    void createAlarm(){
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.getNextTime(), createAlarmIntent());
        }else{
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, item.getNextTime(), createAlarmIntent());
        }



    }

    /**
     * Rebuilds an equal PendingIntent (same receiver and request code, with extras not compared)
     * and cancels it, so the pending alarm cannot deliver.
     */
    void cancelAlarm(){
        createAlarmIntent().cancel();
    }

    /**
     * FLAG_UPDATE_CURRENT keeps one PendingIntent per item id and refreshes its extra. It uses
     * context directly rather than the application context used by the notification intents.
     */
    private PendingIntent createAlarmIntent(){
        Intent alarmIntent = new Intent(context, ReceiverAlarm.class);
        alarmIntent.putExtra("id", item.getId());
        return PendingIntent.getBroadcast(context, (int) item.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
