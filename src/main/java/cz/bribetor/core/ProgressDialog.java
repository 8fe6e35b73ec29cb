/*
 * Shows a please-wait dialog that only its Cancel button can close, and reports that press to the
 * listener.
 */
package cz.bribetor.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.zallavex.bribetor.full.R;

public class ProgressDialog extends ActionDialogFragment {

	/**
	 * Takes no arguments; all content is fixed in onCreateDialog.
	 */
	static ProgressDialog newInstance() {
		return new ProgressDialog();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());			
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
		TextView title = layout.findViewById(R.id.dialog_progress_title);
		title.setText(R.string.please_wait);
		builder.setView(layout)
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
	               @Override
				public void onClick(DialogInterface dialog, int id) {
	                   listener.onNeutralClick(ProgressDialog.this);
	               }
			});
		final Dialog dialog = builder.create();
		// Together with setCancelable(false), this makes outside touches and Back do nothing, so
		// the listener learns of closing only through the button.
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		return dialog;
	}
	
}
