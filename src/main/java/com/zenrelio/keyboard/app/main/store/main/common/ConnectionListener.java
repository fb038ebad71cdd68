/*
 * Callback for connection changes, with one static list shared by every implementer for
 * registration.
 */
package com.zenrelio.keyboard.app.main.store.main.common;

import java.util.ArrayList;
import java.util.List;

public interface ConnectionListener {

    public static List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();

    public void onConnectionChanged();
}
