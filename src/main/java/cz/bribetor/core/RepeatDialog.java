/*
 * Edits a repeat interval with three linked pickers: an amount from 1 to 99, a unit index from 0
 * to 5 (minutes up to years), and a finer count in the next smaller unit. The amount picker
 * relabels the unit names in the matching plural, the unit picker resets the secondary range and
 * label, and the secondary picker updates its own label. Start values come from the arguments and
 * are written back there when state is saved, and the getters read the pickers.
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
import android.widget.TextView;

import cz.zallavex.bribetor.full.R;

public class RepeatDialog extends ActionDialogFragment {
	
	private NumberPicker amountPicker, scalePicker, secondaryPicker;
	
	static RepeatDialog newInstance(int amount, int scale, int secondary) {
		RepeatDialog repeatDiag = new RepeatDialog();
		Bundle args = new Bundle();
	    args.putInt("amount", amount);
	    args.putInt("scale", scale);
	    args.putInt("secondary", secondary);
	    repeatDiag.setArguments(args);
	    return repeatDiag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Basic building components 1
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Custom dialog appearance
		View layout = inflater.inflate(R.layout.dialog_repeat, null);

		builder.setView(layout)
				.setTitle(R.string.dialog_repeat_title)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
		    		// Clearing focus commits numbers typed into the pickers, as in LimitDialog
		    		amountPicker.clearFocus();
		    		secondaryPicker.clearFocus();
		    		listener.onPositiveClick(RepeatDialog.this);
		    	}
		    })
		       .setNegativeButton(R.string.button_cancel, null);

        // Pickers
		amountPicker = layout.findViewById(R.id.amount_picker);
		scalePicker = layout.findViewById(R.id.scale_picker);
		secondaryPicker = layout.findViewById(R.id.secondary_picker);
		
		final TextView secondaryText = layout.findViewById(R.id.secondary_text);
				
		amountPicker.setMaxValue(99);
		amountPicker.setMinValue(1);
		amountPicker.setValue(getArguments().getInt("amount"));
		
		// Disable wrapping on the amount picker
		amountPicker.setWrapSelectorWheel(false);
        amountPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	// Unit names follow the plural form of the amount, e.g. amount 1 shows the
            	// singular hour and amount 5 the plural.
            	scalePicker.setDisplayedValues(getUnitLabels(newVal));
            }
        });
		
		// The label array has six entries, matching indexes 0 to 5 of the range set next.
		scalePicker.setDisplayedValues(getUnitLabels(amountPicker.getValue()));
		scalePicker.setMaxValue(5);
		scalePicker.setMinValue(0);
		scalePicker.setValue(getArguments().getInt("scale"));
		scalePicker.setWrapSelectorWheel(true);
		scalePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		    	// Switching from hours to weeks, for example, changes the secondary range from
		    	// 0..59 minutes to 0..6 days, and the label is renamed to match.
		    	secondaryPicker.setMaxValue(getMaxSecondary(newVal));
		    	secondaryText.setText(getUnitLabel(newVal, secondaryPicker.getValue()));
		    }
		});
		
		secondaryPicker.setMinValue(0);
		// The maximum comes from the stored unit and is set before setValue, so the stored
		// secondary is applied against the right range.
		secondaryPicker.setMaxValue(getMaxSecondary(scalePicker.getValue()));
		secondaryPicker.setValue(getArguments().getInt("secondary"));
		secondaryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		    	secondaryText.setText(getUnitLabel(scalePicker.getValue(), newVal));
		    }
		});
		
		secondaryText.setText(getUnitLabel(scalePicker.getValue(), secondaryPicker.getValue()));
		
		// Basic building components 2
		return builder.create();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle args = getArguments();
        // Saved into the arguments rather than outState, so onCreateDialog restores them with the
        // same getInt calls after recreation.
        args.putInt("amount", amountPicker.getValue());
        args.putInt("scale", scalePicker.getValue());
        args.putInt("secondary", secondaryPicker.getValue());
    }
	
	/**
	 * The order here (minute, hour, day, week, month, year) defines what scale indexes 0 to 5 mean
	 * throughout the dialog.
	 */
	private String[] getUnitLabels(int amount) {
		Resources res = getResources();
		return new String[] 
				{
    			res.getQuantityString(R.plurals.minute_plural, amount),
    			res.getQuantityString(R.plurals.hour_plural, amount),
    			res.getQuantityString(R.plurals.day_plural, amount),
    			res.getQuantityString(R.plurals.week_plural, amount),
    			res.getQuantityString(R.plurals.month_plural, amount),
    			res.getQuantityString(R.plurals.year_plural, amount)
    			};
	}
	
	/**
	 * Names the unit one step below the chosen scale, counted by secondary: scale 2 (days) with 3
	 * gives the plural of hour. Any other index yields an empty label.
	 */
	private String getUnitLabel(int primary, int secondary) {
		switch (primary) {
        case 0: return getResources().getQuantityString(R.plurals.second_plural, secondary);
        case 1: return getResources().getQuantityString(R.plurals.minute_plural, secondary);
        case 2: return getResources().getQuantityString(R.plurals.hour_plural, secondary);
        case 3: return getResources().getQuantityString(R.plurals.day_plural, secondary);
        case 4: return getResources().getQuantityString(R.plurals.week_plural, secondary);
        case 5: return getResources().getQuantityString(R.plurals.month_plural, secondary);
        default: return "";
        }
	}
	
	public int getAmount() {
		return amountPicker.getValue();
	}
	
	public int getScale() {
		return scalePicker.getValue();
	}
	
	public int getSecondary() {
		return secondaryPicker.getValue();
	}
	
	/**
	 * Returns the largest whole count of the smaller unit within one scale unit: 59 seconds, 59
	 * minutes, 23 hours, 6 days, 3 weeks and 11 months for scales 0 to 5. Unknown scales allow
	 * only 0.
	 */
	private int getMaxSecondary(int primary) {
		switch (primary) {
        case 0: return 59;
        case 1: return 59;
        case 2: return 23;
        case 3: return 6;
        case 4: return 3;
        case 5: return 11;
        default: return 0;
        }
	}
	
}
