package com.fennebex.astorgadecerca.services;

/**
 * A single-method callback with no arguments and no result.
 */
public interface SyncImageEndListener {
    void onSyncImageEnd();
}
