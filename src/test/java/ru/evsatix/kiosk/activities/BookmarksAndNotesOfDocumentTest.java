/*
 * Drives the bookmarks-and-notes screen for a comic and for a PDF through Robolectric with native
 * graphics. Each test builds a three-page file with blue, green and white pages. seed stores it
 * with one bookmark, one page note, one text note and one ink layer, and the screen is started
 * with the stored id. drive then edits, shares, opens and deletes the cards, and returns the
 * intent that the page-note preview started; each test checks that intent against its own reader.
 * The third test holds background tasks so a card is deleted before the previews are drawn.
 */
package ru.evsatix.kiosk.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.evsatix.kiosk.Launch;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.MuPDFActivity;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.apv.models.TextNote;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.utils.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A document's bookmarks and notes screens, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1100dp")
public class BookmarksAndNotesOfDocumentTest {
    /**
     * Adapter view types of the four cards. card matches these against getItemViewType, so they
     * must stay equal to the values the screen's adapter returns.
     */
    private static final int PAGE_NOTE = 0, TEXT_NOTE = 1, BOOKMARK = 2, INK = 3;

    @Test
    public void comicsScreen() throws Exception {
        File cbz = cbz();
        long id = seed(new Document(cbz));

        // The comic screen gets both the DocumentID extra and the file URI as data, while the PDF
        // screen below gets only the id.
        Activity a = Launch.start(new Intent(RuntimeEnvironment.getApplication(), ComicsBookmarksAndNotesOfDocument.class)
                .putExtra("DocumentID", id).setData(Uri.fromFile(cbz)));
        Intent open = drive(a, id, "bookmarks_and_notes_comics");
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(cbz), open.getData());
        // The comic reader receives the id under the key DocumentId, while the PDF test reads
        // DocumentID.
        assertEquals(id, open.getLongExtra("DocumentId", -1));
        // Opening the page-note preview (page index 1) records that page as the comic's last
        // session page. The PDF screen instead passes it in the go_to_page extra.
        assertEquals(1, DBHelper.getInstance(a).getDocumentById(id).getLastSessionPage());
    }

    /** Deleting a card while the previews are still drawn leaves the others their own pages. */
    @Test
    public void comicsScreenDeletesWhilePreviewsAreDrawn() throws Exception {
        File cbz = cbz();
        long id = seed(new Document(cbz));
        // Tasks are held from before the screen starts, so the bookmark card is deleted while the
        // previews of every card are still pending.
        final List<Runnable> held = Launch.holdTasks();
        Activity a = Launch.start(new Intent(RuntimeEnvironment.getApplication(), ComicsBookmarksAndNotesOfDocument.class)
                .putExtra("DocumentID", id).setData(Uri.fromFile(cbz)));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        card(rv, BOOKMARK).findViewById(R.id.btn_delete_bookmark).performClick();
        // Runs what was held and lets the main looper settle, in two rounds, before any preview is
        // checked.
        for (int i = 0; i < 2; i++) {
            Launch.runHeld(held);
            Launch.settle();
        }
        // After the deletion shifts the cards, the ink card still shows its red square and the
        // page-note card shows page index 1, which is green, rather than a preview drawn for
        // another position.
        assertEquals(Color.RED, centre(card(rv, INK)));
        assertEquals(Color.GREEN, centre(card(rv, PAGE_NOTE)));
    }

    /** A three-page comic: blue, green and white pages. */
    static File cbz() throws Exception {
        // System.nanoTime in the name makes each call create a new file in the shared external
        // storage.
        File cbz = new File(Environment.getExternalStorageDirectory(), "notes" + System.nanoTime() + ".cbz");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cbz));
        int[] colours = {Color.BLUE, Color.GREEN, Color.WHITE};
        for (int i = 0; i < 3; i++) {
            zip.putNextEntry(new ZipEntry("p" + i + ".png"));
            zip.write(png(colours[i], false));
        }
        zip.close();
        return cbz;
    }

    @Test
    public void pdfScreen() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "notes" + System.nanoTime() + ".pdf");
        PDDocument doc = new PDDocument();
        // PDFBox RGB components run from 0 to 1. These are the same blue, green and white as the
        // comic's pages.
        float[][] colours = {{0, 0, 1}, {0, 1, 0}, {1, 1, 1}};
        for (float[] c : colours) {
            // Each page is 300 by 400 points, the same size png draws.
            PDPage page = new PDPage(new PDRectangle(300, 400));
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.setNonStrokingColor(c[0], c[1], c[2]);
            cs.addRect(0, 0, 300, 400);
            cs.fill();
            cs.close();
        }
        doc.save(pdf);
        doc.close();
        long id = seed(new Document(pdf));

        Activity a = Launch.start(new Intent(RuntimeEnvironment.getApplication(), BookmarksAndNotesOfDocument.class)
                .putExtra("DocumentID", id));
        Intent open = drive(a, id, "bookmarks_and_notes_pdf");
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf), open.getData());
        assertEquals(id, open.getLongExtra("DocumentID", -1));
        // go_to_page is zero-based: 1 is the page note's page, which the cards show as page 2.
        assertEquals(1, open.getIntExtra("go_to_page", -1));
    }

    /** A 300x400 page in one colour, or (ink) transparent with a red square in the middle. */
    static byte[] png(int colour, boolean ink) {
        // The red square spans 100..200 by 150..250, so the centre pixel (150, 200) of the 300x400
        // bitmap falls inside it, which centre relies on.
        Bitmap bmp = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        if (ink) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            new Canvas(bmp).drawRect(100, 150, 200, 250, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Adds the document with a bookmark on page 1, a page note on page 2, a text note and ink on page 3. */
    static long seed(Document d) {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        long id = db.addDocument(d);
        // The bookmark is on page index 0, whose preview is blue. The page note is on index 1, and
        // the text note and ink are on index 2.
        db.addBookmark(new Bookmark(0, id, 0));
        db.addPageTextNote(new PageTextNote(id, 1, "page note"));
        db.addTextNote(new TextNote(id, 2, "selected words", "text note", new RectF(1, 2, 3, 4)));
        db.addInkAnnotLayer(new InkAnnotLayer(0, 2, id, png(Color.TRANSPARENT, true)));
        return id;
    }

    /** Lists, edits twice, cancels an edit, shares, opens page 2 and deletes each card; returns the opening intent. */
    static Intent drive(Activity a, long id, String png) throws Exception {
        DBHelper db = DBHelper.getInstance(a);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The screenshot is written under target before anything on the screen is changed.
        Launch.save(a.getWindow().getDecorView(), new File("target/" + png + ".png"));
        assertEquals(db.getDocumentById(id).getName(), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals(4, rv.getAdapter().getItemCount());
        // Page index 1 is shown one-based, as page 2.
        assertEquals("2 стр.", ((TextView) card(rv, PAGE_NOTE).findViewById(R.id.page_number)).getText().toString());
        assertEquals("text note", ((TextView) card(rv, TEXT_NOTE).findViewById(R.id.note_text)).getText().toString());
        assertEquals(Color.BLUE, centre(card(rv, BOOKMARK)));
        assertEquals(Color.RED, centre(card(rv, INK)));

        // Each note card is edited three times: saved with the button, saved with the keyboard's
        // done action, then cancelled. The type number is appended to the text so the two cards'
        // texts differ.
        for (int type : new int[] {PAGE_NOTE, TEXT_NOTE}) {
            for (String text : new String[] {"first", "second", "dropped"}) {
                View card = card(rv, type);
                card.findViewById(R.id.btn_edit_bookmark).performClick();
                assertEquals(View.VISIBLE, card.findViewById(R.id.btn_save_edit).getVisibility());
                EditText edit = (EditText) card.findViewById(R.id.note_text);
                edit.setText(text + type);
                if (text.equals("first")) {
                    card.findViewById(R.id.btn_save_edit).performClick();
                } else if (text.equals("second")) {
                    edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                } else {
                    card.findViewById(R.id.btn_cancel_edit).performClick();
                    // Cancelling restores the last saved text, not the text just typed.
                    assertEquals("second" + type, edit.getText().toString());
                }
                assertEquals(View.GONE, card.findViewById(R.id.btn_save_edit).getVisibility());
            }
        }
        // Saving twice updates the note in place, leaving one row per table that holds the second
        // text.
        assertEquals(1, db.getPageTextNoteForFile(id).size());
        assertEquals("second" + PAGE_NOTE, db.getPageTextNoteForFile(id).get(0).getText());
        assertEquals(1, db.getTextNoteForFile(id).size());
        assertEquals("second" + TEXT_NOTE, db.getTextNoteForFile(id).get(0).getText());

        Intent share = share(a, rv, BOOKMARK, "image/png");
        Bitmap shared = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The bookmark is shared as a 1440x1920 image, which is the 300x400 page scaled 4.8 times
        // on both axes.
        assertEquals(1440, shared.getWidth());
        assertEquals(1920, shared.getHeight());
        // The page note is shared as an image, yet its note text also travels as EXTRA_TEXT.
        assertTrue(share(a, rv, PAGE_NOTE, "image/png").getStringExtra(Intent.EXTRA_TEXT).contains("second" + PAGE_NOTE));
        String text = share(a, rv, TEXT_NOTE, "text/plain").getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("selected words") && text.contains("second" + TEXT_NOTE));
        assertTrue(share(a, rv, INK, "image/png").hasExtra(Intent.EXTRA_STREAM));

        // Tapping the page-note preview opens page index 1 in the reader. The started intent is
        // kept and returned to the caller.
        card(rv, PAGE_NOTE).findViewById(R.id.preview_grid_image).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();

        // Cards are deleted in this order, with a 100 ms idle of the main looper after each.
        // Afterwards the adapter and every table for the document must be empty.
        for (int type : new int[] {BOOKMARK, TEXT_NOTE, PAGE_NOTE, INK}) {
            card(rv, type).findViewById(R.id.btn_delete_bookmark).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, db.getBookmarks(id).size() + db.getTextNoteForFile(id).size()
                + db.getPageTextNoteForFile(id).size() + db.getInkAnnotLayersForDoc(id).size());
        // The toolbar's up item must finish the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        return open;
    }

    /**
     * Returns the first card whose view type matches, and fails the test when there is none.
     * findViewHolderForAdapterPosition returns a holder only for a bound position, so the card
     * must be laid out.
     */
    static View card(RecyclerView rv, int type) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == type) {
                return rv.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no card of type " + type);
    }

    static int centre(View card) {
        // The preview must hold a BitmapDrawable. Its pixel at (width / 2, height / 2) is read.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.preview_grid_image)).getDrawable()).getBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    static Intent share(Activity a, RecyclerView rv, int type, String mime) {
        card(rv, type).findViewById(R.id.btn_share_bookmark).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mime, share.getType());
        return share;
    }
}
