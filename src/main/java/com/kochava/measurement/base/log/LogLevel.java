/*
 * Maps Android log priorities to a six-level enum and back. NONE travels as the assert priority,
 * and any unlisted priority falls back to INFO. The two mappings round-trip for every constant,
 * and string forms go through the core logger.
 */
package com.kochava.measurement.base.log;

import android.util.Log;

import androidx.annotation.NonNull;

import com.kochava.core.log.internal.Logger;

public enum LogLevel
{
	NONE,
	ERROR,
	WARN,
	INFO,
	DEBUG,
	TRACE,
	;

	@NonNull
	public static LogLevel fromLevel(final int level)
	{
		// Example: fromLevel(Log.VERBOSE) gives TRACE, while an unlisted value such as 0 gives
		// INFO.
		switch( level ) {
			case Log.ERROR: return ERROR;
			case Log.WARN: return WARN;
			case Log.DEBUG: return DEBUG;
			case Log.VERBOSE: return TRACE;
			case Log.ASSERT: return NONE;
			case Log.INFO:
			default: return INFO;
		}
	}

	@NonNull
	public static LogLevel fromString(@NonNull final String level)
	{
		return fromLevel(Logger.fromString(level));
	}

	@SuppressWarnings("SwitchStatementDefaultCase")
	public final int toLevel()
	{
		switch( this ) {
			case NONE: return Log.ASSERT;
			case ERROR: return Log.ERROR;
			case WARN: return Log.WARN;
			case DEBUG: return Log.DEBUG;
			case TRACE: return Log.VERBOSE;
			case INFO:
			default: return Log.INFO;
		}
	}

	@Override
	@NonNull
	public final String toString()
	{
		return Logger.fromLevel(toLevel(), true);
	}
}
