/*
 * Callback for the outcome of a client task: completion, authentication failure or connection
 * failure, each given the task response and a nullable status object.
 */
package com.ei.vvm.client.interfaces;

import android.support.annotation.Nullable;

public interface VVMClientTaskCompletedListener {

    void onVvmClientTaskCompletion (VVMClientTaskResponse response, @Nullable Object status);

    void onVvmClientAuthFailedException (VVMClientTaskResponse response, @Nullable Object status) ;

    void onVvmClientConnectionFailedException (VVMClientTaskResponse response, @Nullable Object status) ;
}
