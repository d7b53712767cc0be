package com.google.android.gms.gcm;

/**
 * Stand-in for Google Play services' PeriodicTask: a task for GcmNetworkManager, known by its tag.
 * No scheduler runs here, so the settings of when and how it runs change nothing.
 */
public class PeriodicTask {
    private final String tag;

    private PeriodicTask(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String tag;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            return this;
        }

        public Builder setPeriod(long periodSeconds) {
            return this;
        }

        public Builder setFlex(long flexSeconds) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            return this;
        }

        public PeriodicTask build() {
            // No checks here, whereas Play services rejects a missing tag or service.
            return new PeriodicTask(tag);
        }
    }
}
