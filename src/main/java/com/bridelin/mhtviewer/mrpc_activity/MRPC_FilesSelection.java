/*
 * Lists the MHT, MHTML and EML files found on device storage and opens one chosen from the list,
 * from the system document picker or from another app's view intent. ScanStorageTask walks each
 * detected volume and the primary storage root on a background thread, adding matches to the
 * static fileList that the adapter then shows. LoadFileTask copies the chosen document into
 * app-private storage, splits it into parts in a fresh timestamped folder, looks for an HTML entry
 * page, saves a JSON record of the result and then launches the web view activity. fileUri must be
 * set before LoadFileTask starts, because its background step reads that field rather than its own
 * arguments, and errorMessage carries failures from the background step to onPostExecute.
 */
package com.bridelin.mhtviewer.mrpc_activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.MhtFilesAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.bridelin.mhtviewer.R;

import com.google.gson.GsonBuilder;

import extractor.MhtExtractor;

import helpers.MhtParser;
import helpers.StaticMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import javax.mail.MessagingException;

import listeners.FileErrorListener;
import listeners.InterstitialLoadListener;

import model.MhtFileItem;
import model.MhtPart;
import model.RecentFileModel;

import utils.FileUtils;
import utils.UriTypeAdapter;

public class MRPC_FilesSelection extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public String logTag = "MRPC_FilesSelection ";
    public Context context;
    public File rootDir;
    public RecyclerView recyclerView;
    public LinearLayout messageView;
    public ProgressBar progressBar;
    public SearchView searchView;
    /**
     * Static, so every instance shares one list; ScanStorageTask.onPreExecute replaces it with a
     * new empty list and scanDirectory appends to it.
     */
    public static ArrayList<MhtFileItem> fileList;
    public ArrayList<MhtFileItem> fileItems;
    public RecyclerView.LayoutManager layoutManager;
    public MhtFilesAdapter adapter;
    /**
     * Reassigned for every plain file scanDirectory visits, but only added to fileList when its
     * name has a matching suffix.
     */
    public MhtFileItem currentItem = null;
    public String fileSize = null;
    /**
     * URI of the document being loaded, set in onCreate or onActivityResult before a LoadFileTask
     * starts; the task reads this field for the copy, the parser and the stored record.
     */
    public Uri fileUri;
    /**
     * When true, the activity finishes after a successful load has started the viewer or shown its
     * not-found dialog.
     */
    public Boolean shouldFinish = false;
    public ImageView backButton;
    public LinearLayout fabButton;
    public AdView adView;
    /**
     * Set on the background thread when the stream reports more than 30 MB, and also in
     * onPostExecute; onPostExecute shows it and then resets it to null so the next load starts
     * without an error.
     */
    public String errorMessage;
    /**
     * Read from preferences in onCreate; chooses whether the copied document goes to the
     * MHTDroidLegacy or the MHTDroid folder.
     */
    public Boolean useOldMethod = false;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrpc_activity_mhtlisting);

        Window window = getWindow();
        // The system-bar-backgrounds flag must be set and translucency cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.statusbarcl));


        // Must be assigned before LoadFileTask starts below, because its onPreExecute builds the
        // progress dialog with this context.
        context = MRPC_FilesSelection.this;

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdRequest adRequest1 = new AdRequest.Builder().build();

        // The loaded interstitial is delivered to InterstitialLoadListener, which receives this
        // activity.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_id), adRequest1, new InterstitialLoadListener(this));

        // A file opened from another app arrives as an ACTION_VIEW intent
        Intent myIntent = getIntent();
        try {
            if (myIntent != null && Intent.ACTION_VIEW.equals(myIntent.getAction())) {
                fileUri = myIntent.getData();
                // No real file name is known yet, so the current time down to the second serves as
                // the base name for the copy.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // Runs on the thread pool so it can proceed alongside ScanStorageTask, which uses
                // execute() and therefore the serial executor.
                new LoadFileTask("File" + timeStamp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Log.i(logTag, "Exception ::::::::::" + e.getMessage());
        }
        // Primary storage root; ScanStorageTask scans it after the other volumes, or alone if that
        // detection throws.
        rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        recyclerView = findViewById(R.id.listview);
        backButton = findViewById(R.id.back_button);
        fabButton = findViewById(R.id.fab);
        messageView = findViewById(R.id.tv_msg);
        progressBar = findViewById(R.id.progressbar);
        searchView = findViewById(R.id.search);
        TextView tvCount = findViewById(R.id.count);

        // Expanded and unfocused so the search field shows without raising the keyboard.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(MRPC_FilesSelection.this);

        backButton.setOnClickListener(v -> onBackPressed());

        fabButton.setOnClickListener(v -> {
            // The picker result comes back to onActivityResult with request code 4444, which is
            // checked there; CATEGORY_OPENABLE limits the choice to documents that can be opened
            // as streams.
            Intent webIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            webIntent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = new String[]{"message/rfc822", "multipart/related"};
            webIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            startActivityForResult(webIntent, 4444);
        });

        // Defaults to false, so the copy goes to the MHTDroid folder unless the preference is set.
        useOldMethod = getSharedPreferences("LoadFilesActivity123", MODE_PRIVATE).getBoolean("useOldMethodForOpenMHT", false);

        try {
            // Passes an empty one-column cursor through the startManagingCursor override further
            // down.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID});
            startManagingCursor(matrixCursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started last because its onPreExecute hides and shows views found above; starting it
        // earlier would touch null fields.
        ScanStorageTask task = new ScanStorageTask();
        task.execute();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Fills fileList off the main thread and then shows either the list or the empty message;
     * doInBackground always returns null.
     */
    public class ScanStorageTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                // Each removable volume path from getStorageVolumes is walked recursively, and
                // then the primary root is walked as well.
                for (String volumePath : getStorageVolumes()) {
                    File extStorage = new File(volumePath);
                    scanDirectory(extStorage);
                }
                scanDirectory(rootDir);
            } catch (Exception e) {
                // If volume detection or a scan throws, the scan restarts on the primary root
                // alone; matches added before the exception stay in fileList.
                scanDirectory(rootDir);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so the list is fresh before any scan
            // adds to it.
            fileList = new ArrayList<MhtFileItem>();
            searchView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);

            // With no matches, only the message view shows; otherwise a new adapter wraps the
            // shared list.
            if (fileList.size() == 0) {
                messageView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new MhtFilesAdapter(context, fileList, new FileItemClickListener(this));
                recyclerView.setAdapter(adapter);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only a successful picker result with the same 4444 request code is handled.
        if (resultCode == RESULT_OK && requestCode == 4444) {
            Uri uri = resultData.getData();
            fileUri = uri;
            if (uri != null) {

                String filePath = null;
                try {
                    // If this throws, or if new File receives a null path, the catch sets a "file
                    // <millis>" name and filePath may stay null.
                    filePath = FileUtils.getPathFromUri(this, uri);
                    String onlyName = FileUtils.getNameWithoutExtension(new File(filePath));
                    if(onlyName==null){
                        MRPC_WebViewActivityNew.currentFileName = "file "+System.currentTimeMillis();
                    }else{
                        MRPC_WebViewActivityNew.currentFileName = onlyName;
                    }
                } catch (Exception e) {
                    MRPC_WebViewActivityNew.currentFileName = "file "+System.currentTimeMillis();
                }
                // filePath is used only as the base name of the copy; a null value falls back to a
                // time-based name inside doInBackground.
                LoadFileTask ldt = new LoadFileTask(filePath);
                ldt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Loads one document: it removes older records for the same URI, copies the document, extracts
     * its parts, saves a JSON record and then opens the viewer or shows an error.
     */
    public class LoadFileTask extends AsyncTask<String, Void, RecentFileModel> {

        public ProgressDialog pd;
        public String filePath;

        /**
         * Holds the base name for the copied file; the document itself always comes from the
         * activity's fileUri.
         */
        public LoadFileTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle(getString(R.string.LoadingFile));
            pd.setMessage(getString(R.string.Working));
            // Not cancelable, so the dialog stays until onPostExecute or onCancelled dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);

            try {
                // show() is wrapped because it can throw if the window is no longer valid; the
                // load carries on without the dialog.
                pd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecentFileModel doInBackground(String... strings) {
            RecentFileModel rfm = null;
            GsonBuilder gson = new GsonBuilder();
            // Uri values in stored records are written and read through UriTypeAdapter.
            gson.registerTypeAdapter(Uri.class, new UriTypeAdapter());

            //Delete previous files
            File[] files = new File(getRecentFilesDir()).listFiles();
            // Each JSON record in the recents folder is read, and those whose uriString equals the
            // current fileUri are removed along with their extraction folders, so one URI keeps
            // only the record about to be written.
            if (!StaticMethods.isEmptyArray(files)) {
                for (File aFile : files) {
                    if (aFile.exists()) {
                        String jsonText = FileUtils.readFile(aFile);
                        RecentFileModel savedModel = null;
                        if (!StaticMethods.isEmpty(jsonText)) {
                            savedModel = gson.create().fromJson(jsonText, new RecentFileReadToken(this).getType());
                        }

                        // Records with an empty uriString or another URI are left alone.
                        if (savedModel != null && !StaticMethods.isEmpty(savedModel.uriString) && savedModel.uriString.equals(fileUri.toString())) {
                            try {
                                boolean isDeleted = aFile.delete();
                                Log.d("Files123456", isDeleted ? " file delete  " : " delete not  ");
                                File savedFolder = new File(savedModel.folderPath);
                                if (savedFolder.exists()) {
                                    // The folder holds only the extracted parts, and a folder is
                                    // deleted only once it is empty.
                                    File[] parts = savedFolder.listFiles();
                                    if (!StaticMethods.isEmptyArray(parts)) {
                                        for (File part : parts) {
                                            part.delete();
                                        }
                                    }
                                    boolean isDeleted2 = savedFolder.delete();
                                    Log.d("Files123456", isDeleted2 ? " file 1 delete  " : " file 1 delete not  ");
                                }
                            } catch (Exception e) {
                                // If removal throws, the matching saved record becomes the result
                                // at once and the copy and extraction below are skipped.
                                return savedModel;
                            }
                        }
                    }
                }
            }


            String name = filePath;
            // Empty when the URI has no file-system path; the display name is then fetched from
            // the content resolver instead.
            String filePathForFiles = FileUtils.getPathFromUri(MRPC_FilesSelection.this, fileUri);

            String newFilePath = null;
            String extension = null;
            String displayName = null;
            File startFile = null;
            try {
                if (StaticMethods.isEmpty(filePathForFiles)) {

                    ContentResolver resolver = context.getContentResolver();
                    // Only content URIs are queried; for a file URI the name comes from the last
                    // path segment below.
                    if (fileUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                        // Query the display name of the file
                        try (Cursor cursor = resolver.query(fileUri, null, null, null, null)) {
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    displayName = cursor.getString(index);
                                }
                            }
                        }
                    }
                    // Example: the path "/docs/page.mht" is cut after the last slash to give
                    // "page.mht".
                    if (displayName == null) {

                        displayName = fileUri.getPath();
                        int cut = displayName.lastIndexOf('/');
                        if (cut != -1) {
                            displayName = displayName.substring(cut + 1);
                        }
                    }
                    if (!StaticMethods.isEmpty(displayName)) {
                        // The extension is taken from the display name, such as "mht" from
                        // "page.mht"; it decides whether a copy is made at all.
                        extension = FileUtils.getExtension(new File(displayName));
                    }
                    try {
                        if (StaticMethods.isEmpty(displayName)) {
                            displayName = FileUtils.getNameWithoutExtension(new File(displayName));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // With a real path, the extension comes from that file when the display name gave
                // none.
                if (!StaticMethods.isEmpty(filePathForFiles)) {
                    startFile = new File(filePathForFiles);
                }


                if (StaticMethods.isEmpty(extension)) {
                    extension = FileUtils.getExtension(startFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                startFile = null;
            }


            // Without an extension, newFilePath stays null and the result carries only the URI,
            // which leads onPostExecute to its not-found dialog.
            if (!StaticMethods.isEmpty(extension)) {
                try {
                    // When name is null, new File throws NullPointerException, so the catch builds
                    // "file <millis>.<ext>" instead.
                    String str = FileUtils.getNameWithoutExtension(new File(name));
                    Log.e("MyFileNAME", " newname " + str);
                    newFilePath = getMhtDir(useOldMethod) + str + "." + extension;
                } catch (Exception e) {
                    Log.e("MyFileNAME", " str null");
                    newFilePath = getMhtDir(useOldMethod) + "file " + System.currentTimeMillis() + "." + extension;
                }
                // Copy the document into the app's own MHT folder
                if (startFile != null && startFile.exists()) {
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    File file = new File(filePathForFiles);
                    File dst = new File(newFilePath);
                    // A direct file-to-file copy, used when the URI resolves to an existing path.
                    if (file.exists()) {
                        try {
                            in = new FileInputStream(file);
                            out = new FileOutputStream(dst);
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Otherwise the content is streamed through the content resolver into the same
                    // destination.
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = MRPC_FilesSelection.this.getContentResolver().openInputStream(fileUri);
                        if (in != null) {
                            out = new FileOutputStream(new File(newFilePath));
                            byte[] buf = new byte[4096];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            out.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            Log.i("Name123", " a2 " + newFilePath);

            // An empty newFilePath means no extension was found and nothing was copied.
            if (StaticMethods.isEmpty(newFilePath)) {
                rfm = new RecentFileModel();
                rfm.uriString = fileUri.toString();
                Log.i("LoadRecentFilesData", " return 2 ");
            } else {
                File extractedMhtFile = new File(newFilePath);
                Log.i("LoadRecentFilesData", "getPathFromUri" + extractedMhtFile.getAbsolutePath());
                long now = System.currentTimeMillis();
                // One timestamp names both the extraction folder and its JSON record, which ties
                // the two together.
                String dirSuffix = String.valueOf(now);

                rfm = new RecentFileModel();

                rfm.fileName = FileUtils.getNameWithoutExtension(extractedMhtFile);
                rfm.timestamp = now;

                // The extraction folder always sits under MHTDroid, whatever useOldMethod holds;
                // mkdir creates only this last level because getMhtDir has already created the
                // parent.
                String recentDir = getMhtDir(false) + dirSuffix + File.separator;
                File recentDirFile = new File(recentDir);
                if (!recentDirFile.exists()) {
                    recentDirFile.mkdir();
                }
                rfm.folderPath = recentDir;
                rfm.uriString = fileUri.toString();
                rfm.filePath = extractedMhtFile.getAbsolutePath();
                // If the copy failed, the record keeps its paths but no extraction or JSON file is
                // produced.
                if (!extractedMhtFile.exists()) {
                    Log.i("LoadRecentFilesData", " return 3 ");
                } else {
                    File extractionFolder = new File(rfm.folderPath);

                    long length = 0L;
                    try {
                        // Whole megabytes by integer division; for example 15,728,640 bytes gives
                        // 15.
                        length = (extractedMhtFile.length() / 1024L) / 1024L;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Over 30 MB nothing is extracted, over 10 MB MhtExtractor works from the
                    // copy, and 10 MB or less (10.9 MB truncates to 10) goes through MhtParser.
                    if (length > 30) {
                        // Files over 30 MB are not extracted
                    } else if (length > 10) {
                        try {
                            // Extracts from the copied file into the record's folder; any
                            // exception is only printed, and an empty folder later marks the
                            // record as failed.
                            MhtExtractor mhtExtractor = new MhtExtractor(extractedMhtFile, new File(rfm.folderPath));
                            mhtExtractor.extract();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ex.getStackTrace()[0].getLineNumber();
                        }
                    } else {
                        // Split the document into its parts inside the extraction folder
                        String outDir = rfm.folderPath;
                        try {
                            // The parser reads the original URI again, not the copy.
                            InputStream in = MRPC_FilesSelection.this.getContentResolver().openInputStream(fileUri);
                            int available = 0;
                            if (in != null) {
                                try {
                                    available = in.available();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    in.close();
                                }
                            }
                            // For example, 35,000,000 reported bytes / 1,048,576 = 33, which is
                            // over 30, so errorMessage is set and parsing is skipped.
                            if (available > 0 && available / 1048576L > 30L) {
                                errorMessage = getString(R.string.mhtSizeError);
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Collection<MhtPart> parts = MhtParser.parse(in);
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (parts != null) {
                                    try {
                                        for (MhtPart part : parts) {
                                            if (part == null) {
                                                continue;
                                            }
                                            String partName = part.getFileName();
                                            String partPath;
                                            // A part without a file name is named by its content
                                            // type with any parameters removed; for example
                                            // "text/html; charset=utf-8" becomes "text/html" and
                                            // is written as index.html, while
                                            // "application/octet-stream" becomes bogus.html.
                                            if (StaticMethods.isEmpty(partName)) {
                                                String contentType = part.mimePart.getContentType();
                                                int semicolon = contentType.indexOf(';');
                                                if (semicolon != -1) {
                                                    contentType = contentType.substring(0, semicolon);
                                                }
                                                if (contentType.equals("application/octet-stream")) {
                                                    partPath = outDir + "bogus.html";
                                                } else {
                                                    partPath = outDir + "index.html";
                                                }
                                            } else {
                                                partPath = outDir + partName;
                                            }
                                            try {
                                                // Part names that resolve outside the extraction
                                                // folder, such as "../x", are skipped, so writes
                                                // stay inside outDir.
                                                if (!isInsideDir(new File(outDir), new File(partPath))) {
                                                    continue;
                                                }
                                                part.saveTo(partPath);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    ArrayList<File> extractedFiles = null;
                    if (extractionFolder.exists() && extractionFolder.isDirectory()) {
                        // The records on disk, not the parser's output, decide success: an empty
                        // or missing folder sets hasError.
                        extractedFiles = new ArrayList<>(Arrays.asList(extractionFolder.listFiles()));
                    }
                    if (StaticMethods.isEmptyList(extractedFiles))
                        rfm.hasError = true;


                    if (!rfm.hasError) {

                        // First pass: the first file whose lowercase name contains both "index"
                        // and "htm" becomes the entry page.
                        for (File extracted : extractedFiles) {

                            String extractedName = FileUtils.getName(extracted);
                            if (StaticMethods.isEmpty(extractedName)) {
                                continue;
                            }
                            if (extractedName.toLowerCase().contains("index")) {
                                if (extractedName.toLowerCase().contains("htm") || extractedName.toLowerCase().contains("html")) {
                                    rfm.indexPath = extracted.getAbsolutePath();
                                    break;
                                }
                            }

                        }

                        // Second pass, only if the first found nothing: any name ending in htm or
                        // html qualifies, and with no break the last match in listing order wins.
                        if (StaticMethods.isEmpty(rfm.indexPath)) {

                            for (File extracted : extractedFiles) {
                                String extractedName = FileUtils.getName(extracted);
                                if (StaticMethods.isEmpty(extractedName)) {
                                    continue;
                                } else {
                                    if (extractedName.toLowerCase().endsWith("htm") || extractedName.toLowerCase().endsWith("html")) {
                                        rfm.indexPath = extracted.getAbsolutePath();
                                    }
                                }
                            }
                        }
                    }
                    // hasError is also set when no HTML entry page was found.
                    if (StaticMethods.isEmpty(rfm.indexPath))
                        rfm.hasError = true;


                    String jsonString = gson.create().toJson(rfm, new RecentFileWriteToken(this).getType());

                    // The record is saved as "<millis>.json" in the recents folder, the same
                    // timestamp as its extraction folder; a later load of the same URI finds and
                    // removes it.
                    String fileName = getRecentFilesDir() + dirSuffix + ".json";
                    //Write jsonstring to file

                    if (!StaticMethods.isEmpty(jsonString)) {
                        try (FileOutputStream fos = new FileOutputStream(fileName)) {
                            fos.write(jsonString.getBytes());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        // Keeps the worker busy for 400 ms before the result is returned.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Log.i("LoadRecentFilesData", " return 4 ");
                }
            }

            return rfm;
        }

        @Override
        public void onPostExecute(RecentFileModel recentFilesModel) {
            super.onPostExecute(recentFilesModel);

            if (pd != null) {
                try {
                    pd.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A null result with no earlier error produces the not-found message; a result without
            // hasError that carries a message turns that message into the error.
            if (recentFilesModel == null && StaticMethods.isEmpty(errorMessage))
                errorMessage = getString(R.string.FileNotFoundOrFileTypeNotSupported);
            else if (recentFilesModel != null && !recentFilesModel.hasError && !StaticMethods.isEmpty(recentFilesModel.message))
                errorMessage = recentFilesModel.message;

            if (StaticMethods.isEmpty(errorMessage)) {
                // The viewer opens whenever the copied file exists, whatever hasError holds; the
                // model itself travels in the intent under "recentFileModel".
                if (!StaticMethods.isEmpty(recentFilesModel.filePath) && new File(recentFilesModel.filePath).exists()) {
                    Intent intent = new Intent(MRPC_FilesSelection.this, MRPC_WebViewActivityNew.class);
                    intent.putExtra("recentFileModel", recentFilesModel);
                    intent.putExtra("KEYWORD", "MRPC_FilesSelection");
                    startActivityForResult(intent, 555);
                    try {
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    } catch (Exception ex) {
                    }
                } else {
                    // Reached when no copy exists, for example when the document had no extension.
                    AlertDialog alertDialog = new AlertDialog.Builder(MRPC_FilesSelection.this).create();
                    alertDialog.setTitle(getString(R.string.Error));
                    alertDialog.setMessage(getString(R.string.FileNotFoundOrFileTypeNotSupported));
                    alertDialog.setIcon(R.drawable.error_white);
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Confirm), new FileErrorListener(MRPC_FilesSelection.this));
                    alertDialog.show();
                }

                // This finish happens only on the path with no error message; the error branch
                // never finishes the activity.
                if (shouldFinish) {
                    MRPC_FilesSelection.this.finish();
                }

            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(getString(R.string.Error));
                alertDialog.setMessage(errorMessage);
                alertDialog.setIcon(R.drawable.error_white);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Confirm), new ErrorDialogListener(this));
                alertDialog.show();
                // Cleared after showing, so a later load does not reuse a stale message.
                errorMessage = null;
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    /**
     * Depth-first walk that appends matching files to the shared fileList and returns that same
     * list, which the callers ignore; an unreadable or empty directory yields a null or empty
     * listing and is skipped.
     */
    public ArrayList<MhtFileItem> scanDirectory(File dir) {
        File listFile[] = dir.listFiles();

        Log.e("ExternalStorage", "dir ::" + dir.length());

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    scanDirectory(listFile[i]);
                } else {
                    currentItem = new MhtFileItem();
                    // Suffixes are matched case-sensitively, so "PAGE.MHT" is not listed.
                    if (listFile[i].getName().endsWith(".mht")
                            || listFile[i].getName().endsWith(".mhtml")
                            || listFile[i].getName().endsWith(".eml")) {
                        Log.i(logTag, "listFile[i].getName()" + listFile[i].getName());
                        Log.i(logTag, "listFile[i] else" + listFile[i]);
                        currentItem.file = listFile[i];
                        currentItem.fileName = listFile[i].getName();

                        Date lastModDate = new Date(listFile[i].lastModified());
                        // Weekday and day of month followed by a separator; with the formatted
                        // size, details reads like "Mon 05 | 1.2 MB".
                        DateFormat format = new SimpleDateFormat("EE dd | ");
                        fileSize = Formatter.formatShortFileSize(context, listFile[i].length());
                        currentItem.fileSize = fileSize;
                        String formattedDate = format.format(lastModDate);
                        Log.e(logTag, "formattedDateString" + formattedDate);

                        currentItem.details = formattedDate + fileSize;
                        currentItem.lastModified = lastModDate;
                        fileList.add(currentItem);
                    }
                }
            }
        }
        return fileList;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Starts the main activity without calling super, so this activity is not finished by the back
     * key.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, MRPC_MainActivity.class);
        startActivity(intent);

        try {
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns mount paths of removable secondary volumes, first from the app's per-volume files
     * folders and otherwise from the mount table, filtered by a path pattern that depends on the
     * OS version.
     */
    public String[] getStorageVolumes() {

        ArrayList<String> subStorages = new ArrayList<>();
        File[] dirs = getExternalFilesDirs(null);
        String rawExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase();
        for (File currentFile : dirs) {
            if (currentFile != null) {
                String currentPath = currentFile.getPath();
                // A per-volume folder such as "/storage/1A2B-3C4D/Android/data/<pkg>/files" is cut
                // before "/Android" to give the volume root "/storage/1A2B-3C4D".
                String[] relativePathArr = currentPath.split("/Android");
                String relativePath = relativePathArr[0];
                // The primary volume is skipped because it starts with the external storage path,
                // and only removable volumes are kept.
                if (!relativePath.toLowerCase().startsWith(rawExternalStorage)) {
                    if (Environment.isExternalStorageRemovable(currentFile)) {
                        subStorages.add(relativePath);
                    }
                }
            }
        }

        // Fall back to the mount table when no removable volume was reported
        if (subStorages.isEmpty()) {
            // Runs the shell command and collects its merged output and error text; any failure
            // just leaves the output empty.
            String str = "mount | grep /dev/block/vold";
            InputStream processInputStream;
            StringBuilder outputStringBuilder = new StringBuilder();
            try {

                Process process = new ProcessBuilder().command("sh", "-c", str)
                        .redirectErrorStream(true).start();

                byte[] buffer = new byte[1024];
                int bytesRead;
                process.waitFor();
                processInputStream = process.getInputStream();

                while ((bytesRead = processInputStream.read(buffer)) != -1) {
                    outputStringBuilder.append(new String(buffer, 0, bytesRead));
                }
                processInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String line = outputStringBuilder.toString();
            if (!line.trim().isEmpty()) {
                String[] lines = line.split("\n");
                for (String l : lines) {
                    // The third space-separated field of each mount line is taken as the mount
                    // point.
                    subStorages.add(l.split(" ")[2]);
                }
            }
        }

        // From API 23 only paths ending in a volume id of the form XXXX-XXXX in hex, such as
        // "/storage/1a2b-3c4d", are kept; older versions keep paths containing "ext" or "sdcard".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < subStorages.size(); i++) {
                String sdPath = subStorages.get(i);
                if (!subStorages.get(i).toLowerCase()
                        .matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    Log.d("123456", sdPath + " might not be extSDcard");
                    subStorages.remove(i);
                    // Stepping i back after a removal keeps the element that shifted into slot i
                    // from being skipped.
                    i--;
                }
            }
        } else {
            for (int i = 0; i < subStorages.size(); i++) {
                String sdPath = subStorages.get(i);
                if (!sdPath.toLowerCase().contains("ext")
                        && !sdPath.toLowerCase().contains("sdcard")) {
                    Log.d("123456", sdPath + " might not be extSDcard");
                    subStorages.remove(i);
                    i--;
                }
            }
        }
        String[] out = new String[subStorages.size()];
        for (int i = 0; i < subStorages.size(); i++) {
            out[i] = subStorages.get(i);
        }
        return out;
    }

    /**
     * Returns the path ending in a separator, so callers append names straight onto it; mkdir
     * creates the folder on first use.
     */
    public final String getMhtDir(Boolean isFromLegacy) {

        String mhtDir = getFilesDir() + File.separator +
                (isFromLegacy ? "MHTDroidLegacy" : "MHTDroid") + File.separator;
        File dir = new File(mhtDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return mhtDir;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Adding the separator stops a sibling such as ".../1700x" from passing the prefix check
        // for ".../1700"; canonical paths resolve ".." segments before the comparison.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public final String getRecentFilesDir() {
        // Holds one JSON record per loaded document; the folder is created on first use and the
        // path ends in a separator.
        String mhtRecentFilesDir = getFilesDir() + File.separator + "MHTRecentsDir" + File.separator;
        File dir = new File(mhtRecentFilesDir);
        Log.i("LoadFilesActivity123", " getMhtRecentFilesDir 123 " + dir.exists());
        if (!dir.exists()) {
            dir.mkdir();
        }
        return mhtRecentFilesDir;
    }

    @Override
    public void startManagingCursor(Cursor c) {
        // A null cursor is replaced by an empty one-column cursor before it is handed to the
        // framework.
        if (c == null) {
            try {
                c = new MatrixCursor(new String[]{BaseColumns._ID});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.startManagingCursor(c);
    }

}
