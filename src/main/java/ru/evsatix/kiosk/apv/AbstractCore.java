/*
 * Defines the document backend a reader relies on: page counting and sizing, bitmap rendering of
 * whole pages or patches, form widgets, links, annotations, search, text extraction, outline,
 * passwords and saving. Each document format supplies a subclass that opens its source in that
 * subclass's own constructor. Pages are addressed two ways: as raw single pages, and as display
 * pages whose count and size depend on setDisplayPages. A caller should therefore set the display
 * mode before asking for counts, sizes or drawings.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

import ru.evsatix.kiosk.exception.BufferCannotOpenException;

public abstract class AbstractCore {

    /**
     * These constructor bodies do nothing, so a subclass gets no opening work from super. The Uri
     * form declares only the open and I/O exceptions, while the buffer and path forms may throw
     * any Exception.
     */
    public AbstractCore(Context context, Uri uri)
            throws BufferCannotOpenException, FileNotFoundException, IOException {}

    public AbstractCore(Context context, byte[] buffer) throws Exception {};
    public AbstractCore(Context context, String file) throws Exception {};

    public abstract int countSinglePages();
    public abstract int countPages();
    public abstract PointF getPageSize(int pageNum);
    public abstract PointF getSinglePageSize(int pageNum);
    public abstract MuPDFAlert waitForAlert();
    public abstract void replyToAlert(MuPDFAlert alert);
    public abstract void stopAlerts();
    public abstract void startAlerts();
    public abstract void onDestroy();
    /**
     * The draw methods render a patchW by patchH window whose top-left corner sits at (patchX,
     * patchY) inside the page scaled to pageW by pageH. drawSinglePage takes a raw page number and
     * drawPage takes a display page.
     */
    public abstract Bitmap drawSinglePage(int pageNum,
                                  int pageW, int pageH,
                                  int patchX, int patchY,
                                  int patchW, int patchH);
    public abstract Bitmap drawPage(int pageNum,
                                    int pageW, int pageH,
                                    int patchX, int patchY,
                                    int patchW, int patchH);
    public abstract Bitmap updatePage(BitmapHolder h, int pageNum,
                    int pageW, int pageH,
                    int patchX, int patchY,
                    int patchW, int patchH);

    public abstract PassClickResult passClickEvent(int pageNum, float x, float y);
    public abstract boolean setFocusedWidgetText(int pageNum, String text);
    public abstract void setFocusedWidgetChoiceSelected(String[] selected);

    public abstract LinkInfo [] getPageLinks(int page);
    public abstract RectF[] getWidgetAreas(int page);
    public abstract Annotation[] getAnnotations(int page);
    public abstract RectF[] searchPage(int page, String text);
    public abstract byte [] html(int page);
    public abstract TextWord [][] textLines(int page);
    public abstract void setDisplayPages(int pages) throws IllegalStateException;
    public abstract int getDisplayPages();

    public abstract void addMarkupAnnotation(int pageNum, PointF[] quadPoints, Annotation.Type type);
    public abstract void addInkAnnotation(int pageNum, PointF[][] arcs);
    public abstract void deleteAnnotation(int pageNum, int annot_index);

    public abstract boolean hasOutline();
    public abstract OutlineItem[] getOutlinePub();
    public abstract boolean needsPassword();
    public abstract boolean authenticatePassword(String password);
    public abstract boolean hasChanges();
    public abstract void save();
    /**
     * @return True if document provides data to render
     */
    public abstract boolean isReady();
    public abstract String fileFormat();
    /**
     * @return True if the document supports javascript
     * */
    public abstract boolean javascriptSupportedPub();
}
