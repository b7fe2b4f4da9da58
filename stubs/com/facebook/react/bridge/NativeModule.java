// React Native stand-in (not served here): a native module as the bridge knows it.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
