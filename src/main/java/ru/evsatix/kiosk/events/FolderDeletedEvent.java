/*
 * A message carrying a Folder that was deleted, in a field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.models.Folder;

public class FolderDeletedEvent {

    public Folder deletedFolder;

    public FolderDeletedEvent(Folder deletedFolder) {
        this.deletedFolder = deletedFolder;
    }
}
