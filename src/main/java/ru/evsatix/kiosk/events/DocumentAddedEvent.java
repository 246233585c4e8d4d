/*
 * A message carrying a Document that was added, in a public field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.models.Document;

public class DocumentAddedEvent {

    public Document addedDocument;

    public DocumentAddedEvent(Document addedDocument) {
        this.addedDocument = addedDocument;
    }
}
