/*
 * Edits one reminder record in a form shown either as a dialog or full screen, and writes it back
 * through RepItemStore and NotificationBuilder. onCreateView reads the arguments, loads the record
 * by ID or builds a new one from the "Defaults" preferences, and copies it into editor fields
 * (nextTime, recurrence, limit, melodyUri, colorIndex, action). The click handlers and child
 * dialogs then change those fields, and onSaveInstanceState and onViewStateRestored carry them
 * across recreation. On API 26+, an edited reminder that is not insistent (stored through
 * setAlphaWindow) shows a summary of its notification channel, read through AlarmScheduler,
 * instead of the sound, vibration and LED controls, and its sound fields then come from the
 * channel on save. Saving rebuilds a Reminder from the form, then inserts, updates or re-inserts
 * the record, and closeEditor leaves by dismissing, replacing the screen or popping the back
 * stack.
 */
package cz.bribetor.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.zallavex.bribetor.full.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements ActionDialogListener so the child dialogs (date and time, repetition, limit, web
 * address, app chooser, confirm, progress) all report back through onPositiveClick,
 * onNegativeClick and onNeutralClick. Those methods tell the dialogs apart by class or tag.
 */
public class EditorFragment extends DialogFragment implements View.OnClickListener,
        ActionDialogFragment.ActionDialogListener {
    /**
     * ID of the edited record, or -1 for a new one until insertAlarm stores the ID returned by the
     * repository; the channel ID built in openChannelSettings and the notification IDs derive from
     * it.
     */
    private long id;
    /**
     * First trigger time in epoch milliseconds; -1 means "from now" and is only turned into a real
     * time in readFormIntoAlarm.
     */
    private long nextTime = -1L;
    /**
     * recAmount, recScale and recSecondary are passed unchanged to RepeatDialog and
     * RepetitionFormatter.formatInterval; a new record starts at 1, 2 and 0.
     */
    private int recAmount;
    private int recScale;
    private int recSecondary;
    /**
     * -1 means LED off, 0 to 5 white, yellow, green, blue, purple and red, following onClickLed.
     * clearLedSelection reads it to find the mark to remove, so it must still hold the old value
     * when that runs.
     */
    private int colorIndex;
    /**
     * Repeat limit, kept equal to the seek bar progress and written to both limit and limitRemain
     * on save.
     */
    private int limit;
    /**
     * Chosen melody as a URI string; null is replaced by the default notification sound when
     * refreshMelody runs.
     */
    private String melodyUri;
    /**
     * 0 dismiss, 1 open an app, 2 open a web address; actionDetail holds the "<>"-separated app
     * string for 1, the address for 2 and null after choosing dismiss.
     */
    private int actionIndex;
    private String actionDetail;
    private boolean isDark;
    private boolean isEdit;
    /**
     * Set only by onCreateDialog, which runs before onCreateView when the fragment is shown as a
     * dialog, so onCreateView and closeEditor can tell the two display modes apart.
     */
    private boolean isDialog = false;
    /**
     * Standalone mode adds the active switch on edit, applies it in updateAlarm and insertAlarm,
     * and makes closeEditor replace the screen with MainFragment.
     */
    private boolean standalone;
    /**
     * Set by openChannelSettings and cleared in onResume, so the channel is re-read only on return
     * from the system settings screen.
     */
    private boolean pendingChannelReturn = false;
    /**
     * Record as loaded or as rebuilt by readFormIntoAlarm; it stays null after recreation from
     * saved state, so onClickSave and deleteAlarm reload it by ID.
     */
    private Reminder alarm;
    private RepItemStore alarmRepository;
    private LocalBroadcastManager localBroadcastManager;
    private ListContracts.ContentPresenterView callbacks;
    /**
     * Running app list task, kept so loadingReceiver and the progress dialog's cancel can stop it.
     */
    private LoadAppsTask loadAppsTask;
    private ConfirmDialog saveChangesDialog = null;

    // When using standalone mode, this field is used to save the switch value, so it can be applied
    // to active value in table record only when the whole editor is confirmed by tapping Save button
    private SwitchCompat activeSwitch;

    // UI elements for normal mode
    private EditText titleEdit;
    private TextView fromText;
    private TextView fromWarningText;
    private TextView recurrenceText;
    private SeekBar limitSeekBar;
    private TextView limitText;
    private SwitchCompat soundSwitch;
    private View melodyItem;
    private TextView melodyText;
    private View melodyDivider;
    private ImageView ledSwitchImage;
    private ImageView ledWhiteImage;
    private ImageView ledYellowImage;
    private ImageView ledGreenImage;
    private ImageView ledBlueImage;
    private ImageView ledPurpleImage;
    private ImageView ledRedImage;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat insistentSwitch;
    private View systemAlarmItem; // parent layout of System alarm switch
    private SwitchCompat systemAlarmSwitch;
    private View systemAlarmDivider;
    private TextView systemAlarmDetailText;
    private SwitchCompat persistentSwitch;
    private TextView actionText;

    // UI elements for notification setup redirection
    private View notificationSetupView;
    private View notificationChannelView;
    /**
     * Channel summary widgets are looked up only on API 26+ and stay null below it;
     * refreshChannelState, their only user, is itself only called on API 26+.
     */
    private TextView channelMelodyText;
    private ImageView channelStateIcon;
    private ImageView channelVibrationIcon;
    private ImageView channelSoundIcon;
    private ImageView channelColorIcon;

    // Save button of the custom action bar
    private View saveButton;

    // Notification channel state of the edited alarm (API 26+)
    private AlarmScheduler channelState;

    // Whether user opened editor as insistent or normal alarm
    private boolean openedAsInsistent;

    // Closes the loading dialog and drops the app list task once the app list is ready
    BroadcastReceiver loadingReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The loading dialog is the child fragment tagged "loading" by onClickAction; it may
            // already be absent or detached, hence both checks before dismissing.
            ProgressDialog progressDialog = (ProgressDialog) getChildFragmentManager().findFragmentByTag("loading");
            if ((progressDialog != null) && (progressDialog.isAdded()))
                progressDialog.dismiss();

            // Cancelling and clearing the field here also means a later cancel of the progress
            // dialog finds no task in onNeutralClick.
            if (loadAppsTask != null)
            {
                loadAppsTask.cancel(true);
                loadAppsTask = null;
            }
        }
    };

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host activity must implement ContentPresenterView; otherwise the trace is
            // printed and callbacks stays null, while onCreateView calls methods on callbacks
            // unconditionally.
            callbacks = (ListContracts.ContentPresenterView) context;
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance)
    {
        Dialog dialog = super.onCreateDialog(savedInstance);
        // Dialog without title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keep the soft keyboard state unchanged
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Prevent dismissing dialog when user taps outside
        dialog.setCanceledOnTouchOutside(false);

        isDialog = true;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        cz.zallavex.bribetor.editor.FragmentEditorBinding binding = cz.zallavex.bribetor.editor.FragmentEditorBinding.inflate(inflater);
        View view = binding.getRoot();
        // Gives the generated binding this fragment as its view model; the public onClick handlers
        // taking a View are not attached anywhere in this class.
        binding.setViewModel(this);

        // Arguments must be present: isEdit, dark and standalone are read here and id below for an
        // edit.
        Bundle arguments = getArguments();

        isEdit = arguments.getBoolean("isEdit");
        isDark = arguments.getBoolean("dark");
        standalone = arguments.getBoolean("standalone", false);

        // Inflate and instantiate specific custom action bar buttons
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        alarmRepository = new RepItemStore(getContext());
        FrameLayout customActionBar = view.findViewById(R.id.toolbar_actionbar_editor);

        View barItem;
        // Inflating against a throwaway LinearLayout with attachToRoot false gives the bar item
        // layout parameters without attaching it; customActionBar.addView attaches it below.
        if (isEdit)
        {
            if (standalone)
            {
                // Adds switch for alarm active state
                barItem = inflater.inflate(R.layout.editor_custom_bar_switch, new LinearLayout(getContext()), false);
                // The whole bar item takes the tap, and onClick flips the switch; the record is
                // only changed on Save.
                barItem.findViewById(R.id.editor_bar_item_active).setOnClickListener(this);
                activeSwitch = barItem.findViewById(R.id.editor_bar_switch_active);
            }
            else
            {
                // Edit bar without active switch
                barItem = inflater.inflate(R.layout.editor_custom_bar_edit, new LinearLayout(getContext()), false);
            }
            // Only the edit variants have a delete button; a new record has nothing to delete.
            barItem.findViewById(R.id.filter_editor_delete_button).setOnClickListener(this);
        }
        else
        {
            // Used when creating new alarm, no delete option
            barItem = inflater.inflate(R.layout.editor_custom_bar_new, new LinearLayout(getContext()), false);
        }
        // Every bar variant uses the same save and cancel IDs, so one lookup serves all three.
        saveButton = barItem.findViewById(R.id.filter_editor_save_button);
        saveButton.setOnClickListener(this);
        barItem.findViewById(R.id.filter_editor_cancel_button).setOnClickListener(this);
        customActionBar.addView(barItem);

        // In full-screen mode the host is told the editor is shown; in dialog mode the host only
        // hears from closeEditor, and only after a save.
        if (!isDialog)
            callbacks.onShow();

        // Find UI elements of the editor screen
        titleEdit = view.findViewById(R.id.editor_title);
        fromText = view.findViewById(R.id.editor_text_from);
        fromWarningText = view.findViewById(R.id.editor_from_warning);
        recurrenceText = view.findViewById(R.id.editor_text_recurrence);
        limitSeekBar = view.findViewById(R.id.editor_seekbar_limit);
        ImageView limitButton = view.findViewById(R.id.limit_edit_button);
        soundSwitch = view.findViewById(R.id.editor_switch_sound);
        melodyItem = view.findViewById(R.id.editor_item_melody);
        melodyDivider = view.findViewById(R.id.editor_divider_melody);
        melodyText = view.findViewById(R.id.editor_text_melody);
        vibrateSwitch = view.findViewById(R.id.editor_switch_vibrate);
        insistentSwitch = view.findViewById(R.id.editor_switch_insistent);
        systemAlarmItem = view.findViewById(R.id.editor_item_system_alarm);
        systemAlarmSwitch = view.findViewById(R.id.editor_switch_system_alarm);
        systemAlarmDivider = view.findViewById(R.id.editor_divider_system_alarm);
        systemAlarmDetailText = view.findViewById(R.id.editor_detail_system_alarm);
        persistentSwitch = view.findViewById(R.id.editor_switch_persistent);
        actionText = view.findViewById(R.id.editor_text_action);
        ledSwitchImage = view.findViewById(R.id.led_switch);
        ledWhiteImage = view.findViewById(R.id.led_white);
        ledYellowImage = view.findViewById(R.id.led_yellow);
        ledGreenImage = view.findViewById(R.id.led_green);
        ledBlueImage = view.findViewById(R.id.led_blue);
        ledPurpleImage = view.findViewById(R.id.led_purple);
        ledRedImage = view.findViewById(R.id.led_red);
        notificationSetupView = view.findViewById(R.id.ntf_setup);
        notificationChannelView = view.findViewById(R.id.ntf_channel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            channelStateIcon = view.findViewById(R.id.iv_channel_state);
            channelVibrationIcon = view.findViewById(R.id.iv_channel_vibration);
            channelSoundIcon = view.findViewById(R.id.iv_channel_sound);
            channelColorIcon = view.findViewById(R.id.iv_channel_color);
            channelMelodyText = view.findViewById(R.id.tv_channel_melody);
        }

        // All resources set, time to setup themed UI parts
        limitButton.setColorFilter(callbacks.getPresenter().textColorSecondary, PorterDuff.Mode.SRC_IN);
        if (isDark)
            customActionBar.setBackgroundColor(Color.argb(255, 63, 81, 181));

        limitText = view.findViewById(R.id.editor_text_limit);
        limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags update limit; setProgress calls from code (on load and after
                // LimitDialog) arrive with fromUser false and leave the field alone.
                if (fromUser)
                {
                    limit = progress;
                    limitText.setText(RepetitionFormatter.getLimitLabel(progress, seekBar.getContext()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // Load the reminder from the database or prepare a new one
        boolean allOk = false;
        SharedPreferences preferences;
        // After recreation the record is not reloaded, so alarm stays null and allOk false, and
        // none of the copying below runs.
        if (savedInstance == null)
        {
            if (isEdit)
            {
                id = arguments.getLong("id");
                // A missing record (getItemById returning null) closes the editor at once with
                // result 0.
                alarm = alarmRepository.getItemById(id);
                if (alarm != null)
                {
                    allOk = true;
                    // If alarm in repository is in disabled state, do not preserve nextTime
                    if (!alarm.isEnabled()) alarm.setNextTime(-1L);
                    if (standalone)
                        activeSwitch.setChecked(alarm.isEnabled());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        // Kept for the whole session even if the insistent switch is toggled; Save
                        // compares it with the new value to choose between update and re-insert.
                        openedAsInsistent = alarm.isAlphaWindow();

                        // On API versions 26+, initial UI depends on linked alarm being insistent or not, need to set it up
                        if (isEdit && alarm.isAlphaWindow())
                        {
                            notificationSetupView.setVisibility(View.VISIBLE);
                            notificationChannelView.setVisibility(View.GONE);
                        }
                    }
                }
                else
                    closeEditor(0);
            }
            else
            { // Prepare blank new alarm record with defaults loaded from shared preferences
                allOk = true;
                // Each key falls back to a constant, for example color 2, the green LED in
                // onClickLed's numbering, and persistent -1, which shows the persistent switch
                // off.
                preferences = getActivity().getSharedPreferences("Defaults", Context.MODE_PRIVATE);

                alarm = new Reminder();

                // -1 marks an unsaved record; insertAlarm replaces it with the repository ID.
                alarm.setId(-1);
                alarm.setEnabled(true);
                alarm.setNextTime(-1);

                // Default recurrence
                alarm.setAmount(1);
                alarm.setUnit(2);
                alarm.setSecondaryAmount(0);
                // Setting default resources and limits
                alarm.setLimit(preferences.getInt("limit", 0));
                alarm.setMelodyEnabled(preferences.getBoolean("sound", true));
                alarm.setMelody(preferences.getString("melody", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
                alarm.setColor(preferences.getInt("color", 2));
                alarm.setVibrate(preferences.getBoolean("vibrate", true));
                alarm.setAlphaWindow(preferences.getBoolean("insistent", false));
                alarm.setAlphaEnabled(preferences.getBoolean("sys_alarm", false));
                alarm.setPersistent(preferences.getInt("persistent", -1));
                // For now, set action to be dismiss to avoid null issues
                alarm.setAction(0);
                alarm.setContent(null);
            }
        }

        if (allOk)
        {
            // Copy alarm values into editor state
            id = alarm.getId();
            nextTime = alarm.getNextTime();
            recAmount = alarm.getAmount();
            recScale = alarm.getUnit();
            recSecondary = alarm.getSecondaryAmount();
            colorIndex = alarm.getColor();
            melodyUri = alarm.getMelody();
            actionIndex = alarm.getAction();
            actionDetail = alarm.getContent();
            limit = alarm.getLimit();

            // Set up defaults for textual UI elements
            titleEdit.setText(alarm.getTitle());

            // -1 shows the "from now" label; any other value shows date, time and year with a
            // numeric date.
            if (nextTime == -1)
                fromText.setText(R.string.value_from_now);
            else
                fromText.setText(DateUtils.formatDateTime(getContext(), nextTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));

            recurrenceText.setText(RepetitionFormatter.formatInterval(recAmount, recScale, recSecondary, getContext(), false));
            limitSeekBar.setProgress(limit);
            limitText.setText(RepetitionFormatter.getLimitLabel(limit, getContext()));

            // Set up action according to the action index
            switch (actionIndex)
            {
                case 0:
                    actionText.setText(R.string.value_action_dismiss);
                    break;

                case 1:
                    // The app detail is split on "<>" and its third part shown, for example
                    // "a<>b<>Label" gives "Label", so the detail must hold at least three parts.
                    String[] app = actionDetail.split("<>");
                    actionText.setText(String.format("%s %s", getString(R.string.value_action_app), app[2]));
                    break;

                case 2:
                    actionText.setText(String.format("%s %s", getString(R.string.value_action_web), actionDetail));
                    break;
            }

            // Set insistent and system alarm switches
            insistentSwitch.setChecked(alarm.isAlphaWindow());
            systemAlarmSwitch.setChecked(alarm.isAlphaEnabled());
            // The system alarm row is only visible while insistent is on; its switch keeps its
            // value while hidden, and readFormIntoAlarm saves it either way.
            if (insistentSwitch.isChecked())
            {
                systemAlarmItem.setVisibility(View.VISIBLE);
                systemAlarmDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                systemAlarmItem.setVisibility(View.GONE);
                systemAlarmDivider.setVisibility(View.GONE);
            }
            // Below API 21 the system alarm detail text is replaced by a warning in the warning
            // colour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                systemAlarmDetailText.setTextColor(callbacks.getPresenter().warningColor);
                systemAlarmDetailText.setText(R.string.label_system_alarm_detail_19);
            }

            // Persistent passed as positive/negative number
            if (Math.abs(alarm.getPersistent()) == 1)
                persistentSwitch.setChecked(false);
            else
                persistentSwitch.setChecked(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // On API 26+, an edited non-insistent alarm shows its notification channel
                // summary, otherwise the notification switches are shown
                if (!isEdit || alarm.isAlphaWindow())
                {
                    notificationSetupView.setVisibility(View.VISIBLE);
                    notificationChannelView.setVisibility(View.GONE);
                    soundSwitch.setChecked(alarm.isMelodyEnabled());
                    vibrateSwitch.setChecked(alarm.isVibrate());
                    refreshMelody();
                }
                else
                {
                    notificationSetupView.setVisibility(View.GONE);
                    notificationChannelView.setVisibility(View.VISIBLE);

                    // true lets the switches be filled from the record if the channel turns out to
                    // be missing; later refreshes pass false so values on screen are kept.
                    refreshChannelState(true);
                }
            }
            else
            {
                // On API versions prior to 26, normal design is used
                notificationSetupView.setVisibility(View.VISIBLE);
                notificationChannelView.setVisibility(View.GONE);
                soundSwitch.setChecked(alarm.isMelodyEnabled());
                vibrateSwitch.setChecked(alarm.isVibrate());
                refreshMelody();
            }
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-read channel settings after returning from the system channel settings
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (pendingChannelReturn))
        {
            // Cleared before refreshing so a later resume, for example after the ringtone picker,
            // does not read the channel again.
            pendingChannelReturn = false;
            refreshChannelState(false);
        }

        localBroadcastManager.registerReceiver(loadingReceiver, new IntentFilter("appListReady"));
    }

    private void refreshChannelState(boolean populateControls)
    {
        channelState = new AlarmScheduler(getContext());
        channelState.loadChannel(id);
        // Without a channel the form controls show even for a non-insistent edit, and Save takes
        // the sound fields from the form since channelMissing is true.
        if (channelState.channelMissing)
        {
            notificationSetupView.setVisibility(View.VISIBLE);
            notificationChannelView.setVisibility(View.GONE);
            if (populateControls)
            {
                soundSwitch.setChecked(alarm.isMelodyEnabled());
                vibrateSwitch.setChecked(alarm.isVibrate());
            }
            refreshMelody();
        }
        else
        {
            if (!channelState.notificationsEnabled)
            {
                // Channel does not exist - show only the warning icon
                channelStateIcon.setVisibility(View.VISIBLE);
                channelStateIcon.setColorFilter(callbacks.getPresenter().warningColor, PorterDuff.Mode.SRC_IN);
                channelVibrationIcon.setImageResource(R.drawable.empty_18dp);
                channelSoundIcon.setImageResource(R.drawable.empty_18dp);
                channelColorIcon.setImageResource(R.drawable.empty_18dp);
                channelMelodyText.setText("");
            }
            else
            {
                channelStateIcon.setVisibility(View.GONE);
                if (channelState.vibrates)
                {
                    channelVibrationIcon.setImageResource(R.drawable.ic_vibration_black_18dp);
                    channelVibrationIcon.setColorFilter(callbacks.getPresenter().textColorSecondary, PorterDuff.Mode.SRC_IN);
                }
                else
                    channelVibrationIcon.setImageResource(R.drawable.empty_18dp);
                if (channelState.hasSound)
                {
                    // getRingtone returns null for an unresolvable URI, shown as in refreshMelody
                    Ringtone ringtone = RingtoneManager.getRingtone(getContext(), channelState.sound);
                    if (ringtone != null)
                    {
                        channelMelodyText.setText(ringtone.getTitle(getContext()));
                        ringtone.stop();
                    }
                    else
                        channelMelodyText.setText(getString(R.string.error_melody_general));
                    channelSoundIcon.setImageResource(R.drawable.ic_volume_up_black_18dp);
                    channelSoundIcon.setColorFilter(callbacks.getPresenter().textColorSecondary, PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    channelMelodyText.setText("");
                    channelSoundIcon.setImageResource(R.drawable.empty_18dp);
                }
                if (channelState.showsLights)
                {
                    // The default label shares case 0, so any index outside 1 to 5 and -1 is shown
                    // as white and stored as 0; for example index 9 gives colorIndex 0.
                    switch (channelState.lightColorIndex)
                    {
                        default:
                        case 0:
                            if (isDark)
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_white_white_18dp);
                            else
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_white_black_18dp);
                            colorIndex = 0;
                            break;
                        case 1:
                            if (isDark)
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_yellow_white_18dp);
                            else
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_yellow_black_18dp);
                            colorIndex = 1;
                            break;
                        case 2:
                            if (isDark)
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_green_white_18dp);
                            else
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_green_black_18dp);
                            colorIndex = 2;
                            break;
                        case 3:
                            if (isDark)
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_blue_white_18dp);
                            else
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_blue_black_18dp);
                            colorIndex = 3;
                            break;
                        case 4:
                            if (isDark)
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_purple_white_18dp);
                            else
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_purple_black_18dp);
                            colorIndex = 4;
                            break;
                        case 5:
                            if (isDark)
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_red_white_18dp);
                            else
                                channelColorIcon.setImageResource(R.drawable.icc_bulb_red_black_18dp);
                            colorIndex = 5;
                            break;
                        case -1:
                            channelColorIcon.setImageResource(R.drawable.empty_18dp);
                            colorIndex = -1;
                            break;
                    }
                }
                else
                {
                    // A channel without lights stores -1, the same value as the LED off switch, so
                    // a later save writes no colour.
                    channelColorIcon.setImageResource(R.drawable.empty_18dp);
                    colorIndex = -1;
                }
            }
        }
    }

    private void refreshMelody()
    {
        if (melodyUri == null)
            melodyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (!melodyUri.startsWith("content://"))
            {
                melodyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                Toast.makeText(getActivity(), R.string.error_melody_general, Toast.LENGTH_SHORT).show();
            }
        }

        // A null ringtone means the URI could not be resolved, and the error label is shown
        // instead of a title.
        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(melodyUri));
        if (ringtone != null)
        {
            melodyText.setText(ringtone.getTitle(getContext()));
            ringtone.stop();
        }
        else
            melodyText.setText(getString(R.string.error_melody_general));
        if (soundSwitch.isChecked())
        {
            melodyItem.setVisibility(View.VISIBLE);
            melodyDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            melodyItem.setVisibility(View.GONE);
            melodyDivider.setVisibility(View.GONE);
        }

        // updateLedColors only adds the mark for colorIndex and removes no others, so it relies on
        // earlier marks being cleared.
        updateLedColors();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (saveChangesDialog != null)
        {
            saveChangesDialog.dismiss();
            saveChangesDialog = null;
        }
        // Pairs with the registration in onResume.
        localBroadcastManager.unregisterReceiver(loadingReceiver);
    }

    @Override
    public void onDestroy()
    {
        // The repository created in onCreateView is closed together with the fragment.
        alarmRepository.close();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstance)
    {
        super.onViewStateRestored(savedInstance);

        if (savedInstance != null)
        {
            // Restore editor state
            id = savedInstance.getLong("id");
            colorIndex = savedInstance.getInt("colorIndex");
            nextTime = savedInstance.getLong("nextTime");
            recAmount = savedInstance.getInt("recAmount");
            recScale = savedInstance.getInt("recScale");
            recSecondary = savedInstance.getInt("recSecondary");
            limit = savedInstance.getInt("limit");
            melodyUri = savedInstance.getString("melodyUri");
            // Bundles without the action keys fall back to 0, dismiss, so the app split below is
            // not reached with the default detail.
            actionIndex = savedInstance.getInt("actionIndex", 0);
            actionDetail = savedInstance.getString("actionDetail", "<><>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                openedAsInsistent = savedInstance.getBoolean("openedAsInsistent", false);

            // Apply textual data
            if (nextTime == -1)
                fromText.setText(R.string.value_from_now);
            else
                fromText.setText(DateUtils.formatDateTime(getContext(), nextTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));
            recurrenceText.setText(RepetitionFormatter.formatInterval(recAmount, recScale, recSecondary, getContext(), false));
            limitText.setText(RepetitionFormatter.getLimitLabel(limit, getContext()));

            // Set up action according to the action index
            switch (actionIndex)
            {
                case 0:
                    actionText.setText(R.string.value_action_dismiss);
                    break;

                case 1:
                    String[] app = actionDetail.split("<>");
                    actionText.setText(String.format("%s %s", getString(R.string.value_action_app), app[2]));
                    break;

                case 2:
                    actionText.setText(String.format("%s %s", getString(R.string.value_action_web), actionDetail));
                    break;
            }

            // Set up insistent/system alarm options
            if (insistentSwitch.isChecked())
            {
                // Display insistent mode with option to turn on system alarm
                systemAlarmItem.setVisibility(View.VISIBLE);
                systemAlarmDivider.setVisibility(View.VISIBLE);
                // On API 26+ an edited insistent alarm shows the notification switches
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (isEdit))
                {
                    notificationSetupView.setVisibility(View.VISIBLE);
                    notificationChannelView.setVisibility(View.GONE);
                }
                refreshMelody();
            }
            else
            {
                // Hide system alarm option
                systemAlarmItem.setVisibility(View.GONE);
                systemAlarmDivider.setVisibility(View.GONE);
                // On API 26+ an edited alarm not opened as insistent shows its channel summary
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (isEdit) && (!openedAsInsistent))
                {
                    notificationSetupView.setVisibility(View.GONE);
                    notificationChannelView.setVisibility(View.VISIBLE);
                    // false keeps the switch values the views restored instead of the record's.
                    refreshChannelState(false);
                }
                else
                {
                    notificationSetupView.setVisibility(View.VISIBLE);
                    notificationChannelView.setVisibility(View.GONE);
                    refreshMelody();
                }
            }

            // On API lower than 21, notify user system alarm is not available
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                systemAlarmDetailText.setTextColor(callbacks.getPresenter().warningColor);
                systemAlarmDetailText.setText(R.string.label_system_alarm_detail_19);
            }
        }
    }

    public void onClickDateTime(View view)
    {
        DateTimeDialog dialog = DateTimeDialog.newInstance(nextTime);
        dialog.show(getChildFragmentManager(), "datetime");
    }

    public void onClickRepetition(View view)
    {
        RepeatDialog dialog = RepeatDialog.newInstance(recAmount, recScale, recSecondary);
        dialog.show(getChildFragmentManager(), "repetition");
    }

    public void onClickLimit(View view)
    {
        LimitDialog dialog = LimitDialog.newInstance(limit);
        dialog.show(getChildFragmentManager(), "limit");
    }

    public void onClickSound(View view)
    {
        soundSwitch.setChecked(!soundSwitch.isChecked());
        if (soundSwitch.isChecked())
        {
            melodyItem.setVisibility(View.VISIBLE);
            melodyDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            melodyItem.setVisibility(View.GONE);
            melodyDivider.setVisibility(View.GONE);
        }
    }

    public void onClickMelody(View view)
    {
        // External storage read permission is requested before choosing a melody file
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        else
            launchRingtonePicker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The picker is opened once the prompt returns, without looking at requestCode or
        // grantResults.
        launchRingtonePicker();
    }

    private void launchRingtonePicker()
    {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.dialog_melody_title));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (melodyUri != null)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(melodyUri));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 is the ringtone picker's; a cancelled picker leaves melodyUri and the
        // label unchanged.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 0))
        {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI clears melodyUri, which refreshMelody later turns into the default
            // notification sound.
            if (uri != null)
            {
                melodyUri = uri.toString();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // On Android 7.0+ a picked non-content URI is rejected the same way
                    // refreshMelody rejects one, but here melodyUri becomes null.
                    if (melodyUri.startsWith("content://"))
                    {
                        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
                        if (ringtone != null)
                        {
                            melodyText.setText(ringtone.getTitle(getContext()));
                            ringtone.stop();
                        }
                        else
                            melodyText.setText(getString(R.string.error_melody_general));
                    }
                    else
                    {
                        melodyUri = null;
                        melodyText.setText(getString(R.string.error_melody_general));
                    }
                }
                else
                {
                    Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
                    if (ringtone != null)
                    {
                        melodyText.setText(ringtone.getTitle(getContext()));
                        ringtone.stop();
                    }
                    else
                        melodyText.setText(getString(R.string.error_melody_general));
                }
            }
            else
            {
                melodyUri = null;
                melodyText.setText(getString(R.string.error_melody_general));
            }
        }
    }

    public void onClickLed(View view)
    {
        clearLedSelection();
        switch (view.getId())
        {
            case R.id.led_switch:
                colorIndex = -1;
                ledSwitchImage.setColorFilter(callbacks.getPresenter().accentColor, PorterDuff.Mode.SRC_IN);
                break;
            case R.id.led_white:
                colorIndex = 0;
                ledWhiteImage.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_yellow:
                colorIndex = 1;
                ledYellowImage.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_green:
                colorIndex = 2;
                ledGreenImage.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_blue:
                colorIndex = 3;
                ledBlueImage.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_purple:
                colorIndex = 4;
                ledPurpleImage.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_red:
                colorIndex = 5;
                ledRedImage.setImageResource(R.drawable.ic_check_black_24dp);
                break;
        }
    }

    public void onClickVibrate(View view)
    {
        vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
    }

    public void onClickInsistent(View view)
    {
        insistentSwitch.setChecked(!insistentSwitch.isChecked());
        if (insistentSwitch.isChecked())
        {
            systemAlarmItem.setVisibility(View.VISIBLE);
            systemAlarmDivider.setVisibility(View.VISIBLE);

            // When editing an existing alarm, show the notification switches
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (isEdit))
            {
                notificationSetupView.setVisibility(View.VISIBLE);
                notificationChannelView.setVisibility(View.GONE);

                // If the alarm was not opened as insistent, fill the switches from its channel
                if (!openedAsInsistent)
                {
                    // Re-reads the channel so the form starts from its current sound, vibration
                    // and light; channelState exists here because refreshChannelState has run for
                    // an edit not opened as insistent.
                    channelState.loadChannel(id);
                    // Without a channel the switches already show the record's values
                    if (!channelState.channelMissing)
                        applyChannelState(channelState);
                }
            }
        }
        else
        {
            systemAlarmItem.setVisibility(View.GONE);
            systemAlarmDivider.setVisibility(View.GONE);

            // When editing an existing alarm, choose between switches and channel summary
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (isEdit))
            {
                if (openedAsInsistent)
                {
                    // Alarm opened as insistent keeps the notification switches
                    notificationSetupView.setVisibility(View.VISIBLE);
                    notificationChannelView.setVisibility(View.GONE);
                }
                else
                {
                    // Alarm not opened as insistent shows its channel summary again
                    notificationSetupView.setVisibility(View.GONE);
                    // The form colour's mark is cleared before refreshChannelState overwrites
                    // colorIndex, otherwise the old mark would remain when the form shows again.
                    clearLedSelection();
                    notificationChannelView.setVisibility(View.VISIBLE);
                    refreshChannelState(false);
                }
            }
        }
    }

    private void applyChannelState(AlarmScheduler channelState)
    {
        soundSwitch.setChecked(channelState.hasSound);
        if (soundSwitch.isChecked())
        {
            melodyItem.setVisibility(View.VISIBLE);
            melodyDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            melodyItem.setVisibility(View.GONE);
            melodyDivider.setVisibility(View.GONE);
        }

        // The melody shown is the one saved
        melodyUri = (channelState.sound == null) ? null : channelState.sound.toString();
        Ringtone ringtone;
        // A null channel sound is shown with the default notification sound's title while
        // melodyUri stays null.
        if (channelState.sound == null)
            ringtone = RingtoneManager.getRingtone(getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        else
            ringtone = RingtoneManager.getRingtone(getContext(), channelState.sound);
        if (ringtone != null)
        {
            melodyText.setText(ringtone.getTitle(getContext()));
            ringtone.stop();
        }
        else
            melodyText.setText(getString(R.string.error_melody_general));

        vibrateSwitch.setChecked(channelState.vibrates);

        // The channel index goes straight into colorIndex, and updateLedColors then marks it.
        colorIndex = channelState.lightColorIndex;
        updateLedColors();
    }

    private void clearLedSelection()
    {
        switch (colorIndex)
        {
            case 0:
                ledWhiteImage.setImageDrawable(null);
                break;
            case 1:
                ledYellowImage.setImageDrawable(null);
                break;
            case 2:
                ledGreenImage.setImageDrawable(null);
                break;
            case 3:
                ledBlueImage.setImageDrawable(null);
                break;
            case 4:
                ledPurpleImage.setImageDrawable(null);
                break;
            case 5:
                ledRedImage.setImageDrawable(null);
                break;
            case -1:
                ledSwitchImage.setColorFilter(callbacks.getPresenter().textColorSecondary, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    public void onClickSystemAlarm(View view)
    {
        systemAlarmSwitch.setChecked(!systemAlarmSwitch.isChecked());
    }

    /**
     * The switch only matters on save, where on is written as persistent 2 and off as -1.
     */
    public void onClickPersistent(View view)
    {
        persistentSwitch.setChecked(!persistentSwitch.isChecked());
    }

    public void onClickSave(View view)
    {
        // Reload alarm from the database if it is not loaded
        if (alarm == null)
            alarm = alarmRepository.getItemById(id);

        // If any field differs from the stored alarm, ask to save changes before opening
        // channel settings
        if ((activeSwitch != null) && (activeSwitch.isChecked() != alarm.isEnabled()) ||
                !alarm.getTitle().equals(titleEdit.getText().toString().trim()) ||
                (alarm.getAmount() != recAmount) ||
                (alarm.getUnit() != recScale) ||
                (alarm.getSecondaryAmount() != recSecondary) ||
                (alarm.getLimit() != limit) ||
                (alarm.isAlphaWindow() != insistentSwitch.isChecked()) ||
                (alarm.isAlphaEnabled() != systemAlarmSwitch.isChecked()) ||
                (alarm.getAction() != actionIndex) ||
                (actionDetail == null ? (alarm.getContent() != null) : !actionDetail.equals(alarm.getContent())) ||
                (alarm.getNextTime() != nextTime) ||
                (Math.abs(alarm.getPersistent()) != (persistentSwitch.isChecked() ? 2 : 1)))
        {
            ConfirmDialog dialog = ConfirmDialog.newInstance(0, getString(R.string.editor_save_changes_dialog), R.string.button_yes, R.string.button_no, -1);
            dialog.setCancelable(true);
            dialog.show(getChildFragmentManager(), "editorSaveChangesDialog");
        }
        else
            openChannelSettings();
    }

    private void openChannelSettings()
    {
        pendingChannelReturn = true;
        Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
        intent.putExtra("android.provider.extra.CHANNEL_ID", "rep.ntf." + id);
        startActivity(intent);
    }

    public void onClickAction(View view)
    {
        PopupMenu popupMenu = new PopupMenu(getContext(), actionText);
        popupMenu.inflate(R.menu.action_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.menu_dismiss:
                        actionIndex = 0;
                        actionDetail = null;
                        // The dismiss label is entry 0 of the action list, matching actionIndex 0.
                        actionText.setText(getResources().getStringArray(R.array.dialog_action_list)[actionIndex]);
                        return true;

                    case R.id.menu_app:
                        // The "loading" tag is what loadingReceiver looks up to dismiss this
                        // dialog.
                        ProgressDialog.newInstance().show(getChildFragmentManager(), "loading");
                        // The task gets the presenter fragment and broadcasts "appListReady" when
                        // done; the chooser it shows reports through onPositiveClick.
                        loadAppsTask = new LoadAppsTask(callbacks.getPresenter());
                        loadAppsTask.execute();
                        return true;

                    case R.id.menu_web:
                        // An existing address is offered for editing only when the current action
                        // is already web; otherwise the dialog starts empty.
                        if (actionIndex == 2)
                            WebAddressDialog.newInstance(actionDetail).show(getChildFragmentManager(), "web");
                        else
                            WebAddressDialog.newInstance(null).show(getChildFragmentManager(), "web");
                        return true;

                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    @Override
    public void onPositiveClick(DialogFragment dialog)
    {
        if (dialog instanceof DateTimeDialog)
        {
            nextTime = ((DateTimeDialog) dialog).getTime();
            fromText.setText(DateUtils.formatDateTime(getContext(), nextTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));

            // A time already in the past is accepted but shows the warning line.
            if (nextTime < System.currentTimeMillis())
                fromWarningText.setVisibility(View.VISIBLE);
            else
                fromWarningText.setVisibility(View.GONE);
        }
        else if (dialog instanceof RepeatDialog)
        {
            RepeatDialog rDial = (RepeatDialog) dialog;
            recAmount = rDial.getAmount();
            recScale = rDial.getScale();
            recSecondary = rDial.getSecondary();
            recurrenceText.setText(RepetitionFormatter.formatInterval(recAmount, recScale, recSecondary, getContext(), false));
        }
        else if (dialog instanceof WebAddressDialog)
        {
            actionIndex = 2;
            actionDetail = ((WebAddressDialog) dialog).getAddress();
            actionText.setText(String.format("%s %s", getString(R.string.value_action_web), actionDetail));
        }
        else if (dialog instanceof AppChooserDialog)
        {
            actionIndex = 1;
            actionDetail = ((AppChooserDialog) dialog).getSelectedApp();
            String[] app = actionDetail.split("<>");
            actionText.setText(String.format("%s %s", getString(R.string.value_action_app), app[2]));
        }
        else if (dialog instanceof LimitDialog)
        {
            limit = ((LimitDialog) dialog).getLimit();
            // setProgress from code arrives with fromUser false, so the seek bar listener does not
            // reassign limit.
            limitSeekBar.setProgress(limit);
            limitText.setText(RepetitionFormatter.getLimitLabel(limit, getContext()));
        }
        else if (dialog instanceof ConfirmDialog)
        {
            // Only the save-changes confirmation writes here; any other ConfirmDialog closes the
            // editor without saving.
            if (dialog.getTag().equals("editorSaveChangesDialog"))
            {
                // readFormIntoAlarm builds a fresh Reminder, so the channel values can only be
                // applied after it.
                readFormIntoAlarm();
                // Rename the notification channel when the title changed
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (!alarm.getTitle().equals(channelState.channelName.toString())))
                    AlarmScheduler.renameChannel(getContext(), id, alarm.getTitle());

                // Save values from channel config
                applyChannelStateToAlarm();
                // The update result is not checked; the settings open either way.
                updateAlarm();

                openChannelSettings();
            }
            else
            {
                closeEditor(0);
            }
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog)
    {
        if (dialog instanceof DateTimeDialog)
        {
            // The negative button resets to "from now" and hides the past warning.
            nextTime = -1;
            fromText.setText(R.string.value_from_now);
            fromWarningText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNeutralClick(DialogFragment dialog)
    {
        // The save-changes dialog's neutral button opens the settings without saving; the progress
        // dialog's is its cancel.
        if (dialog.getTag().equals("editorSaveChangesDialog"))
        {
            openChannelSettings();
        }
        // Cancel of the wait dialog abandons the app list load, so no chooser opens after it
        else if ((dialog instanceof ProgressDialog) && (loadAppsTask != null))
            loadAppsTask.cancel(true);
    }

    @Override
    public void onDismissed(DialogFragment dialog)
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putLong("id", id);
        outState.putLong("nextTime", nextTime);
        outState.putInt("recAmount", recAmount);
        outState.putInt("recScale", recScale);
        outState.putInt("recSecondary", recSecondary);
        outState.putInt("limit", limit);
        outState.putString("melodyUri", melodyUri);
        outState.putInt("colorIndex", colorIndex);
        outState.putInt("actionIndex", actionIndex);
        outState.putString("actionDetail", actionDetail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            outState.putBoolean("openedAsInsistent", openedAsInsistent);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.filter_editor_cancel_button:
                closeEditor(0);
                break;

            case R.id.editor_bar_item_active:
                // Only the switch flips; updateAlarm or insertAlarm apply it on Save.
                activeSwitch.setChecked(!activeSwitch.isChecked());
                break;

            case R.id.filter_editor_save_button:
                // The fresh Reminder has no sound fields or ID yet; the next step fills the sound
                // fields and insertAlarm or updateAlarm the ID.
                readFormIntoAlarm();
                int affected;
                // Notification fields come from the form, except for an edited alarm on API 26+
                // which is not insistent, was not opened as insistent and has a set up channel
                if (!isEdit || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || alarm.isAlphaWindow() || (openedAsInsistent && !alarm.isAlphaWindow()) || channelState.channelMissing)
                    collectSoundFields();
                else
                {
                    // Rename the notification channel when the title changed
                    if (!alarm.getTitle().equals(channelState.channelName.toString()))
                        AlarmScheduler.renameChannel(getContext(), id, alarm.getTitle());
                    // Save values from channel config
                    applyChannelStateToAlarm();
                }
                if (isEdit)
                {
                    // Below API 26 there are no channels, so an edit is always a plain update.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        affected = updateAlarm();
                    else
                    {
                        if (openedAsInsistent)
                        {
                            if (!alarm.isAlphaWindow())
                            {
                                // Example: record 7 opened insistent and saved as not insistent is
                                // inserted as, say, 12; id becomes 12, record 7 goes through
                                // deleteAlarm, notification 7 is cancelled and 12 posted. As the
                                // channel ID is built from the record ID, the new record gets
                                // channel "rep.ntf.12".
                                long deleteId = id;
                                // No longer insistent: save as a new record and delete the original
                                affected = insertAlarm();
                                if (affected == 1)
                                {
                                    // alarm is pointed back at the old ID because deleteAlarm uses
                                    // alarm.getId(); if the insert failed, affected is 0 and the
                                    // old record stays.
                                    alarm.setId(deleteId);
                                    // For an old record with shown notifications deleteAlarm only
                                    // negates its counter instead of deleting it.
                                    affected = deleteAlarm();
                                    // Replace a shown notification by one with the new ID
                                    if (alarm.getRepeatCount() > 0)
                                    {
                                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
                                        // Notification IDs are the record IDs cast to int.
                                        notificationManager.cancel((int) deleteId);
                                        alarm.setId(id);
                                        NotificationBuilder ntfBuilder = new NotificationBuilder(getContext());
                                        ntfBuilder.setReminder(alarm);
                                        notificationManager.notify((int) id, ntfBuilder.buildNotification(false, false, alarm.getPersistent(), alarm.getPastTime()));
                                    }
                                }
                            }
                            else
                            {
                                // Still insistent, update the original record
                                affected = updateAlarm();
                            }
                        }
                        else
                        {
                            if (alarm.isAlphaWindow())
                            {
                                // A reminder with shown notifications has them re-posted under the
                                // same ID so they reflect the edited values at once.
                                if (alarm.getRepeatCount() > 0)
                                {
                                    // Re-post the shown notification with edited values
                                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
                                    NotificationBuilder ntfBuilder = new NotificationBuilder(getContext());
                                    alarm.setId(id);
                                    ntfBuilder.setReminder(alarm);
                                    notificationManager.notify((int) id, ntfBuilder.buildNotification(false, false, alarm.getPersistent(), alarm.getPastTime()));
                                }
                                // Has not been insistent, is insistent now: delete its Notification Channel
                                AlarmScheduler.deleteChannel(getContext(), id);
                            }
                            affected = updateAlarm();
                        }
                    }
                }
                else
                    affected = insertAlarm();

                // Return code 1 indicates reminder was successfully saved
                closeEditor(affected);
                break;

            case R.id.filter_editor_delete_button:
                // affected is 1 only when the delete or counter change touched exactly one row.
                affected = deleteAlarm();
                closeEditor(affected);
                break;
        }
    }

    private void readFormIntoAlarm()
    {
        // Read out new values from UI
        alarm = new Reminder();

        alarm.setEnabled(true);

        String titleName = titleEdit.getText().toString().trim();
        // An empty or all-space title is saved under the default name.
        if (titleName.length() == 0)
            titleName = getString(R.string.name_default);
        alarm.setTitle(titleName);

        alarm.setAmount(recAmount);
        alarm.setUnit(recScale);
        alarm.setSecondaryAmount(recSecondary);
        // A nextTime of -1 means "from now", so the first trigger becomes the current time plus
        // one recurrence interval, for example now plus one day for a daily alarm.
        // The interval is measured from now, as months and years differ in length.
        if (nextTime == -1)
        {
            alarm.setNextTime(System.currentTimeMillis());
            alarm.setNextTime(alarm.getNextTime() + alarm.getDurationToNext());
        }
        else
            alarm.setNextTime(nextTime);

        alarm.setLimit(limit);
        // limitRemain is set to the limit, which restarts the remaining-count from the full limit
        // each time the alarm is saved.
        alarm.setLimitRemain(limit); // Always reset limitRemain counter if fields are edited

        alarm.setAlphaWindow(insistentSwitch.isChecked());
        alarm.setAlphaEnabled(systemAlarmSwitch.isChecked());

        // Persistent is written as 2 or -1; loading and the change check look only at its
        // magnitude, 1 meaning off.
        if (persistentSwitch.isChecked())
            alarm.setPersistent(2);
        else
            alarm.setPersistent(-1);

        alarm.setAction(actionIndex);
        alarm.setContent(actionDetail);

        // An edit keeps the repository's current notification counter, which Save uses to decide
        // on re-posting and deleteAlarm on negating; a new record starts at 0.
        if (isEdit)
            alarm.setRepeatCount(alarmRepository.getNotificationCounter(id));
        else
            alarm.setRepeatCount(0);
    }

    private void collectSoundFields()
    {
        alarm.setMelodyEnabled(soundSwitch.isChecked());
        alarm.setMelody(melodyUri);
        alarm.setColor(colorIndex);
        alarm.setVibrate(vibrateSwitch.isChecked());
    }

    private void applyChannelStateToAlarm()
    {
        alarm.setMelodyEnabled(channelState.hasSound);
        if (channelState.sound != null)
            alarm.setMelody(channelState.sound.toString());
        else
            alarm.setMelody(null);
        alarm.setColor(channelState.lightColorIndex);
        alarm.setVibrate(channelState.vibrates);
    }

    private int insertAlarm()
    {
        int affected = 0;

        // A standalone edit stored anew takes the active switch as updateAlarm does
        if ((activeSwitch != null) && !activeSwitch.isChecked())
            alarm.setEnabled(false);
        // Insert the record and take its ID from the database
        id = alarmRepository.insertItem(alarm);
        alarm.setId(id);
        if (id != -1)
        {
            // Schedule the new alarm
            NotificationBuilder ntfBuilder = new NotificationBuilder(getActivity().getApplicationContext());
            ntfBuilder.setReminder(alarm);
            if (alarm.isEnabled())
                ntfBuilder.scheduleAlarm();
            affected = 1;
        }
        else // Insertion failed, inform user
            Toast.makeText(getContext(), "Database error 0x2C", Toast.LENGTH_SHORT).show();

        return affected;
    }

    private int updateAlarm()
    {
        int  affected = 0;
        boolean cancelAlarm = false;

        if (standalone)
        {
            // Reflect active state during updating
            if (!activeSwitch.isChecked())
            {
                alarm.setEnabled(false);
                cancelAlarm = true;
            }
        }
        // readFormIntoAlarm leaves the ID unset, so it is assigned here before the update.
        alarm.setId(id);
        affected = alarmRepository.updateItem(alarm);
        if (affected == 1)
        {
            // Reschedule or cancel the alarm
            NotificationBuilder ntfBuilder = new NotificationBuilder(getActivity().getApplicationContext());
            ntfBuilder.setReminder(alarm);
            if (cancelAlarm)
                ntfBuilder.cancelAlarm();
            else
                ntfBuilder.scheduleAlarm();
        }
        else
        {
            Toast.makeText(getContext(), "Database error 0x1E", Toast.LENGTH_SHORT).show();
            affected = 0;
        }

        return affected;
    }

    private int deleteAlarm()
    {
        int affected = 0;

        // Reload alarm from the database if it is not loaded
        if (alarm == null)
            alarm = alarmRepository.getItemById(id);

        // With shown notifications only the counter is negated, otherwise the record is deleted
        if (alarm.getRepeatCount() > 0)
            affected = alarmRepository.setNotificationCounter(alarm.getId(), alarm.getRepeatCount() * -1);
        else
            affected = alarmRepository.deleteItem(getContext(), alarm.getId());

        if (affected == 1)
        {
            // Cancel the scheduled alarm
            NotificationBuilder ntfBuilder = new NotificationBuilder(getActivity().getApplicationContext());
            ntfBuilder.setReminder(alarm);
            ntfBuilder.cancelAlarm();
        }
        else
        {
            Toast.makeText(getContext(), "Database error 0x3D", Toast.LENGTH_SHORT).show();
            affected = 0;
        }

        return affected;
    }

    private void updateLedColors()
    {
        if (colorIndex == -1)
        {
            ledSwitchImage.setColorFilter(callbacks.getPresenter().accentColor, PorterDuff.Mode.SRC_IN);
        }
        else
        {
            ledSwitchImage.setColorFilter(callbacks.getPresenter().textColorSecondary, PorterDuff.Mode.SRC_IN);
            switch (colorIndex)
            {
                case 0:
                    ledWhiteImage.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 1:
                    ledYellowImage.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 2:
                    ledGreenImage.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 3:
                    ledBlueImage.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 4:
                    ledPurpleImage.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 5:
                    ledRedImage.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
            }
        }
    }

    private void closeEditor(int isReminderSaved)
    {
        try
        {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {}

        // Hide LEDs
        ledSwitchImage.setVisibility(View.INVISIBLE);
        ledWhiteImage.setVisibility(View.INVISIBLE);
        ledYellowImage.setVisibility(View.INVISIBLE);
        ledGreenImage.setVisibility(View.INVISIBLE);
        ledBlueImage.setVisibility(View.INVISIBLE);
        ledPurpleImage.setVisibility(View.INVISIBLE);
        ledRedImage.setVisibility(View.INVISIBLE);

        // As a dialog the host is told only when something was saved, then the dialog is
        // dismissed; standalone replaces the screen with MainFragment with recreateAlarms set to
        // true; otherwise the back stack is popped.
        if (isDialog)
        {
            if (isReminderSaved != 0)
                callbacks.onHide();
            dismiss();
        }
        else if (standalone)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("recreateAlarms", true);
            MainFragment mainFragment = new MainFragment();
            mainFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.app_content, mainFragment, "main").commit();
        }
        else
        {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Static nested class, so it holds no reference to the editor; the presenter fragment is held
     * through a WeakReference and may be gone by the time the task runs.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<ThemedFragment> fragmentRef;
        private CharSequence[] appLabels;
        private ResolveInfo appInfos[];

        LoadAppsTask(ThemedFragment fragment)
        {
            this.fragmentRef = new WeakReference<ThemedFragment>(fragment);
        }

        @Override
        protected void onPreExecute()
        {
            // Nothing to do here
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // If the fragment is gone, get() returns null, the resulting exception lands in
                // the catch and the lists stay null.
                final PackageManager pm = fragmentRef.get().getActivity().getPackageManager();
                // Cancellation is checked after each step so a cancel from loadingReceiver or the
                // progress dialog stops the work early.
                if (isCancelled())
                    return null;

                Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
                if (isCancelled())
                    return null;

                // Launcher activities are sorted by label ignoring case, for example "camera"
                // before "Maps".
                Collections.sort(apps, new Comparator<ResolveInfo>() {
                    @Override
                    public int compare(ResolveInfo r1, ResolveInfo r2)
                    {
                        return r1.loadLabel(pm).toString().compareToIgnoreCase(r2.loadLabel(pm).toString());
                    }
                });
                if (isCancelled())
                    return null;

                // Parallel arrays: appLabels[i] is the label of appInfos[i], in sorted order.
                appLabels = new CharSequence[apps.size()];
                appInfos = new ResolveInfo[appLabels.length];
                if (isCancelled())
                    return null;

                for (int i = 0; i < apps.size(); i++)
                {
                    appLabels[i] = apps.get(i).loadLabel(pm);
                    appInfos[i] = apps.get(i);
                }
                if (isCancelled())
                    return null;
            }
            catch(Exception e)
            {
                // Any failure leaves the app lists unset
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // The broadcast goes out first so loadingReceiver dismisses the loading dialog;
                // the chooser is only shown when the task is not cancelled.
                ThemedFragment fragment = fragmentRef.get();
                LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(fragment.getContext());
                Intent intent = new Intent("appListReady");
                lbManager.sendBroadcast(intent);

                if (isCancelled())
                    return;

                AppChooserDialog appDialog = AppChooserDialog.newInstance(appInfos, appLabels);
                // The chooser is shown in the child fragment manager of the fragment
                // findEditFragment returns, so its result arrives through that fragment's dialog
                // callbacks.
                appDialog.show(fragment.findEditFragment().getChildFragmentManager(), "application");
            }
            catch (Exception e)
            {
            }
        }
    }
}
