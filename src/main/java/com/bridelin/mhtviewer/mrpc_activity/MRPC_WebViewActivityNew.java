/*
 * Displays an extracted page by loading the record's indexPath, as a file: URL, into the WebView.
 * The record comes from the "recentFileModel" extra; without a record or an index path the WebView
 * stays blank. currentFileName is static and is set by the file list before this screen starts.
 */
package com.bridelin.mhtviewer.mrpc_activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridelin.mhtviewer.R;

import java.io.File;

import helpers.StaticMethods;

import model.RecentFileModel;

/** Shows the page extracted from an opened document. */
public class MRPC_WebViewActivityNew extends AppCompatActivity {
    public static String currentFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrpc_activity_webview);
        WebView webView = findViewById(R.id.webview);
        // File access must be on for the WebView to open the file: URL built below.
        webView.getSettings().setAllowFileAccess(true);
        RecentFileModel recentFileModel = (RecentFileModel) getIntent().getSerializableExtra("recentFileModel");
        if (recentFileModel != null && !StaticMethods.isEmpty(recentFileModel.indexPath)) {
            webView.loadUrl(Uri.fromFile(new File(recentFileModel.indexPath)).toString());
        }
    }
}
