/*
 * Shows a single-choice dialog of quality labels and reports the chosen position to the host
 * activity when DONE is pressed. The labels come either from the constructor or from the arguments
 * Bundle, and onCreateDialog copies them into the arguments so a recreated instance can read them
 * back. The initially checked row comes from the "position" argument.
 */
package com.lorrilix.nexgtv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class QualityDialogFragment extends DialogFragment {

    CharSequence[] resolutions;

    public QualityDialogFragment() {
    }

    /**
     * Android recreates fragments through the empty constructor, so after recreation resolutions
     * is null; onCreateDialog keeps them in the arguments, beside the checked position, and reads
     * them back from there.
     */
    @SuppressLint("ValidFragment")
    public QualityDialogFragment(CharSequence[] resolutions) {
        this.resolutions = resolutions;
    }

    QualityChangeListener alertPositiveListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement QualityChangeListener. Any other activity gets a
            // ClassCastException with an explanatory message when the dialog is attached.
            alertPositiveListener = (QualityChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }


    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The choice is read only at this moment; tapping a row merely moves the check.
                // Any exception from the cast or the callback is logged and swallowed.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                alertPositiveListener.onQualityChangeClick(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Closes the dialog without calling the listener, so the previous quality stays in effect.
     */
    DialogInterface.OnClickListener negativeListner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((AlertDialog) dialog).dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments must be set before the dialog is shown; a missing "position" key gives 0,
        // which checks the first row.
        int checked_position = getArguments().getInt("position");
        if (resolutions == null) resolutions = getArguments().getCharSequenceArray("resolutions");
        else getArguments().putCharSequenceArray("resolutions", resolutions);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Quality");
        // The item click listener is null, so selecting a row only updates the check mark, and the
        // listener hears nothing until DONE is pressed.
        builder.setSingleChoiceItems(
                new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_list_item_checked,
                        resolutions), checked_position, null);
        builder.setPositiveButton("DONE", positiveListener);
        builder.setNegativeButton("CANCEL", negativeListner);
        return builder.create();
    }

    public interface QualityChangeListener {
        void onQualityChangeClick(int position);
    }

}
