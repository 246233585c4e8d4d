/*
 * A message carrying a Folder that was added, in a field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.models.Folder;

public class FolderAddedEvent {

    public Folder folder;

    public FolderAddedEvent(Folder folder) {
        this.folder = folder;
    }
}
