/*
 * An empty class, with no fields or methods.
 */
package com.belnedor.sdk.base.info;

public class GameInfo {
}
