/*
 * Tests FileHelper's ways into the collection. A local file is either copied into the collection
 * or kept where it is. A content URI is copied under the display name its provider reports. A cbr
 * is converted to a cbz, and a damaged one gives null. OneFileProvider serves one file to the
 * content resolver. write() and rar() make the input files.
 */
package ru.evsatix.kiosk.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.evsatix.kiosk.RarMaker;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.parsers.ZipParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    private final DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void addFileCopiesIntoTheCollectionOrKeepsTheFile() throws IOException {
        // A small file in the app's files folder.
        File book = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Kept.pdf"), "%PDF kept");

        // With true, the copy lands under COLLECTION_PATH with the same length and remembers the
        // original path as its source.
        Document copied = FileHelper.addFileToCollection(book, db, true);
        assertTrue(copied.getFilepath().startsWith(Consts.COLLECTION_PATH));
        assertEquals(book.length(), new File(copied.getFilepath()).length());
        assertEquals(book.getPath(), copied.getSourceFilePath());

        // With false, the document points at the original file; the extra 5L is stored as its
        // parent folder id.
        Document kept = FileHelper.addFileToCollection(book, db, false, 5L);
        assertEquals(book.getPath(), kept.getFilepath());
        assertEquals(5L, db.getDocumentById(kept.getId()).getParentFolderId());
    }

    @Test
    public void addUriCopiesAContentUriUnderItsDisplayName() throws IOException {
        final File book = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "x"), "%PDF shared");
        // Registers the provider under the authority "test.files" so the content URI below
        // resolves to it.
        Robolectric.buildContentProvider(OneFileProvider.class).create("test.files");
        // Static, so the provider instance reads the file when openFile is called; it is only
        // needed by then.
        OneFileProvider.sFile = book;

        // The "42" in the path is ignored by the provider, since every query and open returns the
        // same row and file.
        Document d = FileHelper.addUriToCollection(Uri.parse("content://test.files/42"),
                RuntimeEnvironment.getApplication().getContentResolver(), db, false);

        assertTrue(d.getFilepath().startsWith(Consts.COLLECTION_PATH));
        // The copy is named with "_" followed by the provider's display name, and the stored name
        // drops ".pdf".
        assertTrue(d.getFilepath().endsWith("_Shared book.pdf"));
        assertEquals("Shared book", db.getDocumentById(d.getId()).getName());
        assertEquals(book.length(), new File(d.getFilepath()).length());
    }

    @Test
    public void cbrToCbzKeepsThePagesOfASubfolder() throws Exception {
        // The conversion's second argument is a path inside CBR_CACHE_PATH, so the folder is
        // created first.
        new File(Consts.CBR_CACHE_PATH).mkdirs();
        byte[] bad = RarMaker.make(new String[]{"x.png"}, new byte[][]{"x".getBytes("UTF-8")});
        bad[bad.length - 8] ^= 1; // the page's last byte: its CRC no longer matches
        // Converting the damaged archive gives null instead of a cbz.
        assertNull(FileHelper.cbrToCbz(rar("bad.cbr", bad), Consts.CBR_CACHE_PATH + "bad.cbr"));

        // One page at the root, a folder entry, and one page inside that folder.
        File cbr = rar("sub.cbr", RarMaker.make(new String[]{"p1.png", "sub/", "sub/p2.png"},
                new byte[][]{"one".getBytes("UTF-8"), null, "two".getBytes("UTF-8")}));
        ZipParser cbz = new ZipParser();
        // The converted file is read back with ZipParser directly.
        cbz.parse(FileHelper.cbrToCbz(cbr, Consts.CBR_CACHE_PATH + "sub.cbr"));
        assertEquals(2, cbz.numPages()); // and none of the failed one
        // Page 1 starts with 't' from "two", so the subfolder page survives and sorts after
        // p1.png.
        assertEquals('t', cbz.getPage(1).read());
    }

    private static File rar(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    static File write(File file, String content) throws IOException {
        // Creates missing parent folders, so callers may name a file in a folder that does not
        // exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Another app's provider sharing one file named "Shared book.pdf". */
    public static class OneFileProvider extends ContentProvider {
        static File sFile;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection is ignored; the single row always carries DISPLAY_NAME.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Shared book.pdf"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the shared file read-only whatever the URI and mode.
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        /**
         * Insert, delete and update change nothing; the tests only read through this provider.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
