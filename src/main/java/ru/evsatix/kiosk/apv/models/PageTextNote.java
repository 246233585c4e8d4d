/*
 * A note attached to a whole page of a document, with no selected text or region. Equality and
 * hashing are keyed on the document id and page number alone, so at most one such note per page
 * counts as distinct in sets or maps.
 */
package ru.evsatix.kiosk.apv.models;

public class PageTextNote extends Note {

    public PageTextNote(int id, long docId, int page, String text) {
        super(id, docId, page, text);
    }

    public PageTextNote(long docId, int page, String text) {
        super(docId, page, text);
    }

    /**
     * The id and text are ignored, so two notes on the same page of the same document are equal
     * even when their text differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageTextNote that = (PageTextNote) o;

        return getPage() == that.getPage() &&
                Long.valueOf(getDocId()).equals(that.getDocId());
    }

    /**
     * For docId 7 and page 3, this gives 7 * 31 + 3 = 220.
     */
    @Override
    public int hashCode() {
        int result = (int) getDocId();
        result = 31 * result + getPage();
        return result;
    }

    @Override
    public String toString() {
        return "PageTextNote{" +
                ", page=" + getPage() +
                ", text='" + getText() + '\'' +
                '}';
    }
}
