package com.appnext.appnextsdk;

/** Stand-in for the Appnext SDK's callback of the same name. */
public interface PopupClosedInterface {

    void popupClosed();
}
