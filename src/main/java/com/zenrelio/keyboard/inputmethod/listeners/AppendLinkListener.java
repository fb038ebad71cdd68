package com.zenrelio.keyboard.inputmethod.listeners;

/**
 * Interface for append link listener.
 */
public interface AppendLinkListener extends TextLinkListener {
}
