/*
 * Tests the DBHelper singleton against Robolectric's SQLite. It checks that every expected table
 * exists, that documents and folders round-trip through add, update and delete, and that a page
 * keeps a single bookmark and a single ink layer.
 */
package ru.evsatix.kiosk.utils;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void freshInstallMakesEveryTable() {
        // sqlite_master holds one row per schema object; only tables are kept.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String t : new String[]{"bookmark", "page_text_note", "text_note", "document", "ink_annot_layer", "folder"}) {
            assertTrue(t, tables.contains(t));
        }
    }

    @Test
    public void documentsAndFoldersAreAddedUpdatedAndDeleted() {
        long folderId = db.addFolder(new Folder("Shelf", -1L));
        File file = new File("/sdcard/Novel.pdf");
        // The document is created under the new folder's id.
        Document d = new Document(file, Uri.fromFile(file), file.getName(), folderId);
        d.setId(db.addDocument(d));

        // The stored name drops the ".pdf" extension of "Novel.pdf".
        assertEquals("Novel", db.getDocumentById(d.getId()).getName());
        assertEquals(1, db.getCollectionDocumentsByParentFolderId(folderId).size());

        d.setName("Renamed");
        // A parent of -1 moves the document out of the folder, so the folder's document count
        // falls to 0.
        d.setParentFolderId(-1L);
        db.updateDocument(d);
        assertEquals("Renamed", db.getDocumentById(d.getId()).getName());
        assertEquals(0, db.getCollectionDocumentsByParentFolderId(folderId).size());

        Folder folder = db.getFolderById(folderId);
        folder.setName("Shelf 2");
        db.updateFolder(folder);
        assertEquals("Shelf 2", db.getFolderById(folderId).getName());

        db.deleteDocument(d.getId());
        db.deleteFolder(folder);
        // After the deletes, both lookups by id return null rather than throwing.
        assertNull(db.getDocumentById(d.getId()));
        assertNull(db.getFolderById(folderId));
    }

    @Test
    public void aPageHasOneBookmarkAndOneInkLayer() {
        // No document row exists for this id; bookmarks and layers are stored against it directly.
        long docId = 7001;
        db.addBookmark(new Bookmark(0, docId, 3));
        // A second identical bookmark for page 3 does not add a row.
        db.addBookmark(new Bookmark(0, docId, 3));
        assertEquals(1, db.getBookmarks(docId).size());

        db.addInkAnnotLayer(new InkAnnotLayer(0, 3, docId, new byte[]{1}));
        // A second layer for the same page replaces the first: one row remains and it holds the
        // bytes {2}.
        db.addInkAnnotLayer(new InkAnnotLayer(0, 3, docId, new byte[]{2}));
        assertEquals(1, db.getInkAnnotLayersForDoc(docId).size());
        assertArrayEquals(new byte[]{2}, db.getInkAnnotLayer(docId, 3).getBytes());
    }
}
