package ru.evsatix.kiosk.apv;

/** What a tap on a form widget did; the cores here have no widgets. */
public class PassClickResult {
    public boolean changed;
}
