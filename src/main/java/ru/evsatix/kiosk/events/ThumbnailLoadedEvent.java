/*
 * Event carrying a single document id as a long value.
 */
package ru.evsatix.kiosk.events;

public class ThumbnailLoadedEvent {
    public long docId;

    public ThumbnailLoadedEvent(long docId) {
        this.docId = docId;
    }
}
