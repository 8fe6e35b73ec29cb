/*
 * Builds a message dialog whose buttons are chosen per call and forwards each button press, and a
 * cancel, to the listener. newInstance records the message and only the button text ids that are
 * zero or above, and onCreateDialog then adds a button only for the keys present in the arguments.
 */
package cz.bribetor.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialog extends ActionDialogFragment {

	static ConfirmDialog newInstance(int actionCode, String message, int positiveButton, int negativeButton, int neutralButton) {
		ConfirmDialog cDiag = new ConfirmDialog();
	    Bundle args = new Bundle();
	    args.putInt("actionCode", actionCode);
	    args.putString("message", message);
	    // A negative id such as -1 means there is no such button: the key is left out, and the
	    // containsKey checks in onCreateDialog then skip that button.
	    if (positiveButton > -1) args.putInt("positiveButton", positiveButton);
	    if (negativeButton > -1) args.putInt("negativeButton", negativeButton);
	    if (neutralButton > -1) args.putInt("neutralButton", neutralButton);
	    cDiag.setArguments(args);
	    return cDiag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Basic building components 1
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Custom dialog appearance
		builder.setMessage(getArguments().getString("message"));
		
		// Each button is added only if its key exists, so one dialog may show one, two or three
		// buttons.
		if (getArguments().containsKey("positiveButton")) {
			builder.setPositiveButton(getArguments().getInt("positiveButton"), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int id) {
	            	listener.onPositiveClick(ConfirmDialog.this);
	               }
		    });
		}
		
		if (getArguments().containsKey("negativeButton")) {
			builder.setNegativeButton(getArguments().getInt("negativeButton"), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int id) {
	                listener.onNeutralClick(ConfirmDialog.this);
	            }
		    });
	    }
	    
	    if (getArguments().containsKey("neutralButton")) {
	    	builder.setNeutralButton(getArguments().getInt("neutralButton"), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int id) {
	            	listener.onNegativeClick(ConfirmDialog.this);
	            }
		    });
	    }
		
		// Basic building components 2
		return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Back presses and outside touches land here rather than in a button handler, and are
		// reported to the listener as a dismissal.
		super.onCancel(dialogInterface);
		listener.onDismissed(this);
	}
	
}
