// React Native stand-in (not served here): base of every Java module.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    /** Constants handed to JS with the module; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
