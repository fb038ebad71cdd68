/*
 * Serializable wrapper around one int ID, used for daily coin options.
 */
package com.zenrelio.keyboard.sync;

import java.io.Serializable;

public class StoredId implements Serializable {
    private int value;

    public StoredId(int value) {
        this.value = value;
    }
}
