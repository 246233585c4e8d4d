/*
 * Holds a note's row id, owning document, page and text. The three-argument constructor leaves the
 * id at 0. filepath has no setter and stays null in this code, and toString leaves it out.
 */
package ru.evsatix.kiosk.apv.models;

public class Note {
    private int _id;
    private long docId;
    private int page;
    private String text;
    private String filepath;

    public Note(int id, long docId, int page, String text) {
        this._id = id;
        this.docId = docId;
        this.page = page;
        this.text = text;
    }

    public Note(long docId, int page, String text) {
        this.docId = docId;
        this.page = page;
        this.text = text;
    }

    public int getId() {
        return _id;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public int getPage() {
        return page;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFilepath() {
        return filepath;
    }

    @Override
    public String toString() {
        return "Note{" +
                "_id=" + _id +
                ", docId=" + docId +
                ", page=" + page +
                ", text='" + text + '\'' +
                '}';
    }
}
