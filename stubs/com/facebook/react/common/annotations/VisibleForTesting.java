// React Native stand-in (not served here): marks members kept visible for tests.
package com.facebook.react.common.annotations;

public @interface VisibleForTesting {
}
