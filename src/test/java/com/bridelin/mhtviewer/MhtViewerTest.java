/*
 * Robolectric tests that drive the screens through clicks, picker results and ACTION_VIEW intents.
 * They then check what a load leaves in the app's files folder: the copy in MHTDroid, the
 * extraction folder named by the record's timestamp, and the JSON record in MHTRecentsDir. Loads
 * run off the main thread, so the helpers poll the main looper until the progress bar hides or the
 * viewer is started. PAGE and RULES are the fixture documents; RULES exercises every naming
 * branch.
 */
package com.bridelin.mhtviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.mhtviewer.mrpc_activity.MRPC_FilesSelection;
import com.bridelin.mhtviewer.mrpc_activity.MRPC_MainActivity;
import com.bridelin.mhtviewer.mrpc_activity.MRPC_WebViewActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import extractor.MhtExtractor;
import helpers.MhtParser;
import model.MhtPart;
import model.RecentFileModel;

@RunWith(RobolectricTestRunner.class)
public class MhtViewerTest {

    /**
     * The HTML part has no name and is saved as index.html; the style sheet takes site.css from
     * its Content-Location. Lines end in CRLF, as MIME requires.
     */
    static final String PAGE = "From: <Saved by a test>\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/related; boundary=\"b1\"; type=\"text/html\"\r\n\r\n"
            + "--b1\r\nContent-Type: text/html; charset=\"utf-8\"\r\n\r\n<html><body>Hello</body></html>\r\n"
            + "--b1\r\nContent-Type: text/css\r\nContent-Location: https://example.com/css/site.css\r\n\r\nbody{}\r\n"
            + "--b1--\r\n";

    // A mail: its text and HTML alternatives nested in the outer multipart, an unnamed binary part,
    // and a part whose name leaves the extraction folder.
    static final String RULES = "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"out\"\r\n\r\n"
            + "--out\r\nContent-Type: multipart/alternative; boundary=\"alt\"\r\n\r\n"
            + "--alt\r\nContent-Type: text/plain\r\n\r\nplain\r\n"
            + "--alt\r\nContent-Type: text/html\r\nContent-Transfer-Encoding: base64\r\n\r\nPGI+aHRtbDwvYj4=\r\n"
            + "--alt--\r\n"
            + "--out\r\nContent-Type: application/octet-stream\r\n\r\nbinary\r\n"
            + "--out\r\nContent-Type: text/html\r\nContent-Disposition: attachment; filename=\"../evil.html\"\r\n\r\nevil\r\n"
            + "--out\r\nContent-Type: image/png\r\nContent-Location: https://example.com/img/logo.png?v=2\r\n\r\npng\r\n"
            + "--out--\r\n";

    /**
     * Creates missing parent folders, then writes the text as UTF-8 over any existing file, and
     * returns the file so calls can be chained.
     */
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper so that work
     * posted from the background scan can run. The final assert fails the test if the bar never
     * hides.
     */
    static void awaitScan(MRPC_FilesSelection activity) throws InterruptedException {
        for (int i = 0; i < 1000 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /** Waits for a load to open the viewer, and returns the record it was handed. */
    static RecentFileModel awaitViewer(MRPC_FilesSelection activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Up to 3000 tries of 10 ms, about thirty seconds. The looper is idled before each check,
        // so a start posted by the load is seen.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                assertEquals(MRPC_WebViewActivityNew.class.getName(), started.intent.getComponent().getClassName());
                // The load must start the viewer for a result with code 555 and pass the record as
                // the recentFileModel extra.
                assertEquals(555, started.requestCode);
                return (RecentFileModel) started.intent.getSerializableExtra("recentFileModel");
            }
            Thread.sleep(10);
        }
        fail("the viewer was not opened");
        return null;
    }

    /**
     * Launches the list screen the way another app would, with ACTION_VIEW carrying the document,
     * and waits for the first scan to finish.
     */
    static MRPC_FilesSelection openWithView(Uri uri) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "multipart/related");
        MRPC_FilesSelection activity = Robolectric.buildActivity(MRPC_FilesSelection.class, intent).setup().get();
        awaitScan(activity);
        return activity;
    }

    /** Taps the open button and returns the document from the picker it starts. */
    static void pick(MRPC_FilesSelection activity, Uri uri) {
        // The fab must start ACTION_OPEN_DOCUMENT for result 4444 with exactly these two MIME
        // types, in this order. The faked result then hands the uri back as if it had been picked.
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(4444, picker.requestCode);
        assertArrayEquals(new String[]{"message/rfc822", "multipart/related"}, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * A set ignores the order of the names. list returns null for a missing folder, and
     * Arrays.asList then throws.
     */
    static Set<String> names(File folder) {
        return new HashSet<>(Arrays.asList(folder.list()));
    }

    @Test
    public void launcherButtonOpensTheList() {
        MRPC_MainActivity main = Robolectric.setupActivity(MRPC_MainActivity.class);
        main.findViewById(R.id.open_files).performClick();
        assertEquals(MRPC_FilesSelection.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsSavedPagesInFoldersBelowStorage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File page = write(new File(root, "Download/page.mht"), PAGE);
        page.setLastModified(1728993600000L); // Tuesday 15 October 2024, noon UTC
        write(new File(root, "a/b/other.mhtml"), PAGE);
        write(new File(root, "mail.eml"), PAGE);
        write(new File(root, "notes.txt"), "no");
        // This file has the same content but an upper-case extension, and the expected set shows
        // it must not be listed. A subfolder two levels deep must be searched, and notes.txt must
        // be skipped.
        write(new File(root, "PAGE.MHT"), PAGE);

        MRPC_FilesSelection activity = Robolectric.setupActivity(MRPC_FilesSelection.class);
        awaitScan(activity);

        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.messageView.getVisibility());
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        Set<String> shown = new HashSet<>();
        String pageDetails = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound straight from the adapter, so the check does not
            // depend on which rows are laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, 0);
            adapter.bindViewHolder(holder, i);
            String name = ((TextView) holder.itemView.findViewById(R.id.file_name)).getText().toString();
            shown.add(name);
            if (name.equals("page.mht")) {
                pageDetails = ((TextView) holder.itemView.findViewById(R.id.file_details)).getText().toString();
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("page.mht", "other.mhtml", "mail.eml")), shown);
        // The details must show the short weekday and day of month of the modification time set
        // above, then a bar, then the size in bytes.
        assertTrue(pageDetails, pageDetails.matches("Tue 15 \\| \\d+ B"));
    }

    @Test
    public void emptyStorageShowsTheMessage() throws Exception {
        MRPC_FilesSelection activity = Robolectric.setupActivity(MRPC_FilesSelection.class);
        awaitScan(activity);
        assertEquals(View.VISIBLE, activity.messageView.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }

    @Test
    public void backButtonOpensTheStartScreen() throws Exception {
        MRPC_FilesSelection activity = Robolectric.setupActivity(MRPC_FilesSelection.class);
        awaitScan(activity);
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(MRPC_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedDocumentIsCopiedExtractedRecordedAndShown() throws Exception {
        MRPC_FilesSelection activity = Robolectric.setupActivity(MRPC_FilesSelection.class);
        awaitScan(activity);
        // A content: URI with no file behind it: its bytes come only from the shadow resolver, so
        // the load must read it through the resolver.
        Uri uri = Uri.parse("content://com.example.documents/document/page.mht");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(PAGE.getBytes(StandardCharsets.UTF_8)));
        pick(activity, uri);
        RecentFileModel record = awaitViewer(activity);

        // The record's timestamp names the extraction folder under MHTDroid. The copy sits
        // directly in MHTDroid and must match PAGE byte for byte.
        File mhtDir = new File(activity.getFilesDir(), "MHTDroid");
        File folder = new File(mhtDir, String.valueOf(record.timestamp));
        assertEquals(mhtDir.getAbsolutePath(), new File(record.filePath).getParent());
        assertEquals(PAGE, new String(Files.readAllBytes(new File(record.filePath).toPath()), StandardCharsets.UTF_8));
        assertEquals(new HashSet<>(Arrays.asList("index.html", "site.css")), names(folder));
        assertEquals(new File(folder, "index.html").getAbsolutePath(), record.indexPath);
        // The JSON record is named after the timestamp and must contain both the source uri and
        // the index path.
        String json = new String(Files.readAllBytes(new File(activity.getFilesDir(), "MHTRecentsDir/" + record.timestamp + ".json").toPath()));
        assertTrue(json, json.contains(uri.toString()) && json.contains(record.indexPath));

        // Robolectric only records the intent that the load started, so the viewer is built here
        // from that record.
        Intent viewerIntent = new Intent(activity, MRPC_WebViewActivityNew.class).putExtra("recentFileModel", record);
        MRPC_WebViewActivityNew viewer = Robolectric.buildActivity(MRPC_WebViewActivityNew.class, viewerIntent).setup().get();
        assertEquals(Uri.fromFile(new File(record.indexPath)).toString(),
                shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void documentFromAnotherAppOpens() throws Exception {
        // The record keeps the file: URI as uriString. index.html holds just the HTML body, since
        // the CRLF before the boundary belongs to the delimiter.
        File page = write(new File(Environment.getExternalStorageDirectory(), "Download/page.mht"), PAGE);
        MRPC_FilesSelection activity = openWithView(Uri.fromFile(page));
        RecentFileModel record = awaitViewer(activity);
        assertEquals(Uri.fromFile(page).toString(), record.uriString);
        assertEquals("<html><body>Hello</body></html>", new String(Files.readAllBytes(new File(record.indexPath).toPath())));
    }

    @Test
    public void tappedFileOpens() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "Download/page.mht"), PAGE);
        MRPC_FilesSelection activity = Robolectric.setupActivity(MRPC_FilesSelection.class);
        awaitScan(activity);
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();
        RecentFileModel record = awaitViewer(activity);
        assertEquals("page", MRPC_WebViewActivityNew.currentFileName);
        assertEquals("page", record.fileName);
        assertTrue(new File(record.indexPath).exists());
    }

    @Test
    public void bigDocumentIsExtractedAndReopeningKeepsOneRecord() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), "big.mht");
        // Each line is 73 digits plus CRLF, 75 bytes in all. 11534336 / 75 + 1 is 153792 lines, or
        // 11534400 bytes, so the file is just over 11 MB and the size check below gives 11.
        byte[] line = "0123456789012345678901234567890123456789012345678901234567890123456789012\r\n".getBytes();
        try (OutputStream out = new FileOutputStream(big)) {
            // head is PAGE up to its closing delimiter, so a third part can be added before --b1--
            // is written.
            String head = PAGE.substring(0, PAGE.indexOf("--b1--"));
            out.write((head + "--b1\r\nContent-Type: text/plain\r\nContent-Location: big.txt\r\n\r\n").getBytes());
            for (int i = 0; i < 11 * 1024 * 1024 / line.length + 1; i++) {
                out.write(line);
            }
            out.write("--b1--\r\n".getBytes());
        }
        assertEquals(11, big.length() / 1024 / 1024);
        // Opening the same file twice must keep only the second record. The first JSON file and
        // the first extraction folder must be gone, and the timestamps must increase.
        RecentFileModel first = awaitViewer(openWithView(Uri.fromFile(big)));
        RecentFileModel second = awaitViewer(openWithView(Uri.fromFile(big)));

        File folder = new File(second.folderPath);
        assertEquals(new HashSet<>(Arrays.asList("index.html", "site.css", "big.txt")), names(folder));
        assertEquals(new File(folder, "index.html").getAbsolutePath(), second.indexPath);
        // The final CRLF belongs to the closing delimiter, so big.txt is two bytes shorter than
        // the lines written, yet still more than one line under 11 MB.
        assertTrue(new File(folder, "big.txt").length() > 11 * 1024 * 1024 - line.length);
        File recents = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MHTRecentsDir");
        assertEquals(new HashSet<>(Arrays.asList(second.timestamp + ".json")), names(recents));
        assertTrue(first.timestamp < second.timestamp);
        assertFalse(new File(first.folderPath).exists());
    }

    @Test
    public void nameWithoutExtensionShowsNotSupportedAndItsButtonClosesIt() throws Exception {
        MRPC_FilesSelection activity = Robolectric.setupActivity(MRPC_FilesSelection.class);
        awaitScan(activity);
        // A document with no extension must be rejected before any load: the not-supported dialog
        // shows and no viewer starts.
        pick(activity, Uri.parse("content://com.example.documents/document/page"));
        AlertDialog dialog = null;
        // Only an AlertDialog that is still showing counts, so a dismissed earlier dialog is not
        // picked up.
        for (int i = 0; i < 1000 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            dialog = latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
        }
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.FileNotFoundOrFileTypeNotSupported),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Clicking the neutral button must close the dialog, and no viewer may have been started
        // for a result.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void partsAreNamedAndKeptInsideTheFolderByTheActivityAndTheExtractor() throws Exception {
        File mail = write(new File(Environment.getExternalStorageDirectory(), "Mail/rules.eml"), RULES);
        RecentFileModel record = awaitViewer(openWithView(Uri.fromFile(mail)));
        File parsed = new File(record.folderPath);
        // extracted sits beside the activity's folder under MHTDroid, so one evil.html check in
        // their shared parent covers both.
        File extracted = new File(parsed.getParentFile(), "extracted");
        extracted.mkdir();
        new MhtExtractor(mail, extracted).extract();

        Set<String> expected = new HashSet<>(Arrays.asList("index.html", "bogus.html", "logo.png"));
        for (File folder : new File[]{parsed, extracted}) {
            assertEquals(expected, names(folder));
            assertEquals("<b>html</b>", new String(Files.readAllBytes(new File(folder, "index.html").toPath())));
            assertFalse(new File(folder.getParentFile(), "evil.html").exists());
        }
    }

    @Test
    public void documentThatIsNotMultipartIsOnePart() throws Exception {
        String single = "Content-Type: text/html\r\nContent-Location: https://example.com/\r\n\r\n<p>one</p>\r\n";
        MhtPart[] parts = MhtParser.parse(new ByteArrayInputStream(single.getBytes())).toArray(new MhtPart[0]);
        assertEquals(1, parts.length);
        assertNull(parts[0].getFileName());
        assertTrue(parts[0].mimePart.isMimeType("text/html"));
    }
}
