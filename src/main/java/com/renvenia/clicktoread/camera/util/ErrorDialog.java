/*
 * Shows a message passed in the arguments bundle, so the text survives the fragment being
 * recreated; its OK button finishes the host activity.
 */
package com.renvenia.clicktoread.camera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows an error message; OK closes the screen, which can't go on without what failed.
 */
public class ErrorDialog extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    /**
     * Use this factory rather than the constructor, because onCreateDialog reads the message from
     * the arguments and fails on a fragment that has none.
     */
    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.finish();
                    }
                })
                .create();
    }
}
