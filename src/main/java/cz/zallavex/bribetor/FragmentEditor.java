/*
 * Edits one recurring notification entry, either shown as a dialog or placed in the host
 * activity's screen. When first created it loads the entry from RepDBSource for an edit, or builds
 * one from the "Defaults" shared preferences for a new entry. It then copies the values into
 * working fields that the rows, the seekbar and the child dialogs change; the child dialogs report
 * back through the ActionDialogListener callbacks. Those fields go into the instance state and are
 * read back in onViewStateRestored. Save builds a fresh RepItem from the fields and switches,
 * writes it, schedules its alarm through RepNotificationHelper and leaves through returnToMain;
 * delete removes the entry or keeps it with a negated notification counter and cancels the alarm.
 */
package cz.zallavex.bribetor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.bribetor.core.ActionDialogFragment;
import cz.zallavex.bribetor.databinding.FragmentEditorBinding;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for the toolbar's save, cancel and delete buttons, and as the
 * listener that receives the results of the child dialogs it opens.
 */
public class FragmentEditor extends DialogFragment
        implements View.OnClickListener, ActionDialogFragment.ActionDialogListener {
    private static final String TAG = "ActivityEditor";
    private EditText etTitle;
    private TextView tvFrom, tvFromWarning, tvRecurrence, tvLimit, tvMelodyLabel, tvMelody, tvAction;
    private SwitchCompat swSound, swVibrate, swInsistent, swPersistent;
    private SeekBar sbLimit;
    private ImageView ivLedSwitch, ivLedWhite, ivLedYellow, ivLedGreen, ivLedBlue, ivLedPurple, ivLedRed;
    private View melodyItem;

    /**
     * nextTime -1 means "start from now"; any other value is a time in milliseconds. id starts at
     * 0 and is set when the view is first built or when state is restored.
     */
    private long id, nextTime = -1;
    private int recAmount;
    private int recScale;
    private int recSecondary;
    /**
     * colorIndex -1 means the LED is off, and 0 to 5 select the white, yellow, green, blue, purple
     * and red icons in that order.
     */
    private int colorIndex;
    private int limit;
    private String melodyUri;
    /**
     * actionIndex 0 is dismiss, 1 is an application and 2 is a web address. For 1, actionDetail
     * holds "<>"-separated parts, and the third part is shown as the label; for 2 it holds the
     * address itself.
     */
    private int actionIndex;
    private String actionDetail;
    /**
     * Set only while building the view for the first time, so after recreation it stays null until
     * delete reloads it.
     */
    private RepItem item;
    private RepDBSource db;
    private boolean dark;
    private boolean isEdit;
    /**
     * Becomes true only in onCreateDialog, which the framework calls before onCreateView when the
     * fragment is shown as a dialog.
     */
    private boolean isDialog = false;

    /**
     * The host activity, used to place the toolbar content when not in dialog mode and to refresh
     * the host after a dialog-mode save or delete.
     */
    private RepInterfaces.EditorInterface editorInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the stack trace is printed and the
            // field stays null.
            editorInterface = (RepInterfaces.EditorInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // A tap outside the dialog does not discard the edits; the toolbar buttons close it
        // instead.
        dialog.setCanceledOnTouchOutside(false);

        // onCreateView reads this flag to decide whether the toolbar content goes into this
        // fragment's own toolbar or to the host.
        isDialog = true;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate " + this);

        FragmentEditorBinding binding = FragmentEditorBinding.inflate(inflater);
        View view = binding.getRoot();
        // Passes this fragment to the generated binding as its handlers. The public onClick
        // methods below for the rows are not registered anywhere else in this file.
        binding.setHandlers(this);

        // The arguments must carry "isEdit" and "dark". An edit must also carry "id".
        final Bundle arg = getArguments();
        isEdit = arg.getBoolean("isEdit");
        dark = arg.getBoolean("dark");

        db = new RepDBSource(getContext());

        //setting up action bar
        Toolbar toolbar = view.findViewById(R.id.toolbar_actionbar_editor);
        View actionBar;
        // Only the edit bar has a delete button. Inflating against a throwaway LinearLayout with
        // attach false lets the bar's layout params resolve without adding it anywhere yet.
        if (isEdit) {
            actionBar = inflater.inflate(
                    R.layout.editor_custom_bar_edit,
                    new LinearLayout(getContext()),
                    false);
            actionBar.findViewById(R.id.filter_editor_delete_button).setOnClickListener(this);
        } else {
            actionBar = inflater.inflate(
                    R.layout.editor_custom_bar_new,
                    new LinearLayout(getContext()),
                    false);
        }
        actionBar.findViewById(R.id.filter_editor_save_button).setOnClickListener(this);
        actionBar.findViewById(R.id.filter_editor_cancel_button).setOnClickListener(this);
        // In dialog mode the bar goes into the fragment's own toolbar. Otherwise the host activity
        // receives both the toolbar and the bar.
        if (isDialog) {
            toolbar.addView(actionBar);
        } else {
            editorInterface.setActionBar(toolbar, actionBar);
        }

        //finding views
        etTitle = view.findViewById(R.id.editor_title);
        tvFrom = view.findViewById(R.id.editor_text_from);
        tvFromWarning = view.findViewById(R.id.editor_from_warning);
        tvRecurrence = view.findViewById(R.id.editor_text_recurrence);
        sbLimit = view.findViewById(R.id.editor_seekbar_limit);
        ImageView ivLimitEdit = view.findViewById(R.id.limit_edit_button);
        swSound = view.findViewById(R.id.editor_switch_sound);
        melodyItem = view.findViewById(R.id.editor_item_melody);
        tvMelodyLabel = view.findViewById(R.id.editor_text_melody_label);
        tvMelody = view.findViewById(R.id.editor_text_melody);
        swVibrate = view.findViewById(R.id.editor_switch_vibrate);
        swInsistent = view.findViewById(R.id.editor_switch_insistent);
        swPersistent = view.findViewById(R.id.editor_switch_persistent);
        tvAction = view.findViewById(R.id.editor_text_action);
        ivLedSwitch = view.findViewById(R.id.led_switch);
        ivLedWhite = view.findViewById(R.id.led_white);
        ivLedYellow = view.findViewById(R.id.led_yellow);
        ivLedGreen = view.findViewById(R.id.led_green);
        ivLedBlue = view.findViewById(R.id.led_blue);
        ivLedPurple = view.findViewById(R.id.led_purple);
        ivLedRed = view.findViewById(R.id.led_red);

        // Picks the edit icon that contrasts with the dark or light theme.
        if (dark) ivLimitEdit.setImageResource(R.drawable.ic_edit_white_24dp);
        else ivLimitEdit.setImageResource(R.drawable.ic_edit_black_24dp);

        tvLimit = view.findViewById(R.id.editor_text_limit);
        sbLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags by the user change limit. setProgress calls made during setup and
                // after the limit dialog pass fromUser false, so those callers set the label
                // themselves.
                if (b) {
                    limit = i;
                    tvLimit.setText(RepItem.getLimitLabel(i, seekBar.getContext()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The entry is loaded and the views are filled only on first creation. After recreation
        // onViewStateRestored rebuilds the fields from the bundle, and item is never loaded there.
        if (savedInstanceState == null) {
            if (isEdit) {
                id = arg.getLong("id");
                db.open();
                item = db.getRepItem(id);
                db.close();
                // A disabled entry's stored next time is thrown away, so the editor shows "from
                // now" for it and saves it as starting from now.
                if (!item.isEnabled()) item.setNextTime(-1);
            } else {
                final SharedPreferences defaultsPrefs = getActivity()
                        .getSharedPreferences("Defaults", Context.MODE_PRIVATE);
                // A new entry gets id -1, is enabled, starts "from now" and has recurrence values
                // 1, 2 and 0. The rest come from the "Defaults" preferences, falling back to:
                // limit 0, sound on, the system default notification sound, color 2 (green),
                // vibrate on, insistent off, persistent -1 and the dismiss action.
                item = new RepItem();
                item.setId(-1);
                item.setEnabled(true);
                item.setNextTime(-1);
                item.setRecurrenceAmount(1);
                item.setRecurrenceScale(2);
                item.setRecurrenceSecondary(0);
                item.setLimit(defaultsPrefs.getInt("limit", 0));
                item.setSound(defaultsPrefs.getBoolean("sound", true));
                item.setMelody(defaultsPrefs.getString("melody",
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
                item.setColorIndex(defaultsPrefs.getInt("color", 2));
                item.setVibrate(defaultsPrefs.getBoolean("vibrate", true));
                item.setInsistent(defaultsPrefs.getBoolean("insistent", false));
                item.setPersistent(defaultsPrefs.getInt("persistent", -1));
                item.setAction(0);
                item.setActionDetail(null);
            }
            // From here on, edits change only these working fields. Save builds a new RepItem from
            // them rather than changing item.
            id = item.getId();
            nextTime = item.getNextTime();
            recAmount = item.getRecurrenceAmount();
            recScale = item.getRecurrenceScale();
            recSecondary = item.getRecurrenceSecondary();
            colorIndex = item.getColorIndex();
            melodyUri = item.getMelody();
            actionIndex = item.getAction();
            actionDetail = item.getActionDetail();
            limit = item.getLimit();

            etTitle.setText(item.getTitle());
            // With -1 the row reads "from now". Otherwise it shows the date, time and year in
            // numeric form.
            if (nextTime == -1) {
                tvFrom.setText(R.string.value_from_now);
            } else {
                tvFrom.setText(DateUtils.formatDateTime(getContext(),
                        nextTime,
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_NUMERIC_DATE
                ));
            }
            tvRecurrence.setText(RepItem.getFormattedRecurrence(recAmount, recScale, recSecondary, getContext(), false));
            sbLimit.setProgress(limit);
            tvLimit.setText(RepItem.getLimitLabel(limit, getContext()));
            swSound.setChecked(item.isSound());
            // A missing melody falls back to the default notification URI, so Uri.parse below gets
            // a value and a later save stores that URI.
            if (melodyUri == null) melodyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
            // getRingtone can return null for a URI it cannot resolve, in which case the error
            // text is shown. The Ringtone is used only for its title and is stopped right away.
            final Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(melodyUri));
            if (ringtone != null) {
                tvMelody.setText(ringtone.getTitle(getContext()));
                ringtone.stop();
            } else {
                tvMelody.setText(getString(R.string.error_melody_general));
            }
            // The melody row and its texts are enabled only while sound is on.
            melodyItem.setEnabled(item.isSound());
            tvMelodyLabel.setEnabled(item.isSound());
            tvMelody.setEnabled(item.isSound());

            doColorPickerSetup();

            swVibrate.setChecked(item.isVibrate());
            swInsistent.setChecked(item.isInsistent());
            // Only a persistent value of 1 or -1 leaves the switch off; for example -1 gives off,
            // while 2 or 0 give on. Save writes back 2 for on and -1 for off.
            if (Math.abs(item.getPersistent()) == 1) swPersistent.setChecked(false);
            else swPersistent.setChecked(true);

            // Builds the action label. Case 1 needs at least three "<>"-separated parts, for
            // example "a<>b<>Name" shows "Name", and would throw an index error with fewer.
            switch (actionIndex) {
                case 0:
                    tvAction.setText(R.string.value_action_dismiss);
                    break;
                case 1:
                    String[] input = actionDetail.split("<>");
                    tvAction.setText(String.format("%s %s", getString(R.string.value_action_app), input[2]));
                    break;
                case 2:
                    tvAction.setText(String.format("%s %s", getString(R.string.value_action_web), actionDetail));
                    break;
                default:
                    break;
            }
        }

        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs only on recreation. The title and the switches keep their checked state through the
        // views' own saved state, so only the melody row's enablement is worked out again here
        // from the sound switch.
        if (savedInstanceState != null) {
            id = savedInstanceState.getLong("id");
            melodyItem.setEnabled(swSound.isChecked());
            tvMelodyLabel.setEnabled(swSound.isChecked());
            tvMelody.setEnabled(swSound.isChecked());

            colorIndex = savedInstanceState.getInt("colorIndex");
            // Recreated icon views start without check marks, so setting the one selected mark is
            // enough.
            doColorPickerSetup();

            nextTime = savedInstanceState.getLong("nextTime");
            if (nextTime == -1) {
                tvFrom.setText(R.string.value_from_now);
            } else {
                tvFrom.setText(DateUtils.formatDateTime(getContext(),
                        nextTime,
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_NUMERIC_DATE
                ));
            }

            recAmount = savedInstanceState.getInt("recAmount");
            recScale = savedInstanceState.getInt("recScale");
            recSecondary = savedInstanceState.getInt("recSecondary");
            tvRecurrence.setText(RepItem.getFormattedRecurrence(recAmount, recScale, recSecondary, getContext(), false));

            limit = savedInstanceState.getInt("limit");
            tvLimit.setText(RepItem.getLimitLabel(limit, getContext()));

            colorIndex = savedInstanceState.getInt("colorIndex");

            // Unlike first load, an unresolvable melody here leaves the label empty instead of
            // showing the error text.
            melodyUri = savedInstanceState.getString("melodyUri");
            final Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(melodyUri));
            if (ringtone != null) {
                tvMelody.setText(ringtone.getTitle(getContext()));
                ringtone.stop();
            } else {
                tvMelody.setText("");
            }

            // Falls back to dismiss and "<><>" when the keys are absent. Bundle.getString with a
            // default also returns "<><>" when actionDetail was stored as null.
            actionIndex = savedInstanceState.getInt("actionIndex", 0);
            actionDetail = savedInstanceState.getString("actionDetail", "<><>");
            switch (actionIndex) {
                case 0:
                    tvAction.setText(R.string.value_action_dismiss);
                    break;
                case 1:
                    String[] input = actionDetail.split("<>");
                    tvAction.setText(String.format("%s %s", getString(R.string.value_action_app), input[2]));
                    break;
                case 2:
                    tvAction.setText(String.format("%s %s", getString(R.string.value_action_web), actionDetail));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the date and time picker with the current value. Its result comes back through
     * onPositiveClick, or through onNeutralClick for "from now".
     */
    public void onClickFrom(View view) {
        DialogDatetime.newInstance(nextTime)
                .show(getChildFragmentManager(), "datetime");
    }

    /**
     * Opens the repeat dialog with the current recurrence; onPositiveClick reads the three values
     * back.
     */
    public void onClickRecurrence(View view) {
        DialogRepeat.newInstance(recAmount, recScale, recSecondary)
                .show(getChildFragmentManager(), "repetition");
    }

    /**
     * Opens the limit dialog; onPositiveClick writes its value to the field, the seekbar and the
     * label.
     */
    public void onClickLimit(View view) {
        DialogLimit.newInstance(limit).show(getChildFragmentManager(), "limit");
    }

    /**
     * Flips the switch and each melody view separately. They stay in step because all four were
     * set from the same sound value at load and at restore.
     */
    public void onClickSound(View view) {
        swSound.setChecked(!swSound.isChecked());
        melodyItem.setEnabled(!melodyItem.isEnabled());
        tvMelody.setEnabled(!tvMelody.isEnabled());
        tvMelodyLabel.setEnabled(!tvMelodyLabel.isEnabled());
    }

    /**
     * Opens the system ringtone picker for all sound types, with the default entry shown and
     * silent hidden, and with the current melody preselected when there is one. Request code 0 is
     * matched in onActivityResult.
     */
    public void onClickMelody(View view) {
        final Intent intentMelody = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intentMelody.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intentMelody.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.dialog_melody_title));
        intentMelody.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intentMelody.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intentMelody.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (melodyUri != null)
            intentMelody.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(melodyUri));
        startActivityForResult(intentMelody, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result for request code 0 is handled; a cancelled picker leaves the melody as
        // it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                melodyUri = uri.toString();
                Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
                if (ringtone != null) {
                    tvMelody.setText(ringtone.getTitle(getContext()));
                    ringtone.stop();
                } else {
                    tvMelody.setText(getString(R.string.error_melody_general));
                }
            } else {
                // A null pick clears the melody and shows the error text. A save then stores a
                // null melody, which the next load replaces with the default URI.
                melodyUri = null;
                tvMelody.setText(getString(R.string.error_melody_general));
            }
        }
    }

    /**
     * Clears the check mark of the old color, then sets it on the tapped icon. The off switch is
     * itself an icon, so it is swapped between its plain and colored drawables rather than
     * cleared.
     */
    public void onClickColorPicker(View view) {
        //hide the check mark of the currently checked icon
        switch (colorIndex) {
            case -1:
                if (dark) ivLedSwitch.setImageResource(R.drawable.icc_disabled_white_32dp);
                else ivLedSwitch.setImageResource(R.drawable.icc_disabled_black_32dp);
                break;
            case 0:
                ivLedWhite.setImageDrawable(null);
                break;
            case 1:
                ivLedYellow.setImageDrawable(null);
                break;
            case 2:
                ivLedGreen.setImageDrawable(null);
                break;
            case 3:
                ivLedBlue.setImageDrawable(null);
                break;
            case 4:
                ivLedPurple.setImageDrawable(null);
                break;
            case 5:
                ivLedRed.setImageDrawable(null);
                break;
        }
        //show the check mark on the newly selected icon
        switch (view.getId()) {
            case R.id.led_switch:
                colorIndex = -1;
                if (dark) ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_dark_32dp);
                else ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_light_32dp);
                break;
            case R.id.led_white:
                colorIndex = 0;
                ivLedWhite.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_yellow:
                colorIndex = 1;
                ivLedYellow.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_green:
                colorIndex = 2;
                ivLedGreen.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_blue:
                colorIndex = 3;
                ivLedBlue.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_purple:
                colorIndex = 4;
                ivLedPurple.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case R.id.led_red:
                colorIndex = 5;
                ivLedRed.setImageResource(R.drawable.ic_check_black_24dp);
                break;
        }
    }

    /**
     * Like the other switch rows, only the checked state changes here. It is read when saving.
     */
    public void onClickVibrate(View view) {
        swVibrate.setChecked(!swVibrate.isChecked());
    }

    public void onClickInsistent(View view) {
        swInsistent.setChecked(!swInsistent.isChecked());
    }

    public void onClickPersistent(View view) {
        swPersistent.setChecked(!swPersistent.isChecked());
    }

    /**
     * Offers three actions in a popup anchored to the action label. Each choice updates
     * actionIndex and actionDetail only once its dialog confirms, except dismiss, which applies at
     * once.
     */
    public void onClickAction(View view) {
        final PopupMenu popup = new PopupMenu(getContext(), tvAction);
        popup.inflate(R.menu.action_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemID = item.getItemId();
                boolean handled = false;

                switch (itemID) {
                    case R.id.menu_dismiss:
                        handled = true;
                        actionIndex = 0;
                        actionDetail = null;
                        // Index 0 of the action list array is the dismiss label, matching
                        // actionIndex 0.
                        tvAction.setText(getResources().getStringArray(R.array.dialog_action_list)[actionIndex]);
                        break;
                    case R.id.menu_app:
                        handled = true;
                        // Listing and sorting the installed apps runs off the main thread, while a
                        // progress dialog that cannot be cancelled blocks the screen.
                        AsyncTask<Void, Void, Void> appTask = new AsyncTask<Void, Void, Void>() {

                            private ProgressDialog progressDialog;
                            private CharSequence[] appNames;
                            private ResolveInfo[] list;

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(getContext());
                                progressDialog.setMessage(getString(R.string.please_wait));
                                progressDialog.setCancelable(false);
                                progressDialog.setIndeterminate(true);
                                progressDialog.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that
                                // appear in the app launcher.
                                final PackageManager pm = getActivity().getPackageManager();
                                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(
                                        new Intent(Intent.ACTION_MAIN)
                                                .addCategory(Intent.CATEGORY_LAUNCHER),
                                        0);
                                //sort apps by names ignoring case
                                Collections.sort(resolveInfoList, new Comparator<ResolveInfo>() {
                                    @Override
                                    public int compare(ResolveInfo resolveInfo, ResolveInfo t1) {
                                        return resolveInfo.loadLabel(pm).toString()
                                                .compareToIgnoreCase(t1.loadLabel(pm).toString());
                                    }
                                });
                                // The two arrays are filled in the same sorted order, so index i
                                // of appNames names list[i] when DialogApplication returns its
                                // choice.
                                appNames = new CharSequence[resolveInfoList.size()];
                                //in order to pass the package/activity names as String, the list
                                //of ResolveInfo has to be kept as well
                                list = new ResolveInfo[resolveInfoList.size()];
                                for (int i = 0; i < resolveInfoList.size(); i++) {
                                    appNames[i] = resolveInfoList.get(i).loadLabel(pm);
                                    list[i] = resolveInfoList.get(i);
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // The progress dialog is closed before the picker opens. The
                                // choice comes back through onPositiveClick as a
                                // DialogApplication.
                                if (progressDialog != null) progressDialog.dismiss();

                                DialogApplication.newInstance(list, appNames)
                                        .show(getChildFragmentManager(), "application");
                            }
                        };
                        appTask.execute(null, null, null);
                        break;
                    case R.id.menu_web:
                        handled = true;
                        //if the action is already set as web, take the actionDetail and show
                        //the dialog to change it. If not, show the dialog empty
                        if (actionIndex == 2) DialogWeb.newInstance(actionDetail)
                                .show(getChildFragmentManager(), "web");
                        else DialogWeb.newInstance(null).show(getChildFragmentManager(), "web");
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
        popup.show();
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        // Sorts results by the dialog's type. Each branch copies the chosen values into the
        // working fields and refreshes the matching row.
        if (dialog instanceof DialogDatetime) {
            nextTime = ((DialogDatetime)dialog).getTime();
            tvFrom.setText(DateUtils.formatDateTime(getContext(),
                    nextTime,
                    DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE
            ));
            // Warns when the chosen start lies before the current time, for example a time picked
            // earlier today. A later or equal time hides the warning.
            if (nextTime < System.currentTimeMillis()) {
                tvFromWarning.setVisibility(View.VISIBLE);
            } else {
                tvFromWarning.setVisibility(View.GONE);
            }
        } else if (dialog instanceof DialogRepeat) {
            recAmount = ((DialogRepeat) dialog).getAmount();
            recScale = ((DialogRepeat) dialog).getScale();
            recSecondary = ((DialogRepeat) dialog).getSecondary();
            tvRecurrence.setText(RepItem.getFormattedRecurrence(recAmount, recScale, recSecondary, getContext(), false));
        } else if (dialog instanceof DialogWeb) {
            actionIndex = 2;
            actionDetail = ((DialogWeb) dialog).getAddress();
            tvAction.setText(String.format("%s %s", getString(R.string.value_action_web), actionDetail));
        } else if (dialog instanceof DialogApplication) {
            actionIndex = 1;
            actionDetail = ((DialogApplication) dialog).getActionDetail();
            // The third "<>"-separated part of the detail is shown as the app name, the same as
            // when the editor loads.
            tvAction.setText(String.format("%s %s", getString(R.string.value_action_app),
                    actionDetail.split("<>")[2]));
        } else if (dialog instanceof DialogLimit) {
            // setProgress here passes fromUser false, so the seekbar listener ignores it and the
            // label is set on the next line.
            limit = ((DialogLimit) dialog).getLimit();
            sbLimit.setProgress(limit);
            tvLimit.setText(RepItem.getLimitLabel(limit, getContext()));
        }
    }

    @Override
    public void onNeutralClick(DialogFragment dialog) {
        // The neutral button of the date dialog resets the start to "from now" and removes any
        // past-time warning.
        if (dialog instanceof DialogDatetime) {
            nextTime = -1;
            tvFrom.setText(R.string.value_from_now);
            tvFromWarning.setVisibility(View.GONE);
        }
    }

    /**
     * The editor does nothing on the negative button; the fields stay as they were.
     */
    @Override
    public void onNegativeClick(DialogFragment dialog) {

    }

    /**
     * Dismissing a child dialog needs no handling here.
     */
    @Override
    public void onDismissed(DialogFragment dialog) {

    }

    /**
     * Each key written here must match the key read in onViewStateRestored. item itself is not
     * saved, which is why delete can find it null and reload it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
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
    }

    @Override
    public void onClick(View view) {
        // result 1 means the database changed and the host should refresh; 0 means cancel or
        // failure.
        int result = 0;
        switch (view.getId()) {
            case R.id.filter_editor_save_button:
                // Builds a fresh item, so it is always saved enabled with a notification counter
                // of 0 and a remaining limit equal to the full limit, whatever the loaded entry
                // held.
                item = new RepItem();

                item.setEnabled(true);
                String title = etTitle.getText().toString().trim();
                if (title.length() == 0) title = getString(R.string.name_default);
                item.setTitle(title);
                item.setRecurrenceAmount(recAmount);
                item.setRecurrenceScale(recScale);
                item.setRecurrenceSecondary(recSecondary);
                // "From now" saves the current time plus one recurrence period. For example, if
                // getCalendarRepeatTime gives an hour, saving at 10:00 starts at 11:00. The
                // recurrence setters run first because that value is asked of this same item.
                if (nextTime == -1) {
                    item.setNextTime(System.currentTimeMillis());
                    item.setNextTime(item.getNextTime() + item.getCalendarRepeatTime());
                } else {
                    item.setNextTime(nextTime);
                }
                item.setLimit(limit);
                item.setLimitRemain(limit);
                item.setSound(swSound.isChecked());
                item.setMelody(melodyUri);
                item.setColorIndex(colorIndex);
                item.setVibrate(swVibrate.isChecked());
                item.setInsistent(swInsistent.isChecked());
                if (swPersistent.isChecked()) item.setPersistent(2);
                else item.setPersistent(-1);
                item.setAction(actionIndex);
                item.setActionDetail(actionDetail);
                item.setNotificationCounter(0);

                db.open();
                // An edit keeps the original id, and counts only an update that reports 1 as
                // success. The alarm is then built again from the saved values.
                if (isEdit) {
                    item.setId(id);
                    if (db.updateRepItem(item) == 1) {
                        RepNotificationHelper helper
                                = new RepNotificationHelper(getActivity().getApplicationContext());
                        helper.setItem(item);
                        helper.createAlarm();
                        result = 1;
                    } else {
                        Toast.makeText(getContext(), "Database error 0x1E", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // insertRepItem returns the new id, and -1 marks a failed insert, in which
                    // case no alarm is set.
                    item.setId(db.insertRepItem(item));
                    if (item.getId() != -1) {
                        RepNotificationHelper helper = new RepNotificationHelper(getActivity().getApplicationContext());
                        helper.setItem(item);
                        helper.createAlarm();
                        result = 1;
                    } else {
                        Toast.makeText(getContext(), "Database error 0x2C", Toast.LENGTH_SHORT).show();
                    }
                }
                db.close();

                // Called whether or not the write worked; result tells returnToMain whether to
                // refresh the host.
                returnToMain(result);

                break;
            case R.id.filter_editor_cancel_button:
                result = 0;
                returnToMain(result);
                break;
            case R.id.filter_editor_delete_button:
                db.open();
                // After recreation the item is not loaded yet
                if (item == null) item = db.getRepItem(id);
                // An entry that has shown notifications is kept, with its counter negated, for
                // example 3 becomes -3, instead of having its row deleted.
                if (item.getNotificationCounter() > 0) {
                    //there is at least one notification - do not delete, just set the
                    //notificationCounter to negative value
                    result = db.setNotificationCounter(item.getId(), item.getNotificationCounter() * -1);
                } else {
                    result = db.deleteRepItem(item.getId());
                }
                db.close();
                // Only a database result of 1 cancels the alarm. Any other value shows an error
                // and is forced to 0 so the host is not refreshed.
                if (result == 1) {
                    RepNotificationHelper helper = new RepNotificationHelper(getActivity().getApplicationContext());
                    helper.setItem(item);
                    helper.cancelAlarm();
                } else {
                    Toast.makeText(getContext(), "Database error 0x3D", Toast.LENGTH_SHORT).show();
                    result = 0;
                }

                returnToMain(result);

                break;
        }
    }

    /**
     * Sets the off switch to its colored drawable when colorIndex is -1, otherwise to its plain
     * drawable plus a check mark on the selected color. It never clears other check marks, so it
     * relies on views that have none yet.
     */
    private void doColorPickerSetup() {
        if (colorIndex == -1) {
            if (dark) {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_dark_32dp);
            } else {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_color_light_32dp);
            }
        } else {
            if (dark) {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_white_32dp);
            } else {
                ivLedSwitch.setImageResource(R.drawable.icc_disabled_black_32dp);
            }
            switch (colorIndex) {
                case 0:
                    ivLedWhite.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 1:
                    ivLedYellow.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 2:
                    ivLedGreen.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 3:
                    ivLedBlue.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 4:
                    ivLedPurple.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case 5:
                    ivLedRed.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
            }
        }
    }

    /**
     * Tries to hide the keyboard first. Any exception is swallowed, such as when no view has focus
     * and getCurrentFocus returns null.
     */
    private void returnToMain(int result) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }

        //hide the check mark
        ivLedSwitch.setVisibility(View.INVISIBLE);
        ivLedWhite.setVisibility(View.INVISIBLE);
        ivLedYellow.setVisibility(View.INVISIBLE);
        ivLedGreen.setVisibility(View.INVISIBLE);
        ivLedBlue.setVisibility(View.INVISIBLE);
        ivLedPurple.setVisibility(View.INVISIBLE);
        ivLedRed.setVisibility(View.INVISIBLE);

        // In dialog mode the host refreshes only when result is not 0, and then the dialog closes.
        // Embedded in the activity, the editor pops the back stack and asks the host for no
        // refresh.
        if (isDialog) {
            if (result != 0) editorInterface.refreshAll();
            dismiss();
        }
        else getFragmentManager().popBackStack();
    }
}
