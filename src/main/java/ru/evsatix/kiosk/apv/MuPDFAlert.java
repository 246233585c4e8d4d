package ru.evsatix.kiosk.apv;

/** A document's alert (javascript); the cores here raise none. */
public class MuPDFAlert {
}
