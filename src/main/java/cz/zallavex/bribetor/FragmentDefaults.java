/*
 * Edits the default notification settings kept in the private "Defaults" SharedPreferences file:
 * limit, sound, vibrate, insistent, persistent, melody and LED color. onCreate loads every value
 * into fields, onCreateView builds the views from those fields and routes all clicks back here,
 * and each edit changes only a field and its view until onPause writes all seven values back in
 * one apply. The fragment works both as a dialog, where onCreateDialog sets isDialog before
 * onCreateView runs so the toolbar is hidden, and embedded, where the host activity supplies back
 * navigation through SettingsInterface. The melody comes back from the system ringtone picker in
 * onActivityResult, and the limit from DialogLimit through onPositiveClick.
 */
package cz.zallavex.bribetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.bribetor.core.ActionDialogFragment;

/**
 * One onClick handles every row, the limit edit button and the LED icons by view id, and the
 * ActionDialogListener methods receive the result of the DialogLimit shown as a child fragment.
 */
public class FragmentDefaults extends DialogFragment implements View.OnClickListener, ActionDialogFragment.ActionDialogListener{

    /**
     * Taken from the host context in onAttach and left null if the host does not implement the
     * interface; onCreateView calls it only when the fragment is not shown as a dialog.
     */
    private RepInterfaces.SettingsInterface settingsInterface;

    private ImageView ivLedWhite, ivLedYellow, ivLedGreen, ivLedBlue, ivLedPurple, ivLedRed, ivLedSwitch;
    TextView tvLimit, tvMelody;
    SwitchCompat swPersistent, swSound, swVibrate, swInsistent;
    SharedPreferences defaults;
    private SeekBar sbLimit;
    /**
     * Becomes true only in onCreateDialog, which DialogFragment calls before onCreateView only
     * when the fragment is shown as a dialog.
     */
    private boolean isDialog = false;

    private boolean dark, insistent, sound, vibrate;
    /**
     * color is -1 for LED off, or 0 to 5 for the white, yellow, green, blue, purple and red icons
     * in that order; persistent is -1 for off and any other value for on.
     */
    private int color, limit, persistent;
    private String melody;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            settingsInterface = (RepInterfaces.SettingsInterface) context;
        }
        catch (ClassCastException castException) {
            castException.printStackTrace();
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaults = getActivity().getSharedPreferences("Defaults", Context.MODE_PRIVATE);
        // Each field gets its default here when the key is absent, so a first run shows limit 0,
        // sound and vibrate on, insistent and persistent off, and the green LED.
        limit = defaults.getInt("limit", 0);
        sound = defaults.getBoolean("sound", true);
        vibrate = defaults.getBoolean("vibrate", true);
        insistent = defaults.getBoolean("insistent", false);
        persistent = defaults.getInt("persistent", -1);
        // Without a stored value the melody is the system default notification sound, kept as a
        // URI string.
        melody = defaults.getString("melody", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        color = defaults.getInt("color", 2);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.defaults);
        isDialog = true;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The creator must set arguments holding "dark"; it picks white or black icon variants
        // throughout, and a missing key reads as false.
        dark = getArguments().getBoolean("dark");
        View rootView = inflater.inflate(R.layout.fragment_defaults, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (isDialog) {
            toolbar.setVisibility(View.GONE);
        }
        else {
            toolbar.setTitle(R.string.defaults);
            settingsInterface.setBackNavigation(toolbar);
        }

        rootView.findViewById(R.id.defaults_item_insistent).setOnClickListener(this);
        rootView.findViewById(R.id.defaults_item_sound).setOnClickListener(this);
        rootView.findViewById(R.id.defaults_item_vibrate).setOnClickListener(this);
        rootView.findViewById(R.id.defaults_item_persistent).setOnClickListener(this);
        rootView.findViewById(R.id.defaults_item_melody).setOnClickListener(this);
        sbLimit = rootView.findViewById(R.id.defaults_seekbar_limit);
        ImageView ivLimitEdit = rootView.findViewById(R.id.defaults_limit_edit_button);

        swInsistent = rootView.findViewById(R.id.defaults_switch_insistent);
        swSound = rootView.findViewById(R.id.defaults_switch_sound);
        swVibrate = rootView.findViewById(R.id.defaults_switch_vibrate);
        swPersistent = rootView.findViewById(R.id.defaults_switch_persistent);
        tvMelody = rootView.findViewById(R.id.defaults_text_melody);

        ivLedSwitch = rootView.findViewById(R.id.defaults_led_switch);
        ivLedWhite = rootView.findViewById(R.id.defaults_led_white);
        ivLedYellow = rootView.findViewById(R.id.defaults_led_yellow);
        ivLedGreen = rootView.findViewById(R.id.defaults_led_green);
        ivLedBlue = rootView.findViewById(R.id.defaults_led_blue);
        ivLedPurple = rootView.findViewById(R.id.defaults_led_purple);
        ivLedRed = rootView.findViewById(R.id.defaults_led_red);

        ivLedSwitch.setOnClickListener(this);
        ivLedWhite.setOnClickListener(this);
        ivLedYellow.setOnClickListener(this);
        ivLedGreen.setOnClickListener(this);
        ivLedBlue.setOnClickListener(this);
        ivLedPurple.setOnClickListener(this);
        ivLedRed.setOnClickListener(this);
        ivLimitEdit.setOnClickListener(this);

        if (dark) {
            ivLimitEdit.setImageResource(R.drawable.ic_edit_white_24dp);
        }
        else {
            ivLimitEdit.setImageResource(R.drawable.ic_edit_black_24dp);
        }

        tvLimit = rootView.findViewById(R.id.defaults_text_limit);
        // The label and the limit field follow only user drags; setProgress from code reports
        // fromUser false, so each call site that sets the progress also sets the label itself.
        sbLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    limit = progress;
                    tvLimit.setText(RepItem.getLimitLabel(progress, seekBar.getContext()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sets the bar from the stored limit, and the next line sets the label, because this
        // programmatic change is skipped by the listener.
        sbLimit.setProgress(limit);
        tvLimit.setText(RepItem.getLimitLabel(limit, getContext()));

        swInsistent.setChecked(insistent);
        swSound.setChecked(sound);
        swVibrate.setChecked(vibrate);
        // The switch shows only whether persistent is -1; a stored value such as 2 and any other
        // non -1 value both show as checked.
        if (persistent == -1) {
            swPersistent.setChecked(false);
        }
        else {
            swPersistent.setChecked(true);
        }

        // melody is null after the picker returns no URI; the default notification sound is used
        // instead, and that value is also what onPause will save.
        if (melody == null) {
            melody = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        }
        // getRingtone can return null for a URI it cannot resolve, in which case the error text is
        // shown; the Ringtone is used only for its title, so it is stopped at once.
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(melody));
        if (ringtone != null) {
            tvMelody.setText(ringtone.getTitle(getActivity()));
            ringtone.stop();
        }
        else {
            tvMelody.setText(getString(R.string.error_melody_general));
        }

        // For the LED row, the colored disabled icon marks "off" as chosen, while the plain white
        // or black one means a color is chosen and that color's icon carries the checkmark; a
        // value outside -1 to 5 marks no color.
        if (color == -1) {
            if (dark) {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_dark_32dp);
            }
            else {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_light_32dp);
            }
        }
        else {
            if (dark) {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_white_32dp);
            }
            else {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_black_32dp);
            }

            switch (color) {
                case 0: {ivLedWhite.setImageResource(R.drawable.ic_check_black_24dp);break;}
                case 1: {ivLedYellow.setImageResource(R.drawable.ic_check_black_24dp);break;}
                case 2: {ivLedGreen.setImageResource(R.drawable.ic_check_black_24dp);break;}
                case 3: {ivLedBlue.setImageResource(R.drawable.ic_check_black_24dp);break;}
                case 4: {ivLedPurple.setImageResource(R.drawable.ic_check_black_24dp);break;}
                case 5: {ivLedRed.setImageResource(R.drawable.ic_check_black_24dp);break;}
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every field is written whether or not it changed, so leaving or pausing the screen keeps
        // all edits; apply writes to disk asynchronously.
        SharedPreferences.Editor editor = defaults.edit();
        editor.putInt("limit", limit);
        editor.putBoolean("sound", sound);
        editor.putBoolean("vibrate", vibrate);
        editor.putBoolean("insistent", insistent);
        editor.putInt("persistent", persistent);
        editor.putString("melody", melody);
        editor.putInt("color", color);
        editor.apply();

        // The LED icons are hidden while paused and shown again in onResume.
        ivLedSwitch.setVisibility(View.INVISIBLE);
        ivLedWhite.setVisibility(View.INVISIBLE);
        ivLedYellow.setVisibility(View.INVISIBLE);
        ivLedGreen.setVisibility(View.INVISIBLE);
        ivLedBlue.setVisibility(View.INVISIBLE);
        ivLedPurple.setVisibility(View.INVISIBLE);
        ivLedRed.setVisibility(View.INVISIBLE);

        // getCurrentFocus can return null, making getWindowToken throw; the exception is swallowed
        // so the pause still finishes after the values are saved.
        try {
            InputMethodManager softKeyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            softKeyboard.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception ignore) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        ivLedSwitch.setVisibility(View.VISIBLE);
        ivLedWhite.setVisibility(View.VISIBLE);
        ivLedYellow.setVisibility(View.VISIBLE);
        ivLedGreen.setVisibility(View.VISIBLE);
        ivLedBlue.setVisibility(View.VISIBLE);
        ivLedPurple.setVisibility(View.VISIBLE);
        ivLedRed.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // DialogLimit starts from the current limit.
            case R.id.defaults_limit_edit_button: {
                // The result comes back through onPositiveClick, because this fragment is
                // the DialogListener and DialogLimit is shown with the child fragment manager.
                DialogLimit.newInstance(limit).show(getChildFragmentManager(), "limit");
                break;
            }
            case R.id.defaults_item_insistent: {
                insistent = !insistent;
                swInsistent.setChecked(insistent);
                break;
            }
            case R.id.defaults_item_sound: {
                sound = !sound;
                swSound.setChecked(sound);
                break;
            }
            case R.id.defaults_item_vibrate: {
                vibrate = !vibrate;
                swVibrate.setChecked(vibrate);
                break;
            }
            // Turning on always stores 2, and turning off stores -1, so a stored 5 becomes -1 on
            // one tap and 2 on the next.
            case R.id.defaults_item_persistent: {
                if (persistent == -1) {
                    persistent = 2;
                    swPersistent.setChecked(true);
                }
                else {
                    persistent = -1;
                    swPersistent.setChecked(false);
                }
                break;
            }
            case R.id.defaults_item_melody: {
                // Request code 0 must match the case in onActivityResult; passing the current
                // melody as the existing URI preselects it in the picker.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.dialog_melody_title));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (melody != null) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(melody));
                }
                startActivityForResult(intent, 0);
                break;
            }
            // colorPickerClear must run before color is changed, since it clears the mark of the
            // old value; for example with color 3, tapping red removes the blue check, sets 5 and
            // checks red.
            case R.id.defaults_led_switch: {
                colorPickerClear();
                color = -1;
                if (dark) {
                    ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_dark_32dp);
                }
                else {
                    ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_light_32dp);
                }
                break;
            }
            case R.id.defaults_led_white: {
                colorPickerClear();
                color = 0;
                ivLedWhite.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            }
            case R.id.defaults_led_yellow: {
                colorPickerClear();
                color = 1;
                ivLedYellow.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            }
            case R.id.defaults_led_green: {
                colorPickerClear();
                color = 2;
                ivLedGreen.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            }
            case R.id.defaults_led_blue: {
                colorPickerClear();
                color = 3;
                ivLedBlue.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            }
            case R.id.defaults_led_purple: {
                colorPickerClear();
                color = 4;
                ivLedPurple.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            }
            case R.id.defaults_led_red: {
                colorPickerClear();
                color = 5;
                ivLedRed.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            }
        }
    }

    /**
     * Removes the mark of the color currently held in color: for -1 the LED switch goes back to
     * its plain icon, for 0 to 5 that icon loses its checkmark, and any other value changes
     * nothing.
     */
    private void colorPickerClear() {
        switch (color) {
            case -1: {
                if (dark) {
                    ivLedSwitch.setImageResource(R.drawable.icc_disabled_white_32dp);
                }
                else {
                    ivLedSwitch.setImageResource(R.drawable.icc_disabled_black_32dp);
                }

                break;
            }
            case 0: {ivLedWhite.setImageDrawable(null);break;}
            case 1: {ivLedYellow.setImageDrawable(null);break;}
            case 2: {ivLedGreen.setImageDrawable(null);break;}
            case 3: {ivLedBlue.setImageDrawable(null);break;}
            case 4: {ivLedPurple.setImageDrawable(null);break;}
            case 5: {ivLedRed.setImageDrawable(null);break;}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker leaves melody and its label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // A picker result with no URI takes the else branch, so the error text is
                    // shown and melody becomes null.
                    Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        melody = uri.toString();
                        // As in onCreateView, a Ringtone that can't be had shows the error text.
                        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                        if (ringtone != null) {
                            tvMelody.setText(ringtone.getTitle(getActivity()));
                            ringtone.stop();
                        }
                        else {
                            tvMelody.setText(getString(R.string.error_melody_general));
                        }
                    }
                    else {
                        // A null melody is written as is by onPause, and onCreateView falls back
                        // to the default notification sound when it next builds the view.
                        melody = null;
                        tvMelody.setText(getString(R.string.error_melody_general));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        // The cast expects the reporting dialog to be a DialogLimit, the only dialog this fragment
        // shows; the label is set here because setProgress from code does not reach the listener's
        // fromUser branch.
        limit = ((DialogLimit) dialog).getLimit();
        sbLimit.setProgress(limit);
        tvLimit.setText(RepItem.getLimitLabel(limit, getContext()));
    }

    /**
     * Neutral, negative and dismiss results leave limit and the seek bar as they were.
     */
    @Override
    public void onNeutralClick(DialogFragment dialog) {

    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDismissed(DialogFragment dialog) {

    }
}
