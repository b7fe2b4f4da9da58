package com.galbevel.connect.core.enums;

/**
 * Level of the SDK log.
 */
public enum ICLogType {
    None, Debug, Production
}
