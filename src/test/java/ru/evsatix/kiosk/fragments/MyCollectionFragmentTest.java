/*
 * Exercises the app's collection screen through its real views under Robolectric. Each test seeds
 * DBHelper rows and files on disk, then launches the app through its launcher intent. It taps
 * cards, popup menus, dialogs and the action mode, and checks both the visible card titles and the
 * database. Helpers read titles from the RecyclerView's laid-out children, find views by walking
 * view trees, and reach popup windows through WindowManagerGlobal's list of root views. Much of
 * the work is posted or runs off the main thread, so nearly every UI step is followed by settle().
 * setUp clears the EventBus default instance and both tables so that tests do not see each other's
 * state.
 */
package ru.evsatix.kiosk.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import ru.evsatix.kiosk.Launch;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.ScanDownloadsDirService;
import ru.evsatix.kiosk.apv.MainActivity;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode renders real bitmaps for the cover checks. The fixed w400dp-h720dp screen
 * decides how many cards are laid out, which in turn decides what titles() and card() can see.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class MyCollectionFragmentTest {

    /**
     * The application context, used for files, preferences, system services and the database.
     */
    private Application app;
    /**
     * A singleton shared with the app under test, so rows written here are the ones the screen
     * shows.
     */
    private DBHelper db;
    /**
     * Set by start(), or directly in cancelStopsTheScan. Every view helper reads the current
     * screen from it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Clears the EventBus cached default instance, so subscribers registered by an earlier
        // test's activities do not receive this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        db = DBHelper.getInstance(app);
        // Both tables are emptied because the singleton keeps rows between tests. Files and
        // preferences are not reset here.
        db.getWritableDatabase().delete("document", null, null);
        db.getWritableDatabase().delete("folder", null, null);
    }

    @Test
    public void addsPickedFilesIntoTheOpenFolder() throws Exception {
        Folder shelf = folder("Shelf");
        start();
        card("Shelf").performClick();
        // A PDF pick opens MuPDFActivity with the open folder's id as ParentFolderID. The CBZ
        // check below shows this pick left no card in the folder.
        pick(file("Book.pdf"));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("ru.evsatix.kiosk.apv.MuPDFActivity", reader.getComponent().getClassName());
        assertEquals(shelf.getId(), reader.getLongExtra("ParentFolderID", 0));

        // A CBZ is imported before it is opened. Its row sits in the open folder, its file lies
        // under COLLECTION_PATH, and its title keeps the extension.
        pick(file("Comic.cbz"));
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("ru.evsatix.kiosk.comics.ReaderActivity", reader.getComponent().getClassName());
        Document comic = db.getDocumentById(reader.getLongExtra("DocumentId", 0));
        assertEquals(shelf.getId(), comic.getParentFolderId());
        assertTrue(comic.getFilepath().startsWith(Consts.COLLECTION_PATH));
        assertEquals(Arrays.asList("Comic.cbz"), titles());

        // An unknown extension brings up a dialog asking for the type. Choosing the CBZ/ZIP radio
        // button stores the row with the extension cbz.
        pick(file("Mystery.bin"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_extension_cbz_zip).performClick();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("cbz", db.getDocumentById(reader.getLongExtra("DocumentId", 0)).getExtension());

        // DjVu goes to the same MuPDF reader as PDF.
        pick(file("Atlas.djvu"));
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("ru.evsatix.kiosk.apv.MuPDFActivity", reader.getComponent().getClassName());

        // a picker's content URI: a name without an extension, the type of a CBZ
        Picked.sFile = file("Gamma.cbz");
        Robolectric.setupContentProvider(Picked.class, "picked");
        activity.findViewById(R.id.floating_plus).performClick();
        // This is the same flow as pick(), but the result carries a content URI instead of a file
        // URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        settle();
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("ru.evsatix.kiosk.comics.ReaderActivity", reader.getComponent().getClassName());
    }

    /**
     * A minimal read-only provider. query answers only DISPLAY_NAME, getType derives the MIME type
     * from the extension cbz, openFile opens the static sFile read-only, and the write methods do
     * nothing.
     */
    public static class Picked extends ContentProvider {
        /**
         * It is static because Robolectric creates the provider instance itself from the class.
         */
        static File sFile;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Projection, selection and sort order are ignored, and the cursor always holds one
            // row whose name has no extension.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"Gamma"});
            return c;
        }
        /**
         * With no extension in the name, only this type can mark the content as a comic archive.
         */
        public String getType(Uri u) { return MimeTypeMap.getSingleton().getMimeTypeFromExtension("cbz"); }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void opensDocumentsFromTheirCards() throws Exception {
        // The last doc argument is the added time, so the values 1 to 5 fix each document's place
        // in the default order.
        Document pdf = doc("Paper.pdf", -1, 1);
        Document djvu = doc("Atlas.djvu", -1, 2);
        Document comic = doc("Strip.cbz", -1, 3);
        Document content = doc("Shared.cbz", -1, 4);
        // The stored URI becomes a content URI and the name keeps its extension, so this card is
        // titled "Shared.cbz".
        content.setUri(Uri.parse("content://ru.evsatix.test/Shared.cbz"));
        content.setName("Shared.cbz");
        db.updateDocument(content);
        // The resolver serves three bytes for that URI whenever it is opened, enough for the
        // import to copy.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(content.getUri(), new Supplier<InputStream>() {
            public InputStream get() {
                return new ByteArrayInputStream(new byte[] {1, 2, 3});
            }
        });
        // Registers external storage as 100 blocks, all free and available, for the copy made when
        // the content document is opened.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        Document gone = doc("Gone.pdf", -1, 5);
        // The row keeps its path, but the file behind it no longer exists.
        gone.getFile().delete();
        start();

        Intent reader = open("Paper", "apv.MuPDFActivity");
        assertEquals(pdf.getId(), reader.getLongExtra("DocumentID", 0));
        assertEquals(-1, reader.getIntExtra("go_to_page", 0));
        assertEquals(djvu.getId(), open("Atlas", "apv.MuPDFActivity").getLongExtra("DocumentID", 0));
        assertEquals(comic.getId(), open("Strip", "comics.ReaderActivity").getLongExtra("DocumentId", 0));
        assertEquals(content.getId(), open("Shared.cbz", "comics.ReaderActivity").getLongExtra("DocumentId", 0));
        // Opening a content-URI document rewrites its stored URI to a copy under COLLECTION_PATH.
        assertTrue(db.getDocumentById(content.getId()).getUri().getPath().startsWith(Consts.COLLECTION_PATH));

        // Tapping a card whose file is gone brings up a dialog. Confirming it removes both the row
        // and the card.
        card("Gone").performClick();
        settle();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getDocumentById(gone.getId()));
        assertFalse(titles().contains("Gone"));
    }

    @Test
    public void searchesEveryFolderAtTheRootAndOneFolderInside() throws Exception {
        Folder shelf = folder("Shelf");
        doc("Alpha.pdf", -1, 1);
        doc("Beta.pdf", -1, 2);
        doc("Alpine.pdf", shelf.getId(), 3);
        start();
        // The picked CBZs are newer than every seeded row, so they lead the unfiltered list with
        // their extensions in their titles.
        pick(file("Gamma.cbz"));
        pick(file("Delta.cbz"));
        SearchView search = (SearchView) activity.findViewById(R.id.search_container);
        activity.findViewById(R.id.search_bar).performClick();
        // Matching ignores case. At the root, ALP finds Alpha and the nested Alpine, with Alpine
        // first because its added time of 3 beats Alpha's 1.
        search.setQuery("ALP", true);
        settle();
        assertEquals(Arrays.asList("Alpine", "Alpha"), titles());
        // An empty query brings back the plain root list, so the nested Alpine drops out again and
        // Shelf returns.
        search.setQuery("", false);
        settle();
        assertEquals(Arrays.asList("Delta.cbz", "Gamma.cbz", "Shelf", "Beta", "Alpha"), titles());
        // A query with no match shows the empty-result view, and clearing the query hides it
        // again.
        search.setQuery("zzz", true);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_search_result).getVisibility());
        search.setQuery("", false);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_search_result).getVisibility());

        // Inside a folder the search covers only that folder, so "al" finds Alpine but not the
        // root's Alpha.
        card("Shelf").performClick();
        search.setQuery("al", true);
        settle();
        assertEquals(Arrays.asList("Alpine"), titles());
    }

    @Test
    public void sortOrderIsKeptForTheNextStartFoldersAndTheMoveDialog() throws Exception {
        // The default order is newest first by these times: Echo 5000, Delta 4000, alpha 2000,
        // Bravo 1000. Delta's documents are not shown at the root.
        Folder delta = folder("Delta", 4000);
        folder("Echo", 5000);
        doc("Bravo.pdf", -1, 1000);
        doc("alpha.pdf", -1, 2000);
        doc("zulu.pdf", delta.getId(), 3000);
        doc("yankee.pdf", delta.getId(), 500);
        start();
        assertEquals(Arrays.asList("Echo", "Delta", "alpha", "Bravo"), titles());
        activity.findViewById(R.id.choose_sorting_container).performClick();
        // The alphabetical order ignores case and mixes folders with documents. That is why alpha
        // precedes Bravo, though in plain String order 'B' (66) would come before 'a' (97).
        clickPopupItem("По алфавиту: А–Я");
        assertEquals(Arrays.asList("alpha", "Bravo", "Delta", "Echo"), titles());

        // A fresh activity keeps the chosen order, so the choice is stored beyond the activity's
        // lifetime.
        start();
        assertEquals(Arrays.asList("alpha", "Bravo", "Delta", "Echo"), titles());
        card("alpha").performLongClick();
        settle();
        actionItem("Переместить");
        // The move dialog lists its folders in the same alphabetical order.
        assertEquals(Arrays.asList("Delta", "Echo"), texts(ShadowDialog.getLatestDialog(), R.id.tv_folder_name));
        ShadowDialog.getLatestDialog().dismiss();
        // alpha is tapped again after its long click, so that the tap on Delta below opens the
        // folder instead of selecting it.
        card("alpha").findViewById(R.id.ll_action_mode_layer).performClick();
        settle();
        card("Delta").performClick();
        settle();
        // The order also holds inside a folder: yankee comes before zulu even though zulu's added
        // time is larger (3000 against 500).
        assertEquals(Arrays.asList("yankee", "zulu"), titles());
    }

    @Test
    public void createsOpensAndLeavesAFolder() throws Exception {
        doc("Paper.pdf", -1, 1);
        start();
        card("Paper").performLongClick();
        settle();
        actionItem("Создать папку");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder_name)).setText("Shelf");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Shelf", "Paper"), titles());
        // The folder created from action mode is placed at the root, with a parent id of -1.
        assertEquals(-1, db.getAllFolders().get(0).getParentFolderId());
        // Action mode is closed first, so the tap on Shelf opens the folder instead of selecting
        // it.
        activity.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        settle();

        card("Shelf").performClick();
        settle();
        ActionBar bar = ((MainActivity) activity).getSupportActionBar();
        assertEquals("Shelf", bar.getTitle());
        // Inside a folder the bar shows the folder's name and an up arrow. Home brings back the
        // root title and list.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(titles().isEmpty());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertEquals("Моя коллекция", bar.getTitle());
        assertEquals(Arrays.asList("Shelf", "Paper"), titles());
    }

    @Test
    public void movesTheSelectedDocumentsIntoAFolderMadeInTheMoveDialog() throws Exception {
        Document one = doc("One.pdf", -1, 1);
        Document two = doc("Two.pdf", -1, 2);
        doc("Three.pdf", -1, 3);
        start();
        card("One").performLongClick();
        settle();
        // Tapping the overlay adds Two to the selection that the long click on One started.
        card("Two").findViewById(R.id.ll_action_mode_layer).performClick();
        actionItem("Переместить");
        Dialog move = ShadowDialog.getLatestDialog();
        // A folder created from inside the move dialog appears in that dialog's list at once and
        // can be chosen.
        move.findViewById(R.id.iv_create_new_folder).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_folder_name)).setText("Box");
        click(create, DialogInterface.BUTTON_POSITIVE);
        chooseFolder(move, "Box");
        click(move, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Box", "Three"), titles());
        long box = db.getAllFolders().get(0).getId();
        assertEquals(box, db.getDocumentById(one.getId()).getParentFolderId());
        assertEquals(box, db.getDocumentById(two.getId()).getParentFolderId());
        // Re-sorting after the move still shows One and Two only inside Box.
        activity.findViewById(R.id.choose_sorting_container).performClick();
        clickPopupItem("По алфавиту: А–Я");
        assertEquals(Arrays.asList("Box", "Three"), titles());
        card("Box").performClick();
        settle();
        assertEquals(Arrays.asList("One", "Two"), titles());
    }

    @Test
    public void deletesADocumentTheSelectedOnesAndAFolderWithItsDocuments() throws Exception {
        Folder shelf = folder("Shelf");
        Document inside = doc("Inside.pdf", shelf.getId(), 1);
        doc("Keep.pdf", -1, 2);
        Document drop = doc("Drop.pdf", -1, 3);
        Document sel1 = doc("Sel1.pdf", -1, 4);
        Document sel2 = doc("Sel2.pdf", -1, 5);
        start();
        activity.findViewById(R.id.choose_sorting_container).performClick();
        clickPopupItem("По алфавиту: А–Я");
        // A single delete goes through the card's own menu and is confirmed in a dialog.
        cardMenu("Drop", "Удалить");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getDocumentById(drop.getId()));

        card("Sel1").performLongClick();
        settle();
        activity.findViewById(R.id.choose_sorting_container).performClick();
        clickPopupItem("По алфавиту: Я–А"); // Sel1 moves, and its selection with it
        card("Sel2").findViewById(R.id.ll_action_mode_layer).performClick();
        actionItem("Удалить");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getDocumentById(sel1.getId()));
        assertNull(db.getDocumentById(sel2.getId()));
        assertTrue("a file outside the collection stays", sel2.getFile().exists());

        // Deleting a folder also removes the rows of the documents inside it.
        cardMenu("Shelf", "Удалить");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getFolderById(shelf.getId()));
        assertNull(db.getDocumentById(inside.getId()));
        assertEquals(Arrays.asList("Keep"), titles());
        // Switching the sort order after the deletes brings none of the removed rows back.
        activity.findViewById(R.id.choose_sorting_container).performClick();
        clickPopupItem("По дате: сначала новые");
        assertEquals(Arrays.asList("Keep"), titles());
    }

    @Test
    public void renamesADocumentAndAFolder() throws Exception {
        Folder shelf = folder("Shelf");
        Document old = doc("Old.pdf", -1, 1);
        start();
        // The same card-menu rename works for both documents and folders.
        rename("Old", "New");
        rename("Shelf", "Box");
        assertEquals(Arrays.asList("Box", "New"), titles());
        assertEquals("New", db.getDocumentById(old.getId()).getName());
        assertEquals("Box", db.getFolderById(shelf.getId()).getName());
        // Search finds the stored new name regardless of case.
        activity.findViewById(R.id.search_bar).performClick();
        ((SearchView) activity.findViewById(R.id.search_container)).setQuery("new", true);
        settle();
        assertEquals(Arrays.asList("New"), titles());
    }

    @Test
    public void saveLocalCopySwitchDecidesWhetherImportsAreCopied() throws Exception {
        start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        MenuItem saveCopy = toolbar.getMenu().findItem(R.id.action_save_local_copy);
        // The switch starts checked on a fresh install, and the toolbar menu action toggles it
        // off.
        assertTrue(saveCopy.isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.action_save_local_copy, 0);
        assertFalse(saveCopy.isChecked());
        File original = file("Linked.cbz");
        // With copying off, the import only links the picked file, unlike the copied CBZ in
        // addsPickedFilesIntoTheOpenFolder, whose filepath lies under COLLECTION_PATH.
        pick(original);
        Document linked = db.getDocumentById(shadowOf(activity).getNextStartedActivity().getLongExtra("DocumentId", 0));
        assertEquals(Uri.fromFile(original), linked.getUri());
        assertEquals("", linked.getFilepath());
    }

    @Test
    public void firstStartCopiesTheBooksFoundInDownloadsOnce() throws Exception {
        // Only Found.pdf and Strip.CBZ count as books; notes.txt is skipped, and the upper-case
        // CBZ shows that matching ignores case.
        File downloads = downloads("Found.pdf", "Strip.CBZ", "notes.txt");
        start();
        assertEquals(2, titles().size());
        assertTrue(titles().containsAll(Arrays.asList("Found", "Strip")));
        for (Document d : db.getAllCollectionDocuments()) {
            assertTrue(d.getFilepath().startsWith(Consts.COLLECTION_PATH));
        }
        // Once the status is "finished", a second start adds nothing, so Later.pdf stays out and
        // the count stays at 2.
        assertEquals("finished", prefs().getString("full_scan_status", null));
        new File(downloads, "Later.pdf").createNewFile();
        start();
        assertEquals(2, db.getAllCollectionDocuments().size());
    }

    @Test
    public void asksBeforeCopying100MbAndNoLinksTheFilesAndTurnsTheSwitchOff() throws Exception {
        File downloads = downloads();
        RandomAccessFile big = new RandomAccessFile(new File(downloads, "Big.pdf"), "rw");
        // The file is 100 * 1024 * 1024 = 104,857,600 bytes, the size this test expects to bring
        // up the question before copying.
        big.setLength(100 * 1024 * 1024);
        big.close();
        start();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertTrue(shown(question.getWindow().getDecorView(), "Большие файлы"));
        // the host's part: it lists the started scan among the running services
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScanDownloadsDirService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        // Answering no keeps the file in place, so the row's filepath is the Downloads path. It
        // also turns off both the preference and the toolbar item.
        click(question, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(prefs().getBoolean("save_local_copy_of_file", true));
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_save_local_copy).isChecked());
        assertEquals(Arrays.asList("Big"), titles());
        assertEquals(new File(downloads, "Big.pdf").getPath(), db.getAllCollectionDocuments().get(0).getFilepath());
    }

    @Test
    public void cancelStopsTheScan() throws Exception {
        downloads("Found.pdf");
        // The activity is built directly instead of through start(), so the scan service it asks
        // for can be created and run by hand below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        ScanDownloadsDirService scan = Robolectric.buildService(ScanDownloadsDirService.class, intent).create().get();
        ReflectionHelpers.setField(scan, "fakeLatencyEnabled", true); // the service's own 5 s pauses
        // Robolectric records started services without running them, so the command is delivered
        // here explicitly.
        scan.onStartCommand(intent, 0, 1);
        settle();
        assertTrue(shown("Ищем книги в папке «Загрузки»…"));
        // Cancel must store "canceled" at once, before any background work finishes.
        tapText(activity.getWindow().getDecorView(), "Отмена");
        assertEquals("canceled", prefs().getString("full_scan_status", null));
        // 10.5 s outlasts two of the service's 5 s pauses, so any work still queued after cancel
        // would have run by now. None of it may add rows or show the copy step.
        Thread.sleep(10500);
        settle();
        assertTrue(db.getAllCollectionDocuments().isEmpty());
        assertFalse(shown("Копируем найденные книги…"));
    }

    @Test
    public void recentlyReadCardShowsItsCoverAndContinues() throws Exception {
        Document recent = doc("Recent.pdf", -1, 1);
        // Covers are looked up by document id under files/KioskThumbnails. A 20x30 red PNG is
        // enough to decode into a BitmapDrawable.
        File covers = new File(app.getFilesDir(), "KioskThumbnails");
        covers.mkdirs();
        Bitmap cover = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(new File(covers, String.valueOf(recent.getId())));
        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The id stored as recently_read_doc_id in the named preference file chooses the document
        // for the recently-read card.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putLong("recently_read_doc_id", recent.getId()).commit();
        start();
        settle(); // Picasso's dispatcher runs on the looper clock
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recently_read_container).getVisibility());
        assertEquals("Recent", ((TextView) activity.findViewById(R.id.recently_read_name)).getText().toString());
        assertTrue(((ImageView) activity.findViewById(R.id.recently_read_half_thumb)).getDrawable() instanceof BitmapDrawable);
        // The same cover file also serves the document's own card thumbnail.
        assertTrue(((ImageView) card("Recent").findViewById(R.id.pdf_thumb)).getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.recently_read_continue_btn).performClick();
        settle();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("ru.evsatix.kiosk.apv.MuPDFActivity", reader.getComponent().getClassName());
        assertEquals(recent.getId(), reader.getLongExtra("DocumentID", 0));

        new File(covers, String.valueOf(recent.getId())).delete(); // no cover yet: the placeholder shows
        start();
        settle();
        // The placeholder is a BitmapDrawable too, so this only checks that something is drawn.
        assertTrue(((ImageView) activity.findViewById(R.id.recently_read_half_thumb)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void moveDialogMovesNothingWithoutAChoiceAndOffersTheRootInAFolder() throws Exception {
        Folder shelf = folder("Shelf");
        Document inside = doc("Inside.pdf", shelf.getId(), 1);
        start();
        card("Shelf").performClick();
        settle();
        card("Inside").performLongClick();
        settle();
        actionItem("Переместить");
        Dialog move = ShadowDialog.getLatestDialog();
        // Inside a folder the dialog offers the root, "Моя коллекция", ahead of the folders,
        // including the current one.
        assertEquals(Arrays.asList("Моя коллекция", "Shelf"), texts(move, R.id.tv_folder_name));
        // Confirming with nothing chosen leaves the document where it is.
        click(move, DialogInterface.BUTTON_POSITIVE);
        assertEquals(shelf.getId(), db.getDocumentById(inside.getId()).getParentFolderId());
        assertEquals(Arrays.asList("Inside"), titles());

        // Action mode is still open after the empty move, so its item can be tapped again.
        actionItem("Переместить");
        move = ShadowDialog.getLatestDialog();
        chooseFolder(move, "Моя коллекция");
        click(move, DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, db.getDocumentById(inside.getId()).getParentFolderId());
        // The moved document leaves the open folder's list, which is now empty.
        assertTrue(titles().isEmpty());
    }

    // helpers

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Each file's content is its own name, so no file is empty. The Downloads folder is returned
     * even when no names are given.
     */
    private static File downloads(String... names) throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (String name : names) {
            Files.write(name.getBytes(), new File(downloads, name));
        }
        return downloads;
    }

    private boolean shown(String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    /**
     * Requires an exact text match and isShown, so text inside hidden or GONE parents does not
     * count.
     */
    private static boolean shown(View root, String text) {
        List<TextView> views = new ArrayList<>();
        find(root, TextView.class, views);
        for (TextView view : views) {
            if (text.equals(view.getText().toString()) && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the first shown TextView with exactly this text, then settles. The test fails if there
     * is none.
     */
    private static void tapText(View root, String text) throws Exception {
        List<TextView> views = new ArrayList<>();
        find(root, TextView.class, views);
        for (TextView view : views) {
            if (text.equals(view.getText().toString()) && view.isShown()) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No " + text);
    }

    /**
     * Launches through the launcher intent limited to this package. Each call replaces activity
     * with the new instance.
     */
    private void start() throws Exception {
        activity = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()));
    }

    /**
     * Creates the file under the app's files dir with its name as content, overwriting any file of
     * the same name.
     */
    private File file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(name.getBytes(), f);
        return f;
    }

    /**
     * Inserts a row that points at a real file. Files.getNameWithoutExtension("Paper.pdf") gives
     * "Paper", which is the title titles() later shows. The other constructor values are fixed.
     */
    private Document doc(String name, long folderId, long addedAt) throws Exception {
        File f = file(name);
        Document d = new Document(0, Files.getNameWithoutExtension(name), "", name, f.getPath(), f.getPath(),
                Uri.fromFile(f).toString(), 10, 0, true, false, false, 0, folderId, addedAt);
        // The id returned by the insert is set back on the object, so tests can compare ids later.
        d.setId(db.addDocument(d));
        return d;
    }

    private Folder folder(String name) {
        // Uses the current time, so this folder is newer than documents seeded with small added
        // times such as 1 to 5.
        return folder(name, System.currentTimeMillis());
    }

    private Folder folder(String name, long addedAt) {
        // Folders made here always sit at the root, with a parent id of -1.
        Folder f = new Folder(0, name, -1L, addedAt, addedAt);
        f.setId(db.addFolder(f));
        return f;
    }

    /** Runs the main looper (its clock too, for the search's timer) and what runs in the background. */
    private static void settle() throws Exception {
        // Six rounds of 300 ms move the looper clock 1.8 s in all. The 50 ms real sleeps between
        // rounds let background threads post their results.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
    }

    /** The + button, then the picker hands back the file. */
    private void pick(File f) throws Exception {
        activity.findViewById(R.id.floating_plus).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Checks that the app asks with ACTION_GET_CONTENT, then returns a file URI as RESULT_OK.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        settle();
    }

    /**
     * reader is the class name after "ru.evsatix.kiosk.", for example "apv.MuPDFActivity". The
     * started intent is returned so its extras can be checked.
     */
    private Intent open(String title, String reader) throws Exception {
        card(title).performClick();
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("ru.evsatix.kiosk." + reader, intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Dialog dialog, int button) throws Exception {
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    private void cardMenu(String title, String item) throws Exception {
        // The card's menu icon opens a popup, and the item is then found by its title.
        card(title).findViewById(R.id.card_menu_container).performClick();
        clickPopupItem(item);
    }

    private void rename(String title, String name) throws Exception {
        // The rename goes through the card menu's "Переименовать" item and the dialog's text
        // field.
        cardMenu(title, "Переименовать");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename_doc)).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void chooseFolder(Dialog dialog, String name) throws Exception {
        // Only laid-out rows are searched. Every row with this name is clicked, and finding none
        // is not an error.
        RecyclerView folders = (RecyclerView) dialog.findViewById(R.id.rv_folders);
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString())) {
                row.findViewById(R.id.ll_item_container).performClick();
            }
        }
        settle();
    }

    /** Taps the item of the popup menu on screen. */
    private static void clickPopupItem(String title) throws Exception {
        settle();
        // Popups live in their own windows, so the search walks every root view in
        // WindowManagerGlobal's private mViews list instead of only the activity's decor view.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            List<ListView> lists = new ArrayList<>();
            find(window, ListView.class, lists);
            for (ListView list : lists) {
                for (int i = 0; i < list.getCount(); i++) {
                    if (list.getItemAtPosition(i) instanceof MenuItem
                            && title.equals(((MenuItem) list.getItemAtPosition(i)).getTitle().toString())) {
                        // The item is matched by adapter position but clicked through
                        // getChildAt(i), so this relies on the list being unscrolled so that
                        // positions and children line up.
                        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                        settle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    /** Taps the action mode's item, from its bar or from its overflow menu. */
    private void actionItem(String title) throws Exception {
        List<View> views = new ArrayList<>();
        find(activity.getWindow().getDecorView(), View.class, views);
        View overflow = null;
        // A shown TextView with the title is tapped directly. Otherwise the last shown overflow
        // button opens the popup, where clickPopupItem looks the item up.
        for (View view : views) {
            if (view instanceof TextView && title.equals(((TextView) view).getText().toString()) && view.isShown()) {
                view.performClick();
                settle();
                return;
            } else if (view.getClass().getSimpleName().equals("OverflowMenuButton") && view.isShown()) {
                overflow = view;
            }
        }
        overflow.performClick();
        clickPopupItem(title);
    }

    /**
     * Walks the tree depth first, checking each view before its children, so results come out in
     * view-tree order.
     */
    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Collects, in tree order, the texts of every view in the dialog with this id, such as the
     * rows' folder names.
     */
    private static List<String> texts(Dialog dialog, int id) {
        List<TextView> views = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            if (view.getId() == id) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * Reads only the laid-out children, in display order, so a hidden list reads as empty.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.info_text)).getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns the first laid-out card with exactly this title. On failure the message lists the
     * current titles.
     */
    private View card(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.info_text)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + titles());
    }
}
