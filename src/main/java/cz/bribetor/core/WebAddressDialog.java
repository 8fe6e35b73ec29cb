/*
 * Lets the user edit a web address in a text field while the keyboard is shown, and returns the
 * trimmed text through getAddress. newInstance stores the starting address. Both buttons hide the
 * keyboard, and only OK notifies the listener.
 */
package cz.bribetor.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cz.zallavex.bribetor.full.R;

public class WebAddressDialog extends ActionDialogFragment {
	
	private EditText addressField;
	
	static WebAddressDialog newInstance(String address) {
		WebAddressDialog webDiag = new WebAddressDialog();
	    Bundle args = new Bundle();
	    args.putString("address", address);
	    webDiag.setArguments(args);
	    return webDiag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());			
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Custom dialog appearance
		View layout = inflater.inflate(R.layout.dialog_action_web, null);
		addressField = layout.findViewById(R.id.dialog_act_web_edit);
		addressField.setText(getArguments().getString("address"));
		// Move cursor to the end of the text
		addressField.setSelection(addressField.getText().length());
		
		builder.setView(layout)
				.setTitle(R.string.dialog_web_title)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int id) {
	            	// The keyboard is hidden first, while the field still has a window token to
	            	// pass to the input manager.
	            	hideKeyboard();
	                listener.onPositiveClick(WebAddressDialog.this);
	           }
		    })
		       .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
	               @Override
				public void onClick(DialogInterface dialog, int id) {
	                   hideKeyboard();
	               }
	           });
		
		// Creates the dialog
		Dialog dialog = builder.create();
		
		// Shows the soft keyboard when the dialog appears
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		return dialog;
	}
	
	/**
	 * Any failure, such as the fragment no longer having an activity, is swallowed, so a button
	 * press never throws from here.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
		} catch(Exception e) {}
	}
	
	public String getAddress() {
		// The text is trimmed, so "  a.b/c " comes back as "a.b/c", and an entry of only spaces
		// gives an empty string.
		return addressField.getText().toString().trim();
	}
	
}
