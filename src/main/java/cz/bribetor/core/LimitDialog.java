/*
 * Asks for a repeat limit from 0 to 9999 on a number picker and returns it through getLimit.
 * newInstance stores the start value in the arguments, and onSaveInstanceState writes the current
 * value back there, so a recreated dialog starts from what the user had chosen.
 */
package cz.bribetor.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import cz.zallavex.bribetor.full.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LimitDialog extends ActionDialogFragment {

	private NumberPicker limitPicker;
	
	static LimitDialog newInstance(int limit) {
		LimitDialog limitDiag = new LimitDialog();
	    Bundle args = new Bundle();
	    args.putInt("limit", limit);
	    limitDiag.setArguments(args);
	    return limitDiag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Basic building components 1
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Custom dialog appearance
		View layout = inflater.inflate(R.layout.dialog_limit, null);
		int limit = getArguments().getInt("limit");
		
		builder.setView(layout)
				.setTitle(R.string.dialog_limit_title)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface d, int id) {
	            	// Clearing focus commits a value typed into the picker
	            	limitPicker.clearFocus();
	                listener.onPositiveClick(LimitDialog.this);
	               }
		    })
		       .setNegativeButton(R.string.button_cancel, null);
		
		// Picker configuration
		limitPicker = layout.findViewById(R.id.limit_picker);
		// Both bounds are set before setValue, so the stored limit is applied against the final
		// range.
		limitPicker.setMaxValue(9999);
		limitPicker.setMinValue(0);
		limitPicker.setValue(limit);
		limitPicker.setFormatter(
		    new NumberPicker.Formatter() {
		        @Override
				public String format(int value) {
		        	Resources res = getResources();
		            if (value == 0) return res.getString(R.string.limit_label_unlimited);
		            else if (value == 1) return res.getString(R.string.limit_label_once);
		            else return value + " " + res.getString(R.string.limit_label_multi);
		        }
		    });
		
		// Disable wrapping in the limit picker
		limitPicker.setWrapSelectorWheel(false);
        
        // Calls the picker's hidden changeValueByOne(true) through reflection
		try {
            // If the method is missing or the call fails, the exception is only printed and the
            // dialog is still built and returned.
            Method method = limitPicker.getClass().
            getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(limitPicker, true);
        }
        catch (NoSuchMethodException e) {e.printStackTrace();}
        catch (IllegalArgumentException e) {e.printStackTrace();}
        catch (IllegalAccessException e) {e.printStackTrace();}
        catch (InvocationTargetException e) {e.printStackTrace();}
		
		// Basic building components 2
		return builder.create();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing to the arguments rather than outState lets onCreateDialog read the value back
        // through getInt("limit") after recreation.
        getArguments().putInt("limit", limitPicker.getValue());
    }
	
	public int getLimit() {
		return limitPicker.getValue();
	}
	
}
