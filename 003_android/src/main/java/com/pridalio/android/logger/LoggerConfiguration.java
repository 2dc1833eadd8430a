package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.settings.LoggerSettings;
import com.pridalio.android.util.Validate;

/**
 * What a logger is made from: project key, service zone and settings.
 */
public class LoggerConfiguration {

    @NonNull
    private final String projectKey;

    @NonNull
    private final ServiceZone serviceZone;

    @NonNull
    private final LoggerSettings settings;

    private LoggerConfiguration(@NonNull Builder builder) {
        this.projectKey = builder.projectKey;
        this.serviceZone = builder.serviceZone;
        this.settings = builder.settings;
    }

    @NonNull
    public String getProjectKey() {
        return projectKey;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public LoggerSettings getSettings() {
        return settings;
    }

    public static class Builder {

        private String projectKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        private LoggerSettings settings;

        public Builder setProjectKey(@NonNull String projectKey) {
            this.projectKey = projectKey;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setSettings(@NonNull LoggerSettings settings) {
            this.settings = settings;
            return this;
        }

        @NonNull
        public LoggerConfiguration build() {
            Validate.notNullOrEmpty(projectKey, "Project key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(settings, "Settings cannot be null.");
            return new LoggerConfiguration(this);
        }
    }
}
