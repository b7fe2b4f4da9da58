// React Native stand-in (not served here): a JS promise.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}
