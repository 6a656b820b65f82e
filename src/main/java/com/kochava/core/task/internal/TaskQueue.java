package com.kochava.core.task.internal;

/**
 * Where a task runs: Primary is one background thread that runs its tasks in order; IO and
 * Worker share a pool of threads.
 */
public enum TaskQueue
{
    Primary,
    IO,
    Worker,
}
