/*
 * A message carrying a Document that was changed, in a public field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.models.Document;

public class DocumentChangedEvent {

    public Document changedDocument;

    public DocumentChangedEvent(Document changedDocument) {
        this.changedDocument = changedDocument;
    }
}
