/*
 * Set on the not-supported dialog, it dismisses that dialog whichever button is pressed.
 */
package listeners;

import android.content.DialogInterface;

import com.bridelin.mhtviewer.mrpc_activity.MRPC_FilesSelection;

/** The button of the "file not found or not supported" dialog: closes it. */
public class FileErrorListener implements DialogInterface.OnClickListener {

    public FileErrorListener(MRPC_FilesSelection activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
