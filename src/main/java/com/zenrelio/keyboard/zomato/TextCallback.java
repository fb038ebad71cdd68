/*
 * Callback interface through which a caller hands one string to its receiver.
 */
package com.zenrelio.keyboard.zomato;

public interface TextCallback {
    void deliver(String text);
}
