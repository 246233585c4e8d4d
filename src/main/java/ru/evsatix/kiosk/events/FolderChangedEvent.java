/*
 * A message carrying a Folder that was changed, in a field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.models.Folder;

public class FolderChangedEvent {

    public Folder changedFolder;

    public FolderChangedEvent(Folder changedFolder) {
        this.changedFolder = changedFolder;
    }
}
