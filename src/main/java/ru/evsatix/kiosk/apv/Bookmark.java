/*
 * Read-only record of one bookmark: its row id, the document it belongs to and the page it marks.
 */
package ru.evsatix.kiosk.apv;

public class Bookmark {
    private long _id;
    private long docId;
    private int page;

    public Bookmark(long id, long docId, int page) {
        this._id = id;
        this.docId = docId;
        this.page = page;
    }

    public long getId() {
        return _id;
    }

    public long getDocId() {
        return docId;
    }

    public int getPage() {
        return page;
    }
}
