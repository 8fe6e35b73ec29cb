/*
 * Builds the reminder notification from a custom RemoteViews layout, and schedules or cancels the
 * alarm that fires it. The reminder is either handed in through setReminder or, when none is set,
 * loaded from RepItemStore by id on a build call. It is then cached in the reminder field, which
 * scheduleAlarm and cancelAlarm also read. buildNotification takes an Oreo-and-later path, where a
 * notification channel chosen from the melody and light flags carries the alert settings, or a
 * legacy path that sets sound, vibration and lights on the builder itself. Both paths fill the
 * same layout and bind broadcast PendingIntents for ReceiverPin, ReceiverHome, ReceiverAction and
 * ReceiverDismiss, keyed by the reminder id.
 */
package cz.bribetor.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.AlarmManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cz.zallavex.bribetor.full.R;

class NotificationBuilder {
    /**
     * Used for system services, resources, the layout's package name and every Intent and
     * PendingIntent built here.
     */
    private Context context;

    /**
     * Reminder id used to load the reminder when none is cached, and cast to int as the request
     * code of every broadcast PendingIntent.
     */
    private long id;

    /**
     * Cached reminder; stays null until setReminder or a successful store lookup, and
     * scheduleAlarm and cancelAlarm read it without a null check, so one of those must come first.
     */
    private Reminder reminder =null;

    /**
     * Leaves id at 0, so a build without an earlier setReminder looks up id 0 in the store.
     */
    NotificationBuilder(Context context){
        this.context = context;
    }

    /**
     * Only stores the id; the reminder itself is loaded from the store on the first build.
     */
    NotificationBuilder(Context context, long id){
        this.context = context;
        this.id = id;
    }

    /**
     * Replacing the reminder also replaces id, so the two never disagree and later builds skip the
     * store lookup.
     */
    public void setReminder(Reminder r){
        reminder = r;
        id = r.getId();
    }

    //Uses information from Reminder to create all UI of the nofication and return it
    Notification buildNotification(boolean withMelody, boolean withLights, int isPinned, long notifyTime){
        // Channels exist only from Oreo on; both paths return null when the reminder cannot be
        // found.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return buildNotificationOreo(withMelody, withLights, isPinned, notifyTime);
        } else {
            return buildNotificationLegacy(withMelody, withLights, isPinned, notifyTime);
        }
    }

    //Build Oreo+ notification with channels
    private Notification buildNotificationOreo(boolean withMelody, boolean withLights, int isPinned, long notifyTime){

        //Load the reminder from the store if none has been set yet, exit if it doesn't exist
        if(reminder==null) {
            // The store is opened only for this single lookup and closed right after it; a null
            // result means no notification is built.
            RepItemStore store = new RepItemStore(context);

            reminder = store.getItemById(id);

            store.close();

            if(reminder==null){
                return null;
            }
        }

        // The manager is only used to read the chosen channel back after it has been created.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "";
        boolean pinned;

        //Select proper channel
        if(withMelody){
            // One channel per reminder, e.g. reminder 42 gives "rep.ntf.42"; it is passed with the
            // reminder to AlarmScheduler.createGroupedChannel before use.
            channelId = "rep.ntf." + reminder.getId();
            AlarmScheduler.createGroupedChannel(context, channelId, reminder);
        } else if(withLights) {
            int channelNameResId;
            // Maps the colour code to one shared channel per colour; -1 selects the "none"
            // channel, and any unknown code falls back to the white channel, the same as 0.
            switch (reminder.getColor()) {
                case 0:
                    channelId = "rep.ntf.alarm.white";
                    channelNameResId = R.string.notification_channel_alarm_white;
                    break;
                case 1:
                    channelId = "rep.ntf.alarm.yellow";
                    channelNameResId = R.string.notification_channel_alarm_yellow;
                    break;
                case 2:
                    channelId = "rep.ntf.alarm.green";
                    channelNameResId = R.string.notification_channel_alarm_green;
                    break;
                case 3:
                    channelId = "rep.ntf.alarm.blue";
                    channelNameResId = R.string.notification_channel_alarm_blue;
                    break;
                case 4:
                    channelId = "rep.ntf.alarm.purple";
                    channelNameResId = R.string.notification_channel_alarm_purple;
                    break;
                case 5:
                    channelId = "rep.ntf.alarm.red";
                    channelNameResId = R.string.notification_channel_alarm_red;
                    break;
                case -1:
                    channelId = "rep.ntf.alarm.none";
                    channelNameResId = R.string.notification_channel_alarm_none;
                    break;
                default:
                    channelId = "rep.ntf.alarm.white";
                    channelNameResId = R.string.notification_channel_alarm_white;
                    break;
            }
            AlarmScheduler.createInternalChannel(context, channelId, reminder.getColor(), channelNameResId);
        } else {
            // Without melody or lights every reminder shares the single pin channel.
            channelId = "rep.ntf.pin";
            AlarmScheduler.createPinChannel(context);
        }

        //Get the selected channel to read its light settings
        NotificationChannel channel = manager.getNotificationChannel(channelId);

        //Generate all the icons and text (regardless if pinned or unpinned)
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification);

        view.setTextViewText(R.id.tv_title, reminder.getTitle());

        // The absolute value is shown, so a repeat count of -3 or 3 both give a "3x " prefix;
        // counts of 0 or 1 get no prefix.
        int rep = Math.abs(reminder.getRepeatCount());

        // Limit 0 shows the plain period; any other limit appends the used/limit count from
        // describeWithCount.
        if (reminder.getLimit() == 0) {
            if (rep < 2) {
                view.setTextViewText(R.id.tv_repetition, reminder.describe(context));
            } else {
                view.setTextViewText(R.id.tv_repetition, rep + "x " + reminder.describe(context));
            }
        } else {
            if (rep < 2) {
                view.setTextViewText(R.id.tv_repetition, reminder.describeWithCount(context));
            } else {
                view.setTextViewText(R.id.tv_repetition, rep + "x " + reminder.describeWithCount(context));
            }
        }

        // A negative isPinned means unpinned; zero or more means pinned, which switches the pin
        // icon to the accent drawable. Before Lollipop a separate black icon drawable is used.
        if (isPinned < 0) {
            pinned = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_black_24dp);
            } else {
                view.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_black_24dp_api19);
            }
        } else {
            pinned = true;
            view.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_accent_24dp);
        }

        //On action sets the text below (detail)
        switch (reminder.getAction()) {
            case 1:
                view.setTextViewText(R.id.tv_detail, reminder.getContent().split("<>")[2]);
                break;
            case 2:
                view.setTextViewText(R.id.tv_detail, reminder.getDisplayUrl());
                break;
        }

        //Bind onClick pending intents to the proper views
        view.setOnClickPendingIntent(R.id.iv_pin, getPinPendingIntent(id, isPinned, notifyTime));
        // The home intent carries no extras, while the content click passes the pin state as a
        // boolean and the pin icon passes the raw int together with the notify time.
        view.setOnClickPendingIntent(R.id.iv_home, getHomePendingIntent(id));
        view.setOnClickPendingIntent(R.id.notification_content, getActionPendingIntent(id, pinned));

        //Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setDeleteIntent(getDismissPendingIntent(reminder.getId()))
                .setSmallIcon(R.drawable.icc_repemono_white_24dp)
                .setShowWhen(true)
                .setWhen(notifyTime)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setColor(ContextCompat.getColor(context,R.color.lightPrimary))
                .setCategory("reminder")
                .setCustomContentView(view);

        // Only melody alerts get a ticker; sound and vibration on this path come from the channel,
        // not the builder.
        if(withMelody){
            builder.setTicker(reminder.getTitle());
        }

        //Deal with lights
        if(channel.shouldShowLights()) {
            // The light colour is read from the channel rather than the reminder, then blinked 900
            // ms on and 600 ms off.
            builder.setLights(channel.getLightColor(), 900, 600);
        }

        Notification notification = builder.build();

        // FLAG_NO_CLEAR keeps a pinned notification from being removed by clearing all, and is
        // cleared again when unpinned, because the same id may be rebuilt in either state.
        if(isPinned < 0){
            notification.flags &= ~Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    //Build pre-Oreo notification
    private Notification buildNotificationLegacy(boolean withMelody, boolean withLights, int isPinned, long notifyTime){

        //Load the reminder from the store if none has been set yet, exit if it doesn't exist
        if(reminder==null) {
            // Same lazy lookup as on the Oreo path; the store is closed before the null check.
            RepItemStore store = new RepItemStore(context);

            reminder = store.getItemById(id);

            store.close();
            if(reminder==null){
                return null;
            }
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification);

        //load UI
        view.setTextViewText(R.id.tv_title, reminder.getTitle());

        // Same repeat-count prefix rule as the Oreo path: 3 or -3 give "3x ", 0 or 1 give none.
        int rep = Math.abs(reminder.getRepeatCount());

        if (reminder.getLimit() == 0) {
            if (rep < 2) {
                view.setTextViewText(R.id.tv_repetition, reminder.describe(context));
            } else {
                view.setTextViewText(R.id.tv_repetition, rep + "x " + reminder.describe(context));
            }
        } else {
            if (rep < 2) {
                view.setTextViewText(R.id.tv_repetition, reminder.describeWithCount(context));
            } else {
                view.setTextViewText(R.id.tv_repetition, rep + "x " + reminder.describeWithCount(context));
            }
        }

        // True for any isPinned of zero or more; passed as a boolean to the action receiver.
        boolean pinned;

        if (isPinned < 0) {
            pinned = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_black_24dp);
            } else {
                view.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_black_24dp_api19);
            }
        } else {
            pinned = true;
            view.setImageViewResource(R.id.iv_pin, R.drawable.icc_pin_accent_24dp);
        }

        switch (reminder.getAction()) {
            case 1:
                view.setTextViewText(R.id.tv_detail, reminder.getContent().split("<>")[2]);
                break;
            case 2:
                view.setTextViewText(R.id.tv_detail, reminder.getDisplayUrl());
                break;
        }

        //Bind onClick pending intents to the proper views
        view.setOnClickPendingIntent(R.id.iv_pin, getPinPendingIntent(id, isPinned, notifyTime));
        view.setOnClickPendingIntent(R.id.iv_home, getHomePendingIntent(id));
        view.setOnClickPendingIntent(R.id.notification_content, getActionPendingIntent(id, pinned));

        //build notification
        NotificationCompat.Builder builder;
        // From Nougat on the system draws the decorated header with the time from setWhen and
        // setShowWhen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder = new NotificationCompat.Builder(context)
                    .setDeleteIntent(getDismissPendingIntent(reminder.getId()))
                    .setSmallIcon(R.drawable.icc_repemono_white_24dp)
                    .setShowWhen(true)
                    .setWhen(notifyTime)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setColor(ContextCompat.getColor(context,R.color.lightPrimary))
                    .setCustomContentView(view)
                    .setPriority(Notification.PRIORITY_DEFAULT);
        } else {
            // Below Nougat there is no decorated header, so the notify time is written into the
            // layout itself, formatted as a time of day only.
            view.setTextViewText(R.id.tv_time, DateUtils.formatDateTime(context, notifyTime, DateUtils.FORMAT_SHOW_TIME));

            // setContent is the pre-Nougat way to attach the whole custom layout.
            builder = new NotificationCompat.Builder(context)
                    .setDeleteIntent(getDismissPendingIntent(reminder.getId()))
                    .setContent(view)
                    .setSmallIcon(R.drawable.icc_repemono_white_24dp);

        }

        // Sound and vibration are only applied when the notification is meant to alert with a
        // melody; lights are handled separately below.
        if(withMelody) {
            builder.setTicker(reminder.getTitle());
            if (reminder.isMelodyEnabled()) {
                String melody = reminder.getMelody();

                if (melody != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (melody.startsWith("content://")) {
                            builder.setSound(Uri.parse(melody));
                        } else {
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            Toast.makeText(context, R.string.error_melody_general, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Before Nougat the stored melody string is parsed as a URI whatever its
                        // scheme.
                        builder.setSound(Uri.parse(melody));
                    }
                } else {
                    // A null melody with melody enabled means the default notification sound.
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
            }

            //Adds a vibrate pattern if vibration is enabled
            if (reminder.isVibrate()) {
                // Pattern values alternate wait and vibrate times in ms: start at once, buzz 250,
                // pause 70, buzz 180, pause 666.
                builder.setVibrate(new long[]{0, 250, 70, 180, 666});
            }
        }

        // Colour -1 means no light; other codes go through Reminder.colorToArgb with the same
        // 900/600 ms blink as the Oreo path.
        if(withLights && reminder.getColor() != -1) {
            builder.setLights(reminder.getColorArgb(), 900, 600);
        }


        Notification notification = builder.build();

        // Same pin rule as the Oreo path: FLAG_NO_CLEAR is set for zero or more and removed for a
        // negative value.
        if(isPinned < 0){
            notification.flags &= ~Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    /**
     * Request code is the reminder id and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
     * with the same receiver and code, so the extras always match the latest build. Intents for
     * different receivers stay separate even with the same code.
     */
    private PendingIntent getActionPendingIntent(long id, boolean pinState){
        Intent intent = new Intent(context, ReceiverAction.class);
        intent.putExtra("id",id);
        intent.putExtra("isPinned",pinState);

        return PendingIntent.getBroadcast(context.getApplicationContext(), (int)id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Used as the delete intent, which fires when the user dismisses the notification.
     */
    private PendingIntent getDismissPendingIntent(long id){
        Intent intent = new Intent(context, ReceiverDismiss.class);
        intent.putExtra("id",id);

        return PendingIntent.getBroadcast(context.getApplicationContext(), (int)id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Carries the current pin state as an int and the notify time alongside the id.
     */
    private PendingIntent getPinPendingIntent(long id, int pinState, long time){
        Intent intent = new Intent(context, ReceiverPin.class);

        intent.putExtra("id",id);
        intent.putExtra("pinned",pinState);
        intent.putExtra("time",time);

        return PendingIntent.getBroadcast(context.getApplicationContext(), (int)id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Only the request code varies per reminder; the intent carries no id extra.
     */
    private PendingIntent getHomePendingIntent(long id){
        Intent intent = new Intent(context, ReceiverHome.class);

        return PendingIntent.getBroadcast(context.getApplicationContext(), (int)id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The alpha branch needs both flags; it uses setAlarmClock, whose show intent opens
     * ActivityAlpha with extra "alpha" 2, with request code 1 shared by all reminders. Otherwise
     * an exact RTC_WAKEUP alarm that may fire while idle is set. Both fire the same ReceiverAlarm
     * broadcast at getNextTime.
     */
    void scheduleAlarm() {
        //An Alarm for ActivityAlpha
        if(reminder.isAlphaWindow() && reminder.isAlphaEnabled()) {
            Intent alphaIntent = new Intent(context, ActivityAlpha.class);
            alphaIntent.setAction(Intent.ACTION_MAIN);
            alphaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alphaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            alphaIntent.putExtra("alpha", 2);

            PendingIntent alphaDummy = PendingIntent.getActivity(context, 1, alphaIntent, 0);

            AlarmManagerCompat.setAlarmClock((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), reminder.getNextTime(), alphaDummy, getAlarmPendingIntent());
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), AlarmManager.RTC_WAKEUP, reminder.getNextTime(), getAlarmPendingIntent());
        }
    }

    /**
     * Cancelling works because getAlarmPendingIntent rebuilds an equal PendingIntent: same
     * receiver class and the same id-based request code used when scheduling.
     */
    void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(getAlarmPendingIntent());
    }

    /**
     * Flags 0 return any existing matching PendingIntent unchanged; its id extra is the same
     * anyway, since the request code is that id.
     */
    private PendingIntent getAlarmPendingIntent() {
        Intent intent = new Intent(context, ReceiverAlarm.class);
        intent.putExtra("id", reminder.getId());

        return PendingIntent.getBroadcast(context, (int) reminder.getId(), intent, 0);
    }

}
