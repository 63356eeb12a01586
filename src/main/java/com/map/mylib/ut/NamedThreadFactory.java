/*
 * Makes daemon threads named base-1, base-2 and so on; the lock keeps two threads from getting the
 * same number.
 */
package com.map.mylib.ut;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private int count;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public synchronized Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + (++count));
        t.setDaemon(true);
        return t;
    }
}
