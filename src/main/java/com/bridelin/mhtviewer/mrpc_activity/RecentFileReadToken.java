/*
 * This TypeToken subclass gives Gson RecentFileModel as the type to read a saved JSON record into.
 */
package com.bridelin.mhtviewer.mrpc_activity;

import com.google.gson.reflect.TypeToken;

import model.RecentFileModel;

/** The type a load reads a saved record back as. */
public class RecentFileReadToken extends TypeToken<RecentFileModel> {

    public RecentFileReadToken(MRPC_FilesSelection.LoadFileTask task) {
    }
}
