/*
 * Wraps one leaf MimePart from MhtParser. getFileName picks the name the part is saved under, with
 * null meaning that callers must choose a name, and saveTo streams the part's decoded body to a
 * path.
 */
package model;

import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimePart;

import helpers.StaticMethods;

/** One part of a saved page or mail: a page, a picture, a style sheet, an attachment. */
public class MhtPart {
    public final MimePart mimePart;

    public MhtPart(MimePart mimePart) {
        this.mimePart = mimePart;
    }

    /**
     * The part's own file name, else the last segment of its Content-Location, e.g.
     * "https://example.com/css/site.css" gives "site.css"; null when it has neither.
     */
    public String getFileName() throws MessagingException {
        String name = mimePart.getFileName();
        if (!StaticMethods.isEmpty(name)) {
            return name;
        }
        String location = mimePart.getHeader("Content-Location", null);
        return location == null ? null : Uri.parse(location.trim()).getLastPathSegment();
    }

    /** Writes the part's decoded content to the given path. */
    public void saveTo(String path) throws IOException, MessagingException {
        // getInputStream undoes the transfer encoding, so the base64 text PGI+aHRtbDwvYj4= is
        // written as <b>html</b>. Copying in 8 KB chunks keeps memory flat for large parts, and a
        // file already at path is overwritten.
        try (InputStream in = mimePart.getInputStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }
}
