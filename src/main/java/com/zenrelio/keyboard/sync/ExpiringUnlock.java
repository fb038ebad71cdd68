package com.zenrelio.keyboard.sync;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class ExpiringUnlock implements Serializable {
    /**
     * The date, in milliseconds since the UNIX epoch, given for this option.
     */
    private long unlockTime;
    /**
     * The type of option that is set.
     */
    private int unlockType;
    /**
     * Indicates whether this option is set.
     */
    private boolean unlocked;

    /**
     * Sets type 4 only while the date is under 90 days old; an expired date leaves the previous
     * option untouched.
     */
    public void setNinetyDayOption(long date) {
        if (TimeUnit.DAYS.toMillis(90) + date > System.currentTimeMillis()) {
            setOption(4, date);
        }
    }
    /**
     * Sets type 2 under the same age check as the ninety-day option.
     */
    public void setThirtyDayOption(long date) {
        if (TimeUnit.DAYS.toMillis(90) + date > System.currentTimeMillis()) {
            setOption(2, date);
        }
    }

    /**
     * Type 3, set with no age check.
     */
    public void setLifetimeOption(long date) {
        setOption(3, date);
    }

    /**
     * Overwrites any earlier option, so the last accepted call wins.
     */
    private void setOption(int option, long date) {
        unlockType = option;
        unlockTime = date;
        unlocked = true;
    }

}
