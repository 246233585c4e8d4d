/*
 * Event that bundles a core reference, a point, two int arrays, a page number and ink layers keyed
 * by Integer. The constructor only assigns references, so receivers see the caller's own arrays
 * and map rather than copies.
 */
package ru.evsatix.kiosk.events;

import android.graphics.PointF;

import java.util.HashMap;

import ru.evsatix.kiosk.apv.AbstractCore;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;

public class PageBookmarkChangedEvent {

    public AbstractCore mCore;
    public PointF point;
    public int[] bookmarks;
    public int[] pageTextNote;
    public int page;
    /**
     * The caller's map is stored directly, so any later change to it is visible through this
     * event.
     */
    public HashMap<Integer, InkAnnotLayer> inkNotes;

    public PageBookmarkChangedEvent(AbstractCore core, PointF point, int[] bookmarks, int[] pageTextNote, int page, HashMap<Integer, InkAnnotLayer> inkNotes) {
        this.mCore = core;
        this.point = point;
        this.bookmarks = bookmarks;
        this.pageTextNote = pageTextNote;
        this.page = page;
        this.inkNotes = inkNotes;
    }
}
