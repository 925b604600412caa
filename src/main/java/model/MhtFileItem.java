/*
 * A plain holder with no logic; the adapter shows fileName and details, and a tap opens file.
 */
package model;

import java.io.File;
import java.util.Date;

/** One saved page found on storage, as the file list shows it. */
public class MhtFileItem {
    public File file;
    public String fileName;
    public String fileSize;
    public String details;
    public Date lastModified;
}
