package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogBatch;

import java.io.IOException;

/**
 * Interface to handle pending log storage.
 * Every saving and loading operations is done in thread-safe way.
 */
public interface LogStorage {
    /**
     * Loads one batch from a storage.
     * The return value may depend on implementations, saying it may be the first item/last item of some list.
     * Normally, <code>null</code> will be returned if no batch data is left to return.
     *
     * @return a loaded {@link LogBatch} data or <code>null</code>
     * @throws IOException if any errors occur during I/O
     */
    LogBatch load() throws Exception;

    /**
     * Saves a batch to a storage.
     *
     * @param batch a {@link LogBatch} to be saved in the storage
     * @throws IOException if any errors occur during I/O
     */
    void save(@NonNull LogBatch batch) throws IOException;

    /**
     * Deletes a batch from the storage.
     * 
     * @param batch a {@link LogBatch} to be deleted from the storage
     * @return {@code true} if and only if the batch was successfully deleted
     */
    boolean delete(@NonNull LogBatch batch);

    /**
     * Returns current pending log batch count in the storage.
     *
     * @return current pending batch count
     */
    int count();
}
