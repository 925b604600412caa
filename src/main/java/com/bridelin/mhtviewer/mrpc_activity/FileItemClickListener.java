/*
 * Opens a tapped list item. It first sets the activity's fileUri and the viewer's static
 * currentFileName from the item's file, then starts a LoadFileTask on the absolute path in the
 * thread pool, so both values are set before the load runs.
 */
package com.bridelin.mhtviewer.mrpc_activity;

import android.net.Uri;
import android.os.AsyncTask;

import model.MhtFileItem;
import utils.FileUtils;

/** A tapped file in the list opens the way a picked one does. */
public class FileItemClickListener {

    public FileItemClickListener(MRPC_FilesSelection.ScanStorageTask task) {
    }

    public void onItemClick(MRPC_FilesSelection activity, MhtFileItem item) {
        activity.fileUri = Uri.fromFile(item.file);
        MRPC_WebViewActivityNew.currentFileName = FileUtils.getNameWithoutExtension(item.file);
        activity.new LoadFileTask(item.file.getAbsolutePath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
