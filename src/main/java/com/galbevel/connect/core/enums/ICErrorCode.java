/*
 * Maps each SDK error to a fixed numeric code and back. fromInt scans every constant in order and
 * falls back to Unknown for any number it does not match, so it never returns null.
 */
package com.galbevel.connect.core.enums;

/**
 * Error codes of {@link com.galbevel.connect.core.exception.ICException}. The REST server reports
 * the same numbers (8050: feature not supported).
 */
public enum ICErrorCode {
    Unknown(-1),
    NotInitialized(8001),
    AlreadyInitialized(8002),
    NotRegistered(8003),
    AlreadyRegistered(8004),
    InvalidParameterValue(8005),
    NotConnected(8006),
    ConnectionFailure(8007),
    SubscribeFailed(8008),
    UnsubscribeFailed(8009),
    PushRegistrationFailed(8010),
    PermissionNotGranted(8011),
    GeneratePinTimeout(8012),
    RestFailure(8013),
    TokenRequired(8020),
    TokenInvalid(8021),
    TokenExpired(8022),
    FeatureNotSupported(8050);

    private final int value;

    ICErrorCode(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * A linear search is enough for eighteen constants. For example, fromInt(8021) returns
     * TokenInvalid, and fromInt(8030) returns Unknown.
     */
    public static ICErrorCode fromInt(int value) {
        for (ICErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return Unknown;
    }
}
