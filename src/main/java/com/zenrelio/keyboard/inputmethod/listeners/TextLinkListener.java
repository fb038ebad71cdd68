package com.zenrelio.keyboard.inputmethod.listeners;

/**
 * Interface for link listener.
 */
public interface TextLinkListener {
    /**
     * Called when text link add process started.
     */
    void onAppendStarted();

    /**
     * Called when text link add process is finished.
     */
    void onAppendFinished();

    /**
     * Called when text link add process is canceled.
     */
    void onAppendCancelled();

    /**
     * Called when link is inserted.
     */
    void onLinkInserted();

    /**
     * Called when link is deleted.
     */
    void onLinkRemoved();

    /**
     * Called when link is edited.
     */
    void onLinkEdited();

    /**
     * Called when link is dismissed.
     */
    void onLinkDismissed();
}
