/*
 * A dialog fragment wrapping an indeterminate ProgressDialog that the user can't dismiss. show is
 * guarded, so calling it again while the dialog is up adds no second copy.
 */
package com.syvazo.camera.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A plain progress dialog shown while a photo is processed.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        // This is set on the fragment rather than the dialog, because DialogFragment applies its
        // own cancelable flag to the dialog it creates.
        setCancelable(false);
        return dialog;
    }

    /** Shows the dialog unless it is already shown. */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            super.show(manager, tag);
            // Runs the add now so that isAdded is true at once; otherwise two show calls in quick
            // succession could both pass the check.
            manager.executePendingTransactions();
        }
    }
}
