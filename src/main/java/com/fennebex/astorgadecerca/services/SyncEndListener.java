package com.fennebex.astorgadecerca.services;

/**
 * A single-method callback whose one boolean argument, exit, is chosen by the caller.
 */
public interface SyncEndListener {
    void onSyncEnd(boolean exit);
}
