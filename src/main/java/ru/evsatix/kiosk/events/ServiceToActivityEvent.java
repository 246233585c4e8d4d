/*
 * A message object holding one event string, set at construction.
 */
package ru.evsatix.kiosk.events;

public class ServiceToActivityEvent {

    public String event;

    public ServiceToActivityEvent(String event) {
        this.event = event;
    }
}
