package ru.evsatix.kiosk.apv;

import android.graphics.RectF;

/** The last search's hit: its text, page and boxes (page points), shared by the reader and its pages. */
public class SearchTaskResult {
    public final String txt;
    public final int pageNumber;
    public final RectF[] searchBoxes;
    private static SearchTaskResult sSingleton;

    public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return sSingleton;
    }

    public static void set(SearchTaskResult r) {
        sSingleton = r;
    }

    public boolean pageHasResults(int page) {
        return page == pageNumber && searchBoxes != null && searchBoxes.length > 0;
    }

    public RectF[] getSearchBoxesForPage(int page) {
        return pageHasResults(page) ? searchBoxes : null;
    }
}
