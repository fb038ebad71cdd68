/*
 * Theme entry for a custom keyboard slot, built from a thumbnail URI, name and id, with the
 * current clock time as the fourth ThemeInfo argument.
 */
package com.zenrelio.keyboard.themes.custom;

import android.net.Uri;

import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.themes.ThemeInfo;

public class UriThemeEntry extends ThemeInfo {

    public UriThemeEntry(Uri thumb, String name, int id) {
        super(thumb, name, id, System.currentTimeMillis());
    }

    public UriThemeEntry(CustomSlotModel model) {
        super(Uri.parse(model.getThumbnailUri()), model.getName(), model.id, System.currentTimeMillis());
    }
}
