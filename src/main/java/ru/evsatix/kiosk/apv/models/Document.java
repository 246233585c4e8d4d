/*
 * Models one document in a folder: its name, parent folder id and time added go to the
 * CollectionItem base, and this class holds its paths, reading state (page count, last page read,
 * new and thumbnail flags) and bookmark and note lists. It tracks two paths, filepath for the
 * working copy and sourceFilePath for where the document came from. hasLocalCopy compares the two,
 * isCbr builds on that, and fileExists uses isCbr to pick which path to check on disk.
 */
package ru.evsatix.kiosk.apv.models;

import android.net.Uri;

import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.utils.CollectionItem;

public class Document extends CollectionItem {
    private long _id;
    private String extension;
    private String filename;
    private String filepath;
    private String sourceFilePath;
    private Uri uri;
    private int pages;
    private int lastSessionPage;
    private File file;
    private boolean isNew;
    private boolean hasThumbnail;
    private boolean digest;
    private long digestArticleId;
    private String md5;
    public List<TextNote> textNotes;

    public List<Bookmark> bookmarks;
    public List<Note> notes;

    /**
     * Rebuilds a document from stored values; the uri string is parsed and a File is made from
     * filepath, each left null when its input is null. sourceFilePath is kept as given, while md5
     * and textNotes stay unset.
     */
    public Document(long _id, String name, String extension, String filename,
                    String filepath, String sourceFilePath, String uri, int pages,
                    int lastSessionPage, boolean isNew, boolean hasThumbnail,
                    boolean digest, long digestArticleId, long parentFolderId, long addedAt) {
        super(name, parentFolderId, addedAt);
        this._id = _id;
        this.extension = extension;
        this.filename = filename;
        this.filepath = filepath;
        this.sourceFilePath = sourceFilePath;
        this.uri = uri != null ? Uri.parse(uri) : null;
        this.pages = pages;
        this.lastSessionPage = lastSessionPage;
        this.isNew = isNew;
        this.file = filepath != null ? new File(filepath) : null;
        this.hasThumbnail = hasThumbnail;
        this.digest = digest;
        this.digestArticleId = digestArticleId;
        this.bookmarks = new ArrayList<>();
        this.notes = new ArrayList<>();
    }

    /**
     * Creates a new document for a file being added, with the name stripped of its extension (for
     * example "report.pdf" becomes "report") and the added time taken from the current clock in
     * milliseconds. destination may be null, in which case filepath and file are null too.
     */
    public Document(File destination, Uri uri, String name, long folderId) {
        // Guava's getNameWithoutExtension drops only the last dot and what follows it.
        super(Files.getNameWithoutExtension(name), folderId, new Date().getTime());
        this.filename = name;
        this.extension = "";
        this.filepath = destination != null ? destination.getPath() : null;
        this.pages = 1;
        this.uri = uri;
        this.lastSessionPage = 0;
        this.file = destination;
        this.isNew = true;
        this.hasThumbnail = false;
        this.digest = false;
        this.bookmarks = new ArrayList<>();
        this.notes = new ArrayList<>();
    }

    /**
     * Wraps a file already on disk with no parent folder (-1) and a file: Uri pointing at it; file
     * must be non-null, since its name and path are read at once.
     */
    public Document(File file) {
        super(Files.getNameWithoutExtension(file.getName()),
                -1,
                new Date().getTime());
        this.extension = "";
        this.filename = file.getName();
        this.filepath = file.getPath();
        this.pages = 1;
        this.uri = Uri.fromFile(file);
        this.lastSessionPage = 0;
        this.file = file;
        this.isNew = true;
        this.hasThumbnail = false;
        this.digest = false;
        this.bookmarks = new ArrayList<>();
        this.notes = new ArrayList<>();
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    /**
     * Only the path string changes; the File returned by getFile is kept as it was.
     */
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    /**
     * Also renames the document after the source file, e.g. "/a/b/comic.cbr" gives the name
     * "comic". sourceFilePath must be non-null, because new File(null) throws
     * NullPointerException.
     */
    public void setSourceFilePath(String sourceFilePath) {
        String filename = Files.getNameWithoutExtension(new File(sourceFilePath).getName());
        setName(filename);
        this.sourceFilePath = sourceFilePath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getLastSessionPage() {
        return lastSessionPage;
    }

    public void setLastSessionPage(int lastSessionPage) {
        this.lastSessionPage = lastSessionPage;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean hasThumbnail() {
        return hasThumbnail;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    public boolean isDigest() {
        return digest;
    }

    public void setDigest(boolean digest) {
        this.digest = digest;
    }

    public long getDigestArticleId() {
        return digestArticleId;
    }

    public void setDigestArticleId(long digestArticleId) {
        this.digestArticleId = digestArticleId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * True only when there is no separate local copy and the source path or the uri ends in "cbr",
     * compared case-insensitively. For example sourceFilePath "/sd/x.CBR" with filepath null gives
     * hasLocalCopy false, so the result is true. The suffix test has no dot, so any name ending in
     * those three letters matches.
     */
    public boolean isCbr() {
        return !hasLocalCopy()
                && (sourceFilePath != null && sourceFilePath.toLowerCase().endsWith("cbr")
                    || uri != null && uri.toString().toLowerCase().endsWith("cbr"));
    }

    /**
     * A local copy exists when both paths are set and differ; identical paths mean the document is
     * read in place.
     */
    public boolean hasLocalCopy() {
        return filepath != null && sourceFilePath != null && !filepath.equals(sourceFilePath);
    }

    /**
     * Checks the source path for documents that isCbr treats as read from their source, and the
     * working filepath for all others.
     */
    public boolean fileExists() {
        return isCbr()
                ? new File(sourceFilePath).exists() : new File(filepath).exists();
    }

    /**
     * Compares the id, page counts, flags, name, filename, filepath, uri, bookmarks and notes.
     * Extension, sourceFilePath, the digest fields and md5 are not part of equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Document document = (Document) o;

        if (_id != document._id) return false;
        if (pages != document.pages) return false;
        if (lastSessionPage != document.lastSessionPage) return false;
        if (isNew != document.isNew) return false;
        if (hasThumbnail != document.hasThumbnail) return false;
        if (!getName().equals(document.getName())) return false;
        // filename is dereferenced directly, so it must be non-null on this object.
        if (!filename.equals(document.filename)) return false;
        if (filepath != null ? !filepath.equals(document.filepath) : document.filepath != null) return false;
        if (uri != null ? !uri.equals(document.uri) : document.uri != null) return false;
        if (bookmarks != null ? !bookmarks.equals(document.bookmarks) : document.bookmarks != null)
            return false;
        return notes != null ? notes.equals(document.notes) : document.notes == null;
    }

    /**
     * Uses only _id and filepath, both of which equals also compares, so equal documents get equal
     * hashes. For example, _id 5 with a null filepath gives 5, then 31 * 5 + 0 = 155.
     */
    @Override
    public int hashCode() {
        // Folds the high 32 bits of the long id into the low ones, as Long.hashCode does.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (filepath != null ? filepath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Document{" +
                "_id=" + _id +
                ", extension='" + extension + '\'' +
                ", filename='" + filename + '\'' +
                ", filepath='" + filepath + '\'' +
                ", sourceFilePath='" + sourceFilePath + '\'' +
                ", uri=" + uri +
                ", pages=" + pages +
                ", lastSessionPage=" + lastSessionPage +
                ", file=" + file +
                ", isNew=" + isNew +
                ", hasThumbnail=" + hasThumbnail +
                ", digest=" + digest +
                ", digestArticleId=" + digestArticleId +
                '}';
    }
}
