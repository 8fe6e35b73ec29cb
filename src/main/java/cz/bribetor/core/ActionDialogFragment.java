package cz.bribetor.core;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment that looks up its DialogListener when it gets attached.
 */
public class ActionDialogFragment extends DialogFragment {

    /**
     * Set in onAttach. It stays null when both getParentFragment() and getActivity() return null,
     * since no exception is thrown in that case.
     */
    protected ActionDialogListener listener;

    public interface ActionDialogListener {
        void onPositiveClick(DialogFragment dialog);

        void onNegativeClick(DialogFragment dialog);

        void onNeutralClick(DialogFragment dialog);

        void onDismissed(DialogFragment dialog);
    }

    /**
     * getParentFragment() is tried first and getActivity() only when getParentFragment() returns
     * null. Whichever is used must implement ActionDialogListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ActionDialogListener) getParentFragment();
            if (listener == null) {
                listener = (ActionDialogListener) getActivity();
            }
        } catch (ClassCastException e) {
            // The message names the object whose cast failed: getParentFragment() when it was
            // non-null, otherwise getActivity().
            if (getParentFragment() == null) {
                throw new ClassCastException(getActivity().toString()
                        + " - DialogListener is not implemented");
            } else {
                throw new ClassCastException(getParentFragment().toString()
                        + " - DialogListener is not implemented");
            }
        }
    }

}
