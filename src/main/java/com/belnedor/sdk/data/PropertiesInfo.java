package com.belnedor.sdk.data;

/** The current account's details. */
public class PropertiesInfo {
    public String username;
}
