/*
 * Reads and creates Android notification channels for reminders. loadChannel looks up the channel
 * named "rep.ntf." plus a reminder id, and applyChannelSettings copies its importance, sound,
 * vibration and light color into the package-visible fields, which a caller reads right after the
 * load. The static helpers create a reminder channel, a pinned channel or an internal channel only
 * when that id is not yet registered, and place each in a user or an internal channel group. Other
 * helpers delete or rename a reminder's channel. The NotificationChannel APIs used here exist only
 * from Android O on, so callers must check the SDK level first.
 */
package cz.bribetor.core;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import cz.zallavex.bribetor.full.R;

public class AlarmScheduler {
    /**
     * Filled by applyChannelSettings. When the channel is missing, only channelMissing changes and
     * every other field keeps the previous load's value, so callers must check channelMissing
     * before reading the rest.
     */
    boolean hasSound = false,
            vibrates = false,
            showsLights = false,
            notificationsEnabled = false,
    channelMissing = false;
    /**
     * Set to -1 when there is no light or the channel is silenced, otherwise to 0 through 5 by the
     * color switch below.
     */
    int lightColorIndex;
    Uri sound;
    public CharSequence channelName;
    private NotificationManager notificationManager;

    AlarmScheduler(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The lookup key uses the same "rep.ntf." prefix and reminder id that deleteChannel and
     * renameChannel use, so all three reach the same channel.
     */
    void loadChannel(long id) {
        applyChannelSettings(notificationManager.getNotificationChannel("rep.ntf." + id));
    }

    private void applyChannelSettings(NotificationChannel channel) {
        if (channel != null) {
            channelMissing = false;
            channelName = channel.getName();
            // A blocked channel, or notifications turned off for the whole app, clears every
            // attribute so nothing is reported as active.
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE ||
                    !notificationManager.areNotificationsEnabled()) {
                notificationsEnabled = false;
                hasSound = false;
                vibrates = false;
                showsLights = false;
                lightColorIndex = -1;
                sound = null;
            } else {
                // Below default importance the channel still counts as enabled, but sound,
                // vibration and lights are reported off whatever the channel's own settings say.
                if (channel.getImportance() < NotificationManager.IMPORTANCE_DEFAULT) {
                    notificationsEnabled = true;
                    hasSound = false;
                    vibrates = false;
                    showsLights = false;
                    lightColorIndex = -1;
                    sound = null;
                } else {
                    notificationsEnabled = true;
                    vibrates = channel.shouldVibrate();
                    sound = channel.getSound();
                    // A channel created with setSound(null, null) gives a null sound here, which
                    // counts as no sound.
                    hasSound = sound != null;
                    showsLights = channel.shouldShowLights();
                    // Map the channel's RGB light color to the app's color index
                    switch (channel.getLightColor()) {
                        // A color of 0 gives no index. A nonzero color that is not in the table
                        // still maps to index 0, so the index stays within -1 to 5.
                        case 0:
                            lightColorIndex = -1;
                            break;
                        case 16777215:
                            lightColorIndex = 0;
                            break;
                        case 16776960:
                            lightColorIndex = 1;
                            break;
                        case 65280:
                            lightColorIndex = 2;
                            break;
                        case 255:
                            lightColorIndex = 3;
                            break;
                        case 16711935:
                            lightColorIndex = 4;
                            break;
                        case 16711680:
                            lightColorIndex = 5;
                            break;
                        default:
                            lightColorIndex = 0;
                    }
                }
            }
        } else {
            channelMissing = true;
        }
    }

    /**
     * Builds the reminder's channel from its color, melody and vibration settings, but only when
     * no channel with this id exists. Once the channel is made, later edits to the item do not
     * change it here. Example: an item with color -1, melody off and vibrate on gives a
     * default-importance channel with lights off, no sound and vibration on.
     */
    static void createGroupedChannel(Context context, String channelId, Reminder item) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, item.getTitle(), NotificationManager.IMPORTANCE_DEFAULT);
            if (item.getColor() == -1) {
                notificationChannel.enableLights(false);
            } else {
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(item.getColorArgb());
            }
            if (item.isMelodyEnabled()) {
                // The melody is played with alarm audio usage.
                notificationChannel.setSound(Uri.parse(item.getMelody()), new android.media.AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            } else {
                notificationChannel.setSound(null, null);
            }
            notificationChannel.setShowBadge(false);
            notificationChannel.setVibrationPattern(new long[]{0, 250, 70, 180, 666});
            notificationChannel.enableVibration(item.isVibrate());
            // The group is registered before the channel is assigned to it and created.
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("rep.grp.a.user", context.getString(R.string.notification_group_user)));
            notificationChannel.setGroup("rep.grp.a.user");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Creates the single channel with the fixed id "rep.ntf.pin" at low importance, with no
     * lights, no vibration and no badge, in the internal group.
     */
    static void createPinChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel("rep.ntf.pin") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("rep.ntf.pin", context.getString(R.string.notification_channel_pin), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.setDescription(context.getString(R.string.notification_group_internal_description));
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("rep.grp.b.internal", context.getString(R.string.notification_group_internal)));
            notificationChannel.setGroup("rep.grp.b.internal");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Works like the reminder channel but takes its name from a string resource, and is always
     * silent and without vibration. Here color is an app color index: -1 means no lights, and any
     * other value is turned into a light color with Reminder.colorToArgb.
     */
    static void createInternalChannel(Context context, String channelId, int color, int nameId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(nameId), NotificationManager.IMPORTANCE_DEFAULT);
            if (color == -1) {
                notificationChannel.enableLights(false);
            } else {
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Reminder.colorToArgb(color));
            }
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription(context.getString(R.string.notification_group_internal_description));
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("rep.grp.b.internal", context.getString(R.string.notification_group_internal)));
            notificationChannel.setGroup("rep.grp.b.internal");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    static void deleteChannel(Context context, long id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).deleteNotificationChannel("rep.ntf." + id);
    }

    /**
     * Creating a channel whose id already exists updates its name instead of adding a second
     * channel, which is how the new title is applied.
     */
    static void renameChannel(Context context, long id, String title) {
        NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel("rep.ntf." + id);
        notificationChannel.setName(title);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
