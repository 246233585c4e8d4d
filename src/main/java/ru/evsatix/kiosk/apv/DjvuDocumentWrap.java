/*
 * Adapts a DjVu file to the AbstractCore contract. The constructors open the file by path (a byte
 * buffer is first written to a file) and record the page count; the sizing and drawing methods
 * then map display indices onto raw pages. In two-page mode, screen 0 shows page 0 alone and each
 * later screen pairs pages index*2-1 and index*2, so countPages, getPageSize and drawPage must
 * agree on that mapping. Most page work goes through static DjvuDocument calls, while the
 * internalDoc instance serves single-page sizes and readiness. Forms, links, annotations, search,
 * text, outline, passwords and saving are stubs that only log.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.evsatix.kiosk.exception.BufferCannotOpenException;
import ru.evsatix.kiosk.utils.Log;

import universe.constellation.orion.viewer.djvu.DjvuDocument;

public class DjvuDocumentWrap extends AbstractCore {

    private static final String TAG = "DjvuDocument";

    /**
     * Null when construction failed in the Uri or buffer constructors; isReady reports exactly
     * this.
     */
    private DjvuDocument internalDoc;
    private int pageCount;
    /**
     * Pages per screen, 1 or 2, changed only through setDisplayPages. It drives the index mapping
     * in countPages, getPageSize and drawPage.
     */
    private int mDisplayPages = 1;
    private int lastPage = -1;



    /**
     * Opens the Uri's path. Any failure is logged and swallowed, so the object still constructs,
     * with internalDoc null and/or pageCount left at 0.
     */
    public DjvuDocumentWrap(Context context, Uri uri) throws BufferCannotOpenException,
            FileNotFoundException, IOException {
        super(context, uri);
        try {
            internalDoc = new DjvuDocument(uri.getPath());
            pageCount = DjvuDocument.openFile(uri.getPath());

        } catch (Exception e) {
            Log.d(TAG,"ERROR DjvuDocument 1: " + e.getMessage());
        }
    }

    /**
     * Unlike the other two constructors, failures while opening the path propagate to the caller.
     */
    public DjvuDocumentWrap(Context context, String file) throws Exception {
        super(context, file);
        internalDoc = new DjvuDocument(file);
        pageCount = DjvuDocument.openFile(file);
    }

    public DjvuDocumentWrap(Context context, byte buffer[]) throws Exception {
        super(context, buffer);
        try {
            // DjvuDocument is opened by path here, so the buffer is first written to a file in the
            // app's private files directory, named after the current time in milliseconds.
            File file = new File(context.getFilesDir(), "temp" + System.currentTimeMillis());
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(buffer);
                outputStream.close();
            } catch (Exception  e) {
                // A write failure is only printed; opening is still attempted on whatever the file
                // holds.
                e.printStackTrace();
            }
            internalDoc = new DjvuDocument(file.getPath());
            pageCount = DjvuDocument.openFile(file.getPath());

        } catch (Exception e) {
            Log.d(TAG,"ERROR DjvuDocument 2 : " + e.getMessage());
        }
        Log.d(TAG, "DjvuDocument(Context context, byte buffer[]): NOT IMPLEMENTED");
    }

    private synchronized boolean openDocument(String name){
        pageCount = DjvuDocument.openFile(name);
        return true;
    }

    @Override
    public int countSinglePages() {
        return pageCount;
    }

    /**
     * In two-page mode the cover takes screen 0 and the rest pair up. For example, 5 pages give
     * 5/2+1 = 3 screens (0; 1-2; 3-4), and 6 pages give 4 screens, with page 5 alone on the last
     * one.
     */
    @Override
    public int countPages() {
        if (mDisplayPages == 1){
            return pageCount;
        }
        else if (mDisplayPages == 2){
            return pageCount / 2 + 1;
        }
        return pageCount;
    }

    @Override
    public PointF getSinglePageSize(int index){
        // Reads the raw page's dimensions through the internalDoc instance, whereas getPageSize
        // uses the static lookup.
        PageInfo info = new PageInfo(index);
        internalDoc.getPageInfos(index, info);
        return new PointF(info.width, info.height);
    }

    @Override
    public PointF getPageSize(int index) {

        // One raw page fills the screen in single mode, for the cover, and on the last screen of
        // an even page count. For example, with 6 pages in two-page mode, index 3 maps to page
        // 3*2-1 = 5.
        if (
                mDisplayPages == 1 ||
                        index == 0 ||
                        (
                                mDisplayPages == 2 &&
                                        index == (pageCount / 2) &&
                                        pageCount % 2 == 0
                        )
                ){
            PageInfo info = new PageInfo(index);
            DjvuDocument.getPageInfo(mDisplayPages == 1 || index == 0 ? index : index * 2 - 1, info);
            return new PointF(info.width, info.height);
        }
        else{
            // When the left page of the pair is the document's last, its width is doubled so the
            // screen is sized as a full spread.
            if(index * 2 - 1 == pageCount - 1){
                PageInfo info = new PageInfo(index);
                DjvuDocument.getPageInfo(index * 2 - 1, info);

                return new PointF(info.width * 2, info.height);
            }
            // Otherwise the screen is two pages side by side: their widths add and the height is
            // the taller of the two. For example, with 5 pages, index 2 combines pages 3 and 4.
            float width = 0;
            float height = 0;

            PageInfo info = new PageInfo(index);
            DjvuDocument.getPageInfo(index * 2 - 1, info);
            width = info.width;
            height = info.height;

            info = new PageInfo(index);
            DjvuDocument.getPageInfo(index * 2, info);

            width+= info.width;
            height = Math.max(height, info.height);

            return new PointF(width, height);
        }
    }

    /**
     * These alert hooks, and the later widget, link, annotation, search, text, outline, password
     * and save methods, only log. The array-returning ones give empty arrays, while waitForAlert,
     * updatePage and passClickEvent return null.
     */
    @Override
    public MuPDFAlert waitForAlert() {
        Log.d(TAG, "waitForAlert: NOT IMPLEMENTED");
        return null;
    }

    @Override
    public void replyToAlert(MuPDFAlert alert) {
        Log.d(TAG, "replyToAlert: NOT IMPLEMENTED");
    }

    @Override
    public void stopAlerts() {
        Log.d(TAG, "stopAlerts: NOT IMPLEMENTED");
    }

    @Override
    public void startAlerts() {
        Log.d(TAG, "startAlerts: NOT IMPLEMENTED");
    }

    @Override
    public void onDestroy() {
        // Teardown goes through the static DjvuDocument call, not through the internalDoc
        // instance.
        DjvuDocument.destroying();
    }

    @Override
    public Bitmap drawSinglePage(int index, int page_w, int page_h, int patch_x, int patch_y, int patch_w, int patch_h) {
        // Selects the page in DjvuDocument's static state before the static drawPage call below.
        DjvuDocument.gotoPageInternal(index);

        Bitmap bitmap_page = Bitmap.createBitmap(patch_w, patch_h, Bitmap.Config.ARGB_8888);

        PointF pageSize = getSinglePageSize(index);
        float page_w_real = pageSize.x, page_h_real = pageSize.y;
        // The zoom scales the real page width to the requested width: page_w 800 over a 1600-wide
        // page gives 0.5. page_h is not read here.
        float zoom = page_w / page_w_real;

        DjvuDocument.drawPage(bitmap_page, zoom, patch_w - patch_x, patch_h - patch_y, patch_x, patch_y, patch_w, patch_h);

        return bitmap_page;
    }

    @Override
    public Bitmap drawPage(int index, int page_w, int page_h,
                           int patch_x, int patch_y,
                           int patch_w, int patch_h) {
        Canvas mainCanvas = null;
        Bitmap bm = null;
        try{
            bm = Bitmap.createBitmap(patch_w, patch_h, Bitmap.Config.ARGB_8888);

            mainCanvas = new Canvas(bm);
            mainCanvas.drawColor(Color.TRANSPARENT);

            Log.d(TAG, "drawPage " + index);
            Log.d(TAG, "canvas: " + mainCanvas);

            // Single mode and the cover render one raw page directly; the result replaces the
            // blank bitmap created above.
            if(mDisplayPages == 1 || index == 0){
                bm = drawSinglePage(index, page_w, page_h, patch_x, patch_y, patch_w, patch_h);
                return bm;
            } else if((mDisplayPages == 2) && index == (pageCount / 2) && pageCount % 2 == 0){
                bm = drawSinglePage(index * 2 - 1, page_w, page_h, patch_x, patch_y, patch_w, patch_h);
                return bm;
            } else {
                // From here on a screen holds pages index*2-1 and index*2, each given half of
                // page_w, with the right half taking any odd pixel; for example, 1001 splits into
                // 500 and 501.
                int pageNum = index == 0 ? 0 : index * 2 - 1;
                int pageWidth = page_w / 2;
                int pageWidth_R = page_w - pageWidth;

                // Split the patch between the left and the right page
                int bmWidth_L = Math.min(pageWidth, pageWidth - patch_x);
                // The left part is whatever of the left page lies right of patch_x. With page_w
                // 1000, patch_x 300 and patch_w 400, the left part is 200 and the right part 200.
                // With patch_x 600 the left part would be -100, so it is clamped to 0.
                if(bmWidth_L < 0) bmWidth_L = 0;
                int bmWidth_R = patch_w - bmWidth_L;

                // A left page that is the document's last is drawn alone over black, leaving the
                // right half black; bm is returned after the try block.
                if(pageNum == pageCount - 1){
                    mainCanvas.drawColor(Color.BLACK);
                    if(bmWidth_L > 0){
                        Bitmap bm_L = Bitmap.createBitmap(bmWidth_L, patch_h,
                                Bitmap.Config.ARGB_8888);
                        bm_L = drawSinglePage(pageNum, pageWidth, page_h,
                                patch_x, patch_y, bmWidth_L, patch_h);
                        mainCanvas.drawBitmap(bm_L, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                        bm_L.recycle();
                    }
                } else if(pageNum == 0){
                    mainCanvas.drawColor(Color.BLACK);
                    if(bmWidth_R > 0){
                        Bitmap bm_R = Bitmap.createBitmap(bmWidth_R, patch_h,
                                Bitmap.Config.ARGB_8888);
                        bm_R = drawSinglePage(pageNum, pageWidth_R, page_h,
                                bmWidth_L == 0 ? patch_x - pageWidth : 0, patch_y, bmWidth_R, patch_h);
                        mainCanvas.drawBitmap(bm_R, bmWidth_L, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                        bm_R.recycle();
                    }
                    return bm;
                } else {
                    Log.d("bitmap width", "" + bm.getWidth());

                    Bitmap bm_L, bm_R;

                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

                    if(bmWidth_L > 0){
                        bm_L = Bitmap.createBitmap(bmWidth_L, patch_h,
                                Bitmap.Config.ARGB_8888);
                        bm_L = drawSinglePage(pageNum, pageWidth, page_h,
                                patch_x, patch_y, bmWidth_L, patch_h);
                        mainCanvas.drawBitmap(bm_L, 0, 0, paint);
                        bm_L.recycle();
                    }

                    if(bmWidth_R > 0){
                        bm_R = Bitmap.createBitmap(bmWidth_R, patch_h,
                                Bitmap.Config.ARGB_8888);
                        // When the patch lies wholly in the right page, its x offset is measured
                        // from the middle: patch_x 600 with page_w 1000 starts 100 px into the
                        // right page. Otherwise the right page is drawn from its left edge and
                        // placed just after the left part.
                        bm_R = drawSinglePage(pageNum + 1, pageWidth_R, page_h,
                                bmWidth_L == 0 ? patch_x - pageWidth : 0, patch_y, bmWidth_R, patch_h);
                        mainCanvas.drawBitmap(bm_R, bmWidth_L, 0, paint);
                        bm_R.recycle();
                    }
                    return bm;
                }



            }
        }
        catch (OutOfMemoryError e){
            // On running out of memory the failure is logged and bm is returned as it stands,
            // which is null if the first allocation itself failed.
            Log.e(TAG, "draw page " + index + "failed", e);
            if (mainCanvas != null)
                mainCanvas.drawColor(Color.TRANSPARENT);
        }
        return bm;
    }

    @Override
    public Bitmap updatePage(BitmapHolder h, int index, int page_w, int page_h,
                             int patch_x, int patch_y, int patch_w, int patch_h) {
        Log.d(TAG, "updatePage: NOT IMPLEMENTED");
        return null;
    }

    @Override
    public PassClickResult passClickEvent(int index, float x, float y) {
        Log.d(TAG, "passClickEvent: NOT IMPLEMENTED");
        return null;
    }
    @Override
    public boolean setFocusedWidgetText(int pageNum, String text){
        Log.d(TAG, "setFocusedWidgetText: NOT IMPLEMENTED");
        return false;
    }
    @Override
    public void setFocusedWidgetChoiceSelected(String[] selected){
        Log.d(TAG, "setFocusedWidgetChoiceSelected: NOT IMPLEMENTED");
    }

    @Override
    public LinkInfo[] getPageLinks(int page) {
        Log.d(TAG, "getPageLinks: NOT IMPLEMENTED");
        return new LinkInfo[0];
    }
    @Override
    public RectF[] getWidgetAreas(int page){
        Log.d(TAG, "getWidgetAreas: NOT IMPLEMENTED");
        return new RectF[0];
    }
    @Override
    public Annotation[] getAnnotations(int page){
        Log.d(TAG, "getAnnotations: NOT IMPLEMENTED");
        return new Annotation[0];
    }

    @Override
    public RectF[] searchPage(int page, String text) {
        Log.d(TAG, "searchPage: NOT IMPLEMENTED");
        return new RectF[0];
    }

    @Override
    public byte [] html(int page) {
        Log.d(TAG, "html: NOT IMPLEMENTED");
        return new byte[0];
    }
    @Override
    public TextWord [][] textLines(int page){
        Log.d(TAG, "textLines: NOT IMPLEMENTED");
        return new TextWord[0][];
    }
    @Override
    public int getDisplayPages(){
        Log.d(TAG, "getDisplayPages: NOT IMPLEMENTED");
        return 1;
    }
    @Override
    public void setDisplayPages(int pages) throws IllegalStateException{
        // Only 1 or 2 pages per screen are accepted; any other value throws before mDisplayPages
        // changes.
        if(pages <= 0 || pages > 2)
            throw new IllegalStateException("AbstractCore can only handle 1 or 2 pages per screen!");
        mDisplayPages = pages;
    }

    @Override
    public void addMarkupAnnotation(int pageNum, PointF[] quadPoints, Annotation.Type type) {
        Log.d(TAG, "addMarkupAnnotation: NOT IMPLEMENTED");
    }
    @Override
    public void addInkAnnotation(int pageNum, PointF[][] arcs) {
        Log.d(TAG, "addInkAnnotation: NOT IMPLEMENTED");
    }
    @Override
    public void deleteAnnotation(int pageNum, int annot_index) {
        Log.d(TAG, "deleteAnnotation: NOT IMPLEMENTED");
    }

    @Override
    public boolean hasOutline() {
        Log.d(TAG, "hasOutline: NOT IMPLEMENTED");
        return false;
    }
    @Override
    public OutlineItem[] getOutlinePub(){
        Log.d(TAG, "getOutlinePub: NOT IMPLEMENTED");
        return new OutlineItem[0];
    }

    @Override
    public boolean needsPassword(){
        Log.d(TAG, "needsPassword: NOT IMPLEMENTED");
        return false;
    }
    @Override
    public boolean authenticatePassword(String password){
        Log.d(TAG, "authenticatePassword: NOT IMPLEMENTED");
        return false;
    }
    @Override
    public boolean hasChanges() {
        Log.d(TAG, "hasChanges: NOT IMPLEMENTED");
        return false;
    }
    @Override
    public void save() {
        Log.d(TAG, "save: NOT IMPLEMENTED");
    }
    @Override
    public boolean isReady(){
        // True once the DjvuDocument object has been built, even if reading the page count failed
        // afterwards.
        return internalDoc != null;
    }

    @Override
    public String fileFormat() {
        return "djvu";
    }

    @Override
    public boolean javascriptSupportedPub() {
        return false;
    }
}
