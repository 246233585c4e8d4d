/*
 * Drives ReaderActivity on comic archives of four extensions and checks what the user would see
 * and what is stored. The helpers build comics from solid-colour PNG pages, register them with
 * DBHelper to get an id, and launch the activity with a VIEW intent carrying the file URI. The
 * tests then advance background work and the main looper with settle(). They drive the activity
 * with clicks, volume keys and synthetic touches, then compare page number texts and on-screen
 * pixel colours. They also check database rows (bookmarks, text notes, ink layers, last page), the
 * result intent and started intents. Page indexes in the database are 0-based, while the page
 * number text is 1-based.
 */
package ru.evsatix.kiosk.comics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import ru.evsatix.kiosk.Launch;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.adapters.ComicsBookmarkAdapter2;
import ru.evsatix.kiosk.adapters.ComicsNotesAdapter2;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.ComicsGridAdapter2;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.parsers.ParsersTest;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.InkHelper;
import ru.evsatix.kiosk.views.InkAnnotView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixed screen qualifiers keep the layout sizes that touches and pixel reads depend on; native
 * graphics mode makes drawing produce real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class ReaderTest {

    /**
     * Page i of a generated comic is COLORS[i], so comic(ext, pages) supports at most four pages;
     * a fifth would index past the array.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** A comic of solid-colour PNG pages (COLORS in order), added to the collection. */
    static Document comic(String ext, int pages) throws Exception {
        String[] names = new String[pages];
        byte[][] contents = new byte[pages][];
        for (int i = 0; i < pages; i++) {
            // Every generated page is 60x80 pixels.
            names[i] = "p" + i + ".png";
            contents[i] = png(60, 80, COLORS[i]);
        }
        return comic(ext, names, contents);
    }

    /** A comic of the given entries, added to the collection. */
    static Document comic(String ext, String[] names, byte[][] contents) throws Exception {
        // The nanoTime in the name gives each comic its own file in external storage.
        File file = ParsersTest.archive(new File(Environment.getExternalStorageDirectory(),
                "comic" + System.nanoTime() + "." + ext), names, contents);
        Document doc = new Document(file);
        // The id returned by addDocument is stored back on the document so later opens and
        // database lookups use it.
        doc.setId(DBHelper.getInstance(RuntimeEnvironment.getApplication()).addDocument(doc));
        return doc;
    }

    static byte[] png(int width, int height, int color) {
        // Fills the whole bitmap, then encodes it as lossless PNG so tests can compare colours
        // exactly.
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    static Activity open(Document doc) throws Exception {
        // Adds the DocumentId extra; bookmarkPage uses the other overload with a bare Intent to
        // open without it.
        return open(new Intent().putExtra("DocumentId", doc.getId()), doc);
    }

    static Activity open(Intent intent, Document doc) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(doc.getUri());
        // setup() takes the activity through creation to resumed before settle() lets the first
        // page load.
        Activity a = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        settle();
        return a;
    }

    /** Runs background tasks and lets the main looper's clock move on (page scrolling is animated). */
    static void settle() throws Exception {
        // Eight rounds of a real 60 ms sleep for background threads, then 300 ms of looper time
        // for posted work and animations: 480 ms of real time and 2.4 s of looper time in all.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        // performClick returns true only when the view has a click listener, so a button without a
        // handler fails here; idling then runs what the click posted.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour at the middle of the page shown, as drawn on the screen. */
    static int pageColor(Activity a) {
        // Renders the whole decor view, then samples the pixel at page_frame's centre using its
        // position in the window.
        View screen = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bmp));
        View page = a.findViewById(R.id.page_frame);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        return bmp.getPixel(at[0] + page.getWidth() / 2, at[1] + page.getHeight() / 2);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event goes straight to
        // the view.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Each kind opens on its first page; volume key and seek bar move; the last page is kept. */
    @Test
    public void readEachKind() throws Exception {
        // Volume up moves one page forward, from red page 1 to green page 2.
        for (String ext : new String[]{"cbz", "cbr", "cbt", "cb7"}) {
            Document doc = comic(ext, 3);
            Activity a = open(doc);
            assertEquals(ext, "1 / 3", text(a, R.id.pageNumber));
            assertEquals(doc.getName(), text(a, R.id.docNameText));
            assertEquals(ext, Color.RED, pageColor(a));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            settle();
            assertEquals("2 / 3", text(a, R.id.pageNumber));
            assertEquals(ext, Color.GREEN, pageColor(a));
        }
        Document doc = comic("cbz", 3);
        Activity a = open(doc);
        View bar = a.findViewById(R.id.sb_hor_scr_bar);
        // Dragging from near the left end to 10 px before the right end shows the preview at page
        // 3; releasing hides it and goes there.
        touch(bar, MotionEvent.ACTION_DOWN, 20, 10);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 10, 10);
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_hor_scr_preview_container).getVisibility());
        assertEquals("3 / 3", text(a, R.id.tv_hor_scr_preview_pages));
        Launch.save(a.getWindow().getDecorView(), new File("target/reader-preview.png"));
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 10, 10);
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.ll_hor_scr_preview_container).getVisibility());
        assertEquals("3 / 3", text(a, R.id.pageNumber));
        assertEquals(Color.BLUE, pageColor(a));
        Launch.save(a.getWindow().getDecorView(), new File("target/reader.png"));
        // On the last page volume up changes nothing, so no settle is needed.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("3 / 3", text(a, R.id.pageNumber));
        // The stored last page is the 0-based index 2 for page 3, while the result intent below
        // reports page 3 as 3.
        assertEquals(2, db().getDocumentById(doc.getId()).getLastSessionPage());
        assertEquals(3, db().getDocumentById(doc.getId()).getPages());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(doc.getId(), app.getSharedPreferences(app.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getLong("recently_read_doc_id", -1));
        // A thumbnail file is expected under the app files dir, named by the document id.
        assertTrue(new File(app.getFilesDir(), "KioskThumbnails/" + doc.getId()).exists());
        click(a, R.id.backButton);
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(doc.getId(), result.getLongExtra("document_id", -1));
        assertEquals(3, result.getIntExtra("current_page_number", 0));
        assertEquals(3, result.getIntExtra("max_page_number", 0));
        // Reopening the same document resumes at the stored page.
        a = open(doc);
        assertEquals("3 / 3", text(a, R.id.pageNumber));
    }

    static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static void stroke(Activity a) throws Exception {
        View ink = a.findViewById(R.id.ink_annot_view);
        // A horizontal stroke across the view's middle row, from x 100 to 300 in ten MOVE steps of
        // 20 px.
        float y = ink.getHeight() / 2;
        touch(ink, MotionEvent.ACTION_DOWN, 100, y);
        for (int x = 120; x <= 300; x += 20) {
            touch(ink, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(ink, MotionEvent.ACTION_UP, 300, y);
        settle();
    }

    /** bookmark_btn toggles the page's bookmark, also when the book, in the collection, comes without its id. */
    @Test
    public void bookmarkPage() throws Exception {
        Document doc = comic("cbt", 2);
        Activity a = open(new Intent(), doc);
        click(a, R.id.bookmark_btn);
        assertEquals(1, db().getBookmarks(doc.getId()).size());
        // The bookmark is stored for the first page as index 0.
        assertEquals(0, db().getBookmarks(doc.getId()).get(0).getPage());
        click(a, R.id.bookmark_btn);
        assertEquals(0, db().getBookmarks(doc.getId()).size());
    }

    /** The page note bar writes, changes and clears the note of the page it was opened on. */
    @Test
    public void pageTextNote() throws Exception {
        Document doc = comic("cbr", 2);
        // Only the second page (index 1) starts with a note.
        db().addPageTextNote(new PageTextNote(doc.getId(), 1, "Villain"));
        Activity a = open(doc);
        ViewAnimator bar = (ViewAnimator) a.findViewById(R.id.switcher);
        EditText note = (EditText) a.findViewById(R.id.page_text_note_text);
        click(a, R.id.text_note_btn);
        // Switcher child 2 is the note bar and child 0 the normal bar; searchNotes uses child 1
        // for search.
        assertEquals(2, bar.getDisplayedChild());
        note.setText("Hero arrives");
        click(a, R.id.page_text_note_back);
        assertEquals(0, bar.getDisplayedChild());
        assertEquals("Hero arrives", db().getPageTextNoteForPage(doc.getId(), 0).getText());
        click(a, R.id.text_note_btn);
        assertEquals("Hero arrives", note.getText().toString());
        note.setText("Hero leaves");
        // Turning the page with the bar open still saves "Hero leaves" to page 0, the page the bar
        // was opened on, as checked below.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals("2 / 2", text(a, R.id.pageNumber));
        click(a, R.id.page_text_note_back);
        assertEquals("Hero leaves", db().getPageTextNoteForPage(doc.getId(), 0).getText());
        assertEquals("Villain", db().getPageTextNoteForPage(doc.getId(), 1).getText());
        assertEquals(2, db().getPageTextNoteForFile(doc.getId()).size());
        click(a, R.id.text_note_btn);
        assertEquals("Villain", note.getText().toString());
        // Going back to page 1 before clearing shows that clear acts on page index 1, where the
        // bar was opened, and leaves page 0's note.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
        click(a, R.id.page_text_note_clear);
        assertEquals("", note.getText().toString());
        assertNull(db().getPageTextNoteForPage(doc.getId(), 1));
        assertEquals("Hero leaves", db().getPageTextNoteForPage(doc.getId(), 0).getText());
    }

    /** Marker mode draws on the page, with thickness, colour, eraser and delete; leaving keeps the layer. */
    @Test
    public void markerMode() throws Exception {
        Document doc = comic("cb7", 2);
        Activity a = open(doc);
        // The colour button swaps the hue but keeps this 0x60 alpha, giving 0x60FFEB3B; thin3 sets
        // a thickness of 40.
        InkHelper.getInstance().setColor(0x60FF0000);
        click(a, R.id.marker_note_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.marker_note_mode_menu).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lowerButtons).getVisibility());
        click(a, R.id.thin_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.marker_mode_thin_submenu).getVisibility());
        click(a, R.id.thin3_btn);
        assertEquals(View.GONE, a.findViewById(R.id.marker_mode_thin_submenu).getVisibility());
        assertEquals(40f, InkHelper.getInstance().getThickness(), 0);
        click(a, R.id.marker_mode_color_btn);
        assertEquals(0x60FFEB3B, InkHelper.getInstance().getColor());
        stroke(a);
        Launch.save(a.getWindow().getDecorView(), new File("target/reader-marker.png"));
        click(a, R.id.marker_mode_back_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lowerButtons).getVisibility());
        // The layer is stored as PNG bytes for page 0. The stroke's middle row has alpha 0x60, and
        // row 5 near the top is untouched.
        byte[] png = db().getInkAnnotLayer(doc.getId(), 0).getBytes();
        Bitmap layer = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(0x60, Color.alpha(layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2)));
        assertEquals(0, Color.alpha(layer.getPixel(layer.getWidth() / 2, 5)));
        // The ink drawn over the page means the centre pixel is no longer pure red.
        assertTrue(pageColor(a) != Color.RED);
        click(a, R.id.marker_note_btn);
        // Erasing along the same path clears the stroke, so the centre alpha drops back to 0.
        click(a, R.id.marker_mode_erase_btn);
        stroke(a);
        click(a, R.id.marker_mode_back_btn);
        png = db().getInkAnnotLayer(doc.getId(), 0).getBytes();
        layer = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(0, Color.alpha(layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2)));
        click(a, R.id.marker_note_btn);
        // On re-entering marker mode the erase button background is transparent again; after
        // another stroke the layer row is still stored.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) a.findViewById(R.id.marker_mode_erase_btn).getBackground()).getColor());
        click(a, R.id.marker_mode_erase_btn);
        stroke(a);
        click(a, R.id.marker_mode_back_btn);
        assertTrue(db().getInkAnnotLayer(doc.getId(), 0) != null);
        click(a, R.id.marker_note_btn);
        // Delete removes the layer at once, before leaving the mode, and the page shows plain red
        // again.
        click(a, R.id.marker_mode_delete_btn);
        assertNull(db().getInkAnnotLayer(doc.getId(), 0));
        click(a, R.id.marker_mode_back_btn);
        assertNull(db().getInkAnnotLayer(doc.getId(), 0));
        assertEquals(Color.RED, pageColor(a));
    }

    /** page_share_btn sends the page as a PNG with its ink over it. */
    @Test
    public void sharePage() throws Exception {
        Document doc = comic("cbz", 2);
        Activity a = open(doc);
        // Ink goes across the middle of the page, so in the shared image row 5 stays red while row
        // 40 is covered.
        InkHelper.getInstance().setColor(0x60FF0000);
        click(a, R.id.marker_note_btn);
        click(a, R.id.marker_mode_color_btn);
        stroke(a);
        click(a, R.id.marker_mode_back_btn);
        click(a, R.id.page_share_btn);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap page = BitmapFactory.decodeFile(png.getPath());
        // The shared image is 60 px wide, the page's own width rather than the screen size.
        assertEquals(60, page.getWidth());
        assertEquals(Color.RED, page.getPixel(30, 5));
        assertTrue(page.getPixel(30, 40) != Color.RED);
    }

    static RecyclerView tab(Activity a, int index) throws Exception {
        ((TabLayout) a.findViewById(R.id.tl_details_tabs)).getTabAt(index).select();
        settle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_details_pager);
        assertEquals(index, pager.getCurrentItem());
        Class<?>[] adapters = {ComicsGridAdapter2.class, ComicsBookmarkAdapter2.class, ComicsNotesAdapter2.class};
        // The pager may hold several lists as children in any order, so the list is found by its
        // adapter's class: grid, bookmarks or notes for tabs 0, 1 and 2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (adapters[index].isInstance(list.getAdapter())) {
                return list;
            }
        }
        throw new AssertionError("no list for tab " + index);
    }

    static View item(RecyclerView list, int position, int id) {
        // Returns null for a position not yet laid out, so the next call would throw.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The details overlay's pages grid, bookmarks and notes tabs go to their page; the back button closes it. */
    @Test
    public void detailsTabs() throws Exception {
        Document doc = comic("cbz", 4);
        // A bookmark on index 2, a note on index 1 and a half-transparent green 6x8 ink layer on
        // index 3.
        db().addBookmark(new Bookmark(-1, doc.getId(), 2));
        db().addPageTextNote(new PageTextNote(doc.getId(), 1, "A note"));
        Bitmap ink = Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888);
        ink.eraseColor(0x8000FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ink.compress(Bitmap.CompressFormat.PNG, 100, png);
        db().addInkAnnotLayer(new InkAnnotLayer(-1, 3, doc.getId(), png.toByteArray()));
        Activity a = open(doc);
        View details = a.findViewById(R.id.rl_details_container);
        click(a, R.id.pages_btn);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tl_details_tabs)).getTabCount());
        RecyclerView grid = tab(a, 0);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(grid, 2, R.id.bookmark_flag).getVisibility());
        assertEquals(View.VISIBLE, item(grid, 1, R.id.note_flag).getVisibility());
        // The grid shows 1-based numbers: position 1 reads "2".
        assertEquals("2", ((TextView) item(grid, 1, R.id.thumb_page_number)).getText().toString());
        Launch.save(a.getWindow().getDecorView(), new File("target/reader-details.png"));
        // Tapping a preview goes to that page and closes the overlay; kebabButton opens the
        // overlay again.
        assertTrue(item(grid, 1, R.id.preview_grid_image).performClick());
        settle();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("2 / 4", text(a, R.id.pageNumber));
        click(a, R.id.kebabButton);
        RecyclerView bookmarks = tab(a, 1);
        assertEquals(1, bookmarks.getAdapter().getItemCount());
        assertTrue(item(bookmarks, 0, R.id.preview_grid_image).performClick());
        settle();
        assertEquals("3 / 4", text(a, R.id.pageNumber));
        click(a, R.id.pages_btn);
        RecyclerView notes = tab(a, 2);
        // The notes tab lists the text note on index 1 and the ink layer on index 3; deleting item
        // 1 removes that layer.
        assertEquals(2, notes.getAdapter().getItemCount());
        assertEquals("A note", ((TextView) item(notes, 0, R.id.note_text)).getText().toString());
        assertTrue(item(notes, 1, R.id.btn_delete_bookmark).performClick());
        settle();
        assertNull(db().getInkAnnotLayer(doc.getId(), 3));
        click(a, R.id.ib_details_back_btn);
        assertEquals(View.GONE, details.getVisibility());
        assertTrue(((ReaderActivity) a).getDocInkNotes().isEmpty());
        Launch.save(a.getWindow().getDecorView(), new File("target/reader-marks.png"));
    }

    /** Deleting a bookmark or a note while the previews are drawn leaves the other cards their own pages. */
    @Test
    public void deleteWhilePreviewsLoad() throws Exception {
        Document doc = comic("cbz", 4);
        // Bookmarks and notes both sit on indexes 1 and 3. After the first card of each list is
        // deleted, the remaining card must show page index 3, COLORS[3] yellow.
        db().addBookmark(new Bookmark(-1, doc.getId(), 1));
        db().addBookmark(new Bookmark(-1, doc.getId(), 3));
        db().addPageTextNote(new PageTextNote(doc.getId(), 1, "one"));
        db().addPageTextNote(new PageTextNote(doc.getId(), 3, "three"));
        Activity a = open(doc);
        // Tasks held from here on are run only by the runHeld calls, after the deletions.
        List<Runnable> held = Launch.holdTasks();
        click(a, R.id.pages_btn);
        RecyclerView notes = tab(a, 2);
        RecyclerView bookmarks = tab(a, 1);
        assertTrue(item(bookmarks, 0, R.id.btn_delete_bookmark).performClick());
        assertTrue(item(notes, 0, R.id.btn_delete_bookmark).performClick());
        // Two rounds of running held tasks and idling the main looper finish the preview drawing
        // before the check.
        Launch.runHeld(held);
        shadowOf(Looper.getMainLooper()).idle();
        Launch.runHeld(held);
        shadowOf(Looper.getMainLooper()).idle();
        for (RecyclerView list : new RecyclerView[]{bookmarks, notes}) {
            assertEquals(1, list.getAdapter().getItemCount());
            Bitmap shown = ((BitmapDrawable) ((ImageView) item(list, 0, R.id.preview_grid_image)).getDrawable()).getBitmap();
            assertEquals(Color.YELLOW, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    /** A page that is not an image leaves its preview empty, and sharing its bookmark sends nothing. */
    @Test
    public void pageNotAnImage() throws Exception {
        // Page index 1 holds text bytes, which do not decode as an image; its bookmark and note
        // both point at it.
        Document doc = comic("cbz", new String[]{"p0.png", "p1.png"},
                new byte[][]{png(60, 80, Color.RED), "not an image".getBytes()});
        db().addBookmark(new Bookmark(-1, doc.getId(), 1));
        db().addPageTextNote(new PageTextNote(doc.getId(), 1, "note"));
        Activity a = open(doc);
        List<Runnable> held = Launch.holdTasks();
        click(a, R.id.pages_btn);
        RecyclerView bookmarks = tab(a, 1);
        Launch.runHeld(held);
        assertTrue(item(bookmarks, 0, R.id.btn_share_bookmark).performClick());
        assertTrue(item(tab(a, 2), 0, R.id.btn_share_bookmark).performClick());
        // Neither share button starts an activity for the undecodable page.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Swiped to a page of another shape, the page's ink is drawn over that page only. */
    @Test
    public void inkFollowsThePageShown() throws Exception {
        // Page 0 is 60x80 portrait and page 1 is 80x60 landscape; the 8x6 ink layer belongs to
        // page 1.
        Document doc = comic("cbz", new String[]{"p0.png", "p1.png"},
                new byte[][]{png(60, 80, Color.RED), png(80, 60, Color.GREEN)});
        db().addInkAnnotLayer(new InkAnnotLayer(-1, 1, doc.getId(), png(8, 6, 0x80FF0000)));
        Activity a = open(doc);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals("2 / 2", text(a, R.id.pageNumber));
        Bitmap ink = ((InkAnnotView) a.findViewById(R.id.ink_annot_view)).getInkAnnotBmp();
        // If the landscape page fills the width W and is centred, its height is 3W/4, so its top
        // edge is 3W/8 above the middle; this row is 10 px above that edge.
        int above = ink.getHeight() / 2 - ink.getWidth() * 3 / 8 - 10;
        assertNotEquals(0, Color.alpha(ink.getPixel(ink.getWidth() / 2, ink.getHeight() / 2)));
        assertEquals(0, Color.alpha(ink.getPixel(ink.getWidth() / 2, above)));
    }

    /** A search goes to the next page whose note holds the text; search_clear empties the field. */
    @Test
    public void searchNotes() throws Exception {
        Document doc = comic("cbt", 4);
        // Notes on indexes 1 and 3; "The Villain" shows the match ignores case.
        db().addPageTextNote(new PageTextNote(doc.getId(), 1, "The Villain"));
        db().addPageTextNote(new PageTextNote(doc.getId(), 3, "villain returns"));
        Activity a = open(doc);
        click(a, R.id.searchButton);
        assertEquals(1, ((ViewAnimator) a.findViewById(R.id.switcher)).getDisplayedChild());
        EditText field = (EditText) a.findViewById(R.id.search_text);
        field.setText("villain");
        // Repeated searches step to the next matching page and wrap from page 4 back to page 2.
        String[] expected = {"2 / 4", "4 / 4", "2 / 4"};
        for (String page : expected) {
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            settle();
            assertEquals(page, text(a, R.id.pageNumber));
        }
        field.setText("hero");
        // With no match the page stays, and a toast names the text searched for.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("2 / 4", text(a, R.id.pageNumber));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("hero"));
        click(a, R.id.search_clear);
        assertEquals("", field.getText().toString());
        // In search mode backButton only returns to bar child 0 and does not finish the activity.
        click(a, R.id.backButton);
        assertEquals(0, ((ViewAnimator) a.findViewById(R.id.switcher)).getDisplayedChild());
        assertTrue(!a.isFinishing());
    }
}
