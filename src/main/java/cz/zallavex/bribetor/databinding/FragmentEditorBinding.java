/*
 * Connects the views of the fragment_editor layout to typed fields, and sends clicks on its rows
 * and LED images to methods of a FragmentEditor handler. The constructor walks the inflated tree
 * once through mapBindings into a 33-slot array, casts each slot into a field, and calls
 * invalidateAll so that a first rebind pass runs. setHandlers stores the handler, sets dirty bit
 * 0x1 and asks for a rebind. executeBindings then reads and clears the dirty bits under the lock,
 * reuses or creates one listener object per handler method, and attaches them to the views. The
 * static inflate and bind methods create or check the root view before the constructor runs.
 */
package cz.zallavex.bribetor.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cz.zallavex.bribetor.R;

/**
 * Holds no observable fields and one variable, the handler, so the only state that drives
 * rebinding is mHandlers plus the two dirty bits.
 */
public class FragmentEditorBinding extends android.databinding.ViewDataBinding  {

    /**
     * Stays null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to array slots 17 to 32. Slots 0 to 16 are filled from views that carry
     * binding tags, which the constructor later clears with setTag(null).
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id put here fixes the index that the constructor reads back. For example,
        // R.id.editor_title goes to slot 18, which becomes editorTitle, so changing a number here
        // without changing the matching cast breaks that cast.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_actionbar_editor, 17);
        sViewsWithIds.put(R.id.editor_title, 18);
        sViewsWithIds.put(R.id.editor_text_from, 19);
        sViewsWithIds.put(R.id.editor_from_warning, 20);
        sViewsWithIds.put(R.id.editor_text_recurrence, 21);
        sViewsWithIds.put(R.id.editor_item_limit, 22);
        sViewsWithIds.put(R.id.limitlabel, 23);
        sViewsWithIds.put(R.id.editor_text_limit, 24);
        sViewsWithIds.put(R.id.editor_seekbar_limit, 25);
        sViewsWithIds.put(R.id.editor_text_action, 26);
        sViewsWithIds.put(R.id.editor_switch_insistent, 27);
        sViewsWithIds.put(R.id.editor_switch_persistent, 28);
        sViewsWithIds.put(R.id.editor_switch_sound, 29);
        sViewsWithIds.put(R.id.editor_text_melody_label, 30);
        sViewsWithIds.put(R.id.editor_text_melody, 31);
        sViewsWithIds.put(R.id.editor_switch_vibrate, 32);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.TextView editorFromWarning;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemAction;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemFrom;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemInsistent;
    /**
     * Is a RelativeLayout at slot 22 and gets no listener. Clicks on the limit setting reach the
     * handler only through limitEditButton.
     */
    @NonNull
    public final android.widget.RelativeLayout editorItemLimit;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemMelody;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemPersistent;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemRecurrence;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemSound;
    @NonNull
    public final android.support.v7.widget.GridLayout editorItemVibrate;
    @NonNull
    public final android.widget.SeekBar editorSeekbarLimit;
    @NonNull
    public final android.support.v7.widget.SwitchCompat editorSwitchInsistent;
    @NonNull
    public final android.support.v7.widget.SwitchCompat editorSwitchPersistent;
    @NonNull
    public final android.support.v7.widget.SwitchCompat editorSwitchSound;
    @NonNull
    public final android.support.v7.widget.SwitchCompat editorSwitchVibrate;
    @NonNull
    public final android.widget.TextView editorTextAction;
    @NonNull
    public final android.widget.TextView editorTextFrom;
    @NonNull
    public final android.widget.TextView editorTextLimit;
    @NonNull
    public final android.widget.TextView editorTextMelody;
    @NonNull
    public final android.widget.TextView editorTextMelodyLabel;
    @NonNull
    public final android.widget.TextView editorTextRecurrence;
    @NonNull
    public final android.widget.EditText editorTitle;
    /**
     * Seven LED images, ledBlue through ledYellow plus ledSwitch, share the single colorPicker
     * listener. The handler receives the clicked view as its argument, which is how it can tell
     * them apart.
     */
    @NonNull
    public final android.widget.ImageView ledBlue;
    @NonNull
    public final android.widget.ImageView ledGreen;
    @NonNull
    public final android.widget.ImageView ledPurple;
    @NonNull
    public final android.widget.ImageView ledRed;
    @NonNull
    public final android.widget.ImageView ledSwitch;
    @NonNull
    public final android.widget.ImageView ledWhite;
    @NonNull
    public final android.widget.ImageView ledYellow;
    @NonNull
    public final android.widget.ImageView limitEditButton;
    @NonNull
    public final android.widget.TextView limitlabel;
    @NonNull
    public final android.support.v7.widget.Toolbar toolbarActionbarEditor;
    // variables
    @Nullable
    private cz.zallavex.bribetor.FragmentEditor mHandlers;
    // listeners
    private OnClickListenerImpl mHandlersOnClickSoundAndroidViewViewOnClickListener;
    /**
     * Each cached listener is created on the first pass that sees a non-null handler and is reused
     * on later passes. Rebinding only swaps the handler it forwards to.
     */
    private OnClickListenerImpl1 mHandlersOnClickMelodyAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mHandlersOnClickPersistentAndroidViewViewOnClickListener;
    private OnClickListenerImpl3 mHandlersOnClickActionAndroidViewViewOnClickListener;
    private OnClickListenerImpl4 mHandlersOnClickLimitAndroidViewViewOnClickListener;
    private OnClickListenerImpl5 mHandlersOnClickInsistentAndroidViewViewOnClickListener;
    private OnClickListenerImpl6 mHandlersOnClickColorPickerAndroidViewViewOnClickListener;
    private OnClickListenerImpl7 mHandlersOnClickRecurrenceAndroidViewViewOnClickListener;
    private OnClickListenerImpl8 mHandlersOnClickFromAndroidViewViewOnClickListener;
    private OnClickListenerImpl9 mHandlersOnClickVibrateAndroidViewViewOnClickListener;
    // dirty bits: 0x1 handlers, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Passes 0 to super because the binding observes no fields, which matches onFieldChange always
     * returning false.
     */
    public FragmentEditorBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills slots 0 to 32 in one walk of the tree. A view missing from the layout would leave
        // its slot null, and its setTag call below would then fail.
        final Object[] bindings = mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds);
        this.editorFromWarning = (android.widget.TextView) bindings[20];
        this.editorItemAction = (android.support.v7.widget.GridLayout) bindings[4];
        // Views that were found through a binding tag get that tag cleared once they are mapped,
        // so that later calls to getTag on them return null.
        this.editorItemAction.setTag(null);
        this.editorItemFrom = (android.support.v7.widget.GridLayout) bindings[1];
        this.editorItemFrom.setTag(null);
        this.editorItemInsistent = (android.support.v7.widget.GridLayout) bindings[5];
        this.editorItemInsistent.setTag(null);
        this.editorItemLimit = (android.widget.RelativeLayout) bindings[22];
        this.editorItemMelody = (android.support.v7.widget.GridLayout) bindings[8];
        this.editorItemMelody.setTag(null);
        this.editorItemPersistent = (android.support.v7.widget.GridLayout) bindings[6];
        this.editorItemPersistent.setTag(null);
        this.editorItemRecurrence = (android.support.v7.widget.GridLayout) bindings[2];
        this.editorItemRecurrence.setTag(null);
        this.editorItemSound = (android.support.v7.widget.GridLayout) bindings[7];
        this.editorItemSound.setTag(null);
        this.editorItemVibrate = (android.support.v7.widget.GridLayout) bindings[9];
        this.editorItemVibrate.setTag(null);
        this.editorSeekbarLimit = (android.widget.SeekBar) bindings[25];
        this.editorSwitchInsistent = (android.support.v7.widget.SwitchCompat) bindings[27];
        this.editorSwitchPersistent = (android.support.v7.widget.SwitchCompat) bindings[28];
        this.editorSwitchSound = (android.support.v7.widget.SwitchCompat) bindings[29];
        this.editorSwitchVibrate = (android.support.v7.widget.SwitchCompat) bindings[32];
        this.editorTextAction = (android.widget.TextView) bindings[26];
        this.editorTextFrom = (android.widget.TextView) bindings[19];
        this.editorTextLimit = (android.widget.TextView) bindings[24];
        this.editorTextMelody = (android.widget.TextView) bindings[31];
        this.editorTextMelodyLabel = (android.widget.TextView) bindings[30];
        this.editorTextRecurrence = (android.widget.TextView) bindings[21];
        this.editorTitle = (android.widget.EditText) bindings[18];
        this.ledBlue = (android.widget.ImageView) bindings[14];
        this.ledBlue.setTag(null);
        this.ledGreen = (android.widget.ImageView) bindings[13];
        this.ledGreen.setTag(null);
        this.ledPurple = (android.widget.ImageView) bindings[15];
        this.ledPurple.setTag(null);
        this.ledRed = (android.widget.ImageView) bindings[16];
        this.ledRed.setTag(null);
        this.ledSwitch = (android.widget.ImageView) bindings[10];
        this.ledSwitch.setTag(null);
        this.ledWhite = (android.widget.ImageView) bindings[11];
        this.ledWhite.setTag(null);
        this.ledYellow = (android.widget.ImageView) bindings[12];
        this.ledYellow.setTag(null);
        this.limitEditButton = (android.widget.ImageView) bindings[3];
        this.limitEditButton.setTag(null);
        this.limitlabel = (android.widget.TextView) bindings[23];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbarActionbarEditor = (android.support.v7.widget.Toolbar) bindings[17];
        // Stores this binding on the root view, so that a later lookup from the view can return
        // this same object.
        setRootTag(root);
        // Forces a first pass even if setHandlers is never called. With no handler, that pass sets
        // every listener to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The same monitor guards every read and write of mDirtyFlags, so this write cannot
        // interleave with the read-and-clear in executeBindings.
        synchronized(this) {
                // Replaces the initial all-ones value with bit 0x2 alone. Bit 0x2 still satisfies
                // the 0x3 test in executeBindings, so all listeners are re-attached.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings rather than running it now. Views change only when that pass
        // runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from any call to invalidateAll or setHandlers until executeBindings has
        // cleared the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Id 1 is sent to setHandlers, the same id that setHandlers passes to
        // notifyPropertyChanged. An object of another type under id 1 throws ClassCastException at
        // the cast.
        switch (variableId) {
            case 1 :
                setHandlers((cz.zallavex.bribetor.FragmentEditor) variable);
                return true;
            default :
                // Returning false tells the caller that this layout does not use that variable id.
                return false;
        }
    }

    /**
     * Stores the handler, sets bit 0x1, notifies callbacks, then schedules a rebind. Passing null
     * is accepted, and the next pass then detaches every click listener.
     */
    public void setHandlers(@Nullable cz.zallavex.bribetor.FragmentEditor Handlers) {
        this.mHandlers = Handlers;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property-change callbacks that variable 1 changed before the rebind
        // runs.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public cz.zallavex.bribetor.FragmentEditor getHandlers() {
        return mHandlers;
    }

    /**
     * Nothing is observed, since 0 was passed to super, so there is never a field change to act
     * on.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means that a setHandlers call made during
        // this pass sets bits again and causes another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All ten locals start as null and stay null when there is no handler, so the attach step
        // below clears the listeners.
        android.view.View.OnClickListener handlersOnClickSoundAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickMelodyAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickPersistentAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickActionAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickLimitAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickInsistentAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickColorPickerAndroidViewViewOnClickListener = null;
        // Reads mHandlers once, so every listener in this pass is bound to the same handler even
        // if setHandlers runs at the same time.
        cz.zallavex.bribetor.FragmentEditor handlers = mHandlers;
        android.view.View.OnClickListener handlersOnClickRecurrenceAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickFromAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlersOnClickVibrateAndroidViewViewOnClickListener = null;

        // 0x3 combines bit 0x1 (handler changed) and bit 0x2 (invalidate all). For example, flags
        // of 0x1 after setHandlers give 0x1 & 0x3 = 1, which is non-zero, so the listeners are
        // rebuilt.
        if ((dirtyFlags & 0x3L) != 0) {

                // Each listener is created only once, when its cache field is still null. setValue
                // then points it at the current handler and, since the handler is non-null here,
                // returns the same object.
                if (handlers != null) {
                    // read handlers::onClickSound
                    handlersOnClickSoundAndroidViewViewOnClickListener = (((mHandlersOnClickSoundAndroidViewViewOnClickListener == null) ? (mHandlersOnClickSoundAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlersOnClickSoundAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickMelody
                    handlersOnClickMelodyAndroidViewViewOnClickListener = (((mHandlersOnClickMelodyAndroidViewViewOnClickListener == null) ? (mHandlersOnClickMelodyAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mHandlersOnClickMelodyAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickPersistent
                    handlersOnClickPersistentAndroidViewViewOnClickListener = (((mHandlersOnClickPersistentAndroidViewViewOnClickListener == null) ? (mHandlersOnClickPersistentAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mHandlersOnClickPersistentAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickAction
                    handlersOnClickActionAndroidViewViewOnClickListener = (((mHandlersOnClickActionAndroidViewViewOnClickListener == null) ? (mHandlersOnClickActionAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mHandlersOnClickActionAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickLimit
                    handlersOnClickLimitAndroidViewViewOnClickListener = (((mHandlersOnClickLimitAndroidViewViewOnClickListener == null) ? (mHandlersOnClickLimitAndroidViewViewOnClickListener = new OnClickListenerImpl4()) : mHandlersOnClickLimitAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickInsistent
                    handlersOnClickInsistentAndroidViewViewOnClickListener = (((mHandlersOnClickInsistentAndroidViewViewOnClickListener == null) ? (mHandlersOnClickInsistentAndroidViewViewOnClickListener = new OnClickListenerImpl5()) : mHandlersOnClickInsistentAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickColorPicker
                    handlersOnClickColorPickerAndroidViewViewOnClickListener = (((mHandlersOnClickColorPickerAndroidViewViewOnClickListener == null) ? (mHandlersOnClickColorPickerAndroidViewViewOnClickListener = new OnClickListenerImpl6()) : mHandlersOnClickColorPickerAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickRecurrence
                    handlersOnClickRecurrenceAndroidViewViewOnClickListener = (((mHandlersOnClickRecurrenceAndroidViewViewOnClickListener == null) ? (mHandlersOnClickRecurrenceAndroidViewViewOnClickListener = new OnClickListenerImpl7()) : mHandlersOnClickRecurrenceAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickFrom
                    handlersOnClickFromAndroidViewViewOnClickListener = (((mHandlersOnClickFromAndroidViewViewOnClickListener == null) ? (mHandlersOnClickFromAndroidViewViewOnClickListener = new OnClickListenerImpl8()) : mHandlersOnClickFromAndroidViewViewOnClickListener).setValue(handlers));
                    // read handlers::onClickVibrate
                    handlersOnClickVibrateAndroidViewViewOnClickListener = (((mHandlersOnClickVibrateAndroidViewViewOnClickListener == null) ? (mHandlersOnClickVibrateAndroidViewViewOnClickListener = new OnClickListenerImpl9()) : mHandlersOnClickVibrateAndroidViewViewOnClickListener).setValue(handlers));
                }
        }
        // Uses the same test as above, so attaching always follows computing. A null local removes
        // that view's click listener.
        if ((dirtyFlags & 0x3L) != 0) {

            this.editorItemAction.setOnClickListener(handlersOnClickActionAndroidViewViewOnClickListener);
            this.editorItemFrom.setOnClickListener(handlersOnClickFromAndroidViewViewOnClickListener);
            this.editorItemInsistent.setOnClickListener(handlersOnClickInsistentAndroidViewViewOnClickListener);
            this.editorItemMelody.setOnClickListener(handlersOnClickMelodyAndroidViewViewOnClickListener);
            this.editorItemPersistent.setOnClickListener(handlersOnClickPersistentAndroidViewViewOnClickListener);
            this.editorItemRecurrence.setOnClickListener(handlersOnClickRecurrenceAndroidViewViewOnClickListener);
            this.editorItemSound.setOnClickListener(handlersOnClickSoundAndroidViewViewOnClickListener);
            this.editorItemVibrate.setOnClickListener(handlersOnClickVibrateAndroidViewViewOnClickListener);
            // One listener object serves every LED image.
            this.ledBlue.setOnClickListener(handlersOnClickColorPickerAndroidViewViewOnClickListener);
            this.ledGreen.setOnClickListener(handlersOnClickColorPickerAndroidViewViewOnClickListener);
            this.ledPurple.setOnClickListener(handlersOnClickColorPickerAndroidViewViewOnClickListener);
            this.ledRed.setOnClickListener(handlersOnClickColorPickerAndroidViewViewOnClickListener);
            this.ledSwitch.setOnClickListener(handlersOnClickColorPickerAndroidViewViewOnClickListener);
            this.ledWhite.setOnClickListener(handlersOnClickColorPickerAndroidViewViewOnClickListener);
            this.ledYellow.setOnClickListener(handlersOnClickColorPickerAndroidViewViewOnClickListener);
            // The limit action is bound to the edit image, not to the editorItemLimit row.
            this.limitEditButton.setOnClickListener(handlersOnClickLimitAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler that clicks are forwarded to. executeBindings calls setValue only with a
         * non-null handler, so this is set whenever the listener is attached.
         */
        private cz.zallavex.bribetor.FragmentEditor value;
        /**
         * Returns null for a null handler and itself otherwise, so the result can be handed
         * straight to setOnClickListener.
         */
        public OnClickListenerImpl setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        /**
         * Forwards the clicked view to onClickSound. A click that arrived before any setValue call
         * would find value null.
         */
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickSound(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, forwarding to onClickMelody. It is attached to the
     * editorItemMelody row.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl1 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickMelody(arg0); 
        }
    }
    /**
     * Forwards clicks on the editorItemPersistent row to onClickPersistent, and returns null from
     * setValue when given no handler.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl2 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickPersistent(arg0); 
        }
    }
    /**
     * Forwards clicks on the editorItemAction row to onClickAction.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl3 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickAction(arg0); 
        }
    }
    /**
     * Forwards clicks on limitEditButton to onClickLimit. It is the only listener on an image that
     * is not an LED.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl4 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickLimit(arg0); 
        }
    }
    /**
     * Forwards clicks on the editorItemInsistent row to onClickInsistent.
     */
    public static class OnClickListenerImpl5 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl5 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickInsistent(arg0); 
        }
    }
    /**
     * Forwards clicks from all seven LED images to onClickColorPicker, passing along whichever
     * image was clicked.
     */
    public static class OnClickListenerImpl6 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl6 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickColorPicker(arg0); 
        }
    }
    /**
     * Forwards clicks on the editorItemRecurrence row to onClickRecurrence.
     */
    public static class OnClickListenerImpl7 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl7 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickRecurrence(arg0); 
        }
    }
    /**
     * Forwards clicks on the editorItemFrom row to onClickFrom.
     */
    public static class OnClickListenerImpl8 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl8 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickFrom(arg0); 
        }
    }
    /**
     * Forwards clicks on the editorItemVibrate row to onClickVibrate.
     */
    public static class OnClickListenerImpl9 implements android.view.View.OnClickListener{
        private cz.zallavex.bribetor.FragmentEditor value;
        public OnClickListenerImpl9 setValue(cz.zallavex.bribetor.FragmentEditor value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickVibrate(arg0); 
        }
    }

    /**
     * Uses the default binding component from DataBindingUtil, then follows the four-argument
     * path.
     */
    @NonNull
    public static FragmentEditorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates fragment_editor through DataBindingUtil, which builds this binding from the new
     * root. When attachToRoot is true, the view is also added to the given parent.
     */
    @NonNull
    public static FragmentEditorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentEditorBinding>inflate(inflater, cz.zallavex.bribetor.R.layout.fragment_editor, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent, using the default binding component.
     */
    @NonNull
    public static FragmentEditorBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with a null parent and attachToRoot false, so the view is never attached. It then
     * passes through bind, which checks the root tag.
     */
    @NonNull
    public static FragmentEditorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(cz.zallavex.bribetor.R.layout.fragment_editor, null, false), bindingComponent);
    }
    /**
     * Binds an existing view with the default component. The view must be the root of
     * fragment_editor.
     */
    @NonNull
    public static FragmentEditorBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only a view whose tag equals the fragment_editor root tag string. A child view or
     * another layout's root throws a RuntimeException that includes the tag it found.
     */
    @NonNull
    public static FragmentEditorBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_editor_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentEditorBinding(bindingComponent, view);
    }
}
