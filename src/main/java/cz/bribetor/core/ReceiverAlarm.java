package cz.bribetor.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcast receiver which listens for broadcast from app's AlarmManager, puts up notification, calculates new
 * repetition and disables the {@link Reminder} in the database once its limit is used up. Extra of key "id" is
 * expected to contain id of {@link Reminder} that we are trying to notify of.
 */
public class ReceiverAlarm extends BroadcastReceiver {

	/**
	 * Moves the reminder to its next repetition, updates the remaining limit and either shows the
	 * full-screen alarm or posts a notification. Assumes the id exists.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra("id", -1);

		RepItemStore database = new RepItemStore(context);

		Reminder item = database.getItemById(id);

		int notificationCounter = item.getRepeatCount();

		long duration = item.getDurationToNext();
		long now = System.currentTimeMillis();
		long notificationTime = item.getNextTime();
		// Example: fired at 10:00 with a 30-minute duration gives nextTime 10:30; if now is later
		// than that, repetitions were missed.
		long nextTime = notificationTime + duration;
		boolean dateIsFuture;
		boolean doScheduleAlarm;

		if (nextTime > now) {
			// The next repetition has not passed yet
			dateIsFuture = true;
			item.setRepeatCount(notificationCounter + 1);
			item.setNextTime(nextTime);
			if (item.hasLimit()) {
				// Each delivered repetition uses up one of the limited times; reaching 0 disables
				// the reminder and stops rescheduling.
				item.setLimitRemain(item.getLimitRemain() - 1);
				database.setLimitRemain(id, item.getLimitRemain());
				if (item.getLimitRemain() == 0) {
					database.disableItem(id);
					doScheduleAlarm = false;
				} else {
					doScheduleAlarm = true;
				}
			} else {
				doScheduleAlarm = true;
			}
		} else {
			// Calculate notification time and repeat counter in case we're few repetitions late.
			dateIsFuture = false;
			// The number of periods passed, plus one, to move past now. Example: 95 minutes late
			// with a 30-minute duration gives 95/30 + 1 = 4.
			int missedCounter = item.advanceTo(now, (int) ((now - notificationTime) / duration) + 1);
			if (!item.hasLimit()) {
				item.setRepeatCount(missedCounter + notificationCounter);
				notificationTime = item.getPastTime();
				doScheduleAlarm = true;
			} else {
				// More missed repetitions than remaining times: the negative argument moves back
				// so that only the remaining ones count.
				int diff = missedCounter - item.getLimitRemain();
				if (diff > 0) {
					item.advanceTo(now, (diff + 1) * (-1));
					missedCounter = item.getLimitRemain();
					notificationTime = item.getNextTime();
				} else {
					notificationTime = item.getPastTime();
				}
				item.setRepeatCount(notificationCounter + missedCounter);
				item.setLimitRemain(item.getLimitRemain() - missedCounter);
				database.setLimitRemain(id, item.getLimitRemain());
				if (item.getLimitRemain() <= 0) {
					database.disableItem(id);
					doScheduleAlarm = false;
				} else {
					doScheduleAlarm = true;
				}
			}
		}

		// Update database
		database.setNextTimeAndCounter(id, item.getNextTime(), item.getRepeatCount());
		database.close();

		// Show Activity screen or notification in the status bar
		NotificationBuilder notificationBuilder = new NotificationBuilder(context, id);
		notificationBuilder.setReminder(item);

		// The full-screen alarm is shown only when the reminder is not late; late ones always get
		// a plain notification.
		if (item.isAlphaWindow() && dateIsFuture){
			if (WakeLockHolder.wakeLock == null){
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				WakeLockHolder.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bribetor:AlarmLock");
			}
			// Keeps the CPU awake until ActivityInsistent starts; the activity releases this lock.
			WakeLockHolder.wakeLock.acquire();

			Intent notificationIntent = new Intent(context, ActivityInsistent.class);
			notificationIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			notificationIntent.putExtra("id", id);
			notificationIntent.putExtra("notificationTime", notificationTime);
			notificationIntent.putExtra("notificationCounter", notificationCounter);
			// Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so the newest extras
			// replace the older ones.
			PendingIntent alphaPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				alphaPendingIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				context.startActivity(notificationIntent);
			}
		} else {
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			Notification notification = notificationBuilder.buildNotification(true, true,
					item.getPersistent(), notificationTime);
			if (notification != null) notificationManager.notify((int) id, notification);
			else notificationManager.cancel((int) id);
		}
		// Reschedule alarm if needed
		if (doScheduleAlarm) {
			notificationBuilder.scheduleAlarm();
		}

		RepetitionFormatter.refreshWidgets(context);

		// Send update broadcast to the activity if that's running
		Intent update = new Intent("UPDATE_COUNTDOWN");
		update.putExtra("id", id);
		LocalBroadcastManager.getInstance(context).sendBroadcast(update);
	}
}
