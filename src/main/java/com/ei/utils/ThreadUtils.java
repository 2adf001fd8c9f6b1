/*
 * Runs work on the main thread: directly when already there, otherwise by posting to a lazily made
 * Handler on the main Looper.
 */
package com.ei.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static Handler mainHandler = null;

    public static boolean isMainThread(){
        // myLooper is null on threads without a Looper, so those count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable action) {
        if(isMainThread()){
            action.run();
        }else{
            getMainHandler().post(action);
        }
    }

    private static Handler getMainHandler() {
        if(mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
