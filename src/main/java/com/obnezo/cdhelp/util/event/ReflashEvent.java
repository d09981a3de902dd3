/*
 * An empty marker class with no data. Unlike the other events it does not extend BaseEvent, so
 * creating one logs nothing.
 */
package com.obnezo.cdhelp.util.event;

public class ReflashEvent {
}
