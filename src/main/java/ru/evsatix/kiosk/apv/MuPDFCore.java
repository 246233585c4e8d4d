/*
 * Wraps exactly one backend per open file: a delegate AbstractCore for DjVu and PDF, or a comics
 * Parser whose page images are decoded and scaled here. The constructor picks the backend from the
 * last path segment and refuses files that are not ready or have no pages. Every query tests mCore
 * first and falls back to the comic path, which has no links, search hits, outline, text or
 * annotations and shows one page at a time. The widget, editing and alert calls do nothing or
 * return empty results.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.evsatix.kiosk.exception.BufferCannotOpenException;
import ru.evsatix.kiosk.parsers.Parser;
import ru.evsatix.kiosk.parsers.ParserFactory;
import ru.evsatix.kiosk.utils.ComicsUtils;
import ru.evsatix.kiosk.utils.Log;

/**
 * The document core the reader and the bookmark screens use: hands each call to the core that fits the file,
 * DjvuDocumentWrap for djvu/djv, PDFiumCore for PDF, and for a comic archive (a CBZ, or a CBR turned into one)
 * its pages read through the comics parser. Calls are serialized: the page views and previews draw from threads.
 */
public class MuPDFCore extends AbstractCore {
    private static final String TAG = "MuPDFCore";
    /**
     * Once construction succeeds, exactly one of mCore and mParser is set, and methods test mCore
     * for null to pick the path.
     */
    private AbstractCore mCore;
    private Parser mParser;
    /**
     * A lazily filled cache of comic page sizes, one slot per page, null until that page is first
     * measured.
     */
    private PointF[] mComicSizes;

    public MuPDFCore(Context context, Uri uri) throws BufferCannotOpenException, FileNotFoundException, IOException {
        this(context, uri, "");
    }

    /** Opens a PDF with its password; a missing or wrong one throws PdfPasswordException. */
    public MuPDFCore(Context context, Uri uri, String password)
            throws BufferCannotOpenException, FileNotFoundException, IOException {
        super(context, uri);
        // The kind is chosen by the last path segment alone, falling to PDFium when neither check
        // matches.
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        if (ComicsUtils.isDjvu(name)) {
            mCore = new DjvuDocumentWrap(context, uri);
        } else if (ComicsUtils.isComic(name)) {
            // The parser gets a File built from the URI's path.
            mParser = ParserFactory.create(new File(uri.getPath()), context, null);
            if (mParser == null) {
                throw new BufferCannotOpenException();
            }
            mComicSizes = new PointF[mParser.numPages()];
        } else {
            mCore = new PDFiumCore(context, uri, password);
        }
        // && binds first, so this throws when a delegate is not ready, or when either kind reports
        // no pages. The backend is freed before throwing.
        if (mCore != null && !mCore.isReady() || countSinglePages() <= 0) {
            onDestroy();
            throw new IOException("Cannot read " + uri);
        }
        Log.d(TAG, "opened " + uri + ", " + fileFormat() + ", pages: " + countSinglePages());
    }

    public boolean isComic() {
        return mParser != null;
    }

    private Bitmap decodeComicPage(int page, BitmapFactory.Options options) {
        try {
            InputStream in = mParser.getPage(page);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "comic page " + page, e);
            return null;
        }
    }

    @Override
    public synchronized int countSinglePages() {
        return mCore != null ? mCore.countSinglePages() : mParser.numPages();
    }

    @Override
    public synchronized int countPages() {
        return mCore != null ? mCore.countPages() : mParser.numPages();
    }

    @Override
    public synchronized PointF getPageSize(int pageNum) {
        if (mCore != null) {
            return mCore.getPageSize(pageNum);
        }
        // Only the bounds are decoded, no pixels. Sizes are at least 1 x 1, so an image that fails
        // to decode still gives a non-zero size.
        if (mComicSizes[pageNum] == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeComicPage(pageNum, options);
            mComicSizes[pageNum] = new PointF(Math.max(options.outWidth, 1), Math.max(options.outHeight, 1));
        }
        // Returns a copy, so a caller changing the point leaves the cache intact.
        return new PointF(mComicSizes[pageNum].x, mComicSizes[pageNum].y);
    }

    @Override
    public PointF getSinglePageSize(int pageNum) {
        return mCore != null ? mCore.getSinglePageSize(pageNum) : getPageSize(pageNum);
    }

    @Override
    public synchronized Bitmap drawSinglePage(int pageNum, int pageW, int pageH,
                                              int patchX, int patchY, int patchW, int patchH) {
        return mCore != null ? mCore.drawSinglePage(pageNum, pageW, pageH, patchX, patchY, patchW, patchH)
                : drawPage(pageNum, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    /** The page scaled to pageW x pageH, its patch at patchX, patchY of patchW x patchH pixels. */
    @Override
    public synchronized Bitmap drawPage(int pageNum, int pageW, int pageH,
                                        int patchX, int patchY, int patchW, int patchH) {
        if (mCore != null) {
            return mCore.drawPage(pageNum, pageW, pageH, patchX, patchY, patchW, patchH);
        }
        // The comic path decodes the whole image on each call and scales it onto a white patch.
        Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Bitmap page = decodeComicPage(pageNum, null);
        if (page != null) {
            // The destination is the full scaled page shifted by the patch origin, so only the
            // patch lands inside the bitmap. pageW 1000, pageH 1500 and a 400 x 400 patch at 200,
            // 300 give the rectangle -200, -300, 800, 1200. An image that fails to decode leaves
            // the patch white.
            canvas.drawBitmap(page, null, new Rect(-patchX, -patchY, pageW - patchX, pageH - patchY), null);
            page.recycle();
        }
        return bitmap;
    }

    @Override
    public synchronized Bitmap updatePage(BitmapHolder h, int pageNum, int pageW, int pageH,
                                          int patchX, int patchY, int patchW, int patchH) {
        // The holder is not used; the patch is drawn anew.
        return drawPage(pageNum, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    @Override
    public synchronized LinkInfo[] getPageLinks(int page) {
        // Comics have no links, and search likewise finds nothing in them.
        return mCore != null ? mCore.getPageLinks(page) : new LinkInfo[0];
    }

    @Override
    public synchronized RectF[] searchPage(int page, String text) {
        return mCore != null ? mCore.searchPage(page, text) : new RectF[0];
    }

    @Override
    public synchronized void setDisplayPages(int pages) throws IllegalStateException {
        if (mCore != null) {
            mCore.setDisplayPages(pages);
        }
    }

    @Override
    public synchronized int getDisplayPages() {
        // Comics show one page, and setDisplayPages leaves them as they are.
        return mCore != null ? mCore.getDisplayPages() : 1;
    }

    @Override
    public synchronized void onDestroy() {
        // Frees whichever backend was opened; the constructor also calls this before it throws.
        if (mCore != null) {
            mCore.onDestroy();
        } else {
            try {
                mParser.destroy();
            } catch (IOException e) {
                Log.e(TAG, "destroy", e);
            }
        }
    }

    @Override
    public String fileFormat() {
        return mCore != null ? mCore.fileFormat() : "cbz";
    }

    @Override
    public boolean isReady() {
        return mCore != null ? mCore.isReady() : mParser != null;
    }

    @Override
    public boolean needsPassword() {
        // Only a delegate can need a password; comics never ask.
        return mCore != null && mCore.needsPassword();
    }

    @Override
    public boolean authenticatePassword(String password) {
        return mCore != null && mCore.authenticatePassword(password);
    }

    /**
     * No page has widget areas here, with a delegate or without.
     */
    @Override
    public RectF[] getWidgetAreas(int page) {
        return new RectF[0];
    }

    @Override
    public Annotation[] getAnnotations(int page) {
        return mCore != null ? mCore.getAnnotations(page) : new Annotation[0];
    }

    @Override
    public OutlineItem[] getOutlinePub() {
        return mCore != null ? mCore.getOutlinePub() : new OutlineItem[0];
    }

    @Override
    public boolean hasOutline() {
        return mCore != null && mCore.hasOutline();
    }

    @Override
    public byte[] html(int page) {
        return mCore != null ? mCore.html(page) : new byte[0];
    }

    @Override
    public TextWord[][] textLines(int page) {
        return mCore != null ? mCore.textLines(page) : new TextWord[0][];
    }

    @Override
    public PassClickResult passClickEvent(int pageNum, float x, float y) {
        return null;
    }

    @Override
    public boolean setFocusedWidgetText(int pageNum, String text) {
        return false;
    }

    @Override
    public void setFocusedWidgetChoiceSelected(String[] selected) {
    }

    /**
     * Markup, ink and deletion calls change nothing, which is why hasChanges below stays false.
     */
    @Override
    public void addMarkupAnnotation(int pageNum, PointF[] quadPoints, Annotation.Type type) {
    }

    @Override
    public void addInkAnnotation(int pageNum, PointF[][] arcs) {
    }

    @Override
    public void deleteAnnotation(int pageNum, int annot_index) {
    }

    /**
     * No alerts are raised: waitForAlert returns null at once, and the start, stop and reply calls
     * do nothing.
     */
    @Override
    public MuPDFAlert waitForAlert() {
        return null;
    }

    @Override
    public void replyToAlert(MuPDFAlert alert) {
    }

    @Override
    public void stopAlerts() {
    }

    @Override
    public void startAlerts() {
    }

    /**
     * Nothing is edited through this class, so there are no changes and save has nothing to write.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public void save() {
    }

    @Override
    public boolean javascriptSupportedPub() {
        return false;
    }
}
