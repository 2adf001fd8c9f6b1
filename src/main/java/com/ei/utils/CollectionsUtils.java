package com.ei.utils;

import java.util.ArrayList;

public class CollectionsUtils {

    /**
     * Add all objects to objects.<br>
     * With this option, existing objects will not be added. Indeed the object
     * method 'equals' is called, only objects not already contained are added.
     *
     * @param objects
     * @param objectsToAdd
     * @param <T>
     * @return true if no object was already contained according to equals
     */
    public static <T> boolean addAllAndDedupe(ArrayList<T> objects, ArrayList<T> objectsToAdd) {
        boolean noDupe = true;
        for (T object : objectsToAdd) {
            if (!objects.contains(object)) {
                objects.add(object);
            } else {
                noDupe = false;
            }
        }
        return noDupe;
    }

}
