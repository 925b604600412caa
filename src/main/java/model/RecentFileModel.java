/*
 * Serializable lets the record travel as an Intent extra. Gson writes its public fields by name,
 * so renaming a field leaves that field unset when older JSON is read.
 */
package model;

import java.io.Serializable;

/**
 * The record of one opened document: where its copy and extracted parts are. It is saved as JSON
 * in the recent files folder and handed to the viewer as the "recentFileModel" extra.
 */
public class RecentFileModel implements Serializable {
    public String uriString;
    public String folderPath;
    public String fileName;
    public long timestamp;
    public String filePath;
    public boolean hasError;
    public String indexPath;
    public String message;
}
