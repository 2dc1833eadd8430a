package com.pridalio.android.logger.enricher;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

import java.util.Map;

/**
 * Supplies fields that the pipeline adds to each log before it is filtered and sent.
 */
public interface Enricher {

    Map<String, Object> enrich(@NonNull LogData logData);
}
