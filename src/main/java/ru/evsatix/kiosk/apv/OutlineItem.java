package ru.evsatix.kiosk.apv;

/** An entry of the document's table of contents. */
public class OutlineItem {
    public int level;
    public String title;
    public int page;
}
