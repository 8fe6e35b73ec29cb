/*
 * Shows a list of app names and remembers which row the user tapped, so the caller can read the
 * matching app back. newInstance stores two parallel arrays in the arguments, onCreateDialog lists
 * the names and notifies the listener on a tap, and getSelectedApp uses the tapped index into the
 * apps array.
 */
package cz.bribetor.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import cz.zallavex.bribetor.full.R;

public class AppChooserDialog extends ActionDialogFragment {

	/**
	 * Index into both argument arrays; only a list tap sets it, so it stays 0 until then.
	 */
	private int selectedIndex;
	
	static AppChooserDialog newInstance(ResolveInfo[] apps, CharSequence[] names) {
		AppChooserDialog appDiag = new AppChooserDialog();
		Bundle args = new Bundle();
		args.putParcelableArray("apps", apps);
	    args.putCharSequenceArray("names", names);
	    appDiag.setArguments(args);
	    return appDiag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Basic building components 1
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_app_title)
				.setItems(getArguments().getCharSequenceArray("names"), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {
	            	selectedIndex = which;
	                listener.onPositiveClick(AppChooserDialog.this);
	            }
		    })
		       .setNegativeButton(R.string.button_cancel, null);
		
		// Basic building components 2
		return builder.create();
	}
	
	public String getSelectedApp() {
		Parcelable[] apps = getArguments().getParcelableArray("apps");
		// Relies on names and apps having been passed in the same order.
		ResolveInfo selected = (ResolveInfo) apps[selectedIndex];
		// Joins package and label with "<><>", e.g. package "a.b" labelled "Notes" gives
		// "a.b<><>Notes".
		return selected.activityInfo.packageName + "<><>" + 
			selected.loadLabel(getActivity().getPackageManager());
	}
	
}
