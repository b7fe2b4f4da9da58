// Firebase JobDispatcher replacement (not served here): hands jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final int windowStart;
    final int windowEnd;
    final boolean replaceCurrent;
    final boolean network;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        recurring = b.recurring;
        lifetime = b.lifetime;
        windowStart = b.trigger[0];
        windowEnd = b.trigger[1];
        replaceCurrent = b.replaceCurrent;
        network = b.network;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private int[] trigger = Trigger.NOW;
        private boolean replaceCurrent;
        private boolean network;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(int[] trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** Retries are left to JobScheduler's own back-off. */
        public Builder setRetryStrategy(int strategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            for (int constraint : constraints) {
                // Only ON_ANY_NETWORK takes effect, and the library's other constraints, such as
                // charging or an unmetered network, are dropped.
                network |= constraint == Constraint.ON_ANY_NETWORK;
            }
            return this;
        }

        public Job build() {
            // There is no check here, while the library's build validates the job and throws, for
            // example when the tag or service is missing.
            return new Job(this);
        }
    }
}
