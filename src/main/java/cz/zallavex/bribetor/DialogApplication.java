/*
 * Shows a list of application names and reports which one the user tapped. newInstance stores a
 * ResolveInfo array and a matching array of display names in the arguments. Tapping an item
 * records its index and fires the inherited listener's positive callback, after which
 * getActionDetail looks up the ResolveInfo at that index.
 */
package cz.zallavex.bribetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cz.bribetor.core.ActionDialogFragment;

public class DialogApplication extends ActionDialogFragment {

    /**
     * Index into both argument arrays, so the names must line up with the apps entry by entry; it
     * stays 0 until an item is tapped.
     */
    private int selectedIndex;

    static DialogApplication newInstance(ResolveInfo[] list, CharSequence[] appNames) {
        DialogApplication dialog = new DialogApplication();

        Bundle args = new Bundle();
        // ResolveInfo is Parcelable, so the array goes in as a Parcelable array; getActionDetail
        // casts the picked element back to ResolveInfo.
        args.putParcelableArray("apps", list);
        args.putCharSequenceArray("names", appNames);
        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_app_title)
                .setItems(getArguments().getCharSequenceArray("names"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectedIndex = i;
                        listener.onPositiveClick(DialogApplication.this);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null);

        return builder.create();
    }

    /**
     * Joins package name, activity class name and loaded label with "<>", e.g. package a.b,
     * activity a.b.Main and label B give a.b<>a.b.Main<>B.
     */
    public String getActionDetail()
    {
        Parcelable[] apps = getArguments().getParcelableArray("apps");
        ResolveInfo ri = (ResolveInfo) apps[selectedIndex];
        return ri.activityInfo.packageName + "<>" + ri.activityInfo.name + "<>" + ri.loadLabel(getActivity().getPackageManager());
    }
}
