package cz.bribetor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import cz.zallavex.bribetor.full.R;

/**
 * Broadcast receiver which listens for broadcasts to perform action. Extra of key "id" is expected to be used to get
 * {@link Reminder} from the database. The action of the reminder decides which action will be performed.
 */
public class ReceiverAction extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 means the "id" extra is missing; in that case only the widgets are refreshed and
		// dialogs closed.
		long id = intent.getLongExtra("id", -1);

		if (id != -1) {
			// Check preference
			boolean allowNotificationPinning = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("pinLock", false);
			boolean isPinned = intent.getBooleanExtra("isPinned", false);

			// The action is skipped when the notification is pinned and the pinLock setting allows
			// pinning.
			if (!(allowNotificationPinning && isPinned)) {
				// Get item from the database
				RepItemStore database = new RepItemStore(context);
				Reminder item = database.getItemById(id);
				// The reminder may be deleted already; widgets are refreshed so they drop the
				// stale entry.
				if (item == null) {
					database.close();
					RepetitionFormatter.refreshWidgets(context);
					Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					context.sendBroadcast(closeDialog);
					return;
				}

				// Reminders with negative repeat count are deleted, the others get their counter reset
				if (item.getRepeatCount() < 0) {
					database.deleteItem(context, id);
				} else {
					database.setNotificationCounter(id, 0);
				}
				// Same pin-state mapping as in ActivityInsistent.onClickAction.
				int db_pinned = item.getPersistent();
				if (db_pinned == -2){
					db_pinned = 2;
				} else if (db_pinned == 1){
					db_pinned = -1;
				}
				database.setPin(id, db_pinned);

				// The store is closed before starting another app so it is not held open
				// afterwards.
				database.close();

				switch (item.getAction()) {
					case 1:
						// Launch other app
						try {
							Intent appIntent = context.getPackageManager()
									.getLaunchIntentForPackage(item.getContent().split("<>")[0]);
							context.startActivity(appIntent);
						} catch (Exception e) {
							Toast.makeText(context, R.string.launcher_error_starting_app_toast, Toast.LENGTH_LONG).show();
						}

						break;

					case 2:
						// Open URL in web browser
						// The scheme is matched in any case; the rest of the address keeps its case.
						String url = item.getContent();

						if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
							url = "http://" + url;
						}
						Intent intentGo = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
						intentGo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentGo);

						break;
				}
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				notificationManager.cancel((int) id);

				// Collapses the notification shade so the launched app or browser is visible.
				Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				context.sendBroadcast(closeDialog);
			}
		} else {
			RepetitionFormatter.refreshWidgets(context);
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.sendBroadcast(closeDialog);
		}
	}
}
