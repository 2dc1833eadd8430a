/*
 * Describes a blocking call that turns a LogRequest into an ApiResponse or throws
 * LoggingException; Factory.create returns a new DefaultApiClient on each call.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

interface ApiClient {

    @WorkerThread
    @NonNull
    ApiResponse execute(@NonNull LogRequest request) throws LoggingException;

    class Factory {
        public ApiClient create() {
            return new DefaultApiClient();
        }
    }
}
