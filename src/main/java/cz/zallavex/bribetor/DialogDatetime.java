/*
 * Edits one date and time in a dialog with two tabs, one showing a TimePicker and the other a
 * DatePicker. newInstance puts a starting time in milliseconds into the arguments, and -1 leaves
 * the pickers at their own defaults. On save, the picker values are stored under separate keys and
 * put back in onViewStateRestored. getTime folds them into one millisecond value. OK fires the
 * positive callback, Now the neutral one and Cancel neither, and every button then dismisses the
 * dialog.
 */
package cz.zallavex.bribetor;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import cz.bribetor.core.ActionDialogFragment;

import java.util.Calendar;

public class DialogDatetime extends ActionDialogFragment implements View.OnClickListener {

    private FragmentTabHost fTabHost;

    TimePicker time;
    DatePicker date;

    static DialogDatetime newInstance(long timeInMillis) {
        DialogDatetime dialog = new DialogDatetime();

        Bundle args = new Bundle();
        args.putLong("time", timeInMillis);
        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // The title bar has to be dropped here, before the fragment's view becomes the dialog
        // content, because requestFeature is rejected once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_datetime, null);

        fTabHost = view.findViewById(R.id.tabs);

        fTabHost.setup(getActivity(), getChildFragmentManager());

        // Both tabs host a plain Fragment with no content. The pickers live in the inflated
        // layout, and the tab listener below only toggles their visibility.
        fTabHost.addTab(fTabHost.newTabSpec("timeTab").
                        setIndicator(getResources().getString(R.string.dialog_datetime_time)),
                Fragment.class, null);
        fTabHost.addTab(fTabHost.newTabSpec("dateTab").
                        setIndicator(getResources().getString(R.string.dialog_datetime_date)),
                Fragment.class, null);

        fTabHost.setCurrentTab(0);

        time = view.findViewById(R.id.datetime_timePicker);
        // The pickers' own state saving is turned off; onSaveInstanceState and onViewStateRestored
        // carry their values instead.
        time.setSaveFromParentEnabled(false);
        time.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        date = view.findViewById(R.id.datetime_datePicker);
        date.setSaveFromParentEnabled(false);

        long timeInMillis = getArguments().getLong("time");
            // -1 means no time was given. Calendar months count from 0, which is what
            // DatePicker.init expects, so the month passes through unchanged.
            if (timeInMillis != -1) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timeInMillis);

                date.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

                // setHour and setMinute exist only from API 23, so older releases use the
                // deprecated setCurrentHour and setCurrentMinute; the same split recurs below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    time.setHour(c.get(Calendar.HOUR_OF_DAY));
                    time.setMinute(c.get(Calendar.MINUTE));
                } else {
                    time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                    time.setCurrentMinute(c.get(Calendar.MINUTE));
                }
            }

        // Tab 0 shows the time picker and any other tab shows the date picker. The listener is set
        // after setCurrentTab(0), so the first visibility comes from the layout.
        fTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (fTabHost.getCurrentTab() == 0)
                {
                    date.setVisibility(View.GONE);
                    time.setVisibility(View.VISIBLE);
                }
                else
                {
                    date.setVisibility(View.VISIBLE);
                    time.setVisibility(View.GONE);
                }
            }
        });


        view.findViewById(R.id.datetime_ok).setOnClickListener(this);
        view.findViewById(R.id.datetime_cancel).setOnClickListener(this);
        view.findViewById(R.id.datetime_now).setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("myYear", date.getYear());
        outState.putInt("myMonth", date.getMonth());
        outState.putInt("myDay", date.getDayOfMonth());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            outState.putInt("myHour", time.getHour());
            outState.putInt("myMinute", time.getMinute());
        }
        else
        {
            outState.putInt("myHour", time.getCurrentHour());
            outState.putInt("myMinute", time.getCurrentMinute());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // This runs after onCreateView, so saved values override the starting time taken from the
        // arguments.
        if (savedInstanceState != null) {
            date.init(savedInstanceState.getInt("myYear"), savedInstanceState.getInt("myMonth"), savedInstanceState.getInt("myDay"), null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                time.setHour(savedInstanceState.getInt("myHour"));
                time.setMinute(savedInstanceState.getInt("myMinute"));
            }
            else
            {
                time.setCurrentHour(savedInstanceState.getInt("myHour"));
                time.setCurrentMinute(savedInstanceState.getInt("myMinute"));
            }
        }
    }

    public long getTime()
    {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the result is exact to the minute in the
        // default time zone; picking 14:05 gives a value whose seconds part is 0.
        c.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute());
        } else {
            c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
        }

        return c.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.datetime_ok:
                listener.onPositiveClick(this);
                break;

            case R.id.datetime_now:
                listener.onNeutralClick(this);
                break;
        }

        // This runs after the callback, so the listener can still read getTime from the live
        // pickers.
        dismiss();
    }
}
