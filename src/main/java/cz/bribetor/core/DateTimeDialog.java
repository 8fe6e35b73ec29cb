/*
 * Lets the user pick a date and a time on two tabs and hands the result back as epoch
 * milliseconds. newInstance stores the starting time, and onCreateView builds the tabs, fills both
 * pickers and wires the buttons. The tab listener shows one picker at a time. Picker values are
 * saved and restored by hand through the instance-state bundle, and getTime reads both pickers on
 * demand.
 */
package cz.bribetor.core;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import cz.zallavex.bribetor.full.R;

import java.util.Calendar;

public class DateTimeDialog extends ActionDialogFragment implements View.OnClickListener {

	// Attributes
	private FragmentTabHost tabHost;
	TimePicker timePicker;
	DatePicker datePicker;
	
	/**
	 * A reminderTime of -1 leaves the pickers at their own defaults; any other value is the moment
	 * to show, in milliseconds.
	 */
	static DateTimeDialog newInstance(long reminderTime) {
		DateTimeDialog dateTimeDialog = new DateTimeDialog();
	    Bundle args = new Bundle();
	    args.putLong("time", reminderTime);
	    dateTimeDialog.setArguments(args);
	    return dateTimeDialog;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content comes from onCreateView, so the window title is dropped to leave only the
        // custom view.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the dialog layout
		View root = inflater.inflate(R.layout.dialog_datetime, null);
		
		tabHost = root.findViewById(R.id.tabs);
        tabHost.setup(getActivity(), getChildFragmentManager());
        
        // Both tabs hold plain support fragments and act only as clickable indicators; the pickers
        // in the root layout are shown or hidden by the change listener below.
        tabHost.addTab(tabHost.newTabSpec("timeTab").setIndicator(getResources()
                .getString(R.string.dialog_datetime_time)),
                android.support.v4.app.Fragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("dateTab").setIndicator(getResources()
                .getString(R.string.dialog_datetime_date)),
                android.support.v4.app.Fragment.class, null);
        
        tabHost.setCurrentTab(0);
        
        // Time picker
        timePicker = root.findViewById(R.id.datetime_timePicker);
        // Automatic saving is turned off because onSaveInstanceState and onViewStateRestored store
        // these values under their own keys.
        timePicker.setSaveFromParentEnabled(false); // Keeps the time picker from saving its own state
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        
        datePicker = root.findViewById(R.id.datetime_datePicker);
        datePicker.setSaveFromParentEnabled(false); // Keeps the date picker from saving its own state

        // Applying the passed time
        long time = getArguments().getLong("time");
        if (time != -1) {
        	Calendar alarmTime = Calendar.getInstance();
        	alarmTime.setTimeInMillis(time);
        	// Calendar months are 0-based, as DatePicker expects, so March passes straight through
        	// as 2; the null listener means no change callback.
        	datePicker.init(alarmTime.get(Calendar.YEAR), alarmTime.get(Calendar.MONTH), alarmTime.get(Calendar.DAY_OF_MONTH), null);
        	// setHour and setMinute exist from API 23; older releases use setCurrentHour and
        	// setCurrentMinute.
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        		timePicker.setHour(alarmTime.get(Calendar.HOUR_OF_DAY));
            	timePicker.setMinute(alarmTime.get(Calendar.MINUTE));
        	} else {
        		timePicker.setCurrentHour(alarmTime.get(Calendar.HOUR_OF_DAY));
            	timePicker.setCurrentMinute(alarmTime.get(Calendar.MINUTE));
        	}
        }
        
        // Behaviour of the tabs (When a tab is clicked)
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Switches the time/date pickers when the tab is changed
				if (tabHost.getCurrentTab() == 0) {
					datePicker.setVisibility(View.GONE);
					timePicker.setVisibility(View.VISIBLE);
				} else {
					datePicker.setVisibility(View.VISIBLE);
					timePicker.setVisibility(View.GONE);
				}
			}
        });
        
        // Buttons
	    root.findViewById(R.id.datetime_ok).setOnClickListener(this);
	    root.findViewById(R.id.datetime_cancel).setOnClickListener(this);
	    root.findViewById(R.id.datetime_now).setOnClickListener(this);
        
		return root;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting the picker values manually
        outState.putInt("myYear", datePicker.getYear());
        outState.putInt("myMonth", datePicker.getMonth());
        outState.putInt("myDay", datePicker.getDayOfMonth());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
	        outState.putInt("myHour", timePicker.getHour());
	        outState.putInt("myMinute", timePicker.getMinute());
        } else {
        	outState.putInt("myHour", timePicker.getCurrentHour());
	        outState.putInt("myMinute", timePicker.getCurrentMinute());
        }
    }
	
	@Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView, so the pickers already exist; savedInstanceState is null on
        // first show, which keeps the values taken from the arguments.
        super.onViewStateRestored(savedInstanceState);
        // Restoring the picker values manually
        if (savedInstanceState != null) {
        	datePicker.init(savedInstanceState.getInt("myYear"),
        			savedInstanceState.getInt("myMonth"),
        			savedInstanceState.getInt("myDay"), null);
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
		        timePicker.setHour(savedInstanceState.getInt("myHour"));
		        timePicker.setMinute(savedInstanceState.getInt("myMinute"));
        	} else {
        		timePicker.setCurrentHour(savedInstanceState.getInt("myHour"));
		        timePicker.setCurrentMinute(savedInstanceState.getInt("myMinute"));
        	}
        }
    }
	
	public long getTime() {
		// Get selected time
		Calendar alarmTime = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so picking 9:30 gives exactly 9:30:00.000
		// in the default time zone, with nothing left over from the current time.
		alarmTime.clear(); 
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			alarmTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 
					timePicker.getHour(), timePicker.getMinute());
		} else {
			alarmTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}
		return alarmTime.getTimeInMillis();
	}

	@Override
	public void onClick(View v) {
		// OK maps to onPositiveClick and Now to onNegativeClick; Cancel matches neither case and
		// only closes the dialog.
		switch(v.getId()) {
		case R.id.datetime_ok:
			listener.onPositiveClick(this);
			break;
		case R.id.datetime_now:
			listener.onNegativeClick(this);
			break;
		}
		
		// Runs for every button, after the listener call, so the listener can still read the
		// pickers.
		dismiss();
		
	}

}
