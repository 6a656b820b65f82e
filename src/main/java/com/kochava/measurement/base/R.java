package com.kochava.measurement.base;

/**
 * Resource identifiers.
 */
public final class R
{
    private R() {}
}
