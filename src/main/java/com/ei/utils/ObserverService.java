/*
 * Static registry that maps any key object to the observers subscribed to it and notifies them by
 * key. Subscribing and unsubscribing hold the class lock. notify and notifyError take a copy of
 * the list under that lock and call each observer outside it, in subscription order. Keys are
 * matched by equals and hashCode.
 */
package com.ei.utils;

import java.util.HashMap;
import java.util.Vector;

public class ObserverService {
    private static HashMap<Object, Vector<ObserverInterface>> observers = new HashMap<>();

    public static synchronized void subscribe(Object serviceId, ObserverInterface observer) {
        if (observers.containsKey(serviceId)) {
            // Vector.contains uses equals, so subscribing the same observer twice to one key
            // leaves a single entry.
            if (!observers.get(serviceId).contains(observer))
                observers.get(serviceId).add(observer);
        } else {
            Vector<ObserverInterface> v = new Vector<>();
            v.add(observer);
            observers.put(serviceId, v);
        }
    }

    public static synchronized void unSubscribe(Object serviceId, ObserverInterface observer) {
        if (observers.containsKey(serviceId)) {
            Vector<ObserverInterface> v = observers.get(serviceId);
            if (v.contains(observer)) {
                // Removing the last observer drops the key instead, so the map never holds an
                // empty list.
                if (v.size() == 1)
                    observers.remove(serviceId);
                else {
                    v.remove(observer);
                }
            }
        }
    }

    public static synchronized void unSubscribe(ObserverInterface observer) {
        // Keys are copied first because unSubscribe(key, observer) may remove a key from the map
        // while this loop runs; the nested call re-enters the same class lock.
        Object[] keys = observers.keySet().toArray();
        for (Object key : keys) {
            Vector<ObserverInterface> values = observers.get(key);
            if (values.contains(observer)) {
                unSubscribe(key, observer);
            }
        }
    }

    /**
     * The observers of serviceId, copied under the lock so that callers notify them outside it: a
     * subscribe or unsubscribe on another thread or from a callback does not disturb their loop.
     */
    private static synchronized Vector<ObserverInterface> observersOf(Object serviceId) {
        Vector<ObserverInterface> v = observers.get(serviceId);
        return v == null ? new Vector<ObserverInterface>() : new Vector<>(v);
    }

    public static void notify(Object serviceId) {
        for (ObserverInterface observer : observersOf(serviceId)) {
            observer.notifyObserver(serviceId);
        }
    }

    public static void notifyError(Object serviceId) {
        for (ObserverInterface observer : observersOf(serviceId)) {
            observer.notifyError(serviceId);
        }
    }

    public interface ObserverInterface {
        void notifyObserver(Object serviceId);

        void notifyError(Object serviceId);
    }
}
