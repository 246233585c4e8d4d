package ru.evsatix.kiosk.exception;

/** A document's bytes could not be opened by its core. */
public class BufferCannotOpenException extends Exception {
}
