package com.galbevel.connect.core.internal.g;

// Four optional margin values, filled in through the Builder.
public final class ICConfig {
    private Integer left;
    private Integer top;
    private Integer bottom;
    private Integer right;

    public final Integer valueOf() {
        return this.top;
    }

    public final Integer values() {
        return this.left;
    }

    public final Integer getServerDomain() {
        return this.bottom;
    }

    public final Integer ICConfig() {
        return this.right;
    }

    public static final class Builder {
        private final ICConfig margins = new ICConfig();

        public final Builder setServerDomain(Integer left) {
            this.margins.left = left;
            return this;
        }

        public final Builder valueOf(Integer top) {
            this.margins.top = top;
            return this;
        }

        public final Builder values(Integer bottom) {
            this.margins.bottom = bottom;
            return this;
        }

        public final Builder getServerDomain(Integer right) {
            this.margins.right = right;
            return this;
        }

        public final ICConfig getServerDomain() {
            return this.margins;
        }
    }
}
