/*
 * A message object holding one event string, set at construction.
 */
package ru.evsatix.kiosk.events;

public class ActivityToServiceEvent {

    public String event;

    public ActivityToServiceEvent(String event) {
        this.event = event;
    }
}
