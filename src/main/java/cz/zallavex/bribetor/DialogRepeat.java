/*
 * Picks a repeat interval with three NumberPickers: an amount from 1 to 99, a unit scale from
 * minutes (0) to years (5), and a secondary offset in the next smaller unit. Changing the amount
 * relabels the scale wheel with the plural forms for that count. Changing the scale resets the
 * secondary range and its caption, and changing the secondary refreshes the caption. Values start
 * from the arguments and are written back into them on save so a recreated dialog resumes. The
 * three getters read them after the positive callback.
 */
package cz.zallavex.bribetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import cz.bribetor.core.ActionDialogFragment;

public class DialogRepeat extends ActionDialogFragment {

    private NumberPicker npAmount;
    private NumberPicker npScale;
    private NumberPicker npSecondary;

    static DialogRepeat newInstance(int amount, int scale, int secondary) {
        DialogRepeat dialogRepeat = new DialogRepeat();

        Bundle args = new Bundle();
        args.putInt("amount", amount);
        args.putInt("scale", scale);
        args.putInt("secondary", secondary);
        dialogRepeat.setArguments(args);

        return dialogRepeat;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_repeat, null);

        builder.setView(view).
                setTitle(R.string.dialog_repeat_title)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits numbers typed into the pickers, as in DialogLimit
                        npAmount.clearFocus();
                        npSecondary.clearFocus();
                        listener.onPositiveClick(DialogRepeat.this);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null);

        npAmount = view.findViewById(R.id.amount_picker);
        npScale = view.findViewById(R.id.scale_picker);
        npSecondary = view.findViewById(R.id.secondary_picker);

        final TextView tvSecondary = view.findViewById(R.id.secondary_text);

        npAmount.setMaxValue(99);
        npAmount.setMinValue(1);
        // setValue does not fire the change listener, so the scale labels for the starting amount
        // are set explicitly below.
        npAmount.setValue(getArguments().getInt("amount"));
        npAmount.setWrapSelectorWheel(false);
        npAmount.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                npScale.setDisplayedValues(getValues(newVal));
            }
        });

            // The displayed values go in before the range. The six labels match indices 0 to 5,
            // and NumberPicker needs the array to cover the whole range when setMaxValue is
            // called.
            npScale.setDisplayedValues(getValues(npAmount.getValue()));
            npScale.setMaxValue(5);
            npScale.setMinValue(0);
            npScale.setValue(getArguments().getInt("scale"));
            npScale.setWrapSelectorWheel(true);
            npScale.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // setMaxValue clamps the current value. For example, switching from scale 1
                    // with 45 to scale 4 lowers the max to 3 and the value to 3, and the caption
                    // is built from the clamped value.
                    npSecondary.setMaxValue(getSecondaryMax(newVal));
                    tvSecondary.setText(getSecondaryText(newVal, npSecondary.getValue()));
                }
            });

        npSecondary.setMinValue(0);
        // The max is set before setValue so that a stored secondary within the scale's range is
        // kept.
        npSecondary.setMaxValue(getSecondaryMax(npScale.getValue()));
        npSecondary.setValue(getArguments().getInt("secondary"));
        npSecondary.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tvSecondary.setText(getSecondaryText(npScale.getValue(), newVal));
            }
        });

        tvSecondary.setText(getSecondaryText(npScale.getValue(), npSecondary.getValue()));

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle b = getArguments();
        b.putInt("amount", npAmount.getValue());
        b.putInt("scale", npScale.getValue());
        b.putInt("secondary", npSecondary.getValue());
    }

    /**
     * Returns one label per scale index, minute through year, each in the quantity form for count,
     * so the wheel reads correctly next to the chosen amount.
     */
    private String[] getValues(int count)
    {
        Resources res = getResources();

        return new String[] {
                res.getQuantityString(R.plurals.minute_plural, count),
                res.getQuantityString(R.plurals.hour_plural, count),
                res.getQuantityString(R.plurals.day_plural, count),
                res.getQuantityString(R.plurals.week_plural, count),
                res.getQuantityString(R.plurals.month_plural, count),
                res.getQuantityString(R.plurals.year_plural, count)
        };
    }

    /**
     * Names the secondary unit, one step below the scale: scale 0 pairs with seconds, 3 with days
     * and 5 with months. A scale outside 0 to 5 yields an empty string.
     */
    private String getSecondaryText(int scale, int count) {
        String text = "";
        switch (scale)
        {
            case 0:
                text = getResources().getQuantityString(R.plurals.second_plural, count);
                break;

            case 1:
                text = getResources().getQuantityString(R.plurals.minute_plural, count);
                break;

            case 2:
                text = getResources().getQuantityString(R.plurals.hour_plural, count);
                break;

            case 3:
                text = getResources().getQuantityString(R.plurals.day_plural, count);
                break;

            case 4:
                text = getResources().getQuantityString(R.plurals.week_plural, count);
                break;

            case 5:
                text = getResources().getQuantityString(R.plurals.month_plural, count);
                break;
        }

        return text;
    }

    /**
     * The largest offset within one unit of the scale: 59 seconds or minutes, 23 hours, 6 days, 3
     * weeks or 11 months, and 0 for an unknown scale.
     */
    private int getSecondaryMax(int scale) {
        int max = 0;
        switch (scale)
        {
            case 0:
            case 1:
                max = 59;
                break;

            case 2:
                max = 23;
                break;

            case 3:
                max = 6;
                break;

            case 4:
                max = 3;
                break;

            case 5:
                max = 11;
                break;
        }

        return max;
    }

    /**
     * These getters read the live pickers, so they hold only after onCreateDialog has run.
     */
    public int getAmount()
    {
        return npAmount.getValue();
    }

    public int getScale()
    {
        return npScale.getValue();
    }

    public int getSecondary()
    {
        return npSecondary.getValue();
    }
}
