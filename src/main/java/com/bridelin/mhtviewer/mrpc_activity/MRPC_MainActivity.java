/*
 * Start screen that keeps no state: it inflates its layout and starts MRPC_FilesSelection when
 * open_files is clicked.
 */
package com.bridelin.mhtviewer.mrpc_activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridelin.mhtviewer.R;

/** The start screen: its one button opens the list of saved pages. */
public class MRPC_MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrpc_activity_main);
        // findViewById finds the button only after setContentView, so this line must stay below
        // it.
        findViewById(R.id.open_files).setOnClickListener(v -> startActivity(new Intent(this, MRPC_FilesSelection.class)));
    }
}
