/*
 * Names three hit kinds (nothing, widget or annotation), visible only inside this package.
 */
package ru.evsatix.kiosk.apv;

enum Hit { Nothing, Widget, Annotation };
