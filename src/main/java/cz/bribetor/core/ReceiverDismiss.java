package cz.bribetor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver which listens for dismissal of notification. Extra of key "id" is used to reset
 * the repeat counter and the pinned state of the {@link Reminder}.
 */
public class ReceiverDismiss extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the reminder no longer exists, nothing changes except closing the store.
		long id = intent.getLongExtra("id", -1);

		RepItemStore database = new RepItemStore(context);

		Reminder item = database.getItemById(id);
		if (item != null){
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
		}

		database.close();
	}
}
