package com.kochava.core.job.job.internal;

/**
 * A one-shot job runs once and is dropped; a persistent one stays, replaces one queued with its
 * id, and runs again when an update finds its action incomplete.
 */
public enum JobType
{
    OneShot,
    Persistent,
}
