package com.zenrelio.keyboard.utils;

/**
 * Where the user stands with one agreement (privacy policy or user agreement): not known yet, accepted or not.
 */
public enum AgreementStatus {
    /**
     * This is the status before an answer is known; it means neither accepted nor refused.
     */
    NOT_READY,
    ACCEPTED,
    NOT_ACCEPTED
}
