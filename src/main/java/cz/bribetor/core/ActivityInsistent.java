package cz.bribetor.core;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cz.zallavex.bribetor.full.R;

/**
 * Full screen alarm that is shown instead of a notification when {@link Reminder#isAlphaWindow()} is set.
 */
public class ActivityInsistent extends AppCompatActivity {

	/**
	 * Player and vibrator exist only while the alarm sounds; onPause releases the player and sets
	 * it back to null so a later onResume builds a fresh one.
	 */
	private MediaPlayer player;
	private Vibrator vibrator;
	private Reminder item;
	private RepItemStore database;
	private NotificationManagerCompat notificationManager;
	/**
	 * Set by onClickMute so that resuming the screen does not start the melody and vibration
	 * again; onNewIntent clears it for each new alarm.
	 */
	private boolean muted;
	private Handler handler = new Handler();
	private Button actionButton;
	private TextView titleView, detailsView, repetitionView, timeView;

	/**
	 * Only finds the views and sets up the window; the reminder is loaded in onResume because
	 * onNewIntent can swap the intent while the screen stays open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait orientation is requested on every version except Android 8.0 (API 26)
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}
		// These flags let the alarm wake the screen and show over the lock screen; onClickMute
		// clears the same set and onNewIntent adds it again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		
		setContentView(R.layout.activity_insistent);

		actionButton = findViewById(R.id.insi_action);
		titleView = findViewById(R.id.insi_title);
		detailsView = findViewById(R.id.insi_details);
		repetitionView = findViewById(R.id.insi_repetition);
		timeView = findViewById(R.id.insi_time);

		notificationManager = NotificationManagerCompat.from(this);

		muted = false;
	}

	/**
	 * Stops the sound and vibration and cancels the timeout whenever the screen leaves the
	 * foreground, so nothing outlives the visible alarm. Relies on onResume having loaded item.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(player != null) {
			if(player.isPlaying())
				player.stop();
			player.reset();
			player.release();
			player = null;
		}

		if(item.isVibrate() && vibrator != null) {
			vibrator.cancel();
		}
		handler.removeCallbacks(timeoutTask);
	}

	/**
	 * Closes the store that onResume or onNewIntent opened.
	 */
	@Override
	protected void onDestroy() {
		database.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Schedules automatic closing of this screen after the configured timeout
		SharedPreferences preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// The stored value is a choice index, not a time: 1..6 give 1, 2, 3, 5, 10 and 15 minutes,
		// missing means 4 (5 minutes), and any other value schedules no timeout.
		switch (preferences.getInt("alarmTimeout", 4)) {
			case 1:
				handler.postDelayed(timeoutTask, 60000); // 1 minute
				break;
			case 2:
				handler.postDelayed(timeoutTask, 120000); // 2 minutes
				break;
			case 3:
				handler.postDelayed(timeoutTask, 180000); // 3 minutes
				break;
			case 4:
				handler.postDelayed(timeoutTask, 300000); // 5 minutes
				break;
			case 5:
				handler.postDelayed(timeoutTask, 600000); // 10 minutes
				break;
			case 6:
				handler.postDelayed(timeoutTask, 900000); // 15 minutes
				break;
		}

		// Fetch the Reminder; the store is opened once and closed in onDestroy
		if (database == null)
			database = new RepItemStore(this);
		// The activity expects "id" and "notificationTime" extras; a missing extras bundle or an
		// unknown id makes the later calls fail.
		item = database.getItemById(getIntent().getExtras().getLong("id"));
		// Posts the reminder's notification unmuted, so the status bar matches the ringing screen.
		refreshNotification(false);

		titleView.setText(item.getTitle());
		// The repeat count may be negative; only its magnitude is shown, with an "Nx" prefix from
		// 2 upwards, e.g. -3 shows "3x ...".
		int absoluteRepeatCount = Math.abs(item.getRepeatCount());
		if (item.getLimit() == 0){
			if (absoluteRepeatCount < 2){
				repetitionView.setText(item.describeFull(this, false));
			} else {
				repetitionView.setText(absoluteRepeatCount + "x " + item.describeFull(this, false));
			}
		} else {
			if (absoluteRepeatCount < 2){
				repetitionView.setText(item.describeFullWithCount(this, false));
			} else {
				repetitionView.setText(absoluteRepeatCount + "x " + item.describeFullWithCount(this, false));
			}
		}
		timeView.setText(DateUtils.formatDateTime(this, getIntent().getExtras().getLong("notificationTime"), DateUtils.FORMAT_SHOW_TIME));

		switch (item.getAction()) {
			case 0:
				detailsView.setVisibility(View.GONE);
				actionButton.setText(R.string.value_action_dismiss);
				break;
			case 1:
				// App content is stored as fields joined by "<>": field 0 is the package used to
				// launch it, field 2 is the text shown here.
				String[] parts = item.getContent().split("<>");
				detailsView.setText(parts[2]);
				detailsView.setVisibility(View.VISIBLE);
				actionButton.setText(R.string.value_action_app);
				break;
			case 2:
				detailsView.setText(item.getDisplayUrl());
				detailsView.setVisibility(View.VISIBLE);
				actionButton.setText(R.string.value_action_web);
				break;
		}

		// Preparation for playing melody and vibrating
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// isInteractive replaced isScreenOn from API 20; the older call is kept for earlier
		// versions.
		@SuppressWarnings("deprecation") boolean isInteractive = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? pm.isInteractive() : pm.isScreenOn();
		// Sound and vibration start only when the screen is on and the user has not muted this
		// alarm.
		if (isInteractive && !muted) {
			// Play the melody
			if (item.isMelodyEnabled()) {
				// Initialize the player
				try {
					player = new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_ALARM);
					// If no melody specified, use default notification sound
					if (item.getMelody() != null) {
						player.setDataSource(this, Uri.parse(item.getMelody()));
					} else {
						player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					}
					player.setLooping(true);
					player.prepare();

				} catch (Exception e) {
					// If the melody fails, try to play default notification sound
					try {
						// Without the storage permission (explicitly granted from API 23) the melody can't be read,
						// so the default sound is used instead
						// When the melody fails, the default sound is tried only if storage
						// permission is denied on API 23+; otherwise the player stays unprepared
						// and start() below fails into the general error toast.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat
								.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_DENIED) {
							player.reset();
							player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
							player.setLooping(true);
							player.prepare();
						}
						Toast.makeText(getApplicationContext(), R.string.error_melody_permission, Toast.LENGTH_LONG).show();
					} catch (Exception e2) {
						Toast.makeText(getApplicationContext(), R.string.error_melody_general, Toast.LENGTH_LONG).show();
					}
				}
				// Try to start the playback
				if (player != null) {
					try {
						player.start();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), R.string.error_melody_general, Toast.LENGTH_LONG).show();
					}
				}
			}

			// Start vibrator
			if (item.isVibrate()) {
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				if (vibrator.hasVibrator()) {
					// Pattern of off/on times in milliseconds; repeat index 0 loops the whole
					// pattern until cancelled.
					long[] pattern = {0, 250, 70, 180, 666};
					vibrator.vibrate(pattern, 0);
				} else {
					vibrator = null;
				}
			}

			// Release the wakelock
			if (WakeLockHolder.wakeLock != null && WakeLockHolder.wakeLock.isHeld()) {
				WakeLockHolder.wakeLock.release();
				if (!WakeLockHolder.wakeLock.isHeld()) WakeLockHolder.wakeLock = null;
			}
		}
	}

	/**
	 * onClick listener for 'Mute', stops the melody, stops the vibrations and cancels the timeout.
	 * @param view View that has been clicked.
	 */
	public void onClickMute(View view) {
		// Cancel the melody
		if(player != null && player.isPlaying()) {
			player.stop();
		}

		// Cancel vibrations
		if(item.isVibrate() && vibrator != null) {
			vibrator.cancel();
		}
		// Muting also stops the automatic close, so the screen stays until the user leaves it.
		handler.removeCallbacks(timeoutTask);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		// Remember that the alarm has been muted
		muted = true;
	}

	/**
	 * onClick listener for main logo, stops the melody, stops the vibrations and launches main activity.
	 * @param view View that has been clicked.
	 */
	public void onClickLogo(View view) {
		// Cancel the melody
		if(player != null && player.isPlaying()) {
			player.stop();
		}

		// Cancel vibrations
		if (item.isVibrate() && vibrator != null) {
			vibrator.cancel();
		}
		// Goes to main activity
		Intent startMain = new Intent(this, ActivityAlpha.class);
		startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		finish();
	}

	/**
	 * onClick listener for 'Action' button. Cancels notification, resets the reminder and performs requested action.
	 * @param view View that has been clicked.
	 */
	public void onClickAction(View view) {
		// Notification ids are the reminder id cast to int.
		notificationManager.cancel((int)item.getId());

		// A negative repeat count marks a reminder that is deleted once handled; the others only
		// get their counter reset.
		if (item.getRepeatCount() < 0) {
			database.deleteItem(this, item.getId());
		}
		else {
			database.setNotificationCounter(item.getId(), 0); // Reset notification counter
		}

		// Pin state mapping: -2 becomes 2 and 1 becomes -1; other values are written back
		// unchanged. The same mapping is used in ReceiverAction and ReceiverDismiss.
		int db_pinned = item.getPersistent();
		if (db_pinned == -2){
			db_pinned = 2;
		} else if (db_pinned == 1){
			db_pinned = -1;
		}
		database.setPin(item.getId(), db_pinned);

		switch (item.getAction()) {
			case 1:
				// Launch other app
				try {
					Intent appIntent = getPackageManager().getLaunchIntentForPackage(item.getContent().split("<>")[0]);
					startActivity(appIntent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.launcher_error_starting_app_toast, Toast.LENGTH_LONG)
							.show();
				}

                break;

			case 2:
				// Open URL in web browser
				// The scheme is matched in any case; the rest of the address keeps its case.
				String url = item.getContent();

				if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
					url = "http://" + url;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				break;
		}
		finish();
	}

	/**
	 * onClick listener for Notification element of layout. Closes this screen.
	 * @param view View that has been clicked.
	 */
	public void onClickNotification(View view) {
		finish();
	}

	/**
	 * Refresh the notification of the current item.
	 */
	private void refreshNotification(boolean muted) {
		NotificationBuilder notificationBuilder = new NotificationBuilder(this, item.getId());
		notificationBuilder.setReminder(item);

		Notification notification = notificationBuilder.buildNotification(
				false, muted, item.getPersistent(), getIntent().getExtras().getLong("notificationTime")
		);
		notificationManager.notify((int)item.getId(), notification);
	}

	/**
	 * When the timeout fires, the notification is reposted as muted and the screen closes.
	 */
	Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			refreshNotification(true);
			finish();
		}
	};

	/**
	 * A new alarm can arrive while this screen is open. If it is for another reminder, the current
	 * one's notification is first reposted as muted; onResume then loads the reminder from the new
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent can run before any onResume, so the item is loaded from the current intent
		// here.
		if (item == null){
			database = new RepItemStore(this);
			item = database.getItemById(getIntent().getExtras().getLong("id"));
			if (item == null){
				return;
			}
		}
		if (item.getId() != intent.getExtras().getLong("id")) {
			refreshNotification(true);
		}
		setIntent(intent);
		muted = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
	}
}
