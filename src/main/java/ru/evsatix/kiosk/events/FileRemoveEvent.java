/*
 * A message carrying a Document that was removed, in a public field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.models.Document;

public class FileRemoveEvent {

    public Document removedDocument;

    public FileRemoveEvent(Document removedDocument) {
        this.removedDocument = removedDocument;
    }
}
