/*
 * Stand-in for the listener set of an unidentified library that the app uses under its obfuscated name
 * io.a.a.a.a.c (no served package has it): a set of listeners that can be iterated and pruned while iterating.
 */
package io.a.a.a.a;

public interface c<T> extends Iterable<T> {

    /** Adds the listener, once. */
    void a(T item);
}
