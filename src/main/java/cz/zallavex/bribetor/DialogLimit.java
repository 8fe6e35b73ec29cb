/*
 * Lets the user pick a limit from 0 to 9999 in a NumberPicker dialog that starts from the value in
 * the arguments. OK fires the inherited positive callback, after which getLimit reads the picker.
 * On save, the current value is written back into the arguments so a recreated dialog starts from
 * it.
 */
package cz.zallavex.bribetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.NumberPicker;

import cz.bribetor.core.ActionDialogFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DialogLimit extends ActionDialogFragment {

    private NumberPicker npLimit;

    static DialogLimit newInstance(int limit) {
        DialogLimit dialog = new DialogLimit();

        Bundle args = new Bundle();
        args.putInt("limit", limit);
        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_limit, null);

        int initValue = getArguments().getInt("limit");

        builder.setView(view)
                .setTitle(R.string.dialog_limit_title)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus first makes the picker take in a number typed into its
                        // text field before the listener reads getLimit.
                        npLimit.clearFocus();
                        listener.onPositiveClick(DialogLimit.this);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null);

        npLimit = view.findViewById(R.id.limit_picker);

        npLimit.setMaxValue(9999);
        npLimit.setMinValue(0);
        npLimit.setValue(initValue);
        npLimit.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                Resources res = getResources();

                // 0 shows the unlimited label and 1 the once label. Any other n shows n, a space
                // and the multi label, e.g. 5 gives "5 " followed by that label.
                return value == 0 ? res.getString(R.string.limit_label_unlimited) : value == 1 ? res.getString(R.string.limit_label_once) : value + " " + res.getString(R.string.limit_label_multi);
            }
        });

        npLimit.setWrapSelectorWheel(false);

        // Calls the picker's private changeValueByOne(true) through reflection. If the method is
        // missing or the call fails, only the stack trace is printed and the dialog is still
        // built.
        try
        {
            Method method = npLimit.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(npLimit, true);
        }
        catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
        {
            e.printStackTrace();
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle b = getArguments();
        b.putInt("limit", npLimit.getValue());
    }

    public int getLimit()
    {
        return npLimit.getValue();
    }
}
