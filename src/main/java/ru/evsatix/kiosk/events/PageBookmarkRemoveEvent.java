/*
 * Event carrying one Bookmark instance, held by reference in its public field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.Bookmark;

public class PageBookmarkRemoveEvent {
    public Bookmark removedBookmark;

    public PageBookmarkRemoveEvent(Bookmark removedBookmark) {
        this.removedBookmark = removedBookmark;
    }
}
