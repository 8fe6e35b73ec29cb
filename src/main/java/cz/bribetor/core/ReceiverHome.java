package cz.bribetor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver which opens the main activity.
 */
public class ReceiverHome extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Launch the main activity
        Intent startMain = new Intent(context, ActivityAlpha.class);
        // Required because a receiver context has no activity task; CLEAR_TOP reuses an existing
        // main screen.
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
        // Close system dialogs
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialog);
    }
}
