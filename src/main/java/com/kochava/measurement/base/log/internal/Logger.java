/*
 * Gives the base module one lazily built, process-wide logger, and formats a throwable's message
 * together with its direct cause's message.
 */
package com.kochava.measurement.base.log.internal;

import androidx.annotation.NonNull;

import com.kochava.core.log.internal.LoggerApi;

@SuppressWarnings("unused")
public final class Logger
{
	private final static    Object    lock = new Object();
	private static volatile LoggerApi instance;

	@NonNull
	public static LoggerApi getInstance()
	{
		// Double-checked locking; the volatile field makes the built instance visible to threads
		// that skip the lock.
		if( instance == null ) {
			synchronized( lock ) {
				if( instance == null ) {
					instance = com.kochava.core.log.internal.Logger.build();
				}
			}
		}

		return instance;
	}

	@NonNull
	public static String getExceptionMessageWithCause(@NonNull final Throwable throwable)
	{
		String message = "Exception: " + (throwable.getMessage() != null ? throwable.getMessage() : "N/A");
		final Throwable cause = throwable.getCause();
		if( cause != null && cause.getMessage() != null ) {
			message += " Cause : " + cause.getMessage();
		}
		return message;
	}
}
