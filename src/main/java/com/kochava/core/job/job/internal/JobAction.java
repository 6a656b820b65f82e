package com.kochava.core.job.job.internal;

/**
 * Why doAction runs: the start of a run, or a return after a delay or an asynchronous wait.
 */
public enum JobAction
{
    Start,
    Resume,
}
