package com.belnedor.sdk.listener;

/** The close and back buttons of BasePopBackground. */
public interface PopWindowInterface {
    void closewindow();

    void backbuttonclick();
}
