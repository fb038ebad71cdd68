/*
 * Turns a millisecond timestamp into the abbreviated weekday name, using the default locale and
 * time zone.
 */
package com.zenrelio.keyboard.typing.skills.view.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DayNameFormatter {

    public static String formatDayName(long timestamp) {

        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
        return sdf.format(timestamp);

    }
}
