/*
 * A message carrying an InkAnnotLayer that was removed, in a public field.
 */
package ru.evsatix.kiosk.events;

import ru.evsatix.kiosk.apv.models.InkAnnotLayer;

public class InkAnnotLayerRemovedEvent {

    public InkAnnotLayer removedLayer;

    public InkAnnotLayerRemovedEvent(InkAnnotLayer removedLayer) {
        this.removedLayer = removedLayer;
    }
}
