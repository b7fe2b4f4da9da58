/*
 * Holds four nullable margin values that only the nested Builder can set; callers chain the
 * setters and read the result back through the getters.
 */
package com.galbevel.connect.core.internal.g;

// Four optional margin values, filled in through the Builder.
public final class Margins {
    /**
     * Null means the side was never set, which the Integer type keeps apart from a margin of zero.
     */
    private Integer left;
    private Integer top;
    private Integer bottom;
    private Integer right;

    public final Integer getTop() {
        return this.top;
    }

    public final Integer getLeft() {
        return this.left;
    }

    public final Integer getBottom() {
        return this.bottom;
    }

    public final Integer getRight() {
        return this.right;
    }

    public static final class Builder {
        private final Margins margins = new Margins();

        public final Builder setLeft(Integer left) {
            this.margins.left = left;
            return this;
        }

        public final Builder setTop(Integer top) {
            this.margins.top = top;
            return this;
        }

        public final Builder setBottom(Integer bottom) {
            this.margins.bottom = bottom;
            return this;
        }

        public final Builder setRight(Integer right) {
            this.margins.right = right;
            return this;
        }

        /**
         * Returns the same instance the setters write to, so later setter calls on this builder
         * still change a Margins already built.
         */
        public final Margins build() {
            return this.margins;
        }
    }
}
