/*
 * Any button of the dialog it is set on dismisses that dialog; which button was pressed does not
 * matter.
 */
package com.bridelin.mhtviewer.mrpc_activity;

import android.content.DialogInterface;

/** The button of a load's error dialog: closes it. */
public class ErrorDialogListener implements DialogInterface.OnClickListener {

    public ErrorDialogListener(MRPC_FilesSelection.LoadFileTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
