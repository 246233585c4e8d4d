/*
 * Wraps the PdfiumCore library behind the AbstractCore interface that the reader uses. Each
 * constructor opens a document from a content Uri, a file path or a byte buffer with a password,
 * then caches the page count and the size of the first page. Pages are served either one at a time
 * or as two-page spreads, chosen by mDisplayPages. countPages, getPageSize, drawPage and
 * getPageLinks share one mapping: spread 0 is page 0 alone, and spread n holds pages 2n-1 and 2n.
 * Pixels come from drawSinglePage, which opens a page and renders a patch of it into a bitmap.
 * onDestroy closes the document and clears both library references, so the null-guarded methods
 * then return empty results.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.TextWords;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import ru.evsatix.kiosk.exception.BufferCannotOpenException;
import ru.evsatix.kiosk.utils.Log;

public class PDFiumCore extends AbstractCore {
    private static final String TAG = PDFiumCore.class.getName();
    private PdfiumCore pdfiumCore;
    /**
     * Negative means the count is not yet known; countPages reads it from the library lazily. If
     * opening fails before it is set, countSinglePages returns -1.
     */
    private int pageCount = -1;
    private PdfDocument pdfDocument;
    /**
     * Set only when opening the document throws PdfPasswordException; reported by needsPassword.
     */
    private boolean needPassword;
    /**
     * Pages per screen, kept to 1 or 2 by setDisplayPages; it selects the spread mapping used by
     * counting, sizing, drawing and links.
     */
    private int mDisplayPages = 1;
    private String password="";
    /**
     * Overwritten by getPageSizeInternal with the last queried page size in points, and by
     * drawSinglePage with the requested render size in pixels.
     */
    private Size pageSize = new Size(1,1);/*задаём заведомо положительный размер страницы*/
    /**
     * Size of page 0 in points, set once by initSize(); it keeps the 1x1 default when opening
     * fails first.
     */
    private Size initSize = new Size(1,1);/*задаём заведомо положительный размер страницы*/

    /**
     * A password failure sets the flag and is rethrown as a fresh PdfPasswordException. Any other
     * exception is only logged, which leaves pdfDocument null, so isReady returns false and
     * guarded methods return empty values.
     */
    public PDFiumCore(@NonNull Context context, Uri uri,String psw) throws  BufferCannotOpenException, FileNotFoundException, IOException {
        super(context, uri);
        try {
            init(context);
            this.password=psw;
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
            pdfDocument = pdfiumCore.newDocument(fd,psw);
            pageCount = pdfiumCore.getPageCount(pdfDocument);
            initSize();
        }
        catch (PdfPasswordException e) {// we need a password
            needPassword=true;
            throw new PdfPasswordException();
        }
        catch (Exception e){
            Log.e(TAG, "  ERROR PDFiumCore " + e.getMessage());
        }
    }
    /**
     * Unlike the Uri and buffer forms, this one lets every exception except the password one reach
     * the caller.
     */
    public PDFiumCore(@NonNull Context context, @NonNull String filePath,String psw) throws Exception {
        super(context, filePath);
        init(context);
        this.password=psw;
        // Opened outside the try block, so a missing file surfaces as an exception from the
        // constructor.
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(filePath),
                ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            pdfDocument = pdfiumCore.newDocument(fd,psw);
        }
        catch (PdfPasswordException e){// we need a password
            needPassword=true;
            throw new PdfPasswordException();
        }
        pageCount = pdfiumCore.getPageCount(pdfDocument);
        initSize();
    }
    /**
     * Here a password failure does not throw: the caller must check needsPassword. Other failures
     * are logged at debug level and leave the core not ready.
     */
    public PDFiumCore(@NonNull Context context, byte[] buffer, String psw) throws Exception {
        super(context, buffer);
        try {
            this.password=psw;
            init(context);
            pdfDocument = pdfiumCore.newDocument(buffer, psw);
            pageCount = pdfiumCore.getPageCount(pdfDocument);
            initSize();
        }
        catch (PdfPasswordException e){// we need a password
            needPassword=true;
        }
        catch (Exception e){
            Log.d(TAG, "  ERROR PDFiumCore buffer " + e.getMessage());
        }
    }
    /**
     * Opens page 0 before reading its dimensions in points. It fills pageSize and initSize with
     * two separate Size objects holding the same values.
     */
    private void initSize(){
        pdfiumCore.openPage(pdfDocument, 0);
        pageSize = new Size(
                pdfiumCore.getPageWidthPoint(pdfDocument, 0),
                pdfiumCore.getPageHeightPoint(pdfDocument, 0));
        initSize = new Size(
                pdfiumCore.getPageWidthPoint(pdfDocument, 0),
                pdfiumCore.getPageHeightPoint(pdfDocument, 0));
    }
    private void init(@NonNull Context context) {
        pdfiumCore = new PdfiumCore(context);
    }
    @Override
    public int countSinglePages() {
        return pageCount;
    }
    /**
     * Returns 0 if the document is closed or never opened. In two-page mode the count is pageCount
     * / 2 + 1: 5 pages give 3 spreads ([0], [1,2], [3,4]), and 4 pages give 3 spreads ([0], [1,2],
     * [3]).
     */
    @Override
    public int countPages() {
        if(pdfiumCore == null || pdfDocument == null){
            return 0;
        }
        if (pageCount < 0) {
            pageCount = pdfiumCore.getPageCount(pdfDocument);
        }
        if (mDisplayPages == 1) {
            return pageCount;
        } else if (mDisplayPages == 2) {
            return pageCount / 2 + 1;
        } else {
            return pageCount;
        }
    }
    /**
     * Gives a 0x0 size when closed; otherwise it opens the page, reads its size in points and also
     * stores it in pageSize.
     */
    private Size getPageSizeInternal(int index){
        if (pdfiumCore == null || pdfDocument == null) {
            return new Size(0, 0);
        }
        pdfiumCore.openPage(pdfDocument, index);
        pageSize = new Size(
                pdfiumCore.getPageWidthPoint(pdfDocument, index),
                pdfiumCore.getPageHeightPoint(pdfDocument, index));
        return pageSize;
    }
    @Override
    public PointF getSinglePageSize(int pageNum) {
        Size size = getPageSizeInternal(pageNum);
        return new PointF(size.getWidth(), size.getHeight());
    }
    @Override
    public PointF getPageSize(int pageNum) {
        // Turns a spread index into the index of its left page: in two-page mode spread 2 maps to
        // page 3, and spread 0 stays page 0.
        Size size = getPageSizeInternal(mDisplayPages == 1 || pageNum == 0 ? pageNum : pageNum * 2 - 1);
        // Single width is used in one-page mode, for the cover spread, and for the last spread of
        // an even page count, which holds only the final page.
        if( mDisplayPages == 1
                || pageNum == 0
                || (mDisplayPages == 2 && pageNum == pageCount / 2 && pageCount % 2 == 0)) {
            return new PointF(size.getWidth(), size.getHeight());
        } else if (pageNum * 2 - 1 == pageCount - 1) {
            return new PointF(size.getWidth()*2, size.getHeight());
        } else {
            // The width of a full spread is the sum of both pages, and its height is the taller of
            // the two: 600x800 and 500x850 give 1100x850.
            float w = size.getWidth();
            float h = size.getHeight();
            size = pdfiumCore.getPageSize(pdfDocument, pageNum * 2);
            w += size.getWidth();
            h = Math.max(h, size.getHeight());
            return new PointF(w, h);
        }
    }
    /**
     * A failure while closing is only logged; the references are cleared anyway, so later calls
     * behave as if the document were closed.
     */
    @Override
    public void onDestroy() {
        if (pdfiumCore != null && pdfDocument != null) {
            try{
                pdfiumCore.closeDocument(pdfDocument);
            }
            catch (Exception e){
                Log.e(TAG, e.getMessage());
            }

        }
        pdfDocument = null;
        pdfiumCore = null;
    }
    /**
     * The page is rendered at its full pageW x pageH size, shifted by -patchX,-patchY into a
     * patchW x patchH bitmap, so only the window that starts at (patchX, patchY) is kept. Example:
     * patch (200,300) of size 400x400 keeps page pixels 200..600 by 300..700. RGB_565 has no
     * alpha. Returns null when closed or when rendering throws.
     */
    @Override
    public Bitmap drawSinglePage(int pageNumber, int pageW, int pageH, int patchX, int patchY,
                                 int patchW, int patchH){
        if (pdfiumCore == null || pdfDocument == null) {
            return null;
        }
        try {
            pdfiumCore.openPage(pdfDocument, pageNumber);
            pageSize = new Size(pageW, pageH);
            Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument,bitmap, pageNumber, -patchX, -patchY, pageW, pageH);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
    /**
     * The ARGB bitmap allocated first is returned only for a full spread. The single-page cases
     * return drawSinglePage's own bitmap instead, and on OutOfMemoryError the result may be null
     * or partly drawn.
     */
    @Override
    public Bitmap drawPage(int pageNumber, int pageW, int pageH, int patchX, int patchY,
        int patchW, int patchH) {
        Canvas canvas = null;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            if (mDisplayPages == 1  || pageNumber == 0) {
                return drawSinglePage(pageNumber,
                        pageW, pageH,
                        patchX, patchY,
                        patchW, patchH);
            } else if (mDisplayPages == 2 && pageNumber == pageCount / 2 && pageCount % 2 == 0) {
                // this accounts for the appended blank page (so the user can see the last page)
                return drawSinglePage(pageNumber * 2 - 1,
                        pageW, pageH,
                        patchX, patchY,
                        patchW, patchH);
            } else {
                int leftPageIndex = pageNumber == 0 ? 0 : pageNumber * 2 - 1;
                int rightPageIndex = leftPageIndex + 1;
                // pageW is split into a left half of pageW / 2 and a right half taking the
                // remainder: 1001 splits into 500 and 501. splitX is how many patch columns fall
                // on the left page: with splitX1 500 and patchX 200 it is 300; with patchX 700 it
                // drops to 0 and the whole patch lies on the right page.
                int splitX1 = pageW / 2, splitX2 = pageW - splitX1;
                // the next lines take care of patch already offscreen
                int splitX = Math.min(splitX1, splitX1 - patchX);
                if (splitX < 0) splitX = 0; // patch completely offscreen
                int patchPart1X = splitX, patchPart2X = patchPart1X;
                int patchPart2W = patchW - patchPart1X;
                if (leftPageIndex == pageCount - 1) {
                    // last page (of an odd # count). NO additional blank page has been inserted at the end
                    canvas.drawColor(Color.BLACK);
                    if (patchPart1X > 0) {
                        Bitmap b1 = drawSinglePage(leftPageIndex,
                                splitX1, pageH,
                                patchX, patchY,
                                patchPart1X, patchH);
                        if (b1 != null) {
                            canvas.drawBitmap(b1, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                            b1.recycle();
                        }
                    }
                } else if (leftPageIndex == 0) {
                    canvas.drawColor(Color.BLACK);
                    if (patchPart2W > 0) {
                        Bitmap b2 = drawSinglePage(leftPageIndex,
                                splitX2, pageH,
                                patchPart2X == 0 ? patchX - splitX1 : 0, patchY,
                                patchPart2W, patchH);
                        if (b2 != null) {
                            canvas.drawBitmap(b2, patchPart2X, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                            b2.recycle();
                        }
                    }
                } else {
                    // Full spread: the left page fills columns 0..patchPart1X of the patch and the
                    // right page fills the rest. Each sub-bitmap is recycled once it has been
                    // copied onto the canvas.
                    Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
                    if (patchPart1X > 0) {
                        Bitmap b1 = drawSinglePage(leftPageIndex,
                                splitX1, pageH,
                                patchX, patchY,
                                patchPart1X, patchH);
                        if (b1 != null) {
                            canvas.drawBitmap(b1, 0, 0, p);
                            b1.recycle();
                        }
                    }

                    // The right page gets its own half width. If the patch starts inside the left
                    // half, the right page is read from its x 0. If the patch lies wholly to the
                    // right of the split, it is read from patchX - splitX1: patchX 700 with
                    // splitX1 500 reads from x 200.
                    if (patchPart2W > 0) {
                        Bitmap b2 = drawSinglePage(rightPageIndex,
                                splitX2, pageH,
                                patchPart2X == 0 ? patchX - splitX1 : 0, patchY,
                                patchPart2W, patchH);
                        if (b2 != null) {
                            canvas.drawBitmap(b2, patchPart2X, 0, p);
                            b2.recycle();
                        }
                    }
                }
                return bitmap;
            }
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "draw page " + pageNumber + "failed", error);
            if (null != canvas) {
                canvas.drawColor(Color.TRANSPARENT);
            }
        }
        return bitmap;
    }
    @Override
    public Bitmap updatePage(BitmapHolder h, int pageNumber, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        return null;
    }
    @Override
    public String fileFormat() {
        return "PDF";}
    /**
     * In one-page mode the page is opened and its links converted directly. In two-page mode l and
     * r are the left and right pages of the spread. The cover spread gives l = -1 and r = 0, so
     * only page 0 is read. The right page is skipped when r is past the last page. Exceptions are
     * logged and produce an empty array.
     */
    @Override
    public LinkInfo[] getPageLinks(int pageNumber) {
        if (pdfiumCore == null || pdfDocument == null) {
            return new LinkInfo[0];
        }
        try {
            if (mDisplayPages == 1) {
                pdfiumCore.openPage(pdfDocument, pageNumber);

                return getPageConvertLinksToInfoLinks(pageNumber);

            } else {
                LinkInfo[] left = new LinkInfo[0];
                LinkInfo[] right = new LinkInfo[0];
                int l = pageNumber * 2 - 1, r = l + 1;
                int c = countSinglePages();
                int size = 0;
                if (l > 0) {
                    left = getPageConvertLinksToInfoLinks(l);
                    if (left != null) {
                        size += left.length;
                    }
                }
                if (r < c) {
                    right = getPageConvertLinksToInfoLinks(r);
                    if (right != null) {
                        size += right.length;
                    }
                }
                LinkInfo[] result = new LinkInfo[size];
                for (int i = 0; i < left.length; i++) {
                    result[i] = left[i];
                }
                // links of the right page are shifted by the page width
                float shift = l > 0 ? pdfiumCore.getPageSize(pdfDocument, l).getWidth() : 0;
                // Right-page rectangles are moved in place by the width of the left page in
                // points, into spread coordinates: with a 595-wide left page, a link at x 10..50
                // becomes 605..645.
                for (int i = 0; i < right.length; i++) {
                    LinkInfo linkInfo = right[i];
                    linkInfo.rect.left += shift;
                    linkInfo.rect.right += shift;

                    result[i + left.length] = linkInfo;
                }

                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return new LinkInfo[0];
    }
    private LinkInfo[] getPageConvertLinksToInfoLinks(int pageNumber){
        return convertsToLinks(pdfiumCore.getPageLinks(pdfDocument, pageNumber));
    }
    /**
     * A null or empty list gives an empty array, never null.
     */
    private LinkInfo[] convertsToLinks(List<PdfDocument.Link> linkList){
        if (linkList == null || linkList.isEmpty()){
            return new LinkInfo[0];
        }
        LinkInfo[] result = new LinkInfo[linkList.size()];
        for (int i = 0; i<linkList.size(); i ++){
            result[i] = toLinkInfo(linkList.get(i));
        }
        return result;
    }
    /**
     * Precedence is a non-empty URI first (external link), then a destination page index (internal
     * link), otherwise a plain LinkInfo that carries only its bounds.
     */
    private LinkInfo toLinkInfo(@NonNull PdfDocument.Link pdLink){
        LinkInfo result;
        if (pdLink.getUri() != null && ! pdLink.getUri().isEmpty()) {
            result = new LinkInfoExternal(pdLink.getBounds().left, pdLink.getBounds().top,
                    pdLink.getBounds().right, pdLink.getBounds().bottom, pdLink.getUri());
        } else if (pdLink.getDestPageIdx() != null) {
            result = new LinkInfoInternal(pdLink.getBounds().left, pdLink.getBounds().top,
                    pdLink.getBounds().right, pdLink.getBounds().bottom, pdLink.getDestPageIdx());
        } else {
            result = new LinkInfo(pdLink.getBounds().left, pdLink.getBounds().top,
                    pdLink.getBounds().right, pdLink.getBounds().bottom);
        }
        return result;
    }
    @Override
    public RectF[] getWidgetAreas(int pageNumber) {
        return new RectF[0];
    }
    @Override
    public Annotation[] getAnnotations(int pageNumber) {
        return new Annotation[0];
    }

    /**
     * Hands the search to the library, which returns the rectangles of the matches on that page.
     */
    @Override
    public RectF[] searchPage(int pageNumber, String text) {
        return pdfiumCore.searchTextExt(pdfDocument, pageNumber, text);
    }
    @Override
    public byte[] html(int pageNumber) {return new byte[0];}
    @Override
    public TextWord[][] textLines(int pageNum) {
        return new TextWord[0][];
    }
    private TextWord convertToTextWord(@NonNull TextWords textWords){
        TextWord result = new TextWord();
        result.left = textWords.left;
        result.top = textWords.top;
        result.right = textWords.right;
        result.bottom = textWords.bottom;
        result.w = textWords.w;

        return result;
    }
    @Override
    public OutlineItem[] getOutlinePub() {return new OutlineItem[0];}
    @Override
    public boolean hasOutline() {return false;}
    /**
     * True only after a constructor met a PdfPasswordException.
     */
    @Override
    public boolean needsPassword() {
        return needPassword;
    }
    /**
     * False when opening failed and after onDestroy.
     */
    @Override
    public boolean isReady() {
        return pdfDocument != null;
    }
    @Override
    public boolean authenticatePassword(String password) {
        return false;
    }
    @Override
    public int getDisplayPages() {
        return mDisplayPages;
    }
    /**
     * Values other than 1 and 2 are refused. The new value changes how countPages, getPageSize,
     * drawPage and getPageLinks map indices from the next call.
     */
    @Override
    public void setDisplayPages(int pages) throws IllegalStateException {
        if (pages <= 0 || pages > 2 ) {
            throw new IllegalStateException("AbstractCore can only handle 1 or 2 pages per screen!");
        }
        mDisplayPages = pages;
    }
    @Override
    public void startAlerts() {

    }
    @Override
    public void stopAlerts() {

    }
    @Override
    public boolean hasChanges() {
        return false;
    }
    @Override
    public void save() {

    }
    @Override
    public void deleteAnnotation(int pageNumber, int annot_index) {
    }
    @Override
    public void addMarkupAnnotation(int pageNumber, PointF[] quadPoints, Annotation.Type type) {
    }
    @Override
    public void addInkAnnotation(int pageNumber, PointF[][] arcs) {
    }
    @Override
    public PassClickResult passClickEvent(int pageNumber, float pageX, float pageY) {
        return null;
    }
    @Override
    public void setFocusedWidgetChoiceSelected(String[] selected) {

    }
    @Override
    public boolean setFocusedWidgetText(int pageNumber, String text) {
        return false;
    }
    @Override
    public boolean javascriptSupportedPub() {
        return false;
    }
    @Override
    public MuPDFAlert waitForAlert() {
        return null;
    }
    @Override
    public void replyToAlert(MuPDFAlert alert) {

    }
    /**
     * First-page size in points, kept from construction; unlike pageSize it is not changed by
     * later size queries or renders.
     */
    public Size getInitSize(){
        return initSize;
    }
}
