/*
 * A note tied to a passage selected on a page, storing the selected text and its rectangle on that
 * page alongside the note text handled by Note. Equality and hashing use the id, document id,
 * page, selected text and note text, but leave out the rectangle.
 */
package ru.evsatix.kiosk.apv.models;

import android.graphics.RectF;

public class TextNote extends Note {
    private String selectedText;
    private RectF rectF;

    /**
     * This constructor passes an id on to Note, while the one below omits it, so Note assigns the
     * id there.
     */
    public TextNote( int id, long docId, int page, String selectedText, String text, RectF rectF) {
        super(id, docId, page, text);
        this.selectedText = selectedText;
        this.rectF = rectF;
    }

    public TextNote(long docId, int page, String selectedText, String text, RectF rectF) {
        super(docId, page, text);
        this.selectedText = selectedText;
        this.rectF = rectF;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    /**
     * The rectangle is not compared, so the same note at a different position is still equal.
     * selectedText and text must be non-null, because equals is called on them directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextNote textNote = (TextNote) o;

        return getId() == textNote.getId() &&
                getPage() == textNote.getPage() &&
                Long.valueOf(getDocId()).equals(textNote.getDocId()) &&
                getSelectedText().equals(textNote.getSelectedText()) &&
                getText().equals(textNote.getText());
    }

    /**
     * Combines the same five values that equals compares, each step multiplying by 31. The long
     * docId is narrowed by a plain int cast, so only its low 32 bits are used.
     */
    @Override
    public int hashCode() {
        int result = getId();
        result = 31 * result + (int) getDocId();
        result = 31 * result + getPage();
        result = 31 * result + getSelectedText().hashCode();
        result = 31 * result + getText().hashCode();
        return result;
    }

    /**
     * The base class's string form is appended after this class's own fields.
     */
    @Override
    public String toString() {
        return "TextNote{" +
                "selectedText='" + selectedText + '\'' +
                ", rectF=" + rectF +
                "} " + super.toString();
    }
}
