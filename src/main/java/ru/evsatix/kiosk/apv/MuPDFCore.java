package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;

/** The document core: the smallest form its callers need until the PDF and DjVu reader lands. */
public class MuPDFCore {

    public MuPDFCore(Context context, Uri uri) throws Exception {
        throw new UnsupportedOperationException("No reader core yet for " + uri);
    }

    public int countPages() {
        return 0;
    }

    public int countSinglePages() {
        return 0;
    }

    public PointF getPageSize(int pageNum) {
        return new PointF();
    }

    public void setDisplayPages(int pages) {
    }

    public Bitmap drawPage(int pageNum, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        return null;
    }
}
