package com.galbevel.connect.core.enums;

/**
 * Kind of an in-app notification view.
 */
public enum ICInAppNotificationType {
    None, Banner, Modal
}
