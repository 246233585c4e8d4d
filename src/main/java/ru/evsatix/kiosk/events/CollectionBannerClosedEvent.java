/*
 * Event with no fields, so only its type carries meaning to whoever receives it.
 */
package ru.evsatix.kiosk.events;

public class CollectionBannerClosedEvent {
}
