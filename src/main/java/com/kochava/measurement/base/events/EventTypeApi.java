package com.kochava.measurement.base.events;

/**
 * Supplies the event name for an event type.
 */
@SuppressWarnings("unused")
public interface EventTypeApi
{
	/**
	 * Used unsanitized as the event name by Event.buildWithEventType.
	 */
	String getEventName();
}
