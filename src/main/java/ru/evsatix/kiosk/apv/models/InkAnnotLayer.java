package ru.evsatix.kiosk.apv.models;

/** The ink drawn on one page of a document, kept as a PNG. */
public class InkAnnotLayer extends Note {
    private byte[] bytes;

    public InkAnnotLayer(int id, int page, long docId, byte[] bytes) {
        // Note takes the document id before the page; an ink layer has no text.
        super(id, docId, page, "");
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
