/*
 * Base for optional modules that hold job items until a controller is attached, then pass them to
 * it. Attaching a controller starts the module with the controller's context and drains the
 * buffer. Detaching shuts the module down and drops pending jobs. One lock guards all of this
 * state, so queue calls on any thread wait behind an attach or detach.
 */
package com.kochava.measurement.base.modules.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.measurement.base.job.internal.JobItemApi;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class Module<T extends ModuleControllerApi>
		implements ModuleApi<T>
{
	@NonNull private final   ClassLoggerApi logger;
	@NonNull protected final Object         lock         = new Object();
	@NonNull public final    Deque<JobItemApi> jobItemQueue = new ArrayDeque<>();

	@Nullable private T controller;

	private boolean started = false;
	
	protected Module(
			@NonNull final ClassLoggerApi logger
	)
	{
		this.logger = logger;
	}

	@Override
	@Nullable
	public final T getController()
	{
		synchronized( lock ) {
			return controller;
		}
	}

	@Override
	public final void setController(@Nullable final T controller)
	{
		synchronized( lock ) {
			this.controller = controller;

			if( controller != null ) {
				startModule(controller.getContext());
				// Set only after startModule returns, so no buffered job reaches the controller
				// before the module has started.
				started = true;
				flushQueue();
			} else {
				started = false;
				shutdownModule();
				jobItemQueue.clear();
			}
		}
	}

	protected final void queue(@NonNull final JobItemApi jobItem)
	{
		synchronized( lock ) {
			jobItemQueue.offer(jobItem);
			flushQueue();
		}
	}

	private void flushQueue()
	{
		if( controller != null && started ) {
			JobItemApi jobItem;
			while( (jobItem = jobItemQueue.poll()) != null ) {
				try {
					// A job that throws is logged and lost, and the loop goes on with the
					// remaining jobs.
					controller.queue(jobItem);
				} catch( final Throwable throwable ) {
					logger.warnUnknownException("flushQueue", throwable);
				}
			}
		}
	}

	protected abstract void startModule(@NonNull final Context context);
	
	protected abstract void shutdownModule();
	
}
