/*
 * Negates the stored pinned value of one reminder, saves it to the store and reposts that
 * reminder's notification with the new value, using the time carried in the "time" extra. Without
 * an "id" extra, only the widgets are refreshed.
 */
package cz.bribetor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Broadcast receiver which listens for broadcasts to flip the pinned state of a notification.
 */
public class ReceiverPin extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("id", -1);
        if (id != -1) {
            NotificationBuilder notificationBuilder = new NotificationBuilder(context, id);
            int pinned = intent.getIntExtra("pinned", -1);

            RepItemStore database = new RepItemStore(context);
            // Flipping is done by sign: 1 becomes -1 and -2 becomes 2, and a missing "pinned"
            // extra (default -1) is stored as 1.
            pinned *= -1;
            database.setPin(id, pinned);
            database.close();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // If building or posting the notification throws a NullPointerException, the widgets
            // are refreshed instead.
            try {
                notificationManager.notify((int) id, notificationBuilder.buildNotification(false, false,
                        pinned, intent.getLongExtra("time", 0)));
            } catch (NullPointerException npe) {
                RepetitionFormatter.refreshWidgets(context);
            }
        } else {
            RepetitionFormatter.refreshWidgets(context);
        }
    }
}
