/*
 * This TypeToken subclass gives Gson RecentFileModel as the type to write a record as.
 */
package com.bridelin.mhtviewer.mrpc_activity;

import com.google.gson.reflect.TypeToken;

import model.RecentFileModel;

/** The type a load writes its record as. */
public class RecentFileWriteToken extends TypeToken<RecentFileModel> {

    public RecentFileWriteToken(MRPC_FilesSelection.LoadFileTask task) {
    }
}
