/*
 * Binds the editor layout. It looks up the layout's views once into final fields, then sends
 * clicks on eighteen of them to handler methods of an EditorFragment view model. setViewModel
 * stores the target, sets dirty bit 0 and asks for a rebind. executeBindings takes and clears the
 * flags under the lock and, when bit 0 or 1 is set, points a set of cached forwarder objects at
 * the current view model and installs them as click listeners. The static inflate and bind methods
 * are the entry points, and bind checks the root view's tag before building an instance.
 */
package cz.zallavex.bribetor.editor;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import cz.bribetor.core.EditorFragment;
import cz.zallavex.bribetor.full.R;

/**
 * Instances come from inflate or bind. The slot numbers in the constructor and in the static block
 * must agree: each field reads the slot its view id was assigned there.
 */
public class FragmentEditorBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout editorContainer;
    @NonNull
    public final FlexboxLayout defaultsFlexbox;
    @NonNull
    public final ConstraintLayout defaultsItemLimit;
    @NonNull
    public final TextView editorDetailSystemAlarm;
    @NonNull
    public final View editorDividerMelody;
    @NonNull
    public final View editorDividerSystemAlarm;
    @NonNull
    public final TextView editorFromWarning;
    @NonNull
    public final ConstraintLayout ntfChannel;
    @NonNull
    public final ConstraintLayout actionRow;
    @NonNull
    public final ConstraintLayout dateTimeRow;
    @NonNull
    public final ConstraintLayout insistentRow;
    @NonNull
    public final ConstraintLayout melodyRow;
    @NonNull
    public final ConstraintLayout persistentRow;
    @NonNull
    public final ConstraintLayout repetitionRow;
    @NonNull
    public final ConstraintLayout soundRow;
    @NonNull
    public final ConstraintLayout systemAlarmRow;
    @NonNull
    public final ConstraintLayout vibrateRow;
    @NonNull
    public final TextView editorLimitLabel;
    @NonNull
    public final SeekBar editorSeekbarLimit;
    @NonNull
    public final SwitchCompat editorSwitchInsistent;
    @NonNull
    public final SwitchCompat editorSwitchPersistent;
    @NonNull
    public final SwitchCompat editorSwitchSound;
    @NonNull
    public final SwitchCompat editorSwitchSystemAlarm;
    @NonNull
    public final SwitchCompat editorSwitchVibrate;
    @NonNull
    public final TextView editorTextAction;
    @NonNull
    public final TextView editorTextFrom;
    @NonNull
    public final TextView editorTextFromLabel;
    @NonNull
    public final TextView editorTextLimit;
    @NonNull
    public final TextView editorTextMelody;
    @NonNull
    public final TextView editorTextRecurrence;
    @NonNull
    public final EditText editorTitle;
    @NonNull
    public final TextView editorTitleAction;
    @NonNull
    public final TextView editorTitleInsistent;
    @NonNull
    public final TextView editorTitleMelody;
    @NonNull
    public final TextView editorTitlePersistent;
    @NonNull
    public final TextView editorTitleRecurrence;
    @NonNull
    public final TextView editorTitleSound;
    @NonNull
    public final TextView editorTitleSystemAlarm;
    @NonNull
    public final TextView editorTitleVibrate;
    @NonNull
    public final ImageView ledBlue;
    @NonNull
    public final ImageView ledGreen;
    @NonNull
    public final ImageView ledPurple;
    @NonNull
    public final ImageView ledRed;
    @NonNull
    public final ImageView ledSwitch;
    @NonNull
    public final ImageView ledWhite;
    @NonNull
    public final ImageView ledYellow;
    @NonNull
    public final ImageView limitEditButton;
    @NonNull
    public final FrameLayout toolbarActionbarEditor;
    @NonNull
    public final TextView tvChannelMelody;
    @NonNull
    public final TextView tvChannelTitle;
    @NonNull
    public final ImageView ivChannelColor;
    @NonNull
    public final ImageView ivChannelVibration;
    @NonNull
    public final ImageView ivChannelSound;
    @NonNull
    public final ImageView ivChannelState;
    @NonNull
    public final LinearLayout ntfSetup;
    @Nullable
    private EditorFragment viewModel;
    @Nullable
    private ActionClickForwarder actionClickForwarder;
    @Nullable
    private LimitClickForwarder limitClickForwarder;
    @Nullable
    private SoundClickForwarder soundClickForwarder;
    @Nullable
    private MelodyClickForwarder melodyClickForwarder;
    @Nullable
    private DateTimeClickForwarder dateTimeClickForwarder;
    @Nullable
    private VibrateClickForwarder vibrateClickForwarder;
    @Nullable
    private PersistentClickForwarder persistentClickForwarder;
    @Nullable
    private InsistentClickForwarder insistentClickForwarder;
    @Nullable
    private SaveClickForwarder saveClickForwarder;
    @Nullable
    private LedClickForwarder ledClickForwarder;
    @Nullable
    private SystemAlarmClickForwarder systemAlarmClickForwarder;
    @Nullable
    private RepetitionClickForwarder repetitionClickForwarder;
    // bit 0: view model changed, bit 1: full rebind requested
    private long dirtyFlags;

    public FragmentEditorBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observable local fields, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0);
        // -1 sets every bit, but invalidateAll at the end of the constructor overwrites it with 2.
        this.dirtyFlags = -1L;
        // The layout yields 55 slots. Slots 19 to 54 come from the id map in the static block.
        // Slots 0 to 18 are the views that get click listeners in executeBindings(), plus the
        // outer container at slot 0.
        Object[] objs = FragmentEditorBinding.mapBindings(bindingComponent, root, 55, FragmentEditorBinding.sIncludes, FragmentEditorBinding.sViewsWithIds);
        // Views found through the id map are cast and stored as they are. A slot the layout does
        // not fill stays null because of the ternary.
        this.defaultsFlexbox = objs[48] == null ? null : ((FlexboxLayout) objs[48]);
        this.defaultsItemLimit = objs[26] == null ? null : ((ConstraintLayout) objs[26]);
        this.editorDetailSystemAlarm = objs[37] == null ? null : ((TextView) objs[37]);
        this.editorDividerMelody = objs[43] == null ? null : ((View) objs[43]);
        this.editorDividerSystemAlarm = objs[34] == null ? null : ((View) objs[34]);
        this.editorFromWarning = objs[23] == null ? null : ((TextView) objs[23]);
        this.ntfChannel = objs[18] == null ? null : ((ConstraintLayout) objs[18]);
        // Only the slot 0 to 18 views have their tag cleared after mapping. Views found through
        // the id map keep their tags.
        this.ntfChannel.setTag(null);
        this.actionRow = objs[4] == null ? null : ((ConstraintLayout) objs[4]);
        this.actionRow.setTag(null);
        this.dateTimeRow = objs[1] == null ? null : ((ConstraintLayout) objs[1]);
        this.dateTimeRow.setTag(null);
        this.insistentRow = objs[5] == null ? null : ((ConstraintLayout) objs[5]);
        this.insistentRow.setTag(null);
        this.melodyRow = objs[9] == null ? null : ((ConstraintLayout) objs[9]);
        this.melodyRow.setTag(null);
        this.persistentRow = objs[7] == null ? null : ((ConstraintLayout) objs[7]);
        this.persistentRow.setTag(null);
        this.repetitionRow = objs[2] == null ? null : ((ConstraintLayout) objs[2]);
        this.repetitionRow.setTag(null);
        this.soundRow = objs[8] == null ? null : ((ConstraintLayout) objs[8]);
        this.soundRow.setTag(null);
        this.systemAlarmRow = objs[6] == null ? null : ((ConstraintLayout) objs[6]);
        this.systemAlarmRow.setTag(null);
        this.vibrateRow = objs[10] == null ? null : ((ConstraintLayout) objs[10]);
        this.vibrateRow.setTag(null);
        this.editorLimitLabel = objs[27] == null ? null : ((TextView) objs[27]);
        this.editorSeekbarLimit = objs[29] == null ? null : ((SeekBar) objs[29]);
        this.editorSwitchInsistent = objs[33] == null ? null : ((SwitchCompat) objs[33]);
        this.editorSwitchPersistent = objs[39] == null ? null : ((SwitchCompat) objs[39]);
        this.editorSwitchSound = objs[42] == null ? null : ((SwitchCompat) objs[42]);
        this.editorSwitchSystemAlarm = objs[36] == null ? null : ((SwitchCompat) objs[36]);
        this.editorSwitchVibrate = objs[47] == null ? null : ((SwitchCompat) objs[47]);
        this.editorTextAction = objs[31] == null ? null : ((TextView) objs[31]);
        this.editorTextFrom = objs[22] == null ? null : ((TextView) objs[22]);
        this.editorTextFromLabel = objs[21] == null ? null : ((TextView) objs[21]);
        this.editorTextLimit = objs[28] == null ? null : ((TextView) objs[28]);
        this.editorTextMelody = objs[45] == null ? null : ((TextView) objs[45]);
        this.editorTextRecurrence = objs[25] == null ? null : ((TextView) objs[25]);
        this.editorTitle = objs[20] == null ? null : ((EditText) objs[20]);
        this.editorTitleAction = objs[30] == null ? null : ((TextView) objs[30]);
        this.editorTitleInsistent = objs[32] == null ? null : ((TextView) objs[32]);
        this.editorTitleMelody = objs[44] == null ? null : ((TextView) objs[44]);
        this.editorTitlePersistent = objs[38] == null ? null : ((TextView) objs[38]);
        this.editorTitleRecurrence = objs[24] == null ? null : ((TextView) objs[24]);
        this.editorTitleSound = objs[41] == null ? null : ((TextView) objs[41]);
        this.editorTitleSystemAlarm = objs[35] == null ? null : ((TextView) objs[35]);
        this.editorTitleVibrate = objs[46] == null ? null : ((TextView) objs[46]);
        this.ivChannelColor = objs[49] == null ? null : ((ImageView) objs[49]);
        this.ivChannelSound = objs[51] == null ? null : ((ImageView) objs[51]);
        this.ivChannelState = objs[52] == null ? null : ((ImageView) objs[52]);
        this.ivChannelVibration = objs[50] == null ? null : ((ImageView) objs[50]);
        this.ledBlue = objs[15] == null ? null : ((ImageView) objs[15]);
        this.ledBlue.setTag(null);
        this.ledGreen = objs[14] == null ? null : ((ImageView) objs[14]);
        this.ledGreen.setTag(null);
        this.ledPurple = objs[16] == null ? null : ((ImageView) objs[16]);
        this.ledPurple.setTag(null);
        this.ledRed = objs[17] == null ? null : ((ImageView) objs[17]);
        this.ledRed.setTag(null);
        this.ledSwitch = objs[11] == null ? null : ((ImageView) objs[11]);
        this.ledSwitch.setTag(null);
        this.ledWhite = objs[12] == null ? null : ((ImageView) objs[12]);
        this.ledWhite.setTag(null);
        this.ledYellow = objs[13] == null ? null : ((ImageView) objs[13]);
        this.ledYellow.setTag(null);
        this.limitEditButton = objs[3] == null ? null : ((ImageView) objs[3]);
        this.limitEditButton.setTag(null);
        this.editorContainer = objs[0] == null ? null : ((LinearLayout) objs[0]);
        this.editorContainer.setTag(null);
        this.ntfSetup = objs[40] == null ? null : ((LinearLayout) objs[40]);
        this.toolbarActionbarEditor = objs[19] == null ? null : ((FrameLayout) objs[19]);
        this.tvChannelMelody = objs[54] == null ? null : ((TextView) objs[54]);
        this.tvChannelTitle = objs[53] == null ? null : ((TextView) objs[53]);
        // Records this binding on the root view, so the binding can later be looked up from the
        // view.
        this.setRootTag(root);
        // Schedules the first executeBindings. If no view model has been set by then, that pass
        // installs null listeners.
        this.invalidateAll();
    }

    /**
     * This overwrites the flags with 2 and drops a pending bit 0. Both bits fall inside the mask
     * of 3 used by executeBindings(), so either one makes it rebuild all listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        // requestRebind schedules executeBindings and does not run it in this call.
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // For example, this is 2 right after construction and 3 after a following
            // setViewModel, until executeBindings resets it to 0.
            return this.dirtyFlags != 0L;
        }
    }

    public void setViewModel(@Nullable EditorFragment viewModel) {
        // The field is written outside the lock and read in executeBindings() inside no lock.
        // Only the flag update below is guarded.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        // Notifies property-change callbacks registered on this binding for id 1, the same id
        // setVariable accepts.
        this.notifyPropertyChanged(1);
        // Schedules the pass that installs forwarders pointing at the new view model.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            // Id 1 is the view model, the id passed to notifyPropertyChanged in setViewModel.
            case 1:
                // A non-null value of another type throws ClassCastException on this cast. A null
                // value is accepted and clears the target.
                setViewModel((EditorFragment) variable);
                return true;
            default:
                // Returning false tells the caller this layout has no variable with that id.
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field in this layout is observable.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing in one locked step means that a setViewModel arriving after
            // this point sets bit 0 again and schedules another pass, so its change is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Read once so that every forwarder in this pass gets the same target, even if the field
        // changes during the pass.
        EditorFragment viewModel = this.viewModel;
        SoundClickForwarder soundListener;
        MelodyClickForwarder melodyListener;
        RepetitionClickForwarder repetitionListener;
        DateTimeClickForwarder dateTimeListener;
        PersistentClickForwarder persistentListener;
        VibrateClickForwarder vibrateListener;
        LimitClickForwarder limitListener;
        InsistentClickForwarder insistentListener;
        SaveClickForwarder saveListener;
        LedClickForwarder ledListener;
        SystemAlarmClickForwarder systemAlarmListener;
        // Keeps bits 0 and 1 only: flags 1, 2 or 3 give a non-zero n and rebuild the listeners,
        // while 0 leaves every view untouched.
        long n = dirtyFlags & 3L;
        // Initialised here because the else branch below does not assign it, so it stays null when
        // there is no view model.
        ActionClickForwarder actionListener = null;
        if(n != 0L && viewModel != null) {
            // Each block below follows the same steps: create the forwarder on first use, store it
            // in its field, then call setListener. With a non-null view model that call returns
            // the forwarder itself.
            SoundClickForwarder soundForwarder = this.soundClickForwarder;
            if(soundForwarder == null) {
                soundForwarder = new SoundClickForwarder();
                this.soundClickForwarder = soundForwarder;
            }

            soundListener = soundForwarder.setListener(viewModel);
            MelodyClickForwarder melodyForwarder = this.melodyClickForwarder;
            if(melodyForwarder == null) {
                melodyForwarder = new MelodyClickForwarder();
                this.melodyClickForwarder = melodyForwarder;
            }

            melodyListener = melodyForwarder.setListener(viewModel);
            PersistentClickForwarder persistentForwarder = this.persistentClickForwarder;
            if(persistentForwarder == null) {
                persistentForwarder = new PersistentClickForwarder();
                this.persistentClickForwarder = persistentForwarder;
            }

            persistentListener = persistentForwarder.setListener(viewModel);
            ActionClickForwarder actionForwarder = this.actionClickForwarder;
            if(actionForwarder == null) {
                actionForwarder = new ActionClickForwarder();
                this.actionClickForwarder = actionForwarder;
            }

            actionListener = actionForwarder.setListener(viewModel);
            LimitClickForwarder limitForwarder = this.limitClickForwarder;
            if(limitForwarder == null) {
                limitForwarder = new LimitClickForwarder();
                this.limitClickForwarder = limitForwarder;
            }

            limitListener = limitForwarder.setListener(viewModel);
            InsistentClickForwarder insistentForwarder = this.insistentClickForwarder;
            if(insistentForwarder == null) {
                insistentForwarder = new InsistentClickForwarder();
                this.insistentClickForwarder = insistentForwarder;
            }

            insistentListener = insistentForwarder.setListener(viewModel);
            SaveClickForwarder saveForwarder = this.saveClickForwarder;
            if(saveForwarder == null) {
                saveForwarder = new SaveClickForwarder();
                this.saveClickForwarder = saveForwarder;
            }

            saveListener = saveForwarder.setListener(viewModel);
            LedClickForwarder ledForwarder = this.ledClickForwarder;
            if(ledForwarder == null) {
                ledForwarder = new LedClickForwarder();
                this.ledClickForwarder = ledForwarder;
            }

            ledListener = ledForwarder.setListener(viewModel);
            SystemAlarmClickForwarder systemAlarmForwarder = this.systemAlarmClickForwarder;
            if(systemAlarmForwarder == null) {
                systemAlarmForwarder = new SystemAlarmClickForwarder();
                this.systemAlarmClickForwarder = systemAlarmForwarder;
            }

            systemAlarmListener = systemAlarmForwarder.setListener(viewModel);
            RepetitionClickForwarder repetitionForwarder = this.repetitionClickForwarder;
            if(repetitionForwarder == null) {
                repetitionForwarder = new RepetitionClickForwarder();
                this.repetitionClickForwarder = repetitionForwarder;
            }

            repetitionListener = repetitionForwarder.setListener(viewModel);
            DateTimeClickForwarder dateTimeForwarder = this.dateTimeClickForwarder;
            if(dateTimeForwarder == null) {
                dateTimeForwarder = new DateTimeClickForwarder();
                this.dateTimeClickForwarder = dateTimeForwarder;
            }

            dateTimeListener = dateTimeForwarder.setListener(viewModel);
            VibrateClickForwarder vibrateForwarder = this.vibrateClickForwarder;
            if(vibrateForwarder == null) {
                vibrateForwarder = new VibrateClickForwarder();
                this.vibrateClickForwarder = vibrateForwarder;
            }

            vibrateListener = vibrateForwarder.setListener(viewModel);
        }
        else {
            // Reached when there is no view model, or when n is 0. In the first case the nulls
            // below clear the click handlers; in the second they are never used.
            soundListener = null;
            melodyListener = null;
            repetitionListener = null;
            dateTimeListener = null;
            persistentListener = null;
            vibrateListener = null;
            limitListener = null;
            insistentListener = null;
            saveListener = null;
            ledListener = null;
            systemAlarmListener = null;
        }

        // The same test as above, so the views are only changed when bit 0 or 1 was set. Each view
        // receives either its forwarder or null.
        if(n != 0L) {
            this.actionRow.setOnClickListener(actionListener);
            this.dateTimeRow.setOnClickListener(dateTimeListener);
            this.insistentRow.setOnClickListener(insistentListener);
            this.melodyRow.setOnClickListener(melodyListener);
            this.persistentRow.setOnClickListener(persistentListener);
            this.repetitionRow.setOnClickListener(repetitionListener);
            this.soundRow.setOnClickListener(soundListener);
            this.systemAlarmRow.setOnClickListener(systemAlarmListener);
            this.vibrateRow.setOnClickListener(vibrateListener);
            // One LedClickForwarder instance serves the seven LED icons. The clicked view
            // passed to onClickLed is the only thing that tells them apart.
            this.ledBlue.setOnClickListener(ledListener);
            this.ledGreen.setOnClickListener(ledListener);
            this.ledPurple.setOnClickListener(ledListener);
            this.ledRed.setOnClickListener(ledListener);
            this.ledSwitch.setOnClickListener(ledListener);
            this.ledWhite.setOnClickListener(ledListener);
            this.ledYellow.setOnClickListener(ledListener);
            // limitEditButton is wired to the limit handler, not the LED handler like the icons above.
            this.limitEditButton.setOnClickListener(limitListener);
            // The channel summary's click goes to onClickSave.
            this.ntfChannel.setOnClickListener(saveListener);
        }
    }

    @NonNull
    public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default binding component set through DataBindingUtil, which may be null.
        return FragmentEditorBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the root's layout params from the XML
        // are not applied until the caller adds the view to a parent.
        return FragmentEditorBinding.bind(inflater.inflate(R.layout.fragment_editor, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentEditorBinding bind(@NonNull View v, @Nullable DataBindingComponent bindingComponent) {
        // Only a root view whose tag equals "layout/fragment_editor_0" is accepted. Any other
        // view, including one with a null tag, throws a RuntimeException whose message includes
        // the tag.
        if(!"layout/fragment_editor_0".equals(v.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + v.getTag());
        }

        // The component is passed on as given, so it may be null.
        return new FragmentEditorBinding(bindingComponent, v);
    }

    static {
        // Slots 19 to 54 are given out here in a fixed order. Adding or moving an entry means
        // changing the matching objs index in the constructor.
        sViewsWithIds = new SparseIntArray();
        sIncludes = null;
        SparseIntArray sparseIntArray = FragmentEditorBinding.sViewsWithIds;
        sparseIntArray.put(R.id.toolbar_actionbar_editor, 19);
        sparseIntArray.put(R.id.editor_title, 20);
        sparseIntArray.put(R.id.editor_text_from_label, 21);
        sparseIntArray.put(R.id.editor_text_from, 22);
        sparseIntArray.put(R.id.editor_from_warning, 23);
        sparseIntArray.put(R.id.editor_title_recurrence, 24);
        sparseIntArray.put(R.id.editor_text_recurrence, 25);
        sparseIntArray.put(R.id.defaults_item_limit, 26);
        sparseIntArray.put(R.id.editor_limit_label, 27);
        sparseIntArray.put(R.id.editor_text_limit, 28);
        sparseIntArray.put(R.id.editor_seekbar_limit, 29);
        sparseIntArray.put(R.id.editor_title_action, 30);
        sparseIntArray.put(R.id.editor_text_action, 31);
        sparseIntArray.put(R.id.editor_title_insistent, 32);
        sparseIntArray.put(R.id.editor_switch_insistent, 33);
        sparseIntArray.put(R.id.editor_divider_system_alarm, 34);
        sparseIntArray.put(R.id.editor_title_system_alarm, 35);
        sparseIntArray.put(R.id.editor_switch_system_alarm, 36);
        sparseIntArray.put(R.id.editor_detail_system_alarm, 37);
        sparseIntArray.put(R.id.editor_title_persistent, 38);
        sparseIntArray.put(R.id.editor_switch_persistent, 39);
        sparseIntArray.put(R.id.ntf_setup, 40);
        sparseIntArray.put(R.id.editor_title_sound, 41);
        sparseIntArray.put(R.id.editor_switch_sound, 42);
        sparseIntArray.put(R.id.editor_divider_melody, 43);
        sparseIntArray.put(R.id.editor_title_melody, 44);
        sparseIntArray.put(R.id.editor_text_melody, 45);
        sparseIntArray.put(R.id.editor_title_vibrate, 46);
        sparseIntArray.put(R.id.editor_switch_vibrate, 47);
        sparseIntArray.put(R.id.defaults_flexbox, 48);
        sparseIntArray.put(R.id.iv_channel_color, 49);
        sparseIntArray.put(R.id.iv_channel_vibration, 50);
        sparseIntArray.put(R.id.iv_channel_sound, 51);
        sparseIntArray.put(R.id.iv_channel_state, 52);
        sparseIntArray.put(R.id.tv_channel_title, 53);
        sparseIntArray.put(R.id.tv_channel_melody, 54);
    }

    /**
     * Installed on actionRow only; it forwards each click to onClickAction.
     */
    public static class ActionClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        /**
         * Returns null when there is no fragment, so the caller installs no handler. Otherwise it
         * returns itself, which lets one instance be re-pointed and reused across binding passes.
         */
        public ActionClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            // The target is read at click time, so a later setListener call takes effect for
            // clicks on a view that already holds this forwarder.
            this.listener.onClickAction(view);
        }
    }

    /**
     * Installed on soundRow and forwards clicks to onClickSound.
     */
    public static class SoundClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public SoundClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickSound(view);
        }
    }

    /**
     * Installed on melodyRow and forwards clicks to onClickMelody.
     */
    public static class MelodyClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public MelodyClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickMelody(view);
        }
    }

    /**
     * Installed on dateTimeRow and forwards clicks to onClickDateTime.
     */
    public static class DateTimeClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public DateTimeClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickDateTime(view);
        }
    }

    /**
     * Installed on vibrateRow and forwards clicks to onClickVibrate.
     */
    public static class VibrateClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public VibrateClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickVibrate(view);
        }
    }

    /**
     * Installed on persistentRow and forwards clicks to onClickPersistent.
     */
    public static class PersistentClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public PersistentClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickPersistent(view);
        }
    }

    /**
     * Installed on insistentRow and forwards clicks to onClickInsistent.
     */
    public static class InsistentClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public InsistentClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickInsistent(view);
        }
    }

    /**
     * Forwards clicks on the channel summary to onClickSave.
     */
    public static class SaveClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        /**
         * Returns null for a null fragment, so executeBindings installs a null handler on
         * ntfChannel.
         */
        public SaveClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickSave(view);
        }
    }

    /**
     * Shared by ledBlue, ledGreen, ledPurple, ledRed, ledSwitch, ledWhite and ledYellow;
     * executeBindings sets this single instance on all seven.
     */
    public static class LedClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public LedClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            // The view passed in is whichever of the seven LED icons was tapped.
            this.listener.onClickLed(view);
        }
    }

    /**
     * Installed on systemAlarmRow and forwards clicks to onClickSystemAlarm.
     */
    public static class SystemAlarmClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public SystemAlarmClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickSystemAlarm(view);
        }
    }

    /**
     * Installed on repetitionRow and forwards clicks to onClickRepetition.
     */
    public static class RepetitionClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        public RepetitionClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickRepetition(view);
        }
    }

    /**
     * Bound to limitEditButton only, with clicks going to onClickLimit.
     */
    public static class LimitClickForwarder implements View.OnClickListener {
        @Nullable
        private EditorFragment listener;

        /**
         * Returns null for a null fragment, so executeBindings installs a null handler on
         * limitEditButton.
         */
        public LimitClickForwarder setListener(@Nullable EditorFragment listener) {
            this.listener = listener;
            if(listener == null) {
                return null;
            }

            return this;
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View view) {
            this.listener.onClickLimit(view);
        }
    }

}
