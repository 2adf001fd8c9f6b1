/*
 * Mutable holder for a client task's result: the fetched messages plus UID lists to mark as read
 * and to delete. Every field starts null and each setter stores the array reference it is given,
 * so any getter may return null.
 */
package com.ei.vvm.client.interfaces;

import com.ei.vvm.client.VVMMessage;

public class VVMClientTaskResponse {

    private VVMMessage[] vvmMessages;
    private String[] uidsToMarkAsRead;
    private String[] uidsToDelete;
    public VVMClientTaskResponse() {}

    public VVMMessage[] getVvmMessages() {
        return vvmMessages;
    }

    public String[] getUidsToMarkAsRead() {
        return uidsToMarkAsRead;
    }

    public String[] getUidsToDelete() {
        return uidsToDelete;
    }

    public void setVvmMessages(VVMMessage[] vvmMessages) {
        this.vvmMessages = vvmMessages;
    }

    public void setUidsToDelete(String[] uidsToDelete) {
        this.uidsToDelete = uidsToDelete;
    }

    public void setUidsToMarkAsRead(String[] uidsToMarkAsRead) {
        this.uidsToMarkAsRead = uidsToMarkAsRead;
    }
}
