/*
 * Stand-in for the implementation of io.a.a.a.a.c (see c.java): the listeners in the order they were added;
 * an iterator walks a snapshot, so listeners may be added or removed while it runs.
 */
package io.a.a.a.a;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2<T> implements c<T> {

    private final List<T> items = new CopyOnWriteArrayList<>();

    @Override
    public void a(T item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<T> snapshot = items.iterator();
        return new Iterator<T>() {
            private T last;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public T next() {
                last = snapshot.next();
                return last;
            }

            @Override
            public void remove() {
                items.remove(last);
            }
        };
    }
}
