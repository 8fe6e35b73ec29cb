package cz.bribetor.core;

import android.content.Context;
import android.support.v4.app.i;

/**
 * Dialog fragment that looks up its DialogListener when it gets attached.
 */
public class ActionDialogFragment extends i {

    /**
     * Set in onAttach. It stays null when both dh() and dd() return null, since no exception is
     * thrown in that case.
     */
    protected ActionDialogListener listener;

    public interface ActionDialogListener {
        void onPositiveClick(i dialog);

        void onNegativeClick(i dialog);

        void onNeutralClick(i dialog);

        void onDismissed(i dialog);
    }

    /**
     * dh() is tried first and dd() only when dh() returns null. Whichever is used must implement
     * ActionDialogListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ActionDialogListener) dh();
            if (listener == null) {
                listener = (ActionDialogListener) dd();
            }
        } catch (ClassCastException e) {
            // The message names the object whose cast failed: dh() when it was non-null, otherwise
            // dd().
            if (dh() == null) {
                throw new ClassCastException(dd().toString()
                        + " - DialogListener is not implemented");
            } else {
                throw new ClassCastException(dh().toString()
                        + " - DialogListener is not implemented");
            }
        }
    }

}
