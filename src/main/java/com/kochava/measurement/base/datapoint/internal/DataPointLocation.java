package com.kochava.measurement.base.datapoint.internal;

/**
 * Where a data point goes in a payload: its envelope or its data object.
 */
public enum DataPointLocation
{
    Envelope,
    Data,
}
