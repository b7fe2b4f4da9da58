package com.galbevel.connect.core.enums;

/**
 * Device profile field that can be updated or removed.
 */
public enum ICDeviceProfileParam {
    UserId, CustomerId
}
