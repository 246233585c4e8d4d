package ru.evsatix.kiosk.apv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.evsatix.kiosk.Launch;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader, driven as a user would, on files the tests make. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class MuPDFActivityTest {
    private static final float[] LETTER = {612, 792};
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final DBHelper mDb = DBHelper.getInstance(mApp);

    private File file(String name) {
        return new File(mApp.getFilesDir(), System.nanoTime() + name);
    }

    private Document add(File f) {
        return FileHelper.addFileToCollection(f, mDb, false);
    }

    /** Opens the document the way My Collection does (FileHelper.openFile). */
    private MuPDFActivity open(Document d, int page) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelper.openFile(from, d.getId(), d.getFile(), page);
        return (MuPDFActivity) Launch.start(shadowOf(from).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static VerticalMuPDFReaderView reader(Activity a) {
        return (VerticalMuPDFReaderView) ((FrameLayout) a.findViewById(R.id.reader_container)).getChildAt(0);
    }

    private static MuPDFPageView pageView(Activity a, int page) {
        VerticalMuPDFReaderView r = reader(a);
        for (int i = 0; i < r.getChildCount(); i++) {
            if (((MuPDFPageView) r.getChildAt(i)).getPage() == page) {
                return (MuPDFPageView) r.getChildAt(i);
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    /** Touches the reader at (x, y) page points of the page: down, moves of (dx, dy) points, up. */
    private static void touch(Activity a, int page, float x, float y, float dx, float dy) throws Exception {
        MuPDFPageView v = pageView(a, page);
        float s = v.getWidth() / 612f;
        float px = v.getLeft() + x * s;
        float py = v.getTop() + y * s;
        long t = SystemClock.uptimeMillis();
        VerticalMuPDFReaderView r = reader(a);
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++) {
            r.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    px + dx * s * i / 5, py + dy * s * i / 5, 0));
        }
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP,
                px + dx * s, py + dy * s, 0));
        Launch.settle();
    }

    @Test
    public void j23ReadsAPdfFollowsLinksAndKeepsTheLastPage() throws Exception {
        Document d = add(ReaderFiles.pdf(file("book.pdf"), null, LETTER, LETTER, LETTER, LETTER, LETTER));
        MuPDFActivity a = open(d, -1);
        assertEquals("1 / 5", text(a, R.id.page_number));
        Launch.save(a.getWindow().getDecorView(), new File("target/mupdf-pdf.png"));
        assertEquals(d.getId(), mApp.getSharedPreferences(mApp.getString(R.string.preference_file_key), 0)
                .getLong("recently_read_doc_id", -1));
        assertTrue(new File(mApp.getFilesDir(), "KioskThumbnails/" + d.getId()).exists());

        touch(a, 0, 150, 75, 0, 0);
        assertEquals(2, reader(a).getDisplayedViewIndex());
        assertEquals("3 / 5", text(a, R.id.page_number));
        a.finish();
        assertEquals(2, mDb.getDocumentById(d.getId()).getLastSessionPage());

        a = open(d, -1);
        assertEquals("3 / 5", text(a, R.id.page_number));
        a = open(d, 1);
        assertEquals("2 / 5", text(a, R.id.page_number));
        a = open(d, 0);
        touch(a, 0, 150, 175, 0, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.org"), web.getData());
    }

    @Test
    public void j23AsksThePasswordUntilItIsRight() throws Exception {
        MuPDFActivity a = open(add(ReaderFiles.pdf(file("locked.pdf"), "secret", LETTER)), -1);
        for (String password : new String[] {"guess", "secret"}) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.et_rename_doc)).setText(password);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Launch.settle();
        }
        assertEquals("1 / 1", text(a, R.id.page_number));
    }
}
