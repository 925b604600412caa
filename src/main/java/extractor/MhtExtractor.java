/*
 * extract parses the document with MhtParser over a SharedFileInputStream, names each part, and
 * saves only the parts whose canonical path stays inside the folder. The folder must already
 * exist, or the first save throws. An exception from any part stops the loop and leaves the
 * earlier parts on disk.
 */
package extractor;

import java.io.File;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.util.SharedFileInputStream;

import helpers.MhtParser;
import helpers.StaticMethods;
import model.MhtPart;

/**
 * Extracts a large document (11 to 30 MB) into a folder. The parts are read from the file as they
 * are saved, so the document is never held whole in memory. Names follow the activity's parser
 * branch: a named part by its name, an unnamed octet-stream part as bogus.html, any other unnamed
 * part as index.html; a part whose name leaves the folder is not written.
 */
public class MhtExtractor {
    public File document;
    public File folder;

    public MhtExtractor(File document, File folder) {
        this.document = document;
        this.folder = folder;
    }

    public void extract() throws IOException, MessagingException {
        // The trailing separator makes the prefix check exact: for a folder /x/out, a path such as
        // /x/outside/a must not pass.
        String base = folder.getCanonicalPath() + File.separator;
        // The parts read their bytes from this stream lazily, so it stays open for the whole loop
        // and closes after the last save.
        try (SharedFileInputStream in = new SharedFileInputStream(document)) {
            for (MhtPart part : MhtParser.parse(in)) {
                String name = part.getFileName();
                if (StaticMethods.isEmpty(name)) {
                    name = part.mimePart.isMimeType("application/octet-stream") ? "bogus.html" : "index.html";
                }
                File out = new File(folder, name);
                // Canonical paths resolve .. and links, so a name such as ../evil.html falls
                // outside base and is skipped without an error.
                if (out.getCanonicalPath().startsWith(base)) {
                    part.saveTo(out.getPath());
                }
            }
        }
    }
}
