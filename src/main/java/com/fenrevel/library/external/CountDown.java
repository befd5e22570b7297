/*
 * Guards Rserve connections with one shared lock: get locks and connects, and unget closes and
 * unlocks, so only one thread at a time uses them.
 */
package com.fenrevel.library.external;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public final class CountDown {

    private final static ReentrantLock lock = new ReentrantLock();

    private CountDown() {
    }

    public static RConnection get() {
        try {
            lock.lock();
            return new RConnection();
        } catch (RserveException ex) {
            // On failure the lock is released here, so a null result must not be passed to unget.
            lock.unlock();
            Logger.getLogger(CountDown.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

    }

    public static void unget(RConnection connection) {
        connection.close();
        lock.unlock();
    }


}
