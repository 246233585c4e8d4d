/*
 * Robolectric tests for the three activities that take a file from another app, each launched
 * through Launch.start, which resolves the intent as the manifest does and then lets the looper,
 * background tasks and started services run. Each test writes sample files into a Download folder,
 * starts an activity, then reads the imported Document from the DocumentAddedEvent that this class
 * collects over EventBus. It checks the database row, the copy in the collection and the intent
 * sent to the reader. Because last() reads only the newest event, each check relies on the launch
 * just before it having posted an add.
 */
package ru.evsatix.kiosk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.evsatix.kiosk.apv.MuPDFActivity;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.events.FileRemoveEvent;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;
import ru.evsatix.kiosk.utils.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three activities other apps start with a file, started through the manifest as those apps do. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    /**
     * Events in arrival order: the added Document itself for an add, the whole event for a
     * removal; last() casts the newest entry to Document, so it must only be called right after an
     * add.
     */
    private final List<Object> mEvents = new ArrayList<>();
    /**
     * Folder for the sample inputs, kept apart from COLLECTION_PATH so that the parent-directory
     * checks can tell a copy from its source.
     */
    private File mDir;
    private DBHelper mDb;

    /** Answers content://media/... with the DATA column of the file it names. */
    public static class Media extends ContentProvider {
        /**
         * Read on every query, whatever the URI, so it must be set before the launch that queries
         * it.
         */
        static String sPath;
        public boolean onCreate() { return true; }
        /**
         * Projection, selection and URI are all ignored: every query gets one row with a single
         * _data column holding sPath.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{sPath});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        mDir = new File(Environment.getExternalStorageDirectory(), "Download");
        mDir.mkdirs();
        // The collection folder is created here too, since the tests expect copies to land
        // directly in it.
        new File(Consts.COLLECTION_PATH).mkdirs();
        mDb = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Registered before any launch so events posted during start reach mEvents; the default
        // bus is a process-wide singleton, hence the unregister in tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(DocumentAddedEvent event) {
        // Stores the document rather than the event, so last() can cast it directly.
        mEvents.add(event.addedDocument);
    }

    @Subscribe
    public void onEvent(FileRemoveEvent event) {
        // Stored whole; the removal check casts the last entry back to FileRemoveEvent.
        mEvents.add(event);
    }

    /**
     * A typed PDF goes to EntryPointActivity, which finishes itself, copies the file into the
     * collection by default, keeps the source path in the row, and opens MuPDFActivity on the
     * copy.
     */
    @Test
    public void entryPointImportsPdfDjvuAndCbrAndOpensThePdfReader() throws Exception {
        File pdf = pdf("a.pdf");
        Activity activity = Launch.start(view(pdf, "application/pdf"));
        assertEquals(EntryPointActivity.class, activity.getClass());
        assertTrue(activity.isFinishing());
        Document d = last();
        assertTrue(d.fileExists());
        assertEquals(pdf.getPath(), mDb.getDocumentById(d.getId()).getSourceFilePath());
        assertEquals(new File(Consts.COLLECTION_PATH), d.getFile().getParentFile()); // a copy, by default
        assertEquals(MD5.calculateMD5(pdf), MD5.calculateMD5(d.getFile()));
        assertReader(activity, MuPDFActivity.class, d.getId(), Uri.fromFile(d.getFile()), "DocumentID");

        // a content://media URI naming a DjVu file, local copy off: the reader opens the file itself
        setSaveLocalCopy(false);
        File djvu = djvu();
        Media.sPath = djvu.getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        activity = Launch.start(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://media/external/file/7"), "image/vnd.djvu"));
        assertEquals(EntryPointActivity.class, activity.getClass());
        // With the local copy off, the document's file is the original DjVu, not a copy.
        assertEquals(djvu, last().getFile());
        assertReader(activity, MuPDFActivity.class, last().getId(), Uri.fromFile(djvu), "DocumentID");

        // a CBR handed to it by name is converted to a CBZ for the reader
        File cbr = cbr("a.cbr");
        // An explicit class and no MIME type, so resolution by type plays no part here.
        activity = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(cbr))
                .setClass(RuntimeEnvironment.getApplication(), EntryPointActivity.class));
        // The cache name is the document id plus .cbz, e.g. id 3 gives cbrCache/3.cbz.
        File cbz = new File(Consts.CBR_CACHE_PATH + last().getId() + ".cbz");
        assertReader(activity, MuPDFActivity.class, last().getId(), Uri.fromFile(cbz), "DocumentID");
        ZipFile zip = new ZipFile(cbz);
        // The converted archive keeps the page entry name p1.png.
        assertTrue(zip.getEntry("p1.png") != null);
        zip.close();
    }

    /**
     * The comics reader takes its id under "DocumentId", unlike MuPDF's "DocumentID", which is why
     * assertReader takes the key as an argument.
     */
    @Test
    public void comicsEntryPointImportsAComicAndOpensTheComicsReader() throws Exception {
        File cbz = cbz("b.cbz");
        Activity activity = Launch.start(view(cbz, "application/vnd.comicbook+zip"));
        assertEquals(ComicsEntryPointActivity.class, activity.getClass());
        assertTrue(activity.isFinishing());
        Document d = last();
        assertEquals(new File(Consts.COLLECTION_PATH), d.getFile().getParentFile());
        assertEquals(MD5.calculateMD5(cbz), MD5.calculateMD5(d.getFile()));
        assertReader(activity, ReaderActivity.class, d.getId(), d.getUri(), "DocumentId");

        // a file:// URI without a type is matched by its extension
        File cbr = cbr("b.cbr");
        activity = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(cbr)));
        assertEquals(ComicsEntryPointActivity.class, activity.getClass());
        // The stored name is the source file's name.
        assertEquals("b.cbr", last().getFilename());
        assertReader(activity, ReaderActivity.class, last().getId(), last().getUri(), "DocumentId");
    }

    @Test
    public void ebooxEntryPointMatchesByMd5OpensTheReaderAndHandsThePositionBack() throws Exception {
        File cbz = cbz("c.cbz");
        // Targeted by class name, so no type is needed; the same intent is launched twice.
        Intent intent = eboox().setData(Uri.fromFile(cbz));
        Activity activity = Launch.start(intent);
        Document d = mDb.getDocumentById(last().getId());
        assertEquals(MD5.calculateMD5(cbz), d.getMd5());
        assertEquals("cbz", d.getExtension());
        Intent reader = assertReader(activity, ReaderActivity.class, d.getId(), d.getUri(), "DocumentId");

        // the same file again is matched, not imported again
        int count = mDb.getAllCollectionDocuments().size();
        activity = Launch.start(intent);
        // An unchanged count shows that the second launch reused the row matched by MD5 instead of
        // adding one.
        assertEquals(count, mDb.getAllCollectionDocuments().size());
        reader = assertReader(activity, ReaderActivity.class, d.getId(), d.getUri(), "DocumentId");

        // the comics reader's result goes back to the caller
        shadowOf(activity).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("document_id", d.getId())
                .putExtra("current_page_number", 2).putExtra("max_page_number", 3));
        // Receiving the reader's result finishes the entry activity, which passes the id and both
        // page numbers on as its own result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(d.getId(), result.getLongExtra("document_id", -1));
        assertEquals(2, result.getIntExtra("current_page_number", -1));
        assertEquals(3, result.getIntExtra("max_page_number", -1));

        // by id, opened as it is; a PDF already in the collection without an MD5 is matched once it is computed
        activity = Launch.start(eboox().putExtra("ru.evsatix.kiosk.id", (int) d.getId()));
        // The id extra is sent as an int, although document ids are long.
        assertReader(activity, ReaderActivity.class, d.getId(), d.getUri(), "DocumentId");
        File pdf = pdf("c.pdf");
        Document old = FileHelper.addFileToCollection(pdf, mDb, false);
        activity = Launch.start(eboox().setData(Uri.fromFile(pdf)));
        assertEquals(MD5.calculateMD5(pdf), mDb.getDocumentById(old.getId()).getMd5());
        // The count rises by exactly one, for the row added through FileHelper above, so the
        // launch matched that row and added none.
        assertEquals(count + 1, mDb.getAllCollectionDocuments().size());
        assertReader(activity, MuPDFActivity.class, old.getId(), Uri.fromFile(pdf), "DocumentID");
    }

    @Test
    public void ebooxEntryPointAsksTheTypeOfAnUnknownFileAndOffersToRemoveAMissingOne() throws Exception {
        // ZIP content under a .dat name with a generic type, so neither the name nor the type
        // reveals the format.
        File file = cbz("a_file_with_a_long_name.dat");
        Activity activity = Launch.start(view(file, "application/octet-stream"));
        assertEquals(EntryPointForEboox.class, activity.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the end is compared, since the title text has the file name at its end.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_title)).getText().toString().endsWith(file.getName()));
        dialog.findViewById(R.id.rb_extension_cbz_zip).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the import chosen in the dialog finish before the row is read.
        Launch.settle();
        assertEquals("cbz", mDb.getDocumentById(last().getId()).getExtension());
        assertReader(activity, ReaderActivity.class, last().getId(), last().getUri(), "DocumentId");

        File gone = pdf("gone.pdf");
        Document d = FileHelper.addFileToCollection(gone, mDb, false);
        // The row stays while its file is gone, which is what brings up the not-found dialog.
        gone.delete();
        activity = Launch.start(eboox().putExtra("ru.evsatix.kiosk.id", (int) d.getId()));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_not_found_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the button before checking that the row is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mDb.getDocumentById(d.getId()));
        assertEquals(d.getId(), ((FileRemoveEvent) mEvents.get(mEvents.size() - 1)).removedDocument.getId());
        // After a removal, no reader is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // no id and no data: nothing to open; a content URI nothing answers: its type is asked
        assertTrue(Launch.start(eboox()).isFinishing());
        // No provider answers this authority, so the type dialog with the extension choices is
        // expected.
        Launch.start(eboox().setData(Uri.parse("content://nowhere/book")));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rg_extensions) != null);
        // a stored PDF without a name, whose content URI nothing names, still opens
        Document nameless = new Document(0, "", "pdf", "x.pdf", null, null, "content://nowhere/x", 1, 0,
                true, false, false, 0, -1, 0);
        // addDocument returns the new id, which is set back on the object so it can be launched by
        // id.
        nameless.setId(mDb.addDocument(nameless));
        activity = Launch.start(eboox().putExtra("ru.evsatix.kiosk.id", (int) nameless.getId()));
        // The reader gets the stored content URI as it is.
        assertReader(activity, MuPDFActivity.class, nameless.getId(), nameless.getUri(), "DocumentID");
    }

    /** Checks the next started activity: the reader, ACTION_VIEW of the document's data, its id extra. */
    private static Intent assertReader(Activity from, Class<?> reader, long id, Uri data, String idExtra) {
        // Peeked first, because getNextStartedActivity consumes the entry that also holds the
        // request code.
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(reader.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(data, intent.getData());
        assertEquals(id, intent.getLongExtra(idExtra, -1));
        // The request code is checked only for the Eboox-to-comics pair, whose result is handed
        // back to the caller.
        if (from instanceof EntryPointForEboox && reader == ReaderActivity.class) {
            assertEquals(444, forResult.requestCode);
        }
        return intent;
    }

    private Document last() {
        return (Document) mEvents.get(mEvents.size() - 1);
    }

    private static Intent view(File file, String type) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
    }

    private static Intent eboox() {
        // Names the activity explicitly under the app's package, with neither data nor type set.
        return new Intent(Intent.ACTION_VIEW).setClassName("ru.evsatix.kiosk", EntryPointForEboox.class.getName());
    }

    private static void setSaveLocalCopy(boolean copy) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("save_local_copy_of_file", copy).commit();
    }

    private File pdf(String name) throws Exception {
        File file = new File(mDir, name);
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        // A title with nanoTime makes every PDF's bytes, and so its MD5, differ; otherwise a.pdf,
        // c.pdf and gone.pdf would be identical and match each other by MD5.
        doc.getDocumentInformation().setTitle(name + System.nanoTime());
        doc.save(file);
        doc.close();
        return file;
    }

    private File djvu() throws Exception {
        File ppm = new File(mDir, "page.ppm");
        FileOutputStream out = new FileOutputStream(ppm);
        out.write("P6 8 8 255\n".getBytes());
        // The PPM header is followed by 8*8*3 = 192 zero bytes, one RGB triple per pixel of the
        // 8x8 image.
        out.write(new byte[8 * 8 * 3]);
        out.close();
        File djvu = new File(mDir, "d.djvu");
        // Runs the c44 tool from the PATH and requires exit code 0, so this test needs c44
        // installed.
        assertEquals(0, new ProcessBuilder("c44", ppm.getPath(), djvu.getPath()).start().waitFor());
        return djvu;
    }

    private File cbz(String name) throws Exception {
        File file = new File(mDir, name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("p1.png"));
        // nanoTime content gives each archive a different MD5, so separate CBZ files never match
        // each other.
        zip.write(String.valueOf(System.nanoTime()).getBytes());
        zip.close();
        return file;
    }

    private File cbr(String name) throws Exception {
        File file = new File(mDir, name);
        FileOutputStream out = new FileOutputStream(file);
        // RarMaker builds a RAR with a single entry, p1.png, holding the given bytes.
        out.write(RarMaker.make(new String[]{"p1.png"}, new byte[][]{String.valueOf(System.nanoTime()).getBytes()}));
        out.close();
        return file;
    }
}
