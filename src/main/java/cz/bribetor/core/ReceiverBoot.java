package cz.bribetor.core;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import java.util.List;

/**
 * Broadcast receiver which listens for device boot, during which it resets AlarmManagers for all enabled
 * {@link Reminder}s, and for app updates.
 */
public class ReceiverBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Device boot broadcast handling
		String action = intent.getAction();
		// All alarms are lost on reboot, so every enabled reminder is scheduled again here.
		if ((Intent.ACTION_BOOT_COMPLETED.equals(action))){
			// Obtain reminders and prepare helpers
			RepItemStore database = new RepItemStore(context);
			NotificationBuilder notificationBuilder = new NotificationBuilder(context);

			// Display persistent notifications first
			postNotifications(database, notificationBuilder, context);

			// Launch alarm for all the events
			boolean pastScheduled = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("boot", true);
			List<Reminder> items = database.getEnabledItems();
			if (pastScheduled) {
				for (Reminder item : items) {
					if (item.getRepeatCount() < 0) {
						database.deleteItem(context, item.getId());
					} else {
						notificationBuilder.setReminder(item);
						notificationBuilder.scheduleAlarm();
					}
				}
			} else {
				for (Reminder item : items) {
					if (item.getRepeatCount() < 0) {
						database.deleteItem(context, item.getId());
						continue;
					}

					// Skip the repetitions that passed while the device was off
					long now = System.currentTimeMillis();
					if (item.getNextTime() < now) {
						// Example: 70 minutes late with a 30-minute period gives diff 2, so the
						// reminder moves forward 3 periods to the first time after now.
						int diff = (int)((now - item.getNextTime()) / item.getPeriodMillis());
						item.advanceTo(now, diff + 1);
						database.setNextTime(item.getId(), item.getNextTime());
					}

					notificationBuilder.setReminder(item);
					notificationBuilder.scheduleAlarm();
				}
			}
			database.close();

			// Update all widgets
			RepetitionFormatter.refreshWidgets(context);
		}
		// Display of persistent notifications after update of the app
		else if ((Intent.ACTION_MY_PACKAGE_REPLACED.equals(action))){
			// Obtain reminders and prepare helpers
			RepItemStore database = new RepItemStore(context);
			NotificationBuilder notificationBuilder = new NotificationBuilder(context);

			// Display persistent notifications
			postNotifications(database, notificationBuilder, context);

			database.close();
		}
	}

	/**
	 * Posts an unmuted notification showing the last repetition time for each reminder returned by
	 * getRepeatingItems.
	 */
	private void postNotifications(RepItemStore database, NotificationBuilder notificationBuilder, Context context){
		List<Reminder> pinned = database.getRepeatingItems();
		for (Reminder item: pinned){
			notificationBuilder.setReminder(item);
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			Notification notification = notificationBuilder.buildNotification(false, false, item.getPersistent(), item.getPastTime());
			notificationManager.notify((int)item.getId(), notification);
		}
	}
}
