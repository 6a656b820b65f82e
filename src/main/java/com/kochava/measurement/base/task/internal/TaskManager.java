/*
 * Lazily builds one process-wide task manager, with double-checked locking, so concurrent first
 * callers all get the same instance.
 */
package com.kochava.measurement.base.task.internal;

import androidx.annotation.NonNull;

import com.kochava.core.task.manager.internal.TaskManagerApi;

/**
 * The process's task manager.
 */
public final class TaskManager
{
	private final static    Object         lock = new Object();
	private static volatile TaskManagerApi instance;

	@NonNull
	public static TaskManagerApi getInstance()
	{
		// The volatile read lets later calls skip the lock once the instance is set.
		if( instance == null ) {
			synchronized( lock ) {
				if( instance == null ) {
					instance = com.kochava.core.task.manager.internal.TaskManager.build();
				}
			}
		}

		return instance;
	}
}
