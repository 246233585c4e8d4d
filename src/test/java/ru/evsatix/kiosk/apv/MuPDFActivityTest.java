/*
 * Drives the MuPDF reader activity under Robolectric with native graphics, using files the tests
 * build: letter-size PDFs (one locked, one with tappable links), a DjVu, a CBZ under a CBR's id,
 * and a damaged RAR. Documents enter the collection through FileHelper. Most are opened through
 * FileHelper.openFile, and the intent it starts is then launched, so the reader is reached as the
 * app reaches it. Helpers find the reader view and its page views, convert page points into screen
 * pixels for touches, and click views and then settle the main looper so each check sees the
 * effect of its input.
 */
package ru.evsatix.kiosk.apv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ru.evsatix.kiosk.Launch;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.RarMaker;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader, driven as a user would, on files the tests make. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class MuPDFActivityTest {
    /**
     * US Letter size in points. touch and the ink checks divide a page view's width by 612 to turn
     * points into pixels.
     */
    private static final float[] LETTER = {612, 792};
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final DBHelper mDb = DBHelper.getInstance(mApp);

    private File file(String name) {
        // The nanoTime prefix gives each call its own file name inside the app's files directory.
        return new File(mApp.getFilesDir(), System.nanoTime() + name);
    }

    private Document add(File f) {
        return FileHelper.addFileToCollection(f, mDb, false);
    }

    /** Opens the document the way My Collection does (FileHelper.openFile). */
    private MuPDFActivity open(Document d, int page) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A page of -1 reopens the last session page; other values are zero-based indexes, as
        // opening with 1 and seeing 2 / 5 shows.
        FileHelper.openFile(from, d.getId(), d.getFile(), page);
        return (MuPDFActivity) Launch.start(shadowOf(from).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static VerticalMuPDFReaderView reader(Activity a) {
        // The reader is the first child of reader_container.
        return (VerticalMuPDFReaderView) ((FrameLayout) a.findViewById(R.id.reader_container)).getChildAt(0);
    }

    private static MuPDFPageView pageView(Activity a, int page) {
        VerticalMuPDFReaderView r = reader(a);
        for (int i = 0; i < r.getChildCount(); i++) {
            // Page views are matched by page number rather than child index, because the first
            // child need not be page 0.
            if (((MuPDFPageView) r.getChildAt(i)).getPage() == page) {
                return (MuPDFPageView) r.getChildAt(i);
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Launch.settle();
    }

    /** Taps the card's picture (or another view) at position of the panel's list. */
    private static void clickCard(Activity a, int list, int position, int id) throws Exception {
        android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) a.findViewById(list);
        r.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        Launch.settle();
    }

    /** Touches the reader at (x, y) page points of the page: down, moves of (dx, dy) points, up. */
    private static void touch(Activity a, int page, float x, float y, float dx, float dy) throws Exception {
        MuPDFPageView v = pageView(a, page);
        // Worked example: for a page view 400 px wide, s is about 0.654, so point (150, 75)
        // becomes about (left + 98, top + 49).
        float s = v.getWidth() / 612f;
        float px = v.getLeft() + x * s;
        float py = v.getTop() + y * s;
        long t = SystemClock.uptimeMillis();
        VerticalMuPDFReaderView r = reader(a);
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // Moves are sent only for a drag. A tap, with dx and dy both 0, is just down then up; a
        // drag reaches its end in five equal steps 10 ms apart.
        for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++) {
            r.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    px + dx * s * i / 5, py + dy * s * i / 5, 0));
        }
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP,
                px + dx * s, py + dy * s, 0));
        Launch.settle();
    }

    @Test
    public void readsAPdfFollowsLinksAndKeepsTheLastPage() throws Exception {
        Document d = add(ReaderFiles.pdf(file("book.pdf"), null, LETTER, LETTER, LETTER, LETTER, LETTER));
        MuPDFActivity a = open(d, -1);
        assertEquals("1 / 5", text(a, R.id.page_number));
        Launch.save(a.getWindow().getDecorView(), new File("target/mupdf-pdf.png"));
        assertEquals(d.getId(), mApp.getSharedPreferences(mApp.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("recently_read_doc_id", -1));
        // The thumbnail is stored under KioskThumbnails, named by the document id.
        assertTrue(new File(mApp.getFilesDir(), "KioskThumbnails/" + d.getId()).exists());
        // closed on its first opening before the thumbnail is drawn: it is still drawn
        Document quick = add(ReaderFiles.pdf(file("quick.pdf"), null, LETTER));
        // AsyncTasks go to a paused executor, so the activity is created and destroyed before any
        // of them runs. The override is cleared afterwards.
        PausedExecutorService later = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(later);
        Robolectric.buildActivity(MuPDFActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(quick.getFile()))
                .putExtra("DocumentID", quick.getId())).create().destroy();
        later.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Launch.settle();
        assertTrue(new File(mApp.getFilesDir(), "KioskThumbnails/" + quick.getId()).exists());

        // A tap at point (150, 75) of page index 0 moves the reader to index 2, shown as 3 / 5.
        touch(a, 0, 150, 75, 0, 0);
        assertEquals(2, reader(a).getDisplayedViewIndex());
        assertEquals("3 / 5", text(a, R.id.page_number));
        a.finish();
        // Finishing the activity stores the displayed index 2 as the last session page.
        assertEquals(2, mDb.getDocumentById(d.getId()).getLastSessionPage());

        a = open(d, -1);
        assertEquals("3 / 5", text(a, R.id.page_number));
        a = open(d, 1);
        assertEquals("2 / 5", text(a, R.id.page_number));
        a = open(d, 0);
        // A tap lower on the first page, at (150, 175), starts a VIEW intent for a web address
        // instead of moving.
        touch(a, 0, 150, 175, 0, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.org"), web.getData());
        // a tap while no page is shown
        long now = SystemClock.uptimeMillis();
        // A reader view that was never given a document receives a tap. The test passes as long as
        // no exception is thrown.
        VerticalMuPDFReaderView empty = new VerticalMuPDFReaderView(a);
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        // pinch: the pages grow evenly
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Pointer 1 goes down with index 1 shifted 8 bits into the action. Both pointers then move
        // apart three times, and pointer 1 lifts.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << 8};
        for (int i = 0; i < actions.length; i++) {
            // Half the spread runs 50, 50, 150, 250, 350, 350 for i = 0..5, because i - 1 is
            // clamped to 0..3. The fingers therefore start 100 px apart around x = 200 and end 700
            // px apart.
            int spread = 50 + 100 * Math.min(Math.max(i - 1, 0), 3);
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 200 - spread;
            at[1].x = 200 + spread;
            at[0].y = at[1].y = 300;
            // The first event carries one pointer and every later event carries two.
            reader(a).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], i == 0 ? 1 : 2, ids, at,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        Launch.settle();
        View page = reader(a).getChildAt(0);
        assertTrue(page.getScaleX() > 1);
        // The page grows, and its x and y scales stay equal within 0.001.
        assertEquals(page.getScaleX(), page.getScaleY(), 0.001);
    }

    @Test
    public void asksThePasswordUntilItIsRight() throws Exception {
        MuPDFActivity a = open(add(ReaderFiles.pdf(file("locked.pdf"), "secret", LETTER)), -1);
        // Each round reads the newest dialog, so the wrong password must bring a dialog back for
        // the second round.
        for (String password : new String[] {"guess", "secret"}) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.et_rename_doc)).setText(password);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Launch.settle();
        }
        assertEquals("1 / 1", text(a, R.id.page_number));
    }

    @Test
    public void readsADjvuPickedIntoAFolder() throws Exception {
        File djvu = ReaderFiles.djvu(file("scan.djvu"), 300, 400);
        long folder = mDb.addFolder(new Folder("Scans " + System.nanoTime(), -1L));
        // The MIME type says PDF although the file is DjVu. ParentFolderID makes the reader add
        // the file to that folder, which the next check counts.
        Intent picked = new Intent(mApp, MuPDFActivity.class).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(djvu), "application/pdf").putExtra("ParentFolderID", folder);
        MuPDFActivity a = (MuPDFActivity) Launch.start(picked);
        assertEquals(1, mDb.getCollectionDocumentsByParentFolderId(folder).size());
        assertEquals("1 / 1", text(a, R.id.page_number));
        Launch.save(a.getWindow().getDecorView(), new File("target/mupdf-djvu.png"));
        Bitmap page = shot(pageView(a, 0));
        // The upper-left quarter must be red within a tolerance; the lower-right quarter must be
        // exactly white.
        int red = page.getPixel(page.getWidth() / 4, page.getHeight() / 4);
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() * 3 / 4, page.getHeight() * 3 / 4));
    }

    @Test
    public void readsTheCbzFileHelperMadeOfACbr() throws Exception {
        // Only the CBR's document row is needed; its file is never written. The CBZ is placed
        // under CBR_CACHE_PATH and named by the CBR's id, then opened with that id.
        Document cbr = add(file("comic.cbr"));
        File cbz = ReaderFiles.cbz(new File(Consts.CBR_CACHE_PATH + cbr.getId() + ".cbz"),
                new int[] {200, 300}, new int[] {200, 300});
        MuPDFActivity a = (MuPDFActivity) Launch.start(new Intent(mApp, MuPDFActivity.class)
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(cbz), "application/pdf")
                .putExtra("DocumentID", cbr.getId()));
        assertEquals("1 / 2", text(a, R.id.page_number));
        Launch.save(a.getWindow().getDecorView(), new File("target/mupdf-cbz.png"));
        Bitmap page = shot(pageView(a, 0));
        // The pixel 5 px below the top centre must be exactly opaque 0xFF00A000, and the centre
        // must be white.
        assertEquals(0xFF00A000, page.getPixel(page.getWidth() / 2, 5));
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));

        // a damaged CBR, opened from My Collection: its conversion fails and no reader opens
        File bad = file("bad.cbr");
        byte[] rar = RarMaker.make(new String[]{"p1.png"}, new byte[][]{"page".getBytes()});
        // The end block is written last as 7 bytes with an empty body, so index length - 8 is the
        // stored page's last byte.
        rar[rar.length - 8] ^= 1; // the page's last byte: its CRC no longer matches
        FileOutputStream out = new FileOutputStream(bad);
        out.write(rar);
        out.close();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelper.openFile(from, add(bad).getId(), bad, -1);
        Launch.settle();
        // No activity is started for the damaged archive.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void findsTextAndBoxesIt() throws Exception {
        // from page 2 itself, so the page holding the hit is not the list's first child
        MuPDFActivity a = open(add(ReaderFiles.pdf(file("find.pdf"), null, LETTER, LETTER, LETTER)), 1);
        ((EditText) a.findViewById(R.id.search_text)).setText("needle");
        click(a, R.id.btn_search);
        assertEquals("2 / 3", text(a, R.id.page_number));
        // The hit is on page index 1, and its page view holds exactly one search box.
        assertEquals(1, pageView(a, 1).mSearchBoxes.length);
        Launch.save(a.getWindow().getDecorView(), new File("target/mupdf-search.png"));
        ((EditText) a.findViewById(R.id.search_text)).setText("haystack");
        click(a, R.id.btn_search);
        // A word that is not in the document leads to a toast with text_not_found.
        assertEquals(a.getString(R.string.text_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarksAndThePanel() throws Exception {
        Document d = add(ReaderFiles.pdf(file("marks.pdf"), null, LETTER, LETTER, LETTER, LETTER, LETTER));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x50 PNG is enough for the ink layer on page index 1 to produce a notes card.
        Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        mDb.addInkAnnotLayer(new InkAnnotLayer(0, 1, d.getId(), png.toByteArray()));
        MuPDFActivity a = open(d, 3);
        // The document opens on page index 3. The first tap marks that page and the second unmarks
        // it, leaving no bookmark; the third tap marks it again.
        click(a, R.id.btn_bookmark);
        click(a, R.id.btn_bookmark);
        assertEquals(0, mDb.getBookmarks(d.getId()).size());
        click(a, R.id.btn_bookmark);
        assertEquals(3, mDb.getBookmarks(d.getId()).get(0).getPage());
        assertEquals(a.getString(R.string.bookmark_remove), text(a, R.id.btn_bookmark));

        click(a, R.id.btn_details);
        // Tapping the note card's preview closes the panel and moves the reader to the ink's page,
        // index 1.
        clickCard(a, R.id.notes_list, 0, R.id.preview_grid_image);
        assertEquals(View.GONE, a.findViewById(R.id.details_panel).getVisibility());
        assertEquals(1, reader(a).getDisplayedViewIndex());
        click(a, R.id.btn_details);
        Launch.save(a.getWindow().getDecorView(), new File("target/mupdf-panel.png"));
        clickCard(a, R.id.bookmarks_list, 0, R.id.preview_grid_image);
        assertEquals(3, reader(a).getDisplayedViewIndex());
        click(a, R.id.btn_details);
        clickCard(a, R.id.notes_list, 0, R.id.btn_delete_bookmark);
        // Deleting the note card removes the ink layer row for page 1.
        assertNull(mDb.getInkAnnotLayer(d.getId(), 1));

        // handed over without an id: the bookmark is the document's, not that of all such files
        a = (MuPDFActivity) Launch.start(new Intent(mApp, MuPDFActivity.class).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(ReaderFiles.pdf(file("bare.pdf"), null, LETTER)), "application/pdf"));
        click(a, R.id.btn_bookmark);
        // No bookmark is stored under id -1.
        assertEquals(0, mDb.getBookmarks(-1).size());
    }

    /** Deleting the first bookmark or note while the preview of the next (scrolled to and back) is drawn. */
    @Test
    public void deletesWhilePreviewsAreDrawn() throws Exception {
        Document d = add(ReaderFiles.pdf(file("del.pdf"), null, LETTER, LETTER, LETTER, LETTER));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Pages 1 and 3 each get a bookmark and an ink layer, so each list has two cards.
        for (int page : new int[]{1, 3}) {
            mDb.addBookmark(new Bookmark(0, d.getId(), page));
            mDb.addInkAnnotLayer(new InkAnnotLayer(0, page, d.getId(), png.toByteArray()));
        }
        MuPDFActivity a = open(d, 0);
        // Tasks are held once the reader is open, so the panel's previews stay pending.
        final List<Runnable> held = Launch.holdTasks();
        click(a, R.id.btn_details);
        for (int id : new int[]{R.id.bookmarks_list, R.id.notes_list}) {
            RecyclerView list = (RecyclerView) a.findViewById(id);
            // Scrolling to position 1 and back binds the next card and rebinds the first while
            // their previews are held. Position 0 is then deleted, and only after that do the held
            // tasks run.
            list.scrollToPosition(1);
            Launch.settle();
            list.scrollToPosition(0);
            Launch.settle();
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_bookmark).performClick();
            Launch.runHeld(held);
        }
        // The bookmark on page 3 survives, and one of the two notes cards remains.
        assertEquals(3, mDb.getBookmarks(d.getId()).get(0).getPage());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.notes_list)).getAdapter().getItemCount());
    }

    @Test
    public void inkIsKeptPerPageAndShownAgain() throws Exception {
        Document d = add(ReaderFiles.pdf(file("ink.pdf"), null, LETTER, LETTER));
        MuPDFActivity a = open(d, 0);
        click(a, R.id.btn_marker);
        assertEquals(ReaderView.Mode.Drawing, reader(a).getMode());
        // Drags from (100, 300) to (300, 300) in points on page 0.
        touch(a, 0, 100, 300, 200, 0);
        Launch.save(a.getWindow().getDecorView(), new File("target/mupdf-ink.png"));
        // Leaving drawing mode stores the layer. Its bitmap is scaled by its own width over 612,
        // so (200, 300) lies on the stroke and (200, 500), 200 points below, stays transparent.
        click(a, R.id.btn_marker);
        assertEquals(ReaderView.Mode.Viewing, reader(a).getMode());
        byte[] saved = mDb.getInkAnnotLayer(d.getId(), 0).getBytes();
        Bitmap ink = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        float s = ink.getWidth() / 612f;
        assertNotEquals(0, Color.alpha(ink.getPixel((int) (200 * s), (int) (300 * s))));
        assertEquals(0, Color.alpha(ink.getPixel((int) (200 * s), (int) (500 * s))));

        a = open(d, 0);
        // After reopening, the page view's first child is the ink view, which must show the saved
        // stroke.
        Bitmap shown = ((ru.evsatix.kiosk.views.InkAnnotView) pageView(a, 0).getChildAt(0)).getInkAnnotBmp();
        assertNotEquals(0, Color.alpha(shown.getPixel((int) (200 * s), (int) (300 * s))));
    }
}
