/*
 * Each helper reads a value from the given item, c() or d(), and returns the supplied default
 * instead when that value is zero.
 */
package com.aurelhubert.ahbottomnavigation.a;

public final class b {
    public static int a(a_2 item, int defaultValue) {
        int i = item.c();
        if (i != 0) {
            defaultValue = i;
        }
        return defaultValue;
    }

    public static int b(a_2 item, int defaultValue) {
        int i = item.d();
        if (i != 0) {
            defaultValue = i;
        }
        return defaultValue;
    }
}
