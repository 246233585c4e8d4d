/*
 * Keeps the reader's local SQLite store of documents, folders, bookmarks, page-level notes,
 * selection notes and per-page ink bitmaps behind one shared helper. Callers get the single
 * instance from getInstance. Each public method then opens the readable or writable database on
 * demand, runs one query or write, and turns rows into model objects through a private from-cursor
 * method for that table. Annotation tables point at documents by doc_id, while documents and
 * folders nest through parent_folder_id, where -1 is the column default. An existing database is
 * brought to the current schema by a chain of migration steps that fall through from its stored
 * version.
 */
package ru.evsatix.kiosk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.apv.models.TextNote;

/**
 * As a SQLiteOpenHelper, the framework runs onConfigure, then onCreate or onUpgrade/onDowngrade as
 * needed, then onOpen, the first time getReadableDatabase or getWritableDatabase is called.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    /**
     * Raising this number also needs a new case in onUpgrade. The last case handled is 5, which
     * takes a version-5 database to 6.
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * Holds one row per bookmarked page. The schema has no unique constraint, so addBookmark keeps
     * (doc_id, page) unique by deleting before it inserts.
     */
    private static final String SQL_CREATE_BOOKMARKS =
            "CREATE TABLE bookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "doc_id INTEGER NOT NULL, page INTEGER NOT NULL);";

    /**
     * Page-level notes, at most one per doc_id and page as long as rows are added through
     * addPageTextNote, which checks for an existing row first.
     */
    private static final String SQL_CREATE_PAGE_TEXT_NOTES =
            "CREATE TABLE page_text_note(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "filepath TEXT, doc_id INTEGER NOT NULL, page INTEGER NOT NULL, text TEXT NOT NULL);";

    /**
     * Notes on selected text. The selection rectangle is split into four REAL columns and
     * getTextNoteFromCursor rebuilds it as a RectF.
     */
    private static final String SQL_CREATE_TEXT_NOTES =
            "CREATE TABLE text_note(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "filepath TEXT, doc_id INTEGER NOT NULL, page INTEGER NOT NULL, selected_text TEXT NOT NULL, "
                    + "note TEXT NOT NULL, left REAL NOT NULL, top REAL NOT NULL, right REAL NOT NULL, "
                    + "bottom REAL NOT NULL);";

    /**
     * Booleans (is_new, has_thumbnail, digest) are stored as INTEGER and read back as true only
     * when the value is exactly 1. digest is NOT NULL, so every insert must supply it, and
     * addDocument always does.
     */
    private static final String SQL_CREATE_DOCUMENTS =
            "CREATE TABLE document(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, extension TEXT, filename TEXT, filepath TEXT, source_filepath TEXT, uri TEXT, pages INTEGER, last_session_page INTEGER, "
                    + "is_new INTEGER, has_thumbnail INTEGER, digest INTEGER NOT NULL, digest_article_id INTEGER, parent_folder_id INTEGER NOT NULL DEFAULT -1, added_at INTEGER, md5 TEXT);";

    /**
     * Holds one bitmap per document page. Bytes are written from getBytes and read back with
     * getBlob.
     */
    private static final String SQL_CREATE_INK_ANNOT_LAYER =
            "CREATE TABLE ink_annot_layer(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "doc_id INTEGER NOT NULL, filepath TEXT NOT NULL, page INTEGER NOT NULL, bmp BMP);";

    /**
     * Folders nest through parent_folder_id in the same way documents do. added_at and
     * last_modified_at fall back to 0 when no value is given.
     */
    private static final String SQL_CREATE_FOLDERS =
            "CREATE TABLE folder(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, parent_folder_id INTEGER NOT NULL DEFAULT -1, added_at INTEGER NOT NULL DEFAULT 0, last_modified_at INTEGER NO NULL DEFAULT 0);";

    private static final String SQL_DELETE_BOOKMARKS =
            "DROP TABLE IF EXISTS bookmark";

    private static final String SQL_DELETE_PAGE_TEXT_NOTES =
            "DROP TABLE IF EXISTS page_text_note";

    private static final String SQL_DELETE_TEXT_NOTES =
            "DROP TABLE IF EXISTS text_note";

    private static final String SQL_DELETE_DOCUMENTS =
            "DROP TABLE IF EXISTS document";

    private static final String SQL_DELETE_INK_ANNOT_LAYER =
            "DROP TABLE IF EXISTS ink_annot_layer";

    private static final String SQL_DELETE_FOLDERS =
            "DROP TABLE IF EXIST folder";

    /**
     * The one process-wide helper, so every caller shares the same SQLiteOpenHelper and the
     * connection it caches.
     */
    private static DBHelper sInstance;

    /**
     * synchronized so two threads arriving together cannot build two helpers. The application
     * context is stored rather than the caller's, so the singleton does not keep an Activity
     * alive.
     */
    public static synchronized DBHelper getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to get a helper. The null factory means the default
     * cursor type is used.
     */
    private DBHelper(final Context context) {
        super(context, "KioskPDFReader.db", null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        Log.d("DATABASE_LOG", "onConfigure");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet. It creates all six tables at the current
        // schema, so a fresh install never passes through onUpgrade.
        Log.d("DATABASE_LOG", "onCreate");
        db.execSQL(SQL_CREATE_BOOKMARKS);
        db.execSQL(SQL_CREATE_PAGE_TEXT_NOTES);
        db.execSQL(SQL_CREATE_TEXT_NOTES);
        db.execSQL(SQL_CREATE_DOCUMENTS);
        db.execSQL(SQL_CREATE_INK_ANNOT_LAYER);
        db.execSQL(SQL_CREATE_FOLDERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DATABASE_LOG", "onUpgrade. " + "oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // Cases fall through so that every later migration step is applied as well
        switch (oldVersion) {
            // For example, a version-2 database enters at case 2: it adds digest and
            // digest_article_id, then falls into cases 3, 4 and 5 and ends with the version-6
            // columns.
            case 1:
                db.execSQL(ALTER_DOCUMENTS_TABLE_ADD_SOURCE_FILEPATH_COLUMN);
            case 2:
                db.execSQL(ALTER_DOCUMENTS_TABLE_ADD_DIGEST_COLUMN);
                db.execSQL(ALTER_DOCUMENTS_TABLE_ADD_DIGEST_ARTICLE_ID_COLUMN);
            case 3:
                db.execSQL(ALTER_DOCUMENTS_TABLE_ADD_URI_COLUMN);
                db.execSQL(ALTER_DOCUMENTS_TABLE_ADD_PARENT_FOLDER_COLUMN);
                // The folder table first appears in this step, so databases older than version 4
                // get it here rather than from onCreate.
                db.execSQL(SQL_CREATE_FOLDERS);
            case 4:
                db.execSQL(ALTER_TEXT_NOTES_TABLE_ADD_DOC_ID_COLUMN);
                db.execSQL(ALTER_PAGE_TEXT_NOTES_TABLE_ADD_DOC_ID_COLUMN);
                db.execSQL(ALTER_DOCUMENTS_TABLE_ADD_EXTENSION_COLUMN);
            case 5:
                // Final step, from 5 to 6. The break keeps control out of default, and any version
                // without a case runs nothing.
                db.execSQL(ALTER_DOCUMENTS_TABLE_ADD_MD5_COLUMN);
            break;
            default:
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Throwing here makes opening fail outright when an older build meets a newer schema,
        // instead of running against columns it does not know about.
        throw new SQLiteException("Can't downgrade database from version " + oldVersion
                + " to " + newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.d("DATABASE_LOG", "onOpen");
    }

    /**
     * Returns bookmarks in the cursor's row order. The list is empty when there are none, and if
     * mapping throws, the exception is logged and swallowed and the rows read so far are returned.
     */
    public ArrayList<Bookmark> getBookmarks(long docId) {
        ArrayList<Bookmark> list = new ArrayList<>();

        String[] selectionArgs = { String.valueOf(docId) };
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM bookmark WHERE doc_id=?", selectionArgs);

        try {
            if (cursor.moveToFirst()) {
                do {
                    list.add(getBookmarkFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get bookmarks from database");
        } finally {
            // The close happens in finally, so the cursor is released even when a row fails to map
            // partway through the loop.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    private Bookmark getBookmarkFromCursor(Cursor cursor) {
        // Each column is looked up by name, so the column order that SELECT * returns does not
        // matter.
        return new Bookmark(cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("doc_id")), cursor.getInt(cursor.getColumnIndex("page")));
    }

    public void deleteBookmark(long docId, int page) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row for this document and page, not just the first one.
        db.delete("bookmark", "doc_id=? AND page=?", new String[] {String.valueOf(docId), String.valueOf(page)});
    }

    public void deleteBookmark(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("bookmark", "_id=?", new String[] {String.valueOf(id)});
    }

    public void addBookmark(Bookmark b) {
        // Delete-then-insert keeps one row per page. b's own id is ignored: AUTOINCREMENT assigns
        // a new _id, and the value insert returns is discarded.
        deleteBookmark(b.getDocId(), b.getPage());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("doc_id", b.getDocId());
        cv.put("page", b.getPage());

        db.insert("bookmark", null, cv);
    }

    private String nameToMD5(String name) {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return "";
        }

        name = name + ":" + new File(name).length();
        digest.update(name.getBytes());

        byte[] messageDigest = digest.digest();
        StringBuffer hexString = new StringBuffer();

        for (int i=0; i<messageDigest.length; i++) {
            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        }

        return hexString.toString();
    }

    /**
     * If a note already exists for this doc_id and page, nothing is written and the old text
     * stays. Changing the text goes through updatePageTextNote.
     */
    public void addPageTextNote(PageTextNote note) {
        SQLiteDatabase db = this.getWritableDatabase();

        PageTextNote existingNote = getPageTextNoteForPage(note.getDocId(), note.getPage());
        if (existingNote == null) {
            ContentValues cv = new ContentValues();
            // A null filepath is stored as an empty string, so a later lookup by "" returns these
            // rows.
            cv.put("filepath", note.getFilepath() != null
                    ? note.getFilepath() : "");
            cv.put("doc_id", note.getDocId());
            cv.put("page", note.getPage());
            cv.put("text", note.getText());

            db.insert("page_text_note", null, cv);
        }
    }

    private PageTextNote getPageTextNoteFromCursor(Cursor cursor) {
        // The filepath column is not read back, so the note built here carries only id, doc_id,
        // page and text.
        return new PageTextNote(cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("doc_id")),
                cursor.getInt(cursor.getColumnIndex("page")),
                cursor.getString(cursor.getColumnIndex("text")));
    }

    public List<PageTextNote> getPageTextNoteForFile(String filepath) {
        List<PageTextNote> result = new ArrayList<>();

        // A null or blank path returns an empty list without querying the database at all.
        if (filepath == null || filepath.trim().isEmpty()) {
            return result;
        }

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM page_text_note WHERE filepath=?",
                new String[] { filepath });

        try {
            if (cursor.moveToFirst()) {
                do {
                    result.add(getPageTextNoteFromCursor(cursor));
                    Log.d("NOTE note", getPageTextNoteFromCursor(cursor).toString());
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same loop as the filepath overload but matched on doc_id. Rows that were migrated with
     * doc_id -1 match only when -1 is passed.
     */
    public List<PageTextNote> getPageTextNoteForFile(long docId) {
        List<PageTextNote> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM page_text_note WHERE doc_id=?",
                new String[] { String.valueOf(docId) });

        try {
            if (cursor.moveToFirst()) {
                do {
                    result.add(getPageTextNoteFromCursor(cursor));
                    Log.d("NOTE note", getPageTextNoteFromCursor(cursor).toString());
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the first matching row, or null when there is none; addPageTextNote relies on this
     * null to decide whether to insert.
     */
    public PageTextNote getPageTextNoteForPage(long docId, int page) {
        PageTextNote result = null;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM page_text_note WHERE doc_id=? AND page=?",
                new String[] { String.valueOf(docId), String.valueOf(page) });

        if (cursor.moveToFirst()) {
            result = getPageTextNoteFromCursor(cursor);
        }
        cursor.close();

        return result;
    }

    /**
     * Only doc_id and text are rewritten; page and filepath keep their stored values. An unknown
     * id updates zero rows, and nothing is reported back.
     */
    public void updatePageTextNote(int id, PageTextNote newNote) {
        ContentValues cv = new ContentValues();
        cv.put("doc_id", newNote.getDocId());
        cv.put("text", newNote.getText());
        getWritableDatabase().update("page_text_note", cv, "_id = ?", new String[] {String.valueOf(id)});
    }

    public void deletePageTextNote(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("page_text_note", "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Removes every page note for this document and page.
     */
    public void deletePageTextNote(long docId, int page) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("page_text_note", "doc_id = ? AND page = ?",
                new String[] {String.valueOf(docId), String.valueOf(page)});
    }

    /**
     * Unlike page notes, there is no check for existing rows, so one page can hold any number of
     * selection notes.
     */
    public void addTextNote(TextNote note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("filepath", note.getFilepath() != null
                ? note.getFilepath() : "");
        cv.put("doc_id", note.getDocId());
        cv.put("page", note.getPage());
        cv.put("selected_text", note.getSelectedText());
        cv.put("note", note.getText());
        cv.put("left", note.getRectF().left);
        cv.put("top", note.getRectF().top);
        cv.put("right", note.getRectF().right);
        cv.put("bottom", note.getRectF().bottom);

        db.insert("text_note", null, cv);
    }

    private TextNote getTextNoteFromCursor(Cursor cursor) {
        // The four floats are passed to RectF in the order left, top, right, bottom, which mirrors
        // how addTextNote split them.
        float left = cursor.getFloat(cursor.getColumnIndex("left"));
        float top = cursor.getFloat(cursor.getColumnIndex("top"));
        float right = cursor.getFloat(cursor.getColumnIndex("right"));
        float bottom = cursor.getFloat(cursor.getColumnIndex("bottom"));

        return new TextNote(cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("doc_id")),
                cursor.getInt(cursor.getColumnIndex("page")),
                cursor.getString(cursor.getColumnIndex("selected_text")),
                cursor.getString(cursor.getColumnIndex("note")),
                new RectF(left, top, right, bottom));
    }

    /**
     * Unlike getPageTextNoteForFile, there is no blank-path guard here. Passing "" matches notes
     * that were added with a null filepath, because addTextNote stores null as "".
     */
    public List<TextNote> getTextNoteForFile(String filepath) {
        List<TextNote> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM text_note WHERE filepath=?",
                new String[] { filepath });

        try {
            if (cursor.moveToFirst()) {
                do {
                    result.add(getTextNoteFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    public List<TextNote> getTextNoteForFile(long docId) {
        List<TextNote> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM text_note WHERE doc_id=?",
                new String[] { String.valueOf(docId) });

        try {
            if (cursor.moveToFirst()) {
                do {
                    result.add(getTextNoteFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns every selection note on one page, in row order. The list is empty when there are
     * none or when mapping fails.
     */
    public List<TextNote> getTextNoteForPage(long docId, int page) {
        List<TextNote> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM text_note WHERE doc_id=? AND page=?",
                new String[] { String.valueOf(docId), String.valueOf(page) });

        try {
            if (cursor.moveToFirst()) {
                do {
                    result.add(getTextNoteFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Only doc_id and the note text change; selected_text, page and the rectangle keep their
     * stored values.
     */
    public void updateTextNote(int id, TextNote newNote) {
        ContentValues cv = new ContentValues();
        cv.put("doc_id", newNote.getDocId());
        cv.put("note", newNote.getText());
        getWritableDatabase().update("text_note", cv, "_id = ?", new String[] {String.valueOf(id)});
    }

    public void deleteTextNote(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("text_note", "_id = ?", new String[] {String.valueOf(id)});
    }

    private Document getDocumentFromCursor(Cursor cursor) {
        // Column values are passed in the order the Document constructor expects. The three flags
        // become true only when the stored value equals 1.
        Document document = new Document(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("extension")),
                cursor.getString(cursor.getColumnIndex("filename")),
                cursor.getString(cursor.getColumnIndex("filepath")),
                cursor.getString(cursor.getColumnIndex("source_filepath")),
                cursor.getString(cursor.getColumnIndex("uri")),
                cursor.getInt(cursor.getColumnIndex("pages")),
                cursor.getInt(cursor.getColumnIndex("last_session_page")),
                cursor.getInt(cursor.getColumnIndex("is_new")) == 1,
                cursor.getInt(cursor.getColumnIndex("has_thumbnail")) == 1,
                cursor.getInt(cursor.getColumnIndex("digest")) == 1,
                cursor.getInt(cursor.getColumnIndex("digest_article_id")),
                cursor.getLong(cursor.getColumnIndex("parent_folder_id")),
                cursor.getLong(cursor.getColumnIndex("added_at"))
        );
        // md5 is set after construction because the constructor takes no md5 argument.
        document.setMd5(cursor.getString(cursor.getColumnIndex("md5")));

        return document;
    }

    /**
     * md5 is not written here, so a new row has md5 NULL until updateDocument stores it. getUri()
     * is dereferenced, so the document must carry a Uri. Returns the new row id, or -1 if the
     * insert fails.
     */
    public long addDocument(Document document) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name", document.getName());
        cv.put("extension", document.getExtension());
        // Null filename and filepath are stored as empty strings rather than NULL.
        cv.put("filename", document.getFilename() != null
                ? document.getFilename() : "");
        cv.put("filepath", document.getFilepath() != null
                ? document.getFilepath() : "");
        cv.put("source_filepath", document.getSourceFilePath());
        cv.put("uri", document.getUri().toString());

        cv.put("pages", document.getPages());
        cv.put("last_session_page", document.getLastSessionPage());
        cv.put("is_new", (document.isNew() ? 1 : 0));
        cv.put("has_thumbnail", (document.hasThumbnail() ? 1 : 0));
        cv.put("digest", (document.isDigest() ? 1 : 0));
        cv.put("digest_article_id", document.getDigestArticleId());
        cv.put("parent_folder_id", document.getParentFolderId());
        cv.put("added_at", document.getAddedAt());

        return db.insert("document", null, cv);
    }

    /**
     * Removes only the document row. Bookmarks, notes and ink layers keyed by its id stay unless
     * clearDocument is called for that document.
     */
    public void deleteDocument(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("document", "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Returns null when no row has this id.
     */
    public Document getDocumentById(long id) {
        Document document = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("document", null,
                "_id = ?",
                new String[] { String.valueOf(id) },
                null,
                null,
                null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            document = getDocumentFromCursor(cursor);
        }
        cursor.close();

        return document;
    }

    /**
     * The id is bound as text against an INTEGER column; SQLite applies numeric affinity to the
     * bound value, so "42" matches a stored 42. If several rows match, only the first is returned.
     */
    public Document getDocumentByDigestArticleId(String digestArticleId) {
        Document document = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("document", null,
                "digest_article_id = ?",
                new String[] { digestArticleId },
                null,
                null,
                null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            document = getDocumentFromCursor(cursor);
        }
        cursor.close();

        return document;
    }

    /**
     * "Collection" documents are those with digest = 0, taken from every folder.
     */
    public List<Document> getAllCollectionDocuments() {
        List<Document> docList = new ArrayList<>();
        String selectQuery = "SELECT * FROM document WHERE digest = 0;";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Document doc = getDocumentFromCursor(cursor);
                docList.add(doc);

            } while(cursor.moveToNext());
        }
        cursor.close();

        return docList;
    }

    /**
     * Passing -1 returns root-level documents, because -1 is the default parent for documents with
     * no folder. Digest documents are left out.
     */
    public List<CollectionItem> getCollectionDocumentsByParentFolderId(long parentFolderId) {
        List<CollectionItem> docList = new ArrayList<>();
        String selectQuery = "SELECT * FROM document WHERE "
                + "digest = 0 AND parent_folder_id = " + parentFolderId + ";";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Document doc = getDocumentFromCursor(cursor);
                docList.add(doc);

            } while(cursor.moveToNext());
        }
        cursor.close();

        return docList;
    }

    /**
     * Includes both collection and digest documents; the two documentAlreadyInCollection methods
     * scan this whole list.
     */
    public List<Document> getAllDocuments() {
        List<Document> docList = new ArrayList<>();
        String selectQuery = "SELECT * FROM document";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Document doc = getDocumentFromCursor(cursor);
                docList.add(doc);

            } while(cursor.moveToNext());
        }
        cursor.close();

        return docList;
    }

    /**
     * Touches only last_session_page, leaving the other columns alone. Returns the number of rows
     * changed, which is 0 for an unknown id.
     */
    public int setLastSessionPageForDocument(long id, int page) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("last_session_page", page);

        return db.update(
                "document",
                values,
                "_id = ?",
                new String[] { String.valueOf(id) });
    }


    /**
     * Rewrites every column for the row with document.getId(), including md5, which addDocument
     * leaves unset. Returns the count of rows changed.
     */
    public int updateDocument(Document document) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(document.getId())};

        ContentValues cv = new ContentValues();

        cv.put("name", document.getName());
        cv.put("extension", document.getExtension());
        cv.put("filename", document.getFilename() != null
                ? document.getFilename() : "");
        cv.put("filepath", document.getFilepath() != null
                ? document.getFilepath() : "");
        cv.put("source_filepath", document.getSourceFilePath());
        cv.put("uri", document.getUri().toString());

        cv.put("pages", document.getPages());
        cv.put("last_session_page", document.getLastSessionPage());
        cv.put("is_new", (document.isNew() ? 1 : 0));
        cv.put("has_thumbnail", (document.hasThumbnail() ? 1 : 0));
        cv.put("digest", (document.isDigest() ? 1 : 0));
        cv.put("digest_article_id", document.getDigestArticleId());
        cv.put("parent_folder_id", document.getParentFolderId());
        cv.put("added_at", document.getAddedAt());
        cv.put("md5", document.getMd5());

        return db.update("document", cv, whereClause, whereArgs);
    }

    private InkAnnotLayer getInkAnnotLayerFromCursor(Cursor cursor) {
        // The constructor takes page before doc_id. filepath is not read back from the row.
        return new InkAnnotLayer(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getInt(cursor.getColumnIndex("page")),
                cursor.getLong(cursor.getColumnIndex("doc_id")),
                cursor.getBlob(cursor.getColumnIndex("bmp")));
    }

    /**
     * Works as an upsert keyed on doc_id and page. A stored layer gets the new bytes and is
     * rewritten under its own _id; otherwise a new row is inserted and its id is returned.
     */
    public long addInkAnnotLayer(InkAnnotLayer newIal) {
        long id;

        Log.d("INKINK ADD", newIal.toString());

        InkAnnotLayer existingLayer = getInkAnnotLayer(newIal.getDocId(), newIal.getPage());

        if (existingLayer != null) {
            existingLayer.setBytes(newIal.getBytes());

            updateInkAnnotLayer(existingLayer);

            id = newIal.getId();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("doc_id", newIal.getDocId());
            cv.put("filepath", newIal.getFilepath() != null
                    ? newIal.getFilepath() : "");
            cv.put("page", newIal.getPage());
            cv.put("bmp", newIal.getBytes());

            id = db.insert("ink_annot_layer", null, cv);
        }

        return id;
    }

    /**
     * Returns the first row for this document and page, or null when there is none.
     */
    public InkAnnotLayer getInkAnnotLayer(long docId, int page) {
        InkAnnotLayer ial = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("ink_annot_layer", null,
                "doc_id = ? AND page = ?",
                new String[] { String.valueOf(docId), String.valueOf(page) },
                null,
                null,
                null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            ial = getInkAnnotLayerFromCursor(cursor);
        }
        cursor.close();

        return ial;
    }

    /**
     * Keyed by page number. If two rows share a page, the later row in cursor order replaces the
     * earlier one in the map.
     */
    public HashMap<Integer, InkAnnotLayer> getInkAnnotLayersForDoc(long docId) {
        HashMap<Integer, InkAnnotLayer> result = new HashMap<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM ink_annot_layer WHERE doc_id=?",
                new String[] { String.valueOf(docId) });

        try {
            if (cursor.moveToFirst()) {
                do {
                    InkAnnotLayer ial = getInkAnnotLayerFromCursor(cursor);

                    result.put(ial.getPage(), ial);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    public void delInkAnnotLayer(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ink_annot_layer", "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Rewrites doc_id, page, filepath and bytes for the row with ial.getId(). Returns the number
     * of rows changed.
     */
    public int updateInkAnnotLayer(InkAnnotLayer ial) {
        Log.d("INKINK UPD", ial.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { String.valueOf(ial.getId()) };

        ContentValues cv = new ContentValues();

        cv.put("doc_id", ial.getDocId());
        cv.put("page", ial.getPage());
        cv.put("filepath", ial.getFilepath() != null
                ? ial.getFilepath() : "");
        cv.put("bmp", ial.getBytes());

        return db.update("ink_annot_layer", cv, whereClause, whereArgs);
    }

    /**
     * Deletes this document's rows from all four annotation tables. The document row and its
     * folder are left as they are, and no order is needed because no foreign keys link the tables.
     */
    public void clearDocument(Document document) {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] whereArgs = new String[] { String.valueOf(document.getId()) };

        db.delete("bookmark", "doc_id=?", whereArgs);
        db.delete("ink_annot_layer", "doc_id=?", whereArgs);
        db.delete("text_note", "doc_id=?", whereArgs);
        db.delete("page_text_note", "doc_id=?", whereArgs);
    }

    /**
     * Loads every document and compares with File.equals, which compares path strings, so the same
     * file reached through a different path string does not match. The loop keeps scanning after a
     * match.
     */
    public boolean documentAlreadyInCollection(File file) {
        boolean result = false;
        List<Document> documents = getAllDocuments();

        for (Document d : documents) {
            if (file.equals(d.getFile())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Uri.equals compares the encoded string forms, and digest documents are checked as well
     * because getAllDocuments includes them.
     */
    public boolean documentAlreadyInCollection(Uri uri) {
        boolean result = false;
        List<Document> documents = getAllDocuments();

        for (Document d : documents) {
            if (uri.equals(d.getUri())) {
                result = true;
            }
        }

        return result;
    }

    private Folder getFolderFromCursor(Cursor cursor) {
        // Maps a folder row. Child items are not filled here; getFoldersByParentFolderId attaches
        // them afterwards.
        return new Folder(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getLong(cursor.getColumnIndex("parent_folder_id")),
                cursor.getLong(cursor.getColumnIndex("added_at")),
                cursor.getLong(cursor.getColumnIndex("last_modified_at"))

        );
    }

    /**
     * Returns the new folder's row id, or -1 if the insert fails.
     */
    public long addFolder(Folder folder) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name", folder.getName());
        cv.put("parent_folder_id", folder.getParentFolderId());
        cv.put("added_at", folder.getAddedAt());
        cv.put("last_modified_at", folder.getLastModifiedAt());

        return db.insert("folder", null, cv);
    }

    /**
     * Only the folder row is removed. Child folders and documents keep a parent_folder_id that now
     * points at no folder.
     */
    public void deleteFolder(Folder folder) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("folder", "_id = ?", new String[] {String.valueOf(folder.getId())});
    }

    /**
     * Returns null when no folder has this id.
     */
    public Folder getFolderById(long id) {
        Folder folder = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("folder", null,
                "_id = ?",
                new String[] { String.valueOf(id) },
                null,
                null,
                null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            folder = getFolderFromCursor(cursor);
        }
        cursor.close();

        return folder;
    }

    /**
     * A flat list of every folder, with no child items attached.
     */
    public List<Folder> getAllFolders() {
        List<Folder> folderList = new ArrayList<>();
        String selectQuery = "SELECT * FROM folder";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Folder folder = getFolderFromCursor(cursor);
                folderList.add(folder);

            } while(cursor.moveToNext());
        }
        cursor.close();

        return folderList;
    }

    /**
     * Returns only the direct child folders. Each one then gets a further query that attaches its
     * non-digest documents, so n folders cost n+1 queries, and subfolders inside them are not
     * attached.
     */
    public List<Folder> getFoldersByParentFolderId(long parentFolderId) {
        List<Folder> folderList = new ArrayList<>();
        String selectQuery = "SELECT * FROM folder WHERE "
                + "parent_folder_id = " + parentFolderId + ";";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Folder folder = getFolderFromCursor(cursor);
                folderList.add(folder);

            } while(cursor.moveToNext());
        }
        cursor.close();

        for (Folder f : folderList) {
            f.setChildItems(getCollectionDocumentsByParentFolderId(f.getId()));
        }

        return folderList;
    }

    /**
     * Rewrites name, parent, and both timestamps for the row with folder.getId(). Returns the
     * number of rows changed.
     */
    public int updateFolder(Folder folder) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(folder.getId())};

        ContentValues cv = new ContentValues();

        cv.put("name", folder.getName());
        cv.put("parent_folder_id", folder.getParentFolderId());
        cv.put("added_at", folder.getAddedAt());
        cv.put("last_modified_at", folder.getLastModifiedAt());

        return db.update("folder", cv, whereClause, whereArgs);
    }

    /**
     * Migration statements used by onUpgrade, each adding one column. SQLite's ADD COLUMN needs a
     * default for any NOT NULL column, which is why those carry one: existing documents get digest
     * 0 and parent -1, the root.
     */
    private static final String ALTER_DOCUMENTS_TABLE_ADD_SOURCE_FILEPATH_COLUMN =
            "ALTER TABLE document ADD COLUMN source_filepath TEXT;";
    private static final String ALTER_DOCUMENTS_TABLE_ADD_DIGEST_COLUMN =
            "ALTER TABLE document ADD COLUMN digest INTEGER NOT NULL DEFAULT 0;";
    private static final String ALTER_DOCUMENTS_TABLE_ADD_DIGEST_ARTICLE_ID_COLUMN =
            "ALTER TABLE document ADD COLUMN digest_article_id INTEGER;";
    private static final String ALTER_DOCUMENTS_TABLE_ADD_PARENT_FOLDER_COLUMN =
            "ALTER TABLE document ADD COLUMN parent_folder_id INTEGER NOT NULL DEFAULT -1;";
    private static final String ALTER_DOCUMENTS_TABLE_ADD_URI_COLUMN =
            "ALTER TABLE document ADD COLUMN uri TEXT;";

    /**
     * Notes that existed before this step get doc_id -1. They match no real document id, so only
     * the filepath lookups still find them.
     */
    private static final String ALTER_TEXT_NOTES_TABLE_ADD_DOC_ID_COLUMN =
            "ALTER TABLE text_note ADD COLUMN doc_id INTEGER NOT NULL DEFAULT -1;";
    private static final String ALTER_PAGE_TEXT_NOTES_TABLE_ADD_DOC_ID_COLUMN =
            "ALTER TABLE page_text_note ADD COLUMN doc_id INTEGER NOT NULL DEFAULT -1;";
    private static final String ALTER_DOCUMENTS_TABLE_ADD_EXTENSION_COLUMN =
            "ALTER TABLE document ADD COLUMN extension TEXT;";
    /**
     * Added in the 5-to-6 step. Old rows start with md5 NULL, as new rows from addDocument also
     * do.
     */
    private static final String ALTER_DOCUMENTS_TABLE_ADD_MD5_COLUMN =
            "ALTER TABLE document ADD COLUMN md5 TEXT;";

}
