package com.ixnotec.chatui.bubble;

/**
 * Receives what the customer sends from the input field: a line, or the info command.
 */
public interface OnCustomerMessage {

    void onNewMessage(String message);

    void onInfoCmd();
}
