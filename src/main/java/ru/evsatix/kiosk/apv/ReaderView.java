package ru.evsatix.kiosk.apv;

/** The reader's modes: reading, selecting text, drawing ink. */
public class ReaderView {
    public enum Mode { Viewing, Selecting, Drawing }
}
