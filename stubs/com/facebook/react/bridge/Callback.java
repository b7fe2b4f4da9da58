// React Native stand-in (not served here): a JS callback.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
