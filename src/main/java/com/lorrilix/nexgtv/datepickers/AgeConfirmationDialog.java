package com.lorrilix.nexgtv.datepickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lorrilix.nexgtv.R;

import java.util.Calendar;

/**
 * Asks for the birth date before adult content plays; the chosen date goes to the listener.
 */
public class AgeConfirmationDialog extends DialogFragment {

    /**
     * This dialog passes the picked date as both the start and the end date.
     */
    public interface OnDateSetListener {
        void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    /**
     * month is zero-based, as DatePickerDialog expects.
     */
    private int year, month, day;
    private Calendar maxDate;

    public static AgeConfirmationDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        AgeConfirmationDialog dialog = new AgeConfirmationDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    /**
     * Dates after this one can't be picked; may be called before or after the dialog is shown.
     */
    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
        // Before the dialog exists the value is only kept, and onCreateDialog applies it.
        if (getDialog() != null)
            ((DatePickerDialog) getDialog()).getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picked date is passed as start and end alike.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (picker, y, m, d) ->
                listener.onDateSet(this, y, m, d, y, m, d), year, month, day);
        dialog.setTitle(R.string.content_dob_title);
        if (maxDate != null)
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        return dialog;
    }
}
