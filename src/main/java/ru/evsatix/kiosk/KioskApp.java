/*
 * Application class that adds nothing of its own to KioskAppCommon, which it extends.
 */
package ru.evsatix.kiosk;

public class KioskApp extends KioskAppCommon {
}
