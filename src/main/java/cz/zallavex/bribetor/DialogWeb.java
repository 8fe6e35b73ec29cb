/*
 * Asks for a web address in a text field prefilled from the arguments. OK fires the inherited
 * positive callback, where getAddress returns the typed text; Cancel closes the dialog with no
 * callback.
 */
package cz.zallavex.bribetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import cz.bribetor.core.ActionDialogFragment;

public class DialogWeb extends ActionDialogFragment {

    private EditText input;

    static DialogWeb newInstance(String address) {
        DialogWeb dialog = new DialogWeb();

        Bundle args = new Bundle();
        args.putString("address", address);
        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_action_web, null);

        input = view.findViewById(R.id.dialog_act_web_edit);

        input.setText(getArguments().getString("address"));

        builder.setView(view).
                setTitle(R.string.dialog_web_title)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClick(DialogWeb.this);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null);

        return builder.create();
    }

    /**
     * Reads the field at call time and trims surrounding whitespace, so " abc " comes back as
     * "abc". An untouched field returns the prefilled text trimmed. It needs onCreateDialog to
     * have set input.
     */
    public String getAddress()
    {
        return input.getText().toString().trim();
    }
}
