/*
 * Shows the operator names as a single-choice alert dialog with the entry at the "position"
 * argument checked. On DONE it hands the checked position to the host activity through
 * OperatorChangeListener.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class OperatorDialogFragment extends DialogFragment {

    OperatorChangeListener alertPositiveListener;
    CharSequence[] operators;

    public OperatorDialogFragment() {

    }

    public OperatorDialogFragment(CharSequence cs_operators[]) {
        operators = cs_operators;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OperatorChangeListener, or attaching fails with a
            // ClassCastException.
            alertPositiveListener = (OperatorChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int checked = getArguments().getInt("position");
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Operators");
        // The null listener means taps only move the check; the choice is read when DONE is
        // pressed.
        alert.setSingleChoiceItems(operators, checked, null);
        alert.setPositiveButton("DONE", positiveListener);
        return alert.create();
    }

    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With nothing checked this is ListView.INVALID_POSITION (-1), and it is passed on
            // unchanged.
            int selectedOperatorCodePosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            alertPositiveListener.onOperatorChangeClick(selectedOperatorCodePosition);
        }
    };

    public interface OperatorChangeListener {
        void onOperatorChangeClick(int checkedOperatorPosition);
    }


}
